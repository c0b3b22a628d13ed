/*
 * A small serializable recruiter record: name, duty, avatar, mobile, uuid, id and last-online
 * time. `getDisplay` builds a one-line label from the name and duty; everything else is plain
 * field access.
 */
package com.hyphenate.common.model.recruiter;

import android.text.TextUtils;

import java.io.Serializable;

public class RecruiterSummary implements Serializable {

    public String name;
    public String duty;
    public String headImg;
    public String mobile;
    public String uuid;
    public int id;
    public long onlineAt; // 上次在线时间

    /**
     * Wraps the name in corner brackets and adds " • duty" only when the duty is non-empty. For
     * example, name X with duty Y gives "「X • Y」", and name X with an empty duty gives "「X」". A
     * null name is appended by `StringBuilder` as the text "null".
     */
    public String getDisplay() {
        StringBuilder builder = new StringBuilder();
        builder.append("「");
        builder.append(name);

        if (!TextUtils.isEmpty(duty)) {
            builder.append(" • ");
            builder.append(duty);
        }
        builder.append("」");

        return builder.toString();
    }

    public String getDuty() {
        return duty;
    }

    public String getHeadImg() {
        return headImg;
    }

    public int getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public long getOnlineAt() {
        return onlineAt;
    }

    public String getUuid() {
        return uuid;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnlineAt(long onlineAt) {
        this.onlineAt = onlineAt;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
