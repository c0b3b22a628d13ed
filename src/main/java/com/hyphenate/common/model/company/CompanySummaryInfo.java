/*
 * Compact company listing entry with an id, a position count and display strings for name,
 * location, logo, scale, financing, position, business area and distance. Financing is a String
 * here, unlike the numeric financing checked in Company. Identity is by id alone: equals and
 * hashCode both use only id. Two summaries with the same id but different text therefore count as
 * one element in hash sets, as map keys and in List.contains or remove.
 */
package com.hyphenate.common.model.company;

import java.io.Serializable;

public class CompanySummaryInfo implements Serializable {
    public int id;
    public int positionCount;
    public String name;
    public String shortName;
    public String industry;
    public String city;
    public String district;
    public String logo;
    public String companyScale;
    public String financing;
    public String positionName;
    public String businessArea;
    public String distance;

    /**
     * Matches any CompanySummaryInfo, subclasses included, whose id equals this one. Null and
     * other types fail the instanceof test and give false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CompanySummaryInfo) {
            return ((CompanySummaryInfo)obj).id == id;
        }
        return false;
    }

    public String getBusinessArea() {
        return businessArea;
    }

    public String getCity() {
        return city;
    }

    public String getCompanyScale() {
        return companyScale;
    }

    public String getDistance() {
        return distance;
    }

    public String getDistrict() {
        return district;
    }

    public String getFinancing() {
        return financing;
    }

    public int getId() {
        return id;
    }

    public String getIndustry() {
        return industry;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public int getPositionCount() {
        return positionCount;
    }

    public String getPositionName() {
        return positionName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setBusinessArea(String businessArea) {
        this.businessArea = businessArea;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCompanyScale(String companyScale) {
        this.companyScale = companyScale;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setFinancing(String financing) {
        this.financing = financing;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPositionCount(int positionCount) {
        this.positionCount = positionCount;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    /**
     * Returns the id itself, which keeps it consistent with equals because equal ids give equal
     * hashes. Example: id 42 hashes to 42.
     */
    @Override
    public int hashCode() {
        return id;
    }
}
