/*
 * Receives HMS callbacks. Incoming messages are ignored, and each new token is handed to the
 * shared HuaweiPushBinder so its waiting bind loop can end and post it.
 */
package com.example.push;

import android.util.Log;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

public class HuaweiPushService extends HmsMessageService {
    public static final String TAG = "HuaweiPushService";

    @Override
    public void onMessageReceived(RemoteMessage message) {

    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.i(TAG, "receive token:" + token);
        HuaweiPushBinder.INSTANCE.setRegId(token);
    }
}
