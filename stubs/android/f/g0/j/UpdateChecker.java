// Stand-in for an app-update checker (an app store's update service, not reachable here) under a renamed name
// (f.g0.j.UpdateChecker). The newest release is a setting of this machine: the system properties
// "update.version" (version name), "update.url" (apk url) and "update.notes". When update.version is set and differs
// from the installed version name, the callback hears onUpdateAvailable; otherwise onNoUpdateAvailable. The answer
// comes on the main thread.
package f.g0.j;

import android.os.Handler;
import android.os.Looper;

import android.app.Application;
import android.content.pm.PackageManager;

import f.g0.j.h.UpdateInfo;

public class UpdateChecker {
    private final boolean silent;
    private final UpdateCallback callback;

    UpdateChecker(boolean silent, UpdateCallback callback) {
        this.silent = silent;
        this.callback = callback;
    }

    void check() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) {
                return;
            }
            try {
                String latest = System.getProperty("update.version");
                String installed = installedVersionName();
                if (latest != null && !latest.isEmpty() && !latest.equals(installed)) {
                    callback.onUpdateAvailable(new UpdateInfo(System.getProperty("update.url", ""),
                            System.getProperty("update.notes", ""), latest));
                } else {
                    callback.onNoUpdateAvailable();
                }
            } catch (RuntimeException e) {
                callback.checkUpdateFailed(e);
            }
        });
    }

    private static String installedVersionName() {
        Application app = android.app.ActivityThread.currentApplication();
        if (app == null) {
            return "";
        }
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {
        private boolean silent;
        private UpdateCallback callback;

        /** whether the checker shows nothing itself */
        public Builder a(boolean silent) {
            this.silent = silent;
            return this;
        }

        public Builder a(UpdateCallback callback) {
            this.callback = callback;
            return this;
        }

        /** builds the checker and starts the check */
        public UpdateChecker a() {
            UpdateChecker checker = new UpdateChecker(silent, callback);
            checker.check();
            return checker;
        }
    }
}
