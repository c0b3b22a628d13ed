/*
 * Serializable city entry whose equality and hash both depend on code. equals compares code
 * strings, and hashCode uses the code's numeric value, so equal codes always give equal hashes.
 * newAllCities builds an entry meaning all cities with code "0", and toString shows shortName.
 */
package com.hyphenate.common.model.city;

import java.io.Serializable;

public class CityItem implements Serializable {
    public String code;
    public String initial;//首字母
    public int isIpen;//是否开放
    public String name;
    public String shortCode;
    public String shortName;

    /**
     * The "全部" (all) entry uses code "0", so it equals any other CityItem whose code is "0" and
     * hashes to 0.
     */
    public static CityItem newAllCities(){
        CityItem cityItem = new CityItem();
        cityItem.setName("全部");
        cityItem.setShortName("全部");
        cityItem.setCode("0");
        return cityItem;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null){
            return false;
        }
        if(obj instanceof CityItem){
            CityItem other = (CityItem)obj;
            // The other item's code must not be null, since equals is called on it; name and the
            // other fields play no part in the comparison.
            return other.code.equals(code);
        }
        return false;
    }

    public String getCode() {
        return code;
    }

    public String getInitial() {
        return initial;
    }

    public int getIsIpen() {
        return isIpen;
    }

    public String getName() {
        return name;
    }

    public String getShortCode() {
        return shortCode;
    }

    public String getShortName() {
        return shortName;
    }

    /**
     * Uses the numeric value of code, e.g. "110" gives 110; a code that fails to parse falls back
     * to the hash of the code string, or to identity hashing when code is null.
     */
    @Override
    public int hashCode() {
        try {
            return Integer.valueOf(code);
        }catch (Exception e){
            return code != null ? code.hashCode() : super.hashCode();
        }
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public void setIsIpen(int isIpen) {
        this.isIpen = isIpen;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    @Override
    public String toString() {
        // Returns shortName, which is null if it was never set.
        return shortName;
    }
}
