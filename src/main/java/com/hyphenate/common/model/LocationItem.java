/*
 * Nearby-search history entry built in one call from an address, a distance string and the index
 * of the chosen distance option. toString produces JSON through JsonUtil, which lets an entry be
 * stored as text.
 */
package com.hyphenate.common.model;

import com.hyphenate.common.utils.JsonUtil;

import java.io.Serializable;

/**
 * 附近搜索的历史记录：地址、距离与距离选项的下标；toString 为 JSON，可由 JsonUtil 读回
 */
public class LocationItem implements Serializable {
    public Address address;
    public String distance;
    public int distanceIndex;

    public Address getAddress() {
        return address;
    }

    public String getDistance() {
        return distance;
    }

    public int getDistanceIndex() {
        return distanceIndex;
    }

    public LocationItem(Address address, String distance, int distanceIndex) {
        this.address = address;
        this.distance = distance;
        this.distanceIndex = distanceIndex;
    }

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}
