/*
 * Passes APP_ID and APP_KEY to l_2.c. It then passes f_2.a an a_2 whose log methods write to Log.d
 * under TAG. Finally it posts the value returned by l_2.p as the registration id on the network
 * pool.
 */
package com.example.push;

import android.content.Context;
import android.util.Log;

import com.example.jobAndroid.R;
import com.hyphenate.common.RomType;
import com.hyphenate.common.utils.ThreadPoolUtil;

import f.o0.a.a.a.a_2;
import f.o0.c.a.f_2;
import f.o0.c.a.l_2;

public class XiaoMiPushBinder extends PushBinder {
    public static final String APP_ID = "YOUR_XIAOMI_APP_ID";
    public static final String APP_KEY = "YOUR_XIAOMI_APP_KEY";
    public static final String TAG = "XiaoMiPushBinder";
    public static PushBinder INSTANCE = new XiaoMiPushBinder();

    @Override
    public void bindPush(Context context, String username, String nickname, String token) {
        l_2.c(context, APP_ID, APP_KEY);
        f_2.a(context, new a_2() {

            @Override
            public void log(String s) {
                Log.d(TAG, s);
            }

            @Override
            public void log(String s, Throwable throwable) {
                Log.d(TAG, s, throwable);
            }

            public void setTag(String s) {

            }
        });
        // Read right after the two calls above and captured by the task, so the task posts exactly
        // this value without any check for emptiness.
        String regId = l_2.p(context);
        Log.i(TAG, "get token=" + regId);
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            post(token, DeviceRegisterInfo.create(regId, username, RomType.XIAOMI, nickname, context.getString(R.string.app_version)));
        });
    }
}
