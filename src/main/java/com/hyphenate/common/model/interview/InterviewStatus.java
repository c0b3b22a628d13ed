/*
 * Each constant pairs a server code with two labels. fromCode maps a stored int back to its
 * constant, and the three predicates sort constants into end, time-up and active groups.
 */
package com.hyphenate.common.model.interview;

/**
 * 面试状态。code 为服务端与面试 JSON 中的 status，value 为详情页展示的文字，
 * simpleValue 为列表中展示的简短文字。ALL 只用于筛选，不会出现在面试里。
 */
public enum InterviewStatus {
    ALL(0, "全部", "全部"),
    WAIT_ACCEPT(1, "等待接受邀请", "待接受"),
    WAIT_INTERVIEW(2, "等待面试", "待面试"),
    UPCOMING(3, "即将面试", "即将面试"),
    REJECTED(4, "已拒绝面试邀请", "已拒绝"),
    CANCELED(5, "面试已取消", "已取消"),
    TIMEOUT_CANCELED(6, "超时未接受，面试已取消", "已取消"),
    COMPLETED_WAIT_RESULT(7, "面试结束，等待面试结果", "待反馈"),
    COMPLETED_WAIT_FEEDBACK(8, "已反馈面试结果，等待求职者反馈", "待反馈"),
    COMPLETED_QUERY_RESULT(9, "面试结束，求职者询问面试结果", "待反馈"),
    COMPLETED(10, "面试已完成", "已完成");

    private final int code;
    private final String value;
    private final String simpleValue;

    InterviewStatus(int code, String value, String simpleValue) {
        this.code = code;
        this.value = value;
        this.simpleValue = simpleValue;
    }

    public int getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    public String getSimpleValue() {
        return simpleValue;
    }

    /**
     * 没有对应的状态时返回 ALL
     */
    public static InterviewStatus fromCode(int code) {
        // Linear scan over all eleven constants; an unknown code such as 11 returns ALL, so ALL
        // also stands for unrecognised values.
        for (InterviewStatus status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        return ALL;
    }

    /**
     * 招聘者面试记录页的状态标签，依次排列
     */
    public static InterviewStatus[] types() {
        // Builds a new eight-element array on each call, so callers may change it freely.
        // TIMEOUT_CANCELED, COMPLETED_WAIT_FEEDBACK and COMPLETED_QUERY_RESULT are left out.
        return new InterviewStatus[]{ALL, WAIT_ACCEPT, WAIT_INTERVIEW, UPCOMING, COMPLETED_WAIT_RESULT,
                COMPLETED, REJECTED, CANCELED};
    }

    /**
     * 终态：拒绝、取消、完成
     */
    public boolean isEndStatus() {
        return this == REJECTED || this == CANCELED || this == TIMEOUT_CANCELED || this == COMPLETED;
    }

    /**
     * 面试时间已过，可以填写反馈与结果
     */
    public boolean isTimeUp() {
        // COMPLETED is both time-up and an end status. ALL matches none of the three predicates.
        return this == COMPLETED_WAIT_RESULT || this == COMPLETED_WAIT_FEEDBACK
                || this == COMPLETED_QUERY_RESULT || this == COMPLETED;
    }

    /**
     * 尚未举行的面试：待接受、待面试、即将面试
     */
    public boolean isActive() {
        return this == WAIT_ACCEPT || this == WAIT_INTERVIEW || this == UPCOMING;
    }
}
