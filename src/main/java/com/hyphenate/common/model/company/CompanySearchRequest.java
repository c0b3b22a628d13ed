/*
 * Search query body filled only through setters and never read back here, since no getters exist.
 * Every filter is optional, and multi-value filters such as businessArea travel as one pre-joined
 * string.
 */
package com.hyphenate.common.model.company;

import java.io.Serializable;

/**
 * 搜索公司请求
 */
public class CompanySearchRequest implements Serializable {
    public int page;
    public String key;
    /**
     * A boxed Integer, unlike the int page, so it can stay null when no city is chosen.
     */
    public Integer cityId;
    public String areaId;
    public String businessArea; // 商圈 id，多个以逗号分隔
    public String distance; // 附近范围，单位 km，0 为不限
    public String latitude;
    public String longitude;
    /**
     * industryId, companyScale and financing are kept as strings here, although the company
     * profile stores the same codes as ints.
     */
    public String industryId;
    public String companyScale;
    public String financing;

    public void setPage(int page) {
        this.page = page;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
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

    public void setIndustryId(String industryId) {
        this.industryId = industryId;
    }

    public void setCompanyScale(String companyScale) {
        this.companyScale = companyScale;
    }

    public void setFinancing(String financing) {
        this.financing = financing;
    }
}
