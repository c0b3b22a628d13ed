/*
 * Initializes PushClient and turns push on. Once the callback reports state 0, it posts the
 * client's registration id to the server on the network pool.
 */
package com.example.push;

import android.content.Context;
import android.util.Log;

import com.example.jobAndroid.R;
import com.hyphenate.common.RomType;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.vivo.push.PushClient;

public class VivoPushBinder extends PushBinder {

    public static final VivoPushBinder INSTANCE = new VivoPushBinder();
    public static final String TAG = VivoPushBinder.class.getSimpleName();

    @Override
    public void bindPush(Context context, String username, String nickname, String token) {
        PushClient.getInstance(context).initialize();
        Log.i(TAG, "是否支持VIVO推送:" + PushClient.getInstance(context).isSupport());
        // Any non-zero state is only logged, so no registration is posted in that case.
        PushClient.getInstance(context).turnOnPush(i -> {
            if (i != 0) {
                Log.e(TAG, "打开推送服务失败: 错误码" + i);
            } else {
                Log.i(TAG, "打开推送服务成功");
                Log.i(TAG, "VIVO regId=" + PushClient.getInstance(context).getRegId());
                ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                    // getRegId is read again inside the task rather than reusing the logged value,
                    // so the posted id is whatever the client holds when the task runs.
                    post(token, DeviceRegisterInfo.create(PushClient.getInstance(context).getRegId(), username, RomType.VIVO, nickname, context.getString(R.string.app_version)));
                });
            }
        });
    }
}
