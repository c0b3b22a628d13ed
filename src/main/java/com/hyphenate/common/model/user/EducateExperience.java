/*
 * Describes one education entry with school, major, degree code, full-time flag, start and end
 * strings and a free-text in-school record. Ordering is handed to CommonUtils.compareLatestFirst
 * with both entries' start and end strings, so sorting a list of these follows that helper's rule.
 * getEndYear turns the end string into a year, treating the ongoing marker as the current calendar
 * year.
 */
package com.hyphenate.common.model.user;

import com.hyphenate.common.utils.CommonUtils;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 教育经历，按时间由近到远排序
 */
public class EducateExperience implements Serializable, Comparable<EducateExperience> {
    public int id;
    public String schoolName;
    public String majorName;
    public int eduDegree; // 学历编码
    public boolean fullTime; // 是否全日制
    public String startTime; // yyyy.M
    public String endTime; // yyyy.M 或 至今
    public String schoolExperience; // 在校经历

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getMajorName() {
        return majorName;
    }

    public void setMajorName(String majorName) {
        this.majorName = majorName;
    }

    public int getEduDegree() {
        return eduDegree;
    }

    public void setEduDegree(int eduDegree) {
        this.eduDegree = eduDegree;
    }

    public boolean isFullTime() {
        return fullTime;
    }

    public void setFullTime(boolean fullTime) {
        this.fullTime = fullTime;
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

    public String getSchoolExperience() {
        return schoolExperience;
    }

    public void setSchoolExperience(String schoolExperience) {
        this.schoolExperience = schoolExperience;
    }

    /**
     * 全日制为 0，非全日制为 1
     */
    public int getFullTimeInIndex() {
        return fullTime ? 0 : 1;
    }

    /**
     * 结束年份，"至今" 为今年，无法解析时为 0
     */
    public int getEndYear() {
        // The ongoing marker is checked before any parsing and answered with the year from the
        // device clock in the default time zone.
        if ("至今".equals(endTime)) {
            return Calendar.getInstance().get(Calendar.YEAR);
        }
        // Integer division by 100 drops the last two decimal digits of whatever timeValue returns,
        // so a result of 0 stays 0.
        return CommonUtils.timeValue(endTime) / 100;
    }

    @Override
    public int compareTo(EducateExperience o) {
        // Only the four time strings take part, so two entries with the same start and end compare
        // as equal whatever their other fields hold.
        return CommonUtils.compareLatestFirst(startTime, endTime, o.startTime, o.endTime);
    }
}
