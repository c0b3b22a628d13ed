// Stand-in for a toast library's (Toaster-like, not served by Maven Central) activity tracker under a renamed package
// (f.q.a.m): remembers the resumed activity, in whose window toasts are shown.
package f.q.a.m;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public class ApplicationCallback implements Application.ActivityLifecycleCallbacks {
    private final Application application;
    private WeakReference<Activity> resumed;

    public ApplicationCallback(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    /** The resumed activity, or null. */
    public Activity getResumedActivity() {
        return resumed == null ? null : resumed.get();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (getResumedActivity() == activity) {
            resumed = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
