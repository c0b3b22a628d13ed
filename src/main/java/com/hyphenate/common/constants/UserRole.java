/*
 * Maps the numeric job-seeker role code to one of two constants, each with a display name.
 */
package com.hyphenate.common.constants;

/**
 * 求职者身份：职场人（默认）或学生
 */
public enum UserRole {
    BUSINESS_MAN(1, "职场人"), STUDENT(2, "学生");

    private final int code;

    private final String name;

    UserRole(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * 未知的编码按职场人处理
     */
    public static UserRole getUserRole(int code) {
        // Only code 2 gives STUDENT; 1, 0, -1 or any other value gives BUSINESS_MAN.
        return code == STUDENT.code ? STUDENT : BUSINESS_MAN;
    }
}
