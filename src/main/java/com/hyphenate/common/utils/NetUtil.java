/*
 * Reports the current connection kind as one of three int constants, reading the active network
 * from ConnectivityManager.
 */
package com.hyphenate.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetUtil {
    public final static String TAG = "NetUtil";

    public static final int NETWORK_MOBILE = 0;

    public static final int NETWORK_NONE = 1;

    public static final int NETWORK_WIFI = 2;

    /**
     * 返回当前网络类型：1 无网络，2 WIFI，0 移动网络
     */
    public static int getNetWorkStart(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return NETWORK_NONE;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A missing or not-connected active network counts as none.
        if (networkInfo == null || !networkInfo.isConnected()) {
            return NETWORK_NONE;
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        // Any connected type other than Wi-Fi, such as Ethernet or Bluetooth, is reported as
        // mobile.
        return NETWORK_MOBILE;
    }
}
