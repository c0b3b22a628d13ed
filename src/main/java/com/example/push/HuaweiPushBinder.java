/*
 * Obtains a push token on a background thread and registers it with the server through post. The
 * token can arrive from the getToken call here or from HuaweiPushService.onNewToken through
 * setRegId. Both paths write the same regId field.
 */
package com.example.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.example.jobAndroid.R;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;
import com.hyphenate.common.RomType;
import com.hyphenate.common.utils.ThreadPoolUtil;

import f.s.a.b.a_2;

public class HuaweiPushBinder extends PushBinder {
    /**
     * Volatile so the polling loop sees a value written by HuaweiPushService from another thread.
     */
    public volatile String regId;
    public static HuaweiPushBinder INSTANCE = new HuaweiPushBinder();
    public static final String TAG = "HuaweiPushBinder";

    @Override
    public void bindPush(Context context, String username, String nickname, String token) {
        HmsMessaging.getInstance(context).setAutoInitEnabled(true);
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            try {
                String appId = a_2.a(context).a("client/com.example.jobAndroid");
                // Keeps asking for a token every 50 ms until regId is non-empty. Once a token is
                // stored on INSTANCE, later calls skip the loop and post it straight away.
                while (TextUtils.isEmpty(regId)) {
                    regId = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
                    Thread.sleep(50);
                    Log.i(TAG, "华为推送token:" + regId);
                }
                post(token, DeviceRegisterInfo.create(regId, username, RomType.HUAWEI, nickname, context.getString(R.string.app_version)));
            } catch (ApiException e) {
                Log.e(TAG, "get token failed, " + e);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }
}
