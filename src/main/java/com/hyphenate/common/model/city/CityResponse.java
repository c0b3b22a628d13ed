/*
 * One initial-letter group of cities: the letter in name and that group's CityItem entries in
 * child, both read-only.
 */
package com.hyphenate.common.model.city;

import java.io.Serializable;
import java.util.List;

/**
 * 按首字母分组的城市
 */
public class CityResponse implements Serializable {
    public String name; // 首字母分组
    public List<CityItem> child;

    public String getName() {
        return name;
    }

    public List<CityItem> getChild() {
        return child;
    }
}
