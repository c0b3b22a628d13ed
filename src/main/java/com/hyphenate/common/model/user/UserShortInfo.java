/*
 * Holds the fields shown for one candidate in a list, each exposed by a getter. Tags arrive as one
 * string, so a caller splits them, for instance with StringUtil.getCommaSplitArray, which also
 * accepts the full-width comma.
 */
package com.hyphenate.common.model.user;

import java.io.Serializable;

/**
 * 人才列表中的用户信息
 */
public class UserShortInfo implements Serializable {
    public String uuid;
    public String name;
    public String headImg;
    public int gender; // 1 男，2 女
    public int graduateYear;
    /**
     * Work years are text, unlike the int graduateYear.
     */
    public String workYear;
    public String birthday; // yyyy.M
    public String advantage;
    public String tags; // 以逗号分隔

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public String getHeadImg() {
        return headImg;
    }

    public int getGender() {
        return gender;
    }

    public int getGraduateYear() {
        return graduateYear;
    }

    public String getWorkYear() {
        return workYear;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getAdvantage() {
        return advantage;
    }

    public String getTags() {
        return tags;
    }
}
