// Stand-in for vivo push's PushClient (not served by Maven Central). This device has no vivo push service: isSupport
// is false, turning push on answers state 101 (not supported) and there is no reg id.
package com.vivo.push;

import android.content.Context;

public class PushClient {
    private static final PushClient INSTANCE = new PushClient();

    public static PushClient getInstance(Context context) {
        return INSTANCE;
    }

    public void initialize() {
    }

    public boolean isSupport() {
        return false;
    }

    public void turnOnPush(IPushActionListener listener) {
        if (listener != null) {
            listener.onStateChanged(101);
        }
    }

    public String getRegId() {
        return null;
    }
}
