/*
 * Serializable request holding startAt and endAt as strings, plus a timeType string and an int
 * type. All four are public fields with matching getters and setters and no validation.
 */
package com.hyphenate.common.model;

import java.io.Serializable;

public class NotifyRequest implements Serializable {
    public String endAt;
    public String startAt;
    public String timeType;
    public int type;

    public String getEndAt() {
        return endAt;
    }

    public String getStartAt() {
        return startAt;
    }

    public String getTimeType() {
        return timeType;
    }

    public int getType() {
        return type;
    }

    public void setEndAt(String endAt) {
        this.endAt = endAt;
    }

    public void setStartAt(String startAt) {
        this.startAt = startAt;
    }

    public void setTimeType(String timeType) {
        this.timeType = timeType;
    }

    public void setType(int type) {
        this.type = type;
    }
}
