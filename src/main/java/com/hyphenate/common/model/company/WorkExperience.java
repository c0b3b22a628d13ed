/*
 * Mutable work-history record, with a getter and a setter for every field. Its natural ordering
 * comes from compareTo, which hands both records' start and end strings to
 * CommonUtils.compareLatestFirst. How a list of these sorts therefore depends on how that helper
 * reads the yyyy.M and 至今 values. Time, tag and flag fields are plain strings or ints and are
 * neither parsed nor checked here.
 */
package com.hyphenate.common.model.company;

import com.hyphenate.common.utils.CommonUtils;

import java.io.Serializable;

/**
 * 工作经历，按时间由近到远排序
 */
public class WorkExperience implements Serializable, Comparable<WorkExperience> {
    public int id;
    public String companyName;
    public String industry;
    public String department;
    public String startTime; // yyyy.M
    public String endTime; // yyyy.M 或 至今
    /**
     * Numeric position type code, kept alongside the free-text positionName.
     */
    public int positionType;
    public String positionName;
    public String tags; // 技能标签，以逗号分隔
    public String workContent;
    public String workPerformance;
    public int shieldCompany; // 1 对该公司屏蔽简历

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getPositionType() {
        return positionType;
    }

    public void setPositionType(int positionType) {
        this.positionType = positionType;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getWorkContent() {
        return workContent;
    }

    public void setWorkContent(String workContent) {
        this.workContent = workContent;
    }

    public String getWorkPerformance() {
        return workPerformance;
    }

    public void setWorkPerformance(String workPerformance) {
        this.workPerformance = workPerformance;
    }

    public int getShieldCompany() {
        return shieldCompany;
    }

    public void setShieldCompany(int shieldCompany) {
        this.shieldCompany = shieldCompany;
    }

    @Override
    public int compareTo(WorkExperience o) {
        return CommonUtils.compareLatestFirst(startTime, endTime, o.startTime, o.endTime);
    }
}
