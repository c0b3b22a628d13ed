// Stand-in for the AMap search SDK's PoiSearch (not served by Maven Central; its servers are not reachable here): searches
// the stand-in's data set (com.amap.api.services.core.PlaceData). A place matches when the keyword is empty or found in
// its name, address, district or city; with city limit only places of the query's city count; with a bound only those
// within its radius, nearest first. The listener hears the page asked for (pages count from 0 or 1) with code 1000, on
// the main thread.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK, the query's type never filters places, and the Context is not kept.
 * onPoiItemSearched is never called, and searchPOIAsyn searches on the calling thread before
 * posting.
 */
public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String type;
        private final String city;
        private boolean cityLimit;
        private int pageSize = 20;
        private int pageNum = 1;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword == null ? "" : keyword;
            this.type = type;
            this.city = city;
        }

        public String getQueryString() {
            return keyword;
        }

        public String getCategory() {
            return type;
        }

        public String getCity() {
            return city;
        }

        public void setCityLimit(boolean cityLimit) {
            this.cityLimit = cityLimit;
        }

        public boolean getCityLimit() {
            return cityLimit;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public int getPageNum() {
            return pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radiusInMeters;
        private final boolean isDistanceSort;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
            this.isDistanceSort = isDistanceSort;
        }

        public LatLonPoint getCenter() {
            return center;
        }

        public int getRange() {
            return radiusInMeters;
        }
    }

    private Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public PoiResult searchPOI() {
        final Query q = query;
        List<PoiItem> found = new ArrayList<>();
        for (PoiItem poi : PlaceData.allPois()) {
            String keyword = q.getQueryString();
            boolean keywordMatch = keyword.isEmpty() || poi.getTitle().contains(keyword) || poi.getSnippet().contains(keyword)
                    || poi.getAdName().contains(keyword) || poi.getCityName().contains(keyword) || keyword.contains(poi.getCityName());
            if (!keywordMatch) {
                continue;
            }
            if (q.getCityLimit() && !PlaceData.inCity(PlaceData.districtByAdCode(poi.getAdCode()), q.getCity())) {
                continue;
            }
            if (bound != null) {
                double d = PlaceData.distance(bound.center.getLatitude(), bound.center.getLongitude(),
                        poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude());
                if (d > bound.radiusInMeters) {
                    continue;
                }
                poi.setDistance((int) Math.round(d));
            }
            found.add(poi);
        }
        if (bound != null && bound.isDistanceSort) {
            found.sort((a, b) -> Integer.compare(a.getDistance(), b.getDistance()));
        }
        // Example: with 45 matches and page size 20, page 3 spans 40 to 45 and pageCount is
        // (45+19)/20 = 3. A size below 1 counts as 1, and a page past the end is empty.
        int size = Math.max(1, q.getPageSize());
        int page = Math.max(0, q.getPageNum() - 1);
        int from = Math.min(found.size(), page * size);
        int to = Math.min(found.size(), from + size);
        return new PoiResult(q, new ArrayList<>(found.subList(from, to)), (found.size() + size - 1) / size);
    }

    public void searchPOIAsyn() {
        final PoiResult result = searchPOI();
        final OnPoiSearchListener l = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (l != null) {
                l.onPoiSearched(result, 1000);
            }
        });
    }
}
