/*
 * Registers with HeytapPushManager using the app key and secret, then posts the returned token to
 * the server. There is no polling. The post happens from the onRegister callback, and only when
 * its response code is 0.
 */
package com.example.push;

import android.content.Context;
import android.util.Log;

import com.example.jobAndroid.R;
import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.hyphenate.common.RomType;
import com.hyphenate.common.utils.ThreadPoolUtil;

public class OppoPushBinder extends PushBinder {
    public static final String APP_KEY = "YOUR_OPPO_APP_KEY";
    public static final String APP_SECRET = "YOUR_OPPO_APP_SECRET";
    public static final OppoPushBinder INSTANCE = new OppoPushBinder();
    public static final String TAG = OppoPushBinder.class.getSimpleName();

    @Override
    public void bindPush(Context context, String username, String nickname, String token) {
        //初始化
        HeytapPushManager.init(context, false);
        Log.i(TAG, "Is support OPPO push:" + HeytapPushManager.isSupportPush());
        HeytapPushManager.register(context, APP_KEY, APP_SECRET, new ICallBackResultService(){
            @Override
            public void onRegister(int i, String s) {
                // A non-zero code only logs and calls getRegister; nothing is posted from this
                // branch.
                if( i != 0) {
                    Log.e(TAG, "Get OPPO token failed , responseCode="+ i);
                    HeytapPushManager.getRegister();
                } else {
                    Log.i(TAG, "Get OPPO token:" + s);
                    // post blocks on the HTTP call, so it is moved onto the network pool, with s
                    // captured as the registration id.
                    ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                        post(token, DeviceRegisterInfo.create(s, username, RomType.OPPO, nickname, context.getString(R.string.app_version)));
                    });
                }
            }

            // These callbacks are required by ICallBackResultService but do nothing here.
            @Override
            public void onUnRegister(int i) {

            }

            @Override
            public void onGetPushStatus(int i, int i1) {

            }

            @Override
            public void onGetNotificationStatus(int i, int i1) {

            }

            @Override
            public void onSetPushTime(int i, String s) {

            }
        });
    }
}
