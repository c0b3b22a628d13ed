/*
 * Turns on the app's own content providers that are disabled. attachContext keeps a base context
 * for when initProvider is given no activity. initProvider lists this package's providers,
 * disabled ones included, and enables each one that is not already enabled in effect.
 */
package com.example.android.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.util.Log;

/**
 * 隐私协议同意之前不初始化第三方 SDK 的 ContentProvider：这些 provider 在清单中默认停用，
 * 用户同意隐私协议后由 initProvider 启用。
 */
public class HookUtil {

    public static final String TAG = "HookUtil";

    public static Context baseContext;

    /**
     * Application.attachBaseContext 时记下基础 Context
     */
    public static void attachContext(Context base) {
        baseContext = base;
        Log.i(TAG, "attachContext:" + (base == null ? null : base.getPackageName()));
    }

    /**
     * 启用本应用清单中停用的 ContentProvider
     */
    public static void initProvider(Activity activity) {
        // Uses the activity's application context when there is an activity, otherwise the stored
        // base context; with neither, nothing happens.
        Context context = activity != null ? activity.getApplicationContext() : baseContext;
        if (context == null) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.MATCH_DISABLED_COMPONENTS);
            if (info.providers == null) {
                return;
            }
            for (ProviderInfo provider : info.providers) {
                ComponentName name = new ComponentName(context, provider.name);
                int state = pm.getComponentEnabledSetting(name);
                // A provider counts as enabled when it was set enabled at runtime, or when it is
                // left at the default state and the manifest marks it enabled; anything else, such
                // as a runtime disable or a manifest default of disabled, is switched on.
                boolean enabled = state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        || (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT && provider.enabled);
                if (!enabled) {
                    Log.i(TAG, "启用 provider:" + provider.name);
                    // DONT_KILL_APP keeps the running process alive while the component state
                    // changes; providers already enabled are not touched, so repeated calls change
                    // nothing further.
                    pm.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP);
                }
            }
        } catch (Exception e) {
            // Any failure is logged and ends the loop, leaving the remaining providers as they
            // were.
            Log.e(TAG, "initProvider 失败", e);
        }
    }
}
