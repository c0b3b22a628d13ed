/*
 * Checks whether the app's notifications can appear, looking at the app-wide switch from Android
 * 7.0 and at each channel from Android 8.0.
 */
package com.example.android.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.List;

/**
 * 通知权限检查
 */
public class NotificationUtil {

    public static final String TAG = "NotificationUtil";

    /**
     * 应用的通知总开关打开，并且没有被关闭的通知渠道时返回 true
     */
    public static boolean isNotificationEnabled(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return false;
        }
        // Below Android 7.0 the app-wide switch is not checked, so only a missing manager returns
        // false there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !manager.areNotificationsEnabled()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<NotificationChannel> channels = manager.getNotificationChannels();
            if (channels != null) {
                for (NotificationChannel channel : channels) {
                    // A single channel set to IMPORTANCE_NONE is enough to return false; an empty
                    // channel list passes.
                    if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                        Log.i(TAG, "通知渠道已关闭:" + channel.getId());
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
