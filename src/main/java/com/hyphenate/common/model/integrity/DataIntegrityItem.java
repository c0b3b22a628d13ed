/*
 * Per-item completeness and reminder state: a completion flag, the last reminder time, a reminder
 * interval in milliseconds and a RemindStrategy. The default interval is minus one day,
 * -86,400,000 ms, and the default strategy is INTERVAL_PLUS_TWO_DAYS. Every field is a boxed type,
 * so setters can store null and getters then return null.
 */
package com.hyphenate.common.model.integrity;

import java.io.Serializable;

public class DataIntegrityItem implements Serializable {
    /**
     * 对应的项的信息是否完整
     */
    public Boolean isComplete = false;
    /**
     * 上次提醒的时间
     */
    public Long lastedRemindTime = 0L;
    /**
     * 该项的提醒间隔周期。以毫秒为单位
     */
    public Long remindInterval = -(1 * 24 * 60 * 60 * 1000L);

    /**
     * 该项的提醒策略
     */
    public RemindStrategy remindStrategy = RemindStrategy.INTERVAL_PLUS_TWO_DAYS;

    public Boolean getIsComplete() {
        return isComplete;
    }

    public Long getLastedRemindTime() {
        return lastedRemindTime;
    }

    public Long getRemindInterval() {
        return remindInterval;
    }

    public RemindStrategy getRemindStrategy() {
        return remindStrategy;
    }

    public void setIsComplete(Boolean isComplete) {
        this.isComplete = isComplete;
    }

    public void setLastedRemindTime(Long lastedRemindTime) {
        this.lastedRemindTime = lastedRemindTime;
    }

    public void setRemindInterval(Long remindInterval) {
        this.remindInterval = remindInterval;
    }

    public void setRemindStrategy(RemindStrategy remindStrategy) {
        this.remindStrategy = remindStrategy;
    }

    /**
     * The completion flag is printed under the label "inComplete", so log lines show that label
     * and not the field name.
     */
    @Override
    public String toString() {
        return "DataIntegrityItem{" +
                "inComplete=" + isComplete +
                ", lastedRemindTime=" + lastedRemindTime +
                ", remindInterval=" + remindInterval +
                ", remindStrategy=" + remindStrategy +
                '}';
    }
}
