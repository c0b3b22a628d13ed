// Stand-in for vivo push's PushClient (not served by Maven Central). The vivo push service on a vivo phone turns push
// on (state 0, told on the main thread after the call) and gives the app a reg id: here one for this phone and app
// (from the device id and the package).
package com.vivo.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushClient {
    private final Context context;
    private String regId;

    private PushClient(Context context) {
        this.context = context;
    }

    private static PushClient instance;

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient(context.getApplicationContext());
        }
        return instance;
    }

    public void initialize() {
    }

    public boolean isSupport() {
        return true;
    }

    public void turnOnPush(IPushActionListener listener) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String id = "VIVO" + UUID.nameUUIDFromBytes((device + "/" + context.getPackageName()).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
        new Handler(Looper.getMainLooper()).post(() -> {
            regId = id;
            if (listener != null) {
                listener.onStateChanged(0);
            }
        });
    }

    public String getRegId() {
        return regId;
    }
}
