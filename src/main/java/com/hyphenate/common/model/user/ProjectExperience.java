/*
 * Describes one project entry: name, role, description, results, link and a start and end time
 * string. Its natural ordering compares only those time strings through
 * CommonUtils.compareLatestFirst, the same helper the education entries use, so both kinds of list
 * sort by one rule. The getters and setters read and write the public fields directly with no
 * checks.
 */
package com.hyphenate.common.model.user;

import com.hyphenate.common.utils.CommonUtils;

import java.io.Serializable;

/**
 * 项目经验，按时间由近到远排序
 */
public class ProjectExperience implements Serializable, Comparable<ProjectExperience> {
    public int id;
    public String projectName;
    public String projectRole;
    public String projectDesc;
    public String projectPerformance;
    /**
     * Stored as given; nothing here checks that it is a well-formed link.
     */
    public String projectUrl;
    public String startTime; // yyyy.M
    public String endTime; // yyyy.M 或 至今

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectRole() {
        return projectRole;
    }

    public void setProjectRole(String projectRole) {
        this.projectRole = projectRole;
    }

    public String getProjectDesc() {
        return projectDesc;
    }

    public void setProjectDesc(String projectDesc) {
        this.projectDesc = projectDesc;
    }

    public String getProjectPerformance() {
        return projectPerformance;
    }

    public void setProjectPerformance(String projectPerformance) {
        this.projectPerformance = projectPerformance;
    }

    public String getProjectUrl() {
        return projectUrl;
    }

    public void setProjectUrl(String projectUrl) {
        this.projectUrl = projectUrl;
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

    @Override
    public int compareTo(ProjectExperience o) {
        // Fields other than the two times are ignored, so entries with equal times compare as 0.
        return CommonUtils.compareLatestFirst(startTime, endTime, o.startTime, o.endTime);
    }
}
