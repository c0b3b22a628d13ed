package com.example.amap.navigation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.amap.api.maps.model.LatLng;
import com.example.amap.util.AMapUtil;
import com.example.android.utils.Utility;

/**
 * 百度地图：用意图打开该地图应用，规划到目的地的路线（坐标为高德坐标 GCJ-02）
 */
public class BaiduMap {

    public static final String TAG = "BaiduMap";

    public void openMap(LatLng end, String address, Activity activity) {
        if (end == null || activity == null) {
            return;
        }
        if (!AMapUtil.checkMapAppsIsExist(activity, AMapUtil.PKG_BAIDU)) {
            Utility.showToastMsg("请先安装百度地图", activity);
            return;
        }
        String name = address == null ? "" : Uri.encode(address);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(AMapUtil.PKG_BAIDU);
        intent.setData(Uri.parse("baidumap://map/direction?destination=latlng:" + end.latitude + "," + end.longitude
                + "|name:" + name + "&coord_type=gcj02&mode=driving&src=" + Uri.encode(activity.getPackageName())));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "打开百度地图失败", e);
            Utility.showToastMsg("打开百度地图失败", activity);
        }
    }
}
