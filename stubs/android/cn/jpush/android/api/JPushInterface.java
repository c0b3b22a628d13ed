// Stand-in for JPush's JPushInterface (not served by Maven Central). init registers the app with JPush, which gives
// it a registration id: here one for this phone and app (from the device id and the package); "" before init, as the
// SDK answers before registering.
package cn.jpush.android.api;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class JPushInterface {
    private static boolean debugMode;
    private static String registrationId = "";

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        registrationId = "JPUSH" + UUID.nameUUIDFromBytes((device + "/" + context.getPackageName()).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
    }

    public static String getRegistrationID(Context context) {
        return registrationId;
    }
}
