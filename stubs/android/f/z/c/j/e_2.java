// Stand-in for the popup library's callback (f.z.c.j.PopupCallback) under another renamed name (f.z.c.j.e_2).
package f.z.c.j;

public interface e_2 extends PopupCallback {
}
