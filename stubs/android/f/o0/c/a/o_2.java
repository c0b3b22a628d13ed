// Stand-in for the Xiaomi push SDK's message (f.o0.c.a.PushMessage) under another renamed name (f.o0.c.a.o_2).
package f.o0.c.a;

public class o_2 extends PushMessage {
}
