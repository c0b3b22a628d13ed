// Stand-in for OPPO (Heytap) push's HeytapPushManager (not served by Maven Central). This device has no OPPO push
// service: isSupportPush is false and registering never yields a register id.
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

public class HeytapPushManager {
    public static void init(Context context, boolean debug) {
    }

    public static boolean isSupportPush() {
        return false;
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
    }

    public static String getRegister() {
        return null;
    }
}
