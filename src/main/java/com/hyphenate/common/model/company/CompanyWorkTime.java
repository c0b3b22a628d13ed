/*
 * Company work schedule: a time-range string and two integer codes, plus an emptiness check.
 */
package com.hyphenate.common.model.company;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 公司作息时间
 */
public class CompanyWorkTime implements Serializable {
    public String workTimeRange = ""; // 上下班时间，例如 09:00-18:00
    public int rest; // 休息制度，0 为未填写
    public int overTime; // 加班情况，0 为未填写

    public String getWorkTimeRange() {
        return workTimeRange;
    }

    public int getRest() {
        return rest;
    }

    public int getOverTime() {
        return overTime;
    }

    public boolean isEmpty() {
        // Returns true only when all three are unset, and values of 0 or below count as unset; for
        // example, rest 2 with no time range is not empty.
        return TextUtils.isEmpty(workTimeRange) && rest <= 0 && overTime <= 0;
    }
}
