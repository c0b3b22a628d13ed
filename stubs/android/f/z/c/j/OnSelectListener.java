// Stand-in for a popup library's (XPopup-like, not served by Maven Central) list selection listener under a renamed
// package (f.z.c.j).
package f.z.c.j;

public interface OnSelectListener {
    void onSelect(int position, String text);
}
