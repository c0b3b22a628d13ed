// Stand-in for a status-bar helper library's light-mode util under a renamed package (s.a, not served by Maven
// Central): switches the status bar's icons to dark (light bar) or back.
package s.a;

import android.app.Activity;
import android.view.View;

public class StatusBarLightUtil {
    public static void setup(Activity activity, boolean light) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
