/*
 * Carries the query for one page of positions: paging, a keyword, location and filter values,
 * filled in through plain setters that store each value as given with no checks. Being
 * Serializable, it can be handed between components as one object. The int fields read 0 and the
 * String fields null until set, so every filter left untouched arrives as 0 or null.
 */
package com.hyphenate.common.model.position;

import java.io.Serializable;

/**
 * 职位列表请求：推荐、搜索与筛选条件
 */
public class PositionRequest implements Serializable {
    public int page;
    public String key;
    public String cityId;
    public String type; // 推荐类型
    /**
     * cityId and areaId are strings while positionType and desiresId are ints, so an unset id
     * shows as null for the first pair and 0 for the second.
     */
    public int positionType;
    public int desiresId;
    public String areaId;
    public String businessArea; // 商圈 id，多个以逗号分隔
    /**
     * Kept as text rather than a number, so a value such as "3" travels exactly as entered.
     */
    public String distance; // 附近范围，单位 km，0 为不限
    /**
     * Both coordinates are strings too, so nothing here rounds them or checks their range.
     */
    public String latitude;
    public String longitude;
    public String education;
    public String workExperience;
    public String industry;
    public String companyScale;
    public String financing;
    public String salary;
    public String workNature;

    public void setPage(int page) {
        this.page = page;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPositionType(int positionType) {
        this.positionType = positionType;
    }

    public void setDesiresId(int desiresId) {
        this.desiresId = desiresId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public void setBusinessArea(String businessArea) {
        this.businessArea = businessArea;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public void setWorkExperience(String workExperience) {
        this.workExperience = workExperience;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public void setCompanyScale(String companyScale) {
        this.companyScale = companyScale;
    }

    public void setFinancing(String financing) {
        this.financing = financing;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public void setWorkNature(String workNature) {
        this.workNature = workNature;
    }
}
