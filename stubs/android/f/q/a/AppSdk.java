// Stand-in for a toast library (Toaster-like, not served by Maven Central) under a renamed package (f.q.a): init with
// the application, configure the toasts' gravity and offsets, register the activity tracker and a toast strategy that
// replaces the default one (a plain Toast on the main thread, in the resumed activity when one is tracked).
package f.q.a;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import f.q.a.m.ApplicationCallback;
import f.q.a.m.ToastStrategy;

public class AppSdk {
    private static Application application;
    private static ApplicationCallback activityTracker;
    private static int gravity = Gravity.BOTTOM;
    private static int xOffset;
    private static int yOffset;
    private static ToastStrategy strategy;

    /** The strategy used until the app registers its own. */
    private static class DefaultStrategy implements ToastStrategy {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private int g = Gravity.BOTTOM;
        private int x;
        private int y;

        @Override
        public void registerStrategy(Context app) {
        }

        @Override
        public void setGravity(int gravity, int xOffset, int yOffset) {
            g = gravity;
            x = xOffset;
            y = yOffset;
        }

        @Override
        public void showToast(CharSequence text) {
            handler.post(() -> {
                Context context = activityTracker != null && activityTracker.getResumedActivity() != null
                        ? activityTracker.getResumedActivity() : application;
                Toast toast = Toast.makeText(context, text, text.length() > 20 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                toast.setGravity(g, x, y);
                toast.show();
            });
        }
    }

    public static void init(Application app) {
        application = app;
        register(new DefaultStrategy());
    }

    public static void configure(int toastGravity, int x, int y) {
        gravity = toastGravity;
        xOffset = x;
        yOffset = y;
        if (strategy != null) {
            strategy.setGravity(gravity, xOffset, yOffset);
        }
    }

    public static void register(ApplicationCallback callback) {
        if (activityTracker != null) {
            application.unregisterActivityLifecycleCallbacks(activityTracker);
        }
        activityTracker = callback;
        application.registerActivityLifecycleCallbacks(callback);
    }

    public static void register(ToastStrategy toastStrategy) {
        strategy = toastStrategy;
        strategy.registerStrategy(application);
        strategy.setGravity(gravity, xOffset, yOffset);
    }

    static void show(CharSequence text) {
        if (strategy == null) {
            throw new IllegalStateException("AppSdk.init was not called");
        }
        if (text != null && text.length() > 0) {
            strategy.showToast(text);
        }
    }
}
