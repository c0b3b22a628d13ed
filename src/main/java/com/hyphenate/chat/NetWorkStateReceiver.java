/*
 * Reacts to connectivity broadcasts by reconnecting the chat client once the network is available.
 * The token check makes a server request, so it runs on a pool thread. With a valid or absent
 * login the client reconnects; otherwise kickOff is called, and the client reconnects only if that
 * returns false.
 */
package com.hyphenate.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.hyphenate.common.api.StaticDataApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.utils.NetUtil;
import com.hyphenate.common.utils.ThreadPoolUtil;

public class NetWorkStateReceiver extends BroadcastReceiver {

    private boolean isServerAuthenticated(final Context context) {
        String token = IdentityCache.INSTANCE.getToken(context);
        //若未登录，则不管二次鉴权结果
        boolean result = TextUtils.isEmpty(token) || StaticDataApiImpl.getInstance().getCompanyScale(token).getCode() != 401;
        return result;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        System.out.println("网络状态发生变化");
        // A NetUtil result of 1 is treated as disconnected, and any other value as connected.
        boolean isConnected = NetUtil.getNetWorkStart(context) == 1 ? false : true;
        if (isConnected) {
            ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                if (isServerAuthenticated(context)) {
                    SmackClient.getInstance().reconnect(true);
                } else {
                    boolean kickOff = SmackClient.getInstance().kickOff();
                    if (!kickOff) {
                        SmackClient.getInstance().reconnect(true);
                    }
                }
            });
        }
    }
}
