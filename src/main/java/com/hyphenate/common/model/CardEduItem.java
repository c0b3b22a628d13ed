/*
 * Holder for one education entry on a chat card; the three public string fields have setters but
 * no getters.
 */
package com.hyphenate.common.model;

import java.io.Serializable;

/**
 * 聊天卡片中的一段教育经历
 */
public class CardEduItem implements Serializable {
    public String school;
    public String major;
    public String duration;

    public void setSchool(String school) {
        this.school = school;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
