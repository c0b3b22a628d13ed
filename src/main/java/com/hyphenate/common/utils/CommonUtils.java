/*
 * Static helpers: ordering of "yyyy.M" period strings that may also be the markers _NOW or
 * BEFORE_1990, a device id lookup, detection of an XMPP stream conflict, an MD5 hex digest, and a
 * message call that skips empty text. compareTimes gives a three-way result straight from the
 * strings. timeValue maps a string to an int, which compareLatestFirst uses to order experience
 * entries newest first.
 */
package com.hyphenate.common.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import f.q.a.k_2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.StreamError;

public class CommonUtils {
    public static final String _NOW = "至今";
    public static final String BEFORE_1990 = "1990以前";

    /**
     * time2 大于 time1 返回-1，等于 返回 0，小于 返回 1
     */
    public static int compareTimes(String t1, String t2) {

        if (t1.equals(t2)) {
            return 0;
        }

        // Marker checks run before parsing, so the markers never reach split. Because this test
        // comes first, t1 = BEFORE_1990 with t2 = _NOW gives -1, and the next test gives 1 for the
        // reverse pair.
        if (t1.equals(BEFORE_1990) || t2.equals(_NOW)) {
            return -1;
        }

        if (t1.equals(_NOW) || t2.equals(BEFORE_1990)) {
            return 1;
        }

        String[] y_m1 = t1.split("\\.");
        String[] y_m2 = t2.split("\\.");
        int yearbetween = Integer.valueOf(y_m2[0]) - Integer.valueOf(y_m1[0]);

        if (yearbetween == 0) {
            // Same year compares months, e.g. t1 "2020.3" and t2 "2020.7" give -1. A zero
            // difference also returns 1, so texts that differ but parse equal, like "2020.3" and
            // "2020.03", never return 0. Both strings need a month after the dot here, or indexing
            // [1] throws.
            return Integer.valueOf(y_m2[1]) - Integer.valueOf(y_m1[1]) <= 0 ? 1 : -1;
        }

        return yearbetween <= 0 ? 1 : -1;
    }

    /**
     * "yyyy.M" 转为可比较的数值，"至今" 最大，其余无法解析的最小
     */
    public static int timeValue(String time) {
        if (time == null) {
            return 0;
        }
        if (time.equals(_NOW)) {
            return Integer.MAX_VALUE;
        }
        String[] parts = time.split("\\.");
        try {
            int year = Integer.parseInt(parts[0].trim());
            int month = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0;
            // Packs year and month as yyyymm so plain int order matches calendar order, e.g.
            // "2021.3" gives 202103 and "2021" gives 202100. BEFORE_1990 does not parse as a
            // number and falls to 0, together with null and other bad input.
            return year * 100 + month;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 经历排序：结束时间晚的在前，结束时间相同时开始时间晚的在前
     */
    public static int compareLatestFirst(String start, String end, String otherStart, String otherEnd) {
        // The operands are swapped so a later end gives a negative result and sorts first. E.g.
        // end _NOW against otherEnd "2022.5" compares 202205 with Integer.MAX_VALUE and returns a
        // negative value. Equal ends fall back to the start times, reversed the same way.
        int result = Integer.compare(timeValue(otherEnd), timeValue(end));
        return result != 0 ? result : Integer.compare(timeValue(otherStart), timeValue(start));
    }

    public static String getAndroidId(Context context) {
        String android_id = Settings.System.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return android_id;
    }

    public static final boolean isXmppConflictError(Exception exception) {
        if (exception instanceof XMPPException.StreamErrorException) {
            StreamError se = ((XMPPException.StreamErrorException) exception).getStreamError();
            // True only for a stream error whose condition is conflict. Other stream errors and
            // every other exception type, null included, give false.
            if (StreamError.Condition.conflict == se.getCondition()) {
                return true;
            }
            return false;
        }
        return false;
    }

    public static String md5(String str) {

        if (TextUtils.isEmpty(str)) {
            return "";
        }

        try {
            // Create MD5 Hash
            MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
            byte[] strTemp = localMessageDigest.digest(str.getBytes());
            StringBuilder localStringBuilder = new StringBuilder();
            for (byte b : strTemp) {
                // Masking with 0xff turns the signed byte into 0..255, and single digits are
                // padded below. Each byte therefore becomes exactly two lowercase hex characters,
                // 32 in all, e.g. -1 gives "ff" and 10 gives "0a".
                String hex = Integer.toHexString(b & 0xff);
                if (hex.length() == 1) {
                    hex = '0' + hex;
                }
                localStringBuilder.append(hex);
            }
            return localStringBuilder.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }


    public static void showToastMsg(String msg) {
        // Null or empty text never reaches k_2.a.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        k_2.a(msg);
    }
}
