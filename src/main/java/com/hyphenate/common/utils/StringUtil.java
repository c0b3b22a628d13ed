/*
 * Checks input with precompiled regular expressions and measures text in half-width units.
 * isValidType chooses a check by EditType, using the length counts for names and company names and
 * the patterns for the other two kinds.
 */
package com.hyphenate.common.utils;

import java.util.regex.Pattern;

/**
 * 字符串工具：计数（一个汉字算一个字，两个字母算一个字）与格式校验
 */
public class StringUtil {
    public final static String TAG = "StringUtil";

    /**
     * 6-16位数字与字母组合
     */
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[0-9])(?=.*[a-zA-Z])[0-9a-zA-Z]{6,16}$");

    /**
     * Eleven digits, starting with 1 and a second digit from 3 to 9.
     */
    private static final Pattern CHINESE_MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)*\\.[A-Za-z]{2,}$");

    /**
     * The scheme is optional, but the host needs at least one dot and an all-letter ending of two
     * or more letters, so a bare single-label host fails.
     */
    private static final Pattern URL = Pattern.compile("^((https?)://)?([A-Za-z0-9\\-]+\\.)+[A-Za-z]{2,}(:\\d{1,5})?(/[^\\s]*)?$");

    /**
     * 微信号：字母开头，6-20位字母、数字、下划线或减号
     */
    private static final Pattern WECHAT = Pattern.compile("^[a-zA-Z][-_a-zA-Z0-9]{5,19}$");

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isValidPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean isValidChineseMobile(String mobile) {
        return mobile != null && CHINESE_MOBILE.matcher(mobile).matches();
    }

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static boolean isValidUrl(String url) {
        return url != null && URL.matcher(url).matches();
    }

    /**
     * 按字母计数：ASCII 字符算 1，其他字符（汉字、全角符号）算 2
     */
    public static int getCountEnglishLetters(String s) {
        if (s == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < s.length(); i++) {
            // Each UTF-16 char counts on its own, so a character outside the Basic Multilingual
            // Plane, stored as two chars, adds 4.
            count += s.charAt(i) < 128 ? 1 : 2;
        }
        return count;
    }

    /**
     * 按字计数：汉字算 1 个字，两个字母算 1 个字（向上取整）
     */
    public static int getCount(String s) {
        // Adding 1 before halving rounds up: 3 letters give 4/2 = 2, and two Chinese characters
        // give 4, then 5/2 = 2.
        return (getCountEnglishLetters(s) + 1) / 2;
    }

    /**
     * 按输入类型校验
     */
    public static boolean isValidType(EditType type, String s) {
        if (type == null) {
            // A null type has no check, so any text, even null, passes.
            return true;
        }
        if (s == null) {
            return false;
        }
        switch (type) {
            case NAME:
                // 2-12个汉字或4-24个字母
                return s.trim().length() > 0 && getCountEnglishLetters(s) >= 4 && getCount(s) <= 12;
            case COMPANY:
                // 2-46个汉字或4-92个字母
                return s.trim().length() > 0 && getCountEnglishLetters(s) >= 4 && getCount(s) <= 46;
            case WECHAT:
                return WECHAT.matcher(s).matches();
            case URL:
                return isValidUrl(s);
            default:
                return true;
        }
    }

    /**
     * 去掉开头的 remove，不以它开头时原样返回
     */
    public static String removeStart(String s, String remove) {
        if (isEmpty(s) || isEmpty(remove)) {
            return s;
        }
        if (s.startsWith(remove)) {
            return s.substring(remove.length());
        }
        return s;
    }

    /**
     * 按中英文逗号拆分；null 或空串得到空数组
     */
    public static String[] getCommaSplitArray(String s) {
        if (isEmpty(s)) {
            return new String[0];
        }
        // A trailing separator adds no empty element because split drops trailing empties, but an
        // empty piece between two commas stays.
        return s.split("[,，]");
    }
}
