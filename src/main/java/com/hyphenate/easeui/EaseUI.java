/*
 * Keeps one eagerly created instance that starts the chat client and the notifier once and holds a
 * swappable provider for user details. init is synchronized and guarded by a flag, so later calls
 * return without touching either component; the provider field is volatile, so a value set on one
 * thread is seen by readers on others.
 */
package com.hyphenate.easeui;

import android.content.Context;
import android.util.Log;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseNotifier;

/**
 * 聊天界面入口：初始化本地消息库、持有通知工具与用户信息 provider
 */
public final class EaseUI {
    public static final String TAG = "EaseUI";

    private static final EaseUI INSTANCE = new EaseUI();

    private final EaseNotifier notifier = new EaseNotifier();

    private volatile EaseUserProfileProvider userProvider;

    private boolean inited;

    private EaseUI() {
    }

    public static EaseUI getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化本地消息库与通知，只执行一次
     */
    public synchronized void init(Context context, EMOptions options) {
        if (inited) {
            Log.i(TAG, "已初始化，忽略");
            return;
        }
        Context app = context.getApplicationContext();
        // The application context outlives any activity passed in; the given context is used only
        // if that lookup returns null.
        Context appContext = app != null ? app : context;
        EMClient.getInstance().init(appContext, options);
        notifier.init(appContext);
        inited = true;
        Log.i(TAG, "初始化完成");
    }

    public EaseNotifier getNotifier() {
        return notifier;
    }

    public EaseUserProfileProvider getUserProfileProvider() {
        return userProvider;
    }

    public void setUserProfileProvider(EaseUserProfileProvider userProvider) {
        this.userProvider = userProvider;
    }

    /**
     * 按会话 id 提供用户信息
     */
    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }
}
