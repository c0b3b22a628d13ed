/*
 * Holds app-wide preference keys, activity request codes, cache file names and three helpers that
 * build storage paths from a Context. The helpers only assemble path strings from the platform
 * storage state and version; none of them creates a directory, so a caller must create it before
 * writing there.
 */
package com.hyphenate.common.constants;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class AppConstants {
    public static String LOGIN_USERS = "login_users";

    public static String IMAGE_HOST = "http://apitest.example/";

    /**
     * All ten request codes here are distinct values, so a new code must not reuse any of them or
     * results from two screens could not be told apart.
     */
    public static final int ALBUM_RESULT_CODE = 103;
    public static final int CAMERA_RESULT_CODE = 102;
    public static final int FILE_SELECTOR_CODE = 105;
    public static final int FILE_SELECTOR_IMG_CODE = 107;
    public static final int ADD_RESUME_FILE = 108;
    public static final int UPDATE_RESUME_NAME = 106;
    public static final int UPDATE_INCOMPLETE_INFO = 109;
    public static final int START_CROP_IMAGE_REQUEST = 104;
    public static final int POST_CODE_ADD = 901;
    public static final int POST_CODE_EDIT = 902;

    public static final String HEAD_IMAGE = "job_user_head.jpg";
    public static final String HEAD_CROP_IMAGE = "job_user_crop_head.jpg";
    public static final String HEAD_CROP_IMAGE_COMPRESS = "job_user_crop_head_compress.jpg";
    public static final String FIRST_OPEN = "first_open";
    public static final String USER_REG_STATUS_PREFIX = "user_reg_status_";
    public static final String LATEST_MOBILE = "latestMobile";

    public static final String getFileCacheDir(Context context){//文件 默认目录
        String path = "";
        // Only above Android Q (API 29) is the path placed under the public external storage root.
        // On Q and below it falls back to the app's external cache when storage reports "mounted",
        // and to the internal cache otherwise.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            path = Environment.getExternalStoragePublicDirectory("") + File.separator + "epin";
        } else {
            if ("mounted".equals(Environment.getExternalStorageState())) {
                path = context.getExternalCacheDir() + File.separator + "epin";
            } else {
                path = context.getCacheDir() + File.separator + "epin";
            }
        }
        return path;
    }

    /**
     * Makes the same choice as the pre-Q branch of getFileCacheDir but without the version check,
     * so the result is always one of the app's own cache directories.
     */
    public static final String getFileCacheDirForResume(Context context){//文件缓存地址
        String path = "";
        if ("mounted".equals(Environment.getExternalStorageState())) {
            path = context.getExternalCacheDir() + File.separator + "epin";
        } else {
            path = context.getCacheDir() + File.separator + "epin";
        }
        return path;
    }

    /**
     * Unlike the two helpers above, this one reads getPath() and falls back to the internal cache
     * when getExternalCacheDir() returns null, so the external branch never concatenates a missing
     * directory.
     */
    public static final String getDocumentsResumeCacheDir(Context context){//简历下载地址
        String path = "";
        // External cache is chosen when storage is mounted or when it is not removable, provided
        // getExternalCacheDir() returns a directory; otherwise the internal cache is used.
        if (("mounted".equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable())
                && context.getExternalCacheDir() != null) {
            path = context.getExternalCacheDir().getPath() + File.separator + "documents_resume";
        } else {
            path = context.getCacheDir().getPath() + File.separator + "documents_resume";
        }
        return path;
    }

}
