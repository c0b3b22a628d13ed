/*
 * Records one area filter choice in one of two shapes, and the constructor picks the shape. Type 0
 * keeps an area id plus a set of business area ids; type 1 keeps an address with a distance and
 * its index. Fields of the other shape stay at their defaults (0 or null), so readers should check
 * getType first.
 */
package com.hyphenate.common.model.city;

import com.hyphenate.common.model.Address;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * 区域筛选的选择：区域与商圈，或者某地址附近的距离
 */
public class AreaSelections implements Serializable {
    public int type; // 0 区域与商圈，1 附近
    public int selectedArea;
    public Set<Integer> selectedBusinessArea;
    public Address address;
    public String distance;
    public int distanceIndex;
    public String title;

    public int getType() {
        return type;
    }

    public int getSelectedArea() {
        return selectedArea;
    }

    public Set<Integer> getSelectedBusinessArea() {
        return selectedBusinessArea;
    }

    public Address getAddress() {
        return address;
    }

    public String getDistance() {
        return distance;
    }

    public int getDistanceIndex() {
        return distanceIndex;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Sets type 1; selectedArea stays 0 and selectedBusinessArea stays null.
     */
    public AreaSelections(Address address, String distance, int distanceIndex, String title) {
        this.type = 1;
        this.address = address;
        this.distance = distance;
        this.distanceIndex = distanceIndex;
        this.title = title;
    }

    public AreaSelections(int selectedArea, Set<Integer> businessAreas, String title) {
        this.type = 0;
        this.selectedArea = selectedArea;
        // Copies the caller's set so later changes to it don't leak in, and turns null into an
        // empty set. The getter returns this internal set itself.
        this.selectedBusinessArea = businessAreas == null ? new HashSet<>() : new HashSet<>(businessAreas);
        this.title = title;
    }
}
