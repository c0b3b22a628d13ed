package com.example.amap.navigation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.amap.api.maps.model.LatLng;
import com.example.amap.util.AMapUtil;
import com.example.android.utils.Utility;

/**
 * 腾讯地图：用意图打开该地图应用，规划到目的地的路线（坐标为高德坐标 GCJ-02）
 */
public class TengxunMap {

    public static final String TAG = "TengxunMap";

    public void openMap(LatLng end, String address, Activity activity) {
        if (end == null || activity == null) {
            return;
        }
        if (!AMapUtil.checkMapAppsIsExist(activity, AMapUtil.PKG_TENGXUN)) {
            Utility.showToastMsg("请先安装腾讯地图", activity);
            return;
        }
        String name = address == null ? "" : Uri.encode(address);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(AMapUtil.PKG_TENGXUN);
        intent.setData(Uri.parse("qqmap://map/routeplan?type=drive&from=" + Uri.encode("我的位置") + "&fromcoord=CurrentLocation&to=" + name
                + "&tocoord=" + end.latitude + "," + end.longitude + "&referer=" + Uri.encode(activity.getPackageName())));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "打开腾讯地图失败", e);
            Utility.showToastMsg("打开腾讯地图失败", activity);
        }
    }
}
