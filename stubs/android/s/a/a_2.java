// Stand-in for the status-bar helper (s.a.StatusBarHelper) under another renamed name (s.a.a_2).
package s.a;

import android.app.Activity;

public class a_2 {
    /** setStatusBarColor */
    public static void a(Activity activity, int color) {
        StatusBarHelper.setStatusBarColor(activity, color);
    }
}
