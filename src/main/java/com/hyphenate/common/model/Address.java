/*
 * Holds a work address as public fields with accessors and builds two display strings from it.
 * Equality and hashing use the same six fields, namely city, area, place name, detail and both
 * coordinates. So areaId, street and the business-area fields never affect whether two addresses
 * are equal, and equal addresses share a hash code.
 */
package com.hyphenate.common.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Objects;

/**
 * 工作地址，经纬度以字符串保存
 */
public class Address implements Serializable {
    public String city; // 城市名称
    public String area; // 区县名称
    /**
     * Not part of equals or hashCode, nor of either display string.
     */
    public int areaId; // 区县编码
    public String street;
    public String businessArea; // 商圈名称，多个以逗号分隔
    public String businessAreaId;
    public String companyAddr; // 地点名称
    public String detailAddr; // 门牌号等详细地址
    /**
     * Kept as text, so equals compares exact strings: "30.5" and "30.50" count as different.
     */
    public String latitude;
    public String longitude;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getBusinessArea() {
        return businessArea;
    }

    public void setBusinessArea(String businessArea) {
        this.businessArea = businessArea;
    }

    public void setBusinessAreaId(String businessAreaId) {
        this.businessAreaId = businessAreaId;
    }

    public String getCompanyAddr() {
        return companyAddr;
    }

    public void setCompanyAddr(String companyAddr) {
        this.companyAddr = companyAddr;
    }

    public String getDetailAddr() {
        return detailAddr;
    }

    public void setDetailAddr(String detailAddr) {
        this.detailAddr = detailAddr;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * Turns null into "" so toString never prints the word "null".
     */
    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * 地图上展示的地址，例如 "成都市 • 高新区 • 天府软件园"
     */
    public String toFormatString() {
        StringBuilder sb = new StringBuilder();
        // Null or empty parts are skipped and the separator only goes between kept parts: city
        // "A", area null, place "C" gives "A • C", and all three empty gives "".
        for (String part : new String[]{city, area, companyAddr}) {
            if (!TextUtils.isEmpty(part)) {
                if (sb.length() > 0) {
                    sb.append(" • ");
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }

    /**
     * 列表中展示的地址：区县 + 地点名称 + 详细地址
     */
    @Override
    public String toString() {
        // Parts are joined with no separator: area "A", place null, detail "3" gives "A3".
        return nonNull(area) + nonNull(companyAddr) + nonNull(detailAddr);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also accepts subclasses of Address.
        if (!(o instanceof Address)) {
            return false;
        }
        Address address = (Address) o;
        return Objects.equals(city, address.city)
                && Objects.equals(area, address.area)
                && Objects.equals(companyAddr, address.companyAddr)
                && Objects.equals(detailAddr, address.detailAddr)
                && Objects.equals(latitude, address.latitude)
                && Objects.equals(longitude, address.longitude);
    }

    @Override
    public int hashCode() {
        return Objects.hash(city, area, companyAddr, detailAddr, latitude, longitude);
    }
}
