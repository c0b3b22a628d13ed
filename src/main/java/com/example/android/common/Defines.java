/*
 * Holds shared link constants. Three of them join a base address from RemoteLocationHolder with a
 * fixed path, and these are worked out once, when the class is first initialized.
 */
package com.example.android.common;

import com.hyphenate.common.RemoteLocationHolder;

public class Defines {

    // APP下载链接
    public static final String APP_DOENLOAD_URL = "https://download.example/";

    // 找不到页面
    public final static String ERROR_URL = RemoteLocationHolder.getmStation() + "#/page404";

    // 公司图标默认链接
    public static final String COMPANY_LOGO_DEFAULT = RemoteLocationHolder.getRestfulUrl() + "resource/icon/logo.png";

    // app logo
    public static final String APP_LOGO_DEFAULT = RemoteLocationHolder.getRestfulUrl() + "resource/logo.png";
}
