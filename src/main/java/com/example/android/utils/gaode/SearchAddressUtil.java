/*
 * Starts an AMap district search for a keyword and delivers the result asynchronously to the
 * caller's listener.
 */
package com.example.android.utils.gaode;

import android.content.Context;
import android.util.Log;

import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.district.DistrictSearchQuery;

/**
 * 高德行政区查询
 */
public class SearchAddressUtil {

    public static final String TAG = "SearchAddressUtil";

    /**
     * 异步查询行政区 area，结果交给 listener
     */
    public static void doDistrictSearch(String area, Context context, DistrictSearch.OnDistrictSearchListener listener) {
        Log.i(TAG, "查询行政区:" + area);
        try {
            DistrictSearch search = new DistrictSearch(context);
            DistrictSearchQuery query = new DistrictSearchQuery();
            query.setKeywords(area);
            // Boundary coordinates are not requested, so the result holds district data without
            // outlines.
            query.setShowBoundary(false);
            search.setQuery(query);
            search.setOnDistrictSearchListener(listener);
            search.searchDistrictAsyn();
        } catch (Exception e) {
            Log.e(TAG, "行政区查询失败", e);
        }
    }
}
