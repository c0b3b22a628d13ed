/*
 * Formats message times relative to the device's current time and decides whether two messages are
 * close enough to share one time label. Both formatters compare year and day of year in the
 * default time zone and pick today, yesterday, this year or older, in that order.
 */
package com.hyphenate.easeui.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 聊天时间显示工具类
 */
public class EaseDateUtils {

    /**
     * 两条消息相隔不超过该时间（毫秒）时，不再重复显示时间
     */
    public static final long INTERVAL_IN_MILLISECONDS = 5 * 60 * 1000;

    /**
     * 简短时间：今天显示时分，昨天显示"昨天"，今年显示月日，更早显示年月日
     */
    public static String getTimestampString(Date date) {
        Calendar target = Calendar.getInstance();
        target.setTime(date);
        Calendar now = Calendar.getInstance();
        String pattern;
        if (isSameDay(target, now)) {
            pattern = "HH:mm";
        } else if (isYesterday(target, now)) {
            // Yesterday is checked before the year, so on Jan 1 a Dec 31 time gives yesterday, not
            // a full date.
            return "昨天";
        } else if (target.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            pattern = "M月d日";
        } else {
            pattern = "yyyy年M月d日";
        }
        // A new formatter is made per call because SimpleDateFormat isn't thread-safe.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 详细时间：在简短时间的基础上总是带上时分
     */
    public static String getTimestampStringDetail(Date date) {
        Calendar target = Calendar.getInstance();
        target.setTime(date);
        Calendar now = Calendar.getInstance();
        String pattern;
        if (isSameDay(target, now)) {
            pattern = "HH:mm";
        } else if (isYesterday(target, now)) {
            pattern = "昨天 HH:mm";
        } else if (target.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            pattern = "M月d日 HH:mm";
        } else {
            pattern = "yyyy年M月d日 HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 两个时间是否足够接近
     */
    public static boolean isCloseEnough(long time1, long time2) {
        // The limit is strict: times exactly 300000 ms apart are not close enough.
        return Math.abs(time1 - time2) < INTERVAL_IN_MILLISECONDS;
    }

    private static boolean isSameDay(Calendar c1, Calendar c2) {
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    private static boolean isYesterday(Calendar target, Calendar now) {
        // Cloning keeps now unchanged, and add rolls over month and year, so Jan 1 minus one day
        // is Dec 31 of the prior year.
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        return isSameDay(target, yesterday);
    }
}
