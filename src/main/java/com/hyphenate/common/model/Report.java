/*
 * One class serves both directions of reporting. Setters fill what a new report sends: category,
 * target position, company or user, and reason. Getters read what a report query returns: category
 * name, time, title, description, duty, status and avatar. The two groups share no field, so a
 * freshly built report has null or zero in every field its getters read.
 */
package com.hyphenate.common.model;

import java.io.Serializable;

/**
 * 举报：提交时填写举报对象与理由，查询时返回处理状态
 */
public class Report implements Serializable {
    public int categoryId;
    public String categoryName;
    public int positionId;
    public int companyId;
    public String userUuid;
    public String informReason;
    public String createdAt;
    public String title;
    public String desc;
    public String duty;
    public int status; // 1 已回复
    public String headImg;

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setPositionId(int positionId) {
        this.positionId = positionId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setUserUuid(String userUuid) {
        this.userUuid = userUuid;
    }

    public void setInformReason(String informReason) {
        this.informReason = informReason;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getDuty() {
        return duty;
    }

    public int getStatus() {
        return status;
    }

    public String getHeadImg() {
        return headImg;
    }
}
