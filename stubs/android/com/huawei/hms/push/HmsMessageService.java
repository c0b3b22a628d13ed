// Stand-in for Huawei HMS push's HmsMessageService (not served by Maven Central): the service that hears pushed
// messages and new tokens; the app here takes its token from HmsInstanceId, and no push is sent, so nothing calls it.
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
