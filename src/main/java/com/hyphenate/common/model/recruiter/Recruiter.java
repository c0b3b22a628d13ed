/*
 * A serializable holder that pairs a recruiter's `RecruiterInfo` with a visibility status, a
 * review reason text and a position id. Each value is reachable both as a public field and through
 * plain getters and setters.
 */
package com.hyphenate.common.model.recruiter;

import java.io.Serializable;

public class Recruiter implements Serializable {

    /**
     * 用户的HR信息
     */
    public RecruiterInfo recruiterInfo;

    /**
     * 是否可见
     */
    public int infoStatus;

    /**
     * 审核原因
     */
    public String reason;

    /**
     * A plain int, so it reads 0 when the data never set it.
     */
    public int positionId;

    public int getInfoStatus() {
        return infoStatus;
    }

    public int getPositionId() {
        return positionId;
    }

    public String getReason() {
        return reason;
    }

    public RecruiterInfo getRecruiterInfo() {
        return recruiterInfo;
    }

    public void setInfoStatus(int infoStatus) {
        this.infoStatus = infoStatus;
    }

    public void setPositionId(int positionId) {
        this.positionId = positionId;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setRecruiterInfo(RecruiterInfo recruiterInfo) {
        this.recruiterInfo = recruiterInfo;
    }
}
