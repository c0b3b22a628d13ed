// Stand-in for the AMap location SDK's AMapLocationClient (not served by Maven Central). The device's position is a
// setting: the system property "amap.location" as "latitude,longitude" (default "39.908700,116.460000", in Beijing);
// a value that is not two numbers gives error code 12 instead. The address (city, district, street, nearest place
// within 1000 m) comes from the search stand-in's data set. startLocation answers on the main thread, once with
// setOnceLocation(true), else every interval until stopLocation.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceData;
import com.amap.api.services.core.PoiItem;

public class AMapLocationClient {
    public static final String POSITION_PROPERTY = "amap.location";
    private static final String DEFAULT_POSITION = "39.908700,116.460000";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    /**
     * The context is ignored here, whereas the SDK's client uses it to reach the device's location
     * services.
     */
    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        started = true;
        handler.post(this::locate);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    public boolean isStarted() {
        return started;
    }

    private void locate() {
        if (!started || listener == null) {
            return;
        }
        listener.onLocationChanged(readPosition());
        if (option.isOnceLocation()) {
            started = false;
        } else {
            handler.postDelayed(this::locate, Math.max(1000, option.getInterval()));
        }
    }

    static AMapLocation readPosition() {
        AMapLocation location = new AMapLocation("lbs");
        String[] parts = System.getProperty(POSITION_PROPERTY, DEFAULT_POSITION).split(",");
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(parts[0].trim());
            lng = Double.parseDouble(parts[1].trim());
        } catch (RuntimeException e) {
            location.setError(12, "no position: system property " + POSITION_PROPERTY + " is not \"latitude,longitude\"");
            return location;
        }
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        PlaceData.District d = PlaceData.nearestDistrict(lat, lng);
        String street = "";
        double bestStreet = Double.MAX_VALUE;
        for (Object[] s : d.streets) {
            double distance = PlaceData.distance(lat, lng, (Double) s[1], (Double) s[2]);
            if (distance < bestStreet) {
                bestStreet = distance;
                street = (String) s[0];
            }
        }
        String poiName = street;
        double bestPoi = 1000;
        for (PoiItem poi : PlaceData.allPois()) {
            double distance = PlaceData.distance(lat, lng, poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude());
            if (distance <= bestPoi) {
                bestPoi = distance;
                poiName = poi.getTitle();
            }
        }
        location.setAddress(d.province, d.city, d.cityCode, d.name, d.adCode, street, poiName,
                d.province + d.city + d.name + street + poiName);
        return location;
    }
}
