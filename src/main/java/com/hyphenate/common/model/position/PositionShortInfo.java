/*
 * A serializable summary of one job position, holding its public fields plus matching getters and
 * setters. Two positions are equal when their `id` values match, and the hash code is that same
 * `id`. `getCreatedTimeStamp` hands the `createdAt` text and `TIME_FORMAT` to `DateUtil` to turn
 * the creation time into a number. `getDistanceInDisplay` changes a metre distance under 100 into
 * the fixed label "<100m" and returns every other value unchanged.
 */
package com.hyphenate.common.model.position;

import android.text.TextUtils;

import com.hyphenate.common.utils.DateUtil;

import java.io.Serializable;

public class PositionShortInfo implements Serializable {

    /**
     * Pattern that `getCreatedTimeStamp` uses to parse `createdAt`: a four-digit year, month and
     * day, then the hour on a 24-hour clock and the minute, so `createdAt` must be stored in this
     * shape.
     */
    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";

    /**
     * 创建时间
     */
    public String createdAt;

    /**
     * 结束薪资
     */
    public int salaryUp;

    /**
     * 距离
     */
    public String distance;

    /**
     * 该岗位公司地址
     */
    public String companyAddr;

    /**
     * 经纬度，纬度
     */
    public String latitude;

    /**
     * 经纬度，经度
     */
    public String longitude;

    /**
     * 岗位编号
     */
    public int id;

    /**
     * 职位所在城市
     */
    public String city;

    /**
     * 地段
     */
    public String area;

    /**
     * 区域
     */
    public String businessArea;

    /**
     * 岗位名称
     */
    public String positionName;

    /**
     * 岗位类型
     */
    public int positionType;

    /**
     * 月几薪
     */
    public int salaryMonth = 12;

    /**
     * 标签
     */
    public String positionTags;

    /**
     * 工作经历
     */
    public int workExperience;

    /**
     * 学历
     */
    public int education;
    /**
     * 开始薪资
     */
    public int salaryDown;
    /**
     * 工作性质
     */
    public String workNature;
    /**
     * 1.审核中,2 未关闭岗位,-1 已关闭
     */
    public int status;

    /**
     * Equality looks only at `id`, so two objects with the same id but different names, salaries
     * or status are treated as the same position.
     */
    @Override
    public boolean equals(Object obj) {
        // `instanceof` is false for null and for unrelated types, so both give false; a subclass
        // instance passes the check.
        if (obj == null || !(obj instanceof PositionShortInfo)) {
            return false;
        }

        return ((PositionShortInfo) obj).id == this.id;
    }

    public String getArea() {
        return area;
    }

    public String getBusinessArea() {
        return businessArea;
    }

    public String getCity() {
        return city;
    }

    public String getCompanyAddr() {
        return companyAddr;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * `DateUtil` does the parsing, so the result depends on `createdAt` following `TIME_FORMAT`.
     */
    public long getCreatedTimeStamp() {
        return DateUtil.date2TimeStamp(createdAt, TIME_FORMAT);
    }

    public String getDistance() {
        return distance;
    }

    /**
     * Returns null or empty text unchanged. Otherwise only a plain metre value below 100 is
     * replaced. For example, "85m" becomes "<100m", "350m" stays "350m", and "1.2km" stays
     * "1.2km".
     */
    public String getDistanceInDisplay() {
        if (TextUtils.isEmpty(distance)) {
            return distance;
        }

        // The "km" test is needed because "km" also ends with "m". Without it, "1.2km" would reach
        // the number parse below.
        if (!distance.contains("km") && distance.endsWith("m")) {
            // Every "m" is removed before the text is read as a float, so "85m" is parsed as 85.
            // Any other non-numeric leftover makes `Float.valueOf` throw `NumberFormatException`.
            if (Float.valueOf(distance.replace("m", "")) < 100) {
                return "<100m";
            }
        }
        return distance;
    }

    public int getEducation() {
        return education;
    }

    public int getId() {
        return id;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getPositionName() {
        return positionName;
    }

    public String getPositionTags() {
        return positionTags;
    }

    public int getPositionType() {
        return positionType;
    }

    public int getSalaryDown() {
        return salaryDown;
    }

    public int getSalaryMonth() {
        return salaryMonth;
    }

    public int getSalaryUp() {
        return salaryUp;
    }

    public int getStatus() {
        return status;
    }

    public int getWorkExperience() {
        return workExperience;
    }

    public String getWorkNature() {
        return workNature;
    }

    /**
     * Returning `id` matches `equals`, so equal positions always share a hash bucket in sets and
     * maps.
     */
    @Override
    public int hashCode() {
        return id;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setBusinessArea(String businessArea) {
        this.businessArea = businessArea;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCompanyAddr(String companyAddr) {
        this.companyAddr = companyAddr;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setEducation(int education) {
        this.education = education;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public void setPositionTags(String positionTags) {
        this.positionTags = positionTags;
    }

    public void setPositionType(int positionType) {
        this.positionType = positionType;
    }

    public void setSalaryDown(int salaryDown) {
        this.salaryDown = salaryDown;
    }

    public void setSalaryMonth(int salaryMonth) {
        this.salaryMonth = salaryMonth;
    }

    public void setSalaryUp(int salaryUp) {
        this.salaryUp = salaryUp;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setWorkExperience(int workExperience) {
        this.workExperience = workExperience;
    }

    public void setWorkNature(String workNature) {
        this.workNature = workNature;
    }
}
