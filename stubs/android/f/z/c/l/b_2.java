// Stand-in for a popup library's (XPopup-like, not served by Maven Central) keyboard util under a renamed name
// (f.z.c.l.b_2): hides the soft keyboard.
package f.z.c.l;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class b_2 {
    /** hideSoftInput */
    public static void a(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
