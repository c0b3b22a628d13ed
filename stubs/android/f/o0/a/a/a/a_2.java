// Stand-in for the Xiaomi push SDK's logger interface under a renamed name (f.o0.a.a.a.a_2).
package f.o0.a.a.a;

public interface a_2 {
    void log(String content);

    void log(String content, Throwable t);

    void setTag(String tag);
}
