/*
 * Date helpers built on SimpleDateFormat and Calendar: string-to-epoch and epoch-to-string
 * conversion, a coarse difference between two dates, and the signed minute gap to now. Each method
 * that formats or parses creates its own SimpleDateFormat, so no formatter instance is shared
 * between threads.
 */
package com.hyphenate.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * 字符串转换成时间戳
     *
     * @param time   时间字符串
     * @param format 时间格式
     * @return 时间戳，解析失败时返回当前时间
     */
    public static long date2TimeStamp(final String time, final String format) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            return sdf.parse(time).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on any failure, such as a null time, an unparseable time or an invalid pattern.
        return System.currentTimeMillis();
    }

    /**
     * 不同年返回年份差，同一年返回天数差
     */
    public static int differentDays(Date date1, Date date2) {

        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        int day1 = cal1.get(Calendar.DAY_OF_YEAR);
        int day2 = cal2.get(Calendar.DAY_OF_YEAR);
        int year1 = cal1.get(Calendar.YEAR);
        int year2 = cal2.get(Calendar.YEAR);
        // The unit depends on the case. Dec 31 of one year against Jan 1 of the next gives 1
        // (years), while the 1st and the 10th of the same month give 9 (days). The result is
        // negative when date2 is earlier.
        if (year1 != year2)  //不同年
        {
            int timeDistance = year2 - year1;
            return timeDistance;

        } else  //同一年
        {
            int timeDistance = day2 - day1;
            return timeDistance;
        }
    }

    public static long getMinuteGapFromCurrent(Date targetDate) {
        Date curDate = new Date(System.currentTimeMillis());
        long diff = (targetDate.getTime() - curDate.getTime()) / 1000;//这样得到的差值是秒级别
        // Integer division truncates toward zero at both steps, so a target 90 seconds ahead gives
        // 1 and 90 seconds past gives -1.
        long days = diff / 60;
        System.out.println("目标时间和当前时间相差:" + days + "分钟");
        return days;
    }

    /**
     * 时间戳转换成字符串
     *
     * @param timeStamp 时间戳
     * @param format    时间格式
     * @return 时间字符串
     */
    public static String timeStamp2Date(final long timeStamp, String format) {
        // A null or empty pattern falls back to the full date-time pattern. Output uses the
        // default locale and time zone.
        if (format == null || format.isEmpty()) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(timeStamp));
    }
}
