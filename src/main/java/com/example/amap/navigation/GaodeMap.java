package com.example.amap.navigation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.amap.api.maps.model.LatLng;
import com.example.amap.util.AMapUtil;
import com.example.android.utils.Utility;

/**
 * 高德地图：用意图打开该地图应用，规划到目的地的路线（坐标为高德坐标 GCJ-02）
 */
public class GaodeMap {

    public static final String TAG = "GaodeMap";

    public void openMap(LatLng end, String address, Activity activity) {
        if (end == null || activity == null) {
            return;
        }
        if (!AMapUtil.checkMapAppsIsExist(activity, AMapUtil.PKG_GAODE)) {
            Utility.showToastMsg("请先安装高德地图", activity);
            return;
        }
        String name = address == null ? "" : Uri.encode(address);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(AMapUtil.PKG_GAODE);
        intent.setData(Uri.parse("amapuri://route/plan/?sourceApplication=" + Uri.encode(activity.getPackageName())
                + "&dlat=" + end.latitude + "&dlon=" + end.longitude + "&dname=" + name + "&dev=0&t=0"));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "打开高德地图失败", e);
            Utility.showToastMsg("打开高德地图失败", activity);
        }
    }
}
