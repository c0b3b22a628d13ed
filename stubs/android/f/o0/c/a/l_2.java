// Stand-in for the Xiaomi push SDK's MiPushClient under a renamed name (f.o0.c.a.l_2). Registering with the Xiaomi
// push service gives the app a registration id: here one for this phone and app (from the device id and the package),
// kept from the registration on; null before it.
package f.o0.c.a;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class l_2 {
    private static String regId;

    /** registerPush */
    public static void c(Context context, String appId, String appKey) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        regId = "MI" + UUID.nameUUIDFromBytes((device + "/" + context.getPackageName()).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
        f_2.log("registerPush: registered as " + regId);
    }

    /** getRegId: null until registered */
    public static String p(Context context) {
        return regId;
    }
}
