/*
 * One work-history entry on a chat card: company, title and a period, all plain public strings
 * with accessors. The period is free text, so no date parsing or ordering happens here.
 */
package com.hyphenate.common.model;

import java.io.Serializable;

/**
 * 聊天卡片中的一段工作经历
 */
public class CardWorkItem implements Serializable {
    public String company;
    public String title; // 职位
    public String duration; // 例如 2018.07-至今

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
