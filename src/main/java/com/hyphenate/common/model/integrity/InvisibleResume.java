/*
 * Reminder state for a hidden resume: when it was hidden, when the reminder was last dismissed and
 * the gap between reminders. resumeHiddenTime defaults to the clock reading at construction and
 * LastedCanceledTime to 0. The interval defaults to 7 * 24 * 3600 * 1000 = 604,800,000 ms, one
 * week, and the 1000L makes the product a long.
 */
package com.hyphenate.common.model.integrity;

import java.io.Serializable;

public class InvisibleResume implements Serializable {
    /**
     * 用户隐藏简历的时间
     */
    public Long resumeHiddenTime = System.currentTimeMillis();
    /**
     * 上次关闭窗口的时间
     */
    public Long LastedCanceledTime = 0L;
    /**
     * 提醒的间隔. 以毫秒为单位
     */
    public Long remindInterval = 7 * 24 * 3600 * 1000L;

    public Long getLastedCanceledTime() {
        return LastedCanceledTime;
    }

    public Long getRemindInterval() {
        return remindInterval;
    }

    public Long getResumeHiddenTime() {
        return resumeHiddenTime;
    }

    /**
     * Assigns the capitalized field LastedCanceledTime, whose name differs from the parameter only
     * in the case of its first letter.
     */
    public void setLastedCanceledTime(Long lastedCanceledTime) {
        LastedCanceledTime = lastedCanceledTime;
    }

    public void setRemindInterval(Long remindInterval) {
        this.remindInterval = remindInterval;
    }

    public void setResumeHiddenTime(Long resumeHiddenTime) {
        this.resumeHiddenTime = resumeHiddenTime;
    }

    @Override
    public String toString() {
        return "InvisibleResume{" +
                "resumeHiddenTime=" + resumeHiddenTime +
                ", LastedCanceledTime=" + LastedCanceledTime +
                ", remindInterval=" + remindInterval +
                '}';
    }
}
