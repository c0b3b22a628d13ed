// Stand-in for a toast library's (Toaster-like, not served by Maven Central) show call under a renamed name (f.q.a.k_2).
package f.q.a;

public class k_2 {
    /** show */
    public static void a(CharSequence text) {
        AppSdk.show(text);
    }
}
