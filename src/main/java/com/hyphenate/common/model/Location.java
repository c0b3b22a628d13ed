/*
 * Street name with a float distance; compareTo orders by distance ascending, so sorting a list
 * puts the nearest first.
 */
package com.hyphenate.common.model;

import java.io.Serializable;

/**
 * 街道名称与到所选地址的距离（米），按距离由近到远排序
 */
public class Location implements Serializable, Comparable<Location> {
    public String name;
    public float distance;

    public String getName() {
        return name;
    }

    public Location(String name, float distance) {
        this.name = name;
        this.distance = distance;
    }

    @Override
    public int compareTo(Location o) {
        // Float.compare also gives a total order when a distance is NaN, instead of failing like a
        // subtraction would.
        return Float.compare(distance, o.distance);
    }
}
