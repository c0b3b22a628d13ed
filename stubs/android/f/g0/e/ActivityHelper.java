// Stand-in for the immersive status-bar helper (f.g0.e.StatusBarUtil) under another renamed name (f.g0.e.ActivityHelper).
package f.g0.e;

import android.app.Activity;

public class ActivityHelper {
    /** setup */
    public static void a(Activity activity) {
        StatusBarUtil.setup(activity);
    }

    /** release */
    public static void c() {
        StatusBarUtil.release();
    }
}
