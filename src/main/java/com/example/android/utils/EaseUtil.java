/*
 * Initializes the EaseUI chat layer once, with automatic login disabled and a custom notification
 * info provider, and exposes whether that setup has finished.
 */
package com.example.android.utils;

import android.content.Context;

import com.example.android.listener.EpinNotificationInfoProvider;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.EaseUI;

import java.util.concurrent.atomic.AtomicBoolean;

public class EaseUtil {

    public static AtomicBoolean called = new AtomicBoolean(false);

    public static void init(Context applicationContext) {
        // 只初始化一次
        if (called.get()) return;
        EMOptions options = new EMOptions();
        options.setAutoLogin(false);
        EaseUI easeUI = EaseUI.getInstance();
        easeUI.init(applicationContext, options);
        //设置notification信息
        easeUI.getNotifier().setNotificationInfoProvider(new EpinNotificationInfoProvider(applicationContext));
        // Set last, so initFinish reports true only after both init and the provider setup have
        // run.
        called.set(true);
    }

    public static boolean initFinish() {
        return called.get();
    }
}
