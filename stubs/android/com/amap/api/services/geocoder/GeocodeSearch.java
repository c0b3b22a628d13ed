// Stand-in for the AMap search SDK's GeocodeSearch (not served by Maven Central; its servers are not reachable here):
// answers from the stand-in's data set (com.amap.api.services.core.PlaceData). A name is found among the places, the
// districts and the cities (a city answers its first district's centre); a point is answered with its nearest district,
// street and the places within the query's radius. The listener hears code 1000 on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK, whose getFromLocationName and getFromLocation throw AMapException, these methods
 * never throw and never reach a server. The Context is not kept, and the query's latLonType is
 * never read, so a GPS point is matched as given.
 */
public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public List<GeocodeAddress> getFromLocationName(GeocodeQuery query) {
        String name = query.getLocationName() == null ? "" : query.getLocationName().trim();
        List<GeocodeAddress> found = new ArrayList<>();
        if (name.isEmpty()) {
            return found;
        }
        for (PoiItem poi : PlaceData.allPois()) {
            PlaceData.District d = PlaceData.districtByAdCode(poi.getAdCode());
            if ((poi.getTitle().contains(name) || name.contains(poi.getTitle())) && PlaceData.inCity(d, query.getCity())) {
                found.add(new GeocodeAddress(d.province + d.city + poi.getSnippet(), d.province, d.city, d.name, d.adCode,
                        poi.getLatLonPoint()));
            }
        }
        for (PlaceData.District d : PlaceData.DISTRICTS) {
            if (name.equals(d.name) || name.equals(d.city + d.name)) {
                found.add(new GeocodeAddress(d.province + d.city + d.name, d.province, d.city, d.name, d.adCode, d.center));
            }
        }
        if (found.isEmpty()) {
            for (PlaceData.District d : PlaceData.DISTRICTS) {
                // The city fallback runs only when nothing above matched, and it stops at the
                // city's first district. The bare name or the name plus 市 both match.
                if (name.equals(d.city) || d.city.equals(name + "市")) {
                    found.add(new GeocodeAddress(d.province + d.city, d.province, d.city, "", d.cityCode, d.center));
                    break;
                }
            }
        }
        return found;
    }

    public RegeocodeAddress getFromLocation(RegeocodeQuery query) {
        LatLonPoint point = query.getPoint();
        PlaceData.District d = PlaceData.nearestDistrict(point.getLatitude(), point.getLongitude());
        String township = "";
        double best = Double.MAX_VALUE;
        for (Object[] street : d.streets) {
            double distance = PlaceData.distance(point.getLatitude(), point.getLongitude(), (Double) street[1], (Double) street[2]);
            if (distance < best) {
                best = distance;
                township = (String) street[0];
            }
        }
        List<PoiItem> pois = new ArrayList<>();
        for (PoiItem poi : PlaceData.allPois()) {
            double distance = PlaceData.distance(point.getLatitude(), point.getLongitude(),
                    poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude());
            if (distance <= query.getRadius()) {
                poi.setDistance((int) Math.round(distance));
                pois.add(poi);
            }
        }
        return new RegeocodeAddress(d.province + d.city + d.name + township, d.province, d.city, d.cityCode, d.name,
                d.adCode, township, pois);
    }

    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        // The search runs on the calling thread before the post, where the SDK searches in the
        // background. Only the listener call waits for the main thread, and it goes to the
        // listener set before this call.
        final GeocodeResult result = new GeocodeResult(query, getFromLocationName(query));
        final OnGeocodeSearchListener l = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (l != null) {
                l.onGeocodeSearched(result, 1000);
            }
        });
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final RegeocodeResult result = new RegeocodeResult(query, getFromLocation(query));
        final OnGeocodeSearchListener l = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (l != null) {
                l.onRegeocodeSearched(result, 1000);
            }
        });
    }
}
