// Stand-in for OPPO (Heytap) push's HeytapPushManager (not served by Maven Central). The OPPO push service on an OPPO
// phone registers the app and answers its callback with a register id: here one for this phone and app (from the
// device id and the package), handed over on the main thread after the call, as the service answers later.
package com.heytap.msp.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class HeytapPushManager {
    private static String registerId;

    public static void init(Context context, boolean debug) {
    }

    public static boolean isSupportPush() {
        return true;
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String id = "OPPO" + UUID.nameUUIDFromBytes((device + "/" + context.getPackageName()).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
        new Handler(Looper.getMainLooper()).post(() -> {
            registerId = id;
            if (callback != null) {
                callback.onRegister(0, id);
            }
        });
    }

    public static String getRegister() {
        return registerId;
    }
}
