// Stand-in for the AMap search SDK's PoiItem (not served by Maven Central): one place of the search stand-in's data
// set (see PlaceData).
package com.amap.api.services.core;

public class PoiItem {
    private final String poiId;
    private final LatLonPoint latLonPoint;
    private final String title;
    private final String snippet;
    private final String provinceName;
    private final String cityName;
    private final String cityCode;
    private final String adName;
    private final String adCode;
    private final String businessArea;
    private int distance = -1;

    /**
     * Every field is fixed here and only distance has a setter, whereas the SDK's PoiItem takes
     * id, point, title and snippet and has setters for the rest.
     */
    public PoiItem(String poiId, LatLonPoint latLonPoint, String title, String snippet, String provinceName,
                   String cityName, String cityCode, String adName, String adCode, String businessArea) {
        this.poiId = poiId;
        this.latLonPoint = latLonPoint;
        this.title = title;
        this.snippet = snippet;
        this.provinceName = provinceName;
        this.cityName = cityName;
        this.cityCode = cityCode;
        this.adName = adName;
        this.adCode = adCode;
        this.businessArea = businessArea;
    }

    public String getPoiId() {
        return poiId;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getTitle() {
        return title;
    }

    /** The address. */
    public String getSnippet() {
        return snippet;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    /** The district's name. */
    public String getAdName() {
        return adName;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getBusinessArea() {
        return businessArea;
    }

    /** Metres from the centre of a bound search, -1 otherwise. */
    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    @Override
    public String toString() {
        return title;
    }
}
