// Stand-in for the AMap search SDK's DistrictItem (not served by Maven Central).
package com.amap.api.services.district;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries no boundary data, unlike the SDK's DistrictItem, whose districtBoundary() gives outlines
 * when asked for.
 */
public class DistrictItem {
    private final String name;
    private final String adcode;
    private final String citycode;
    private final String level;
    private final LatLonPoint center;
    private final List<DistrictItem> subDistrict = new ArrayList<>();

    DistrictItem(String name, String adcode, String citycode, String level, LatLonPoint center) {
        this.name = name;
        this.adcode = adcode;
        this.citycode = citycode;
        this.level = level;
        this.center = center;
    }

    public String getName() {
        return name;
    }

    public String getAdcode() {
        return adcode;
    }

    public String getCitycode() {
        return citycode;
    }

    /** "city", "district" or "street". */
    public String getLevel() {
        return level;
    }

    public LatLonPoint getCenter() {
        return center;
    }

    public List<DistrictItem> getSubDistrict() {
        return subDistrict;
    }
}
