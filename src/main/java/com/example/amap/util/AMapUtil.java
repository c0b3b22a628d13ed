/*
 * Static helpers for a map feature. They check whether a given app package is installed, convert
 * between the map library's LatLng and the search service's LatLonPoint (one point or a whole
 * list), read a whole stream into bytes, scale a bitmap and ask the system whether location
 * services are on. The only shared state is BUFFER_SIZE, which inputStreamToByte reads on each
 * call.
 */
package com.example.amap.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.provider.Settings;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AMapUtil {
    public static final String PKG_GAODE = "com.autonavi.minimap"; // 高德地图
    public static final String PKG_BAIDU ="com.baidu.BaiduMap"; // 百度地图
    public static final String PKG_TENGXUN = "com.tencent.map"; // 腾讯地图

    /**
     * Chunk size used by inputStreamToByte. It is not final, so changing it affects every later
     * read.
     */
    public static int BUFFER_SIZE = 2048;

    /**
     * Returns true only when the package manager can resolve the package. For a missing package
     * the lookup throws, the exception is only logged and packageInfo stays null, so the result is
     * false.
     */
    public static boolean checkMapAppsIsExist(Context context, String packagename) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    /**
     * Builds a new list in the same order as shapes, one LatLng per point. An empty input gives an
     * empty list.
     */
    public static ArrayList<LatLng> convertArrList(List<LatLonPoint> shapes) {
        ArrayList<LatLng> lineShapes = new ArrayList<LatLng>();
        for (LatLonPoint point : shapes) {
            LatLng latLngTemp = AMapUtil.convertToLatLng(point);
            lineShapes.add(latLngTemp);
        }
        return lineShapes;
    }

    public static LatLng convertToLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    public static LatLonPoint convertToLatLonPoint(LatLng latlon) {
        return new LatLonPoint(latlon.latitude, latlon.longitude);
    }

    /**
     * Copies the stream in chunks of up to BUFFER_SIZE bytes until read reports -1, so a 5000-byte
     * stream arrives as 2048, 2048 and 904 bytes. The stream is not closed here, so the caller
     * still owns it.
     */
    public static byte[] inputStreamToByte(InputStream is) throws IOException {
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        int ch;
        byte imgdata[] = new byte[BUFFER_SIZE];
        while ((ch = is.read(imgdata, 0, BUFFER_SIZE)) != -1) {
            bytestream.write(imgdata, 0, ch);
        }
        byte imgbytes[] = bytestream.toByteArray();
        return imgbytes;
    }

    /**
     * Scales both sides by the same factor and truncates to int, so a 101×60 bitmap at 0.5 becomes
     * 50×30. Filtering is on, and a null bitmap gives null.
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, float times) {
        if (bitmap == null)
            return null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        return Bitmap.createScaledBitmap(bitmap, (int)(w * times), (int)(h * times), true);
    }
    /**
     * 判断定位服务是否开启.
     *
     * @param context
     * @return 判断结果
     */

    public static boolean isLocationEnabled(Context context) {
        // A null context is treated as enabled. Otherwise any mode other than off (0) counts as
        // enabled, and a missing setting gives false.
        if (context == null) {
            return true;
        }
        try {
            int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            return locationMode != 0;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
}
