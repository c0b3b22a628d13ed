/*
 * Gathers four android.Manifest permission names as constants, in a class that cannot be
 * instantiated because its only constructor is private.
 */
package com.hyphenate.common.permission.com_hjq_permissions;

import android.Manifest;

/**
 * 应用用到的危险权限
 */
public final class Permission {

    public static final String CAMERA = Manifest.permission.CAMERA;

    public static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    public static final String ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    public static final String ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;

    private Permission() {
    }
}
