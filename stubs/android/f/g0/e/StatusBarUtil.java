// Stand-in for an immersive status-bar helper under a renamed package (f.g0.e, not served by Maven Central): setup lets
// the activity draw under a transparent status bar; release drops the activity it holds.
package f.g0.e;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

public class StatusBarUtil {
    private static WeakReference<Activity> current;

    public static void setup(Activity activity) {
        current = new WeakReference<>(activity);
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static void release() {
        current = null;
    }
}
