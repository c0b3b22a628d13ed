/*
 * Fallback binder for devices whose RomType has no dedicated binder. It starts JPush and posts the
 * registration id on the network pool.
 */
package com.example.push;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.example.jobAndroid.R;
import com.hyphenate.common.RomType;
import com.hyphenate.common.utils.ThreadPoolUtil;

public class JiguangPushBinder extends PushBinder {
    public static final String TAG = "JiguangPushBinder";
    /**
     * When false, bindPush does nothing at all, including the JPush initialisation.
     */
    public boolean enabled = true;
    public static PushBinder INSTANCE = new JiguangPushBinder();

    @Override
    public void bindPush(Context context, String username, String nickname, String token) {
        if (enabled) {
            JPushInterface.setDebugMode(true);
            JPushInterface.init(context);
            // The id is read once right after init and captured by the task, which posts it
            // without any check for emptiness.
            String regId = JPushInterface.getRegistrationID(context);
            Log.i(TAG, "极光推送ID:" + JPushInterface.getRegistrationID(context));
            ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                post(token, DeviceRegisterInfo.create(regId, username, RomType.OTHERS, nickname, context.getString(R.string.app_version)));
            });
        }
    }
}
