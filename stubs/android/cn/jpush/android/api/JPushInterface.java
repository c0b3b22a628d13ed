// Stand-in for JPush's JPushInterface (not served by Maven Central). No JPush server is reachable here, so the device
// never gets a registration id ("" as the SDK answers before registering).
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
    }

    public static String getRegistrationID(Context context) {
        return "";
    }
}
