/*
 * Starts push registration by picking the binder for the current ROM. It only does so when token,
 * username and nickname are non-empty and context is not null; otherwise it returns silently.
 */
package com.example.push;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.common.Rom;

public class PushUtils {
    public static void postPushInfo(String token, String username, String nickname, Context context) {
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(username) || TextUtils.isEmpty(nickname) || context == null) {
            return;
        }
        //为设备绑定推送
        PushBinder pushBinder = PushBinderFactory.getPushBinderByRomType(Rom.getRomType());
        pushBinder.bindPush(context, username, nickname, token);
    }
}
