/*
 * Maps a last-online timestamp to an activity label by how long ago it was, in steps of one hour,
 * one day, and three, seven and thirty days.
 */
package com.example.android.common;

/**
 * 按上次在线时间给出活跃状态的文字
 */
public enum ActiveStatus {
    JUST_NOW("刚刚活跃"),
    TODAY("今日活跃"),
    THREE_DAYS("3日内活跃"),
    THIS_WEEK("本周活跃"),
    THIS_MONTH("本月活跃"),
    LONG_AGO("");

    public static final long HOUR = 60 * 60 * 1000L;
    public static final long DAY = 24 * HOUR;

    private final String value;

    ActiveStatus(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * onlineAt 为上次在线时间（秒；大于 10^12 时按毫秒算），0 或更早于一个月为 LONG_AGO
     */
    public static ActiveStatus getStatusByTime(long onlineAt) {
        if (onlineAt <= 0) {
            return LONG_AGO;
        }
        // Values above 10^12 are taken as milliseconds and all others as seconds; for example
        // 1,700,000,000 becomes 1,700,000,000,000 ms.
        long millis = onlineAt > 1000000000000L ? onlineAt : onlineAt * 1000;
        long diff = System.currentTimeMillis() - millis;
        // A timestamp in the future gives a negative diff and so counts as JUST_NOW.
        if (diff < HOUR) {
            return JUST_NOW;
        } else if (diff < DAY) {
            return TODAY;
        } else if (diff < 3 * DAY) {
            return THREE_DAYS;
        } else if (diff < 7 * DAY) {
            return THIS_WEEK;
        } else if (diff < 30 * DAY) {
            return THIS_MONTH;
        }
        return LONG_AGO;
    }
}
