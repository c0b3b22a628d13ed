/*
 * Reminder policies an integrity item can follow: remind once, or repeatedly within the set
 * interval.
 */
package com.hyphenate.common.model.integrity;

public enum RemindStrategy {
    /**
     * 只提醒一次
     */
    ONCE,
    /**
     * 在设置的时间间隔内连续提醒两天
     */
    INTERVAL_PLUS_TWO_DAYS,
    /**
     * 在设置的时间间隔内连续提醒30天
     */
    INTERVAL_THIRTY_DAYS
}
