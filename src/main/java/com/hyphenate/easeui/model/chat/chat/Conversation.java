/*
 * Holds one chat conversation's profile and job data as a Serializable bean with public fields
 * plus getters and setters. It also tracks two local timestamps that only ever move forward. The
 * read and sync times are transient, so Java serialization drops them and a deserialized copy
 * starts both at 0. Callers raise them through compareAndSetLatestReadTime and setLatestSyncTime,
 * which ignore any value not larger than the current one.
 */
package com.hyphenate.easeui.model.chat.chat;

import com.hyphenate.chat.EMMessage;

import java.io.Serializable;
import java.util.List;

public class Conversation implements Serializable {

    /**
     * all conversation status
     *      -1: deleted
     *       0: initial only the conv be created
     *       1: normal text and media message received
     *       2: normal text and media message sent
     *       3: normal text and media message exchanged
     */
     public static final int STATUS_DELETED = -1;
     public static final int STATUS_INIT = 0;
     public static final int STATUS_RECEIVED = 1;
     public static final int STATUS_SENT = 2;
     public static final int STATUS_EXCHANGED = 3;

     public String address;
     public String companyName;
     public long createdTime;
     public String duty;
     /**
      * Stored and returned by reference: the getter and setter hand out the same list object, so
      * changes made through either are seen here.
      */
     public List<Integer> exchangeStatus;
     public String headImg;
     public String id;
     public int isTop;
     public String mobile;
     public String name;
     public int oppositeStatus;
     public int positionId;
     public String positionName;
     public String oppositeUuid;
     public int recruiterStatus;
     public String resumeUrl;
     /**
      * Both salary bounds start at -1 rather than 0, so an instance created here keeps -1 until a
      * setter or direct field write assigns a value.
      */
     public int salaryDown = -1;
     public int salaryUp = -1;
     public int sponsor;
     public int status;
     public long updatedTime;
     public String wechat;

     /**
      * Excluded from Java serialization by transient, so after deserialization this is 0 and the
      * next forward-only update accepts any positive time.
      */
     public transient long latestReadTime;
     public transient long latestSyncTime;


    /**
     * Raises latestReadTime only when the new value is strictly larger. With 100 stored, passing
     * 80 or 100 leaves 100, and passing 120 stores 120.
     */
    public void compareAndSetLatestReadTime(long latestTime) {
        if (latestReadTime < latestTime) {
            latestReadTime = latestTime;
        }
    }

    /**
     * A null message is ignored. Otherwise its getMsgTime() value goes through the same
     * forward-only check, so an older message never lowers the read time.
     */
    public void compareAndSetLatestReadTime(EMMessage message) {
        if (message != null) {
            compareAndSetLatestReadTime(message.getMsgTime());
        }
    }

    public String getAddress() {
        return address;
    }
    public String getCompanyName() {
        return companyName;
    }
    public long getCreatedTime() {
        return createdTime;
    }

    public String getDuty() {
        return duty;
    }

    public List<Integer> getExchangeStatus() {
        return exchangeStatus;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getId() {
        return id;
    }

    public int getIsTop() {
        return isTop;
    }

    public long getLatestReadTime() {
        return latestReadTime;
    }

    public long getLatestSyncTime() {
        return latestSyncTime;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public int getOppositeStatus() {
        return oppositeStatus;
    }

    public String getOppositeUuid() {
        return oppositeUuid;
    }

    public int getPositionId() {
        return positionId;
    }

    public String getPositionName() {
        return positionName;
    }

    public int getRecruiterStatus() {
        return recruiterStatus;
    }

    public String getResumeUrl() {
        return resumeUrl;
    }

    public int getSalaryDown() {
        return salaryDown;
    }

    public int getSalaryUp() {
        return salaryUp;
    }

    public int getSponsor() {
        return sponsor;
    }

    public int getStatus() {
        return status;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public String getWechat() {
        return wechat;
    }

    public void setAddress(String address) {
        this.address = address;
    }
    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public void setExchangeStatus(List<Integer> exchangeStatus) {
        this.exchangeStatus = exchangeStatus;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    /**
     * Unlike the plain setters, this works like compareAndSetLatestReadTime: latestSyncTime only
     * moves forward, so passing 0 or an older time cannot reset it. With 500 stored, 400 is
     * ignored and 600 is stored.
     */
    public void setLatestSyncTime(long latestTime) {
        if (latestSyncTime < latestTime) {
            latestSyncTime = latestTime;
        }
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOppositeStatus(int oppositeStatus) {
        this.oppositeStatus = oppositeStatus;
    }

    public void setOppositeUuid(String oppositeUuid) {
        this.oppositeUuid = oppositeUuid;
    }

    public void setPositionId(int positionId) {
        this.positionId = positionId;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public void setRecruiterStatus(int recruiterStatus) {
        this.recruiterStatus = recruiterStatus;
    }

    public void setResumeUrl(String resumeUrl) {
        this.resumeUrl = resumeUrl;
    }

    public void setSalaryDown(int salaryDown) {
        this.salaryDown = salaryDown;
    }

    public void setSalaryUp(int salaryUp) {
        this.salaryUp = salaryUp;
    }

    public void setSponsor(int sponsor) {
        this.sponsor = sponsor;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }
}
