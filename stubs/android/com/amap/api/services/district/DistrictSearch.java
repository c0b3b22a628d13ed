// Stand-in for the AMap search SDK's DistrictSearch (not served by Maven Central; its servers are not reachable here):
// answers from the stand-in's data set (com.amap.api.services.core.PlaceData). A district's name answers that district
// with its streets as sub-districts; a city's name answers the city with its districts (each with its streets). The
// listener hears the result on the main thread.
package com.amap.api.services.district;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceData;

import java.util.ArrayList;

public class DistrictSearch {
    public interface OnDistrictSearchListener {
        void onDistrictSearched(DistrictResult result);
    }

    private DistrictSearchQuery query;
    private OnDistrictSearchListener listener;

    public DistrictSearch(Context context) {
    }

    public void setQuery(DistrictSearchQuery query) {
        this.query = query;
    }

    public void setOnDistrictSearchListener(OnDistrictSearchListener listener) {
        this.listener = listener;
    }

    private static DistrictItem districtItem(PlaceData.District d) {
        DistrictItem item = new DistrictItem(d.name, d.adCode, d.cityCode, "district", d.center);
        for (Object[] street : d.streets) {
            item.getSubDistrict().add(new DistrictItem((String) street[0], d.adCode, d.cityCode, "street",
                    new LatLonPoint((Double) street[1], (Double) street[2])));
        }
        return item;
    }

    public DistrictResult searchDistrict() {
        String keywords = query == null || query.getKeywords() == null ? "" : query.getKeywords().trim();
        ArrayList<DistrictItem> found = new ArrayList<>();
        DistrictItem city = null;
        for (PlaceData.District d : PlaceData.DISTRICTS) {
            if (keywords.equals(d.name) || keywords.equals(d.adCode)) {
                found.add(districtItem(d));
            } else if (keywords.equals(d.city) || d.city.equals(keywords + "市") || keywords.equals(d.cityCode)) {
                if (city == null) {
                    city = new DistrictItem(d.city, d.cityCode, d.cityCode, "city", d.center);
                    found.add(city);
                }
                city.getSubDistrict().add(districtItem(d));
            }
        }
        return new DistrictResult(query, found);
    }

    public void searchDistrictAsyn() {
        final DistrictResult result = searchDistrict();
        final OnDistrictSearchListener l = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (l != null) {
                l.onDistrictSearched(result);
            }
        });
    }
}
