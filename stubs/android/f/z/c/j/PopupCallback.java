// Stand-in for a popup library's (XPopup-like, not served by Maven Central) popup callback under a renamed package
// (f.z.c.j).
package f.z.c.j;

public interface PopupCallback {
    void onCreated();

    void beforeShow();

    void onShow();

    void onDismiss();

    /** true when the back press was handled */
    boolean onBackPressed();
}
