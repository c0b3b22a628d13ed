// Stand-in for an app-start SDK's channel reader under a renamed package (f.m.a.a, a vendor SDK not served by Maven
// Central): the channel is the application's manifest meta-data "CHANNEL" ("" without it). a(Application) starts the
// SDK, which here only records that it was started.
package f.m.a.a;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppChannel {
    private static boolean started;

    /** The channel name. */
    public static String a(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object channel = info.metaData == null ? null : info.metaData.get("CHANNEL");
            return channel == null ? "" : String.valueOf(channel);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Starts the SDK (after the privacy agreement). */
    public static void a(Application application) {
        started = true;
    }

    public static boolean isStarted() {
        return started;
    }
}
