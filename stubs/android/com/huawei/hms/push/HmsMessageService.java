// Stand-in for Huawei HMS push's HmsMessageService (not served by Maven Central): the service that hears pushed
// messages and new tokens; with no HMS Core on this device nothing calls it.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
