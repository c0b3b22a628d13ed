/*
 * Provides a shared instance that reports whether a runtime permission is still missing for an
 * activity.
 */
package com.example.android.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * 运行时权限查询
 */
public class PermissionUtil {

    public static final PermissionUtil INSTANCE = new PermissionUtil();

    public static PermissionUtil getInstance() {
        return INSTANCE;
    }

    /**
     * 权限未授予时返回 true
     */
    public boolean permissionDenined(Activity activity, String permission) {
        // Returns true for any result other than PERMISSION_GRANTED, so a denied permission gives
        // true.
        return ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED;
    }
}
