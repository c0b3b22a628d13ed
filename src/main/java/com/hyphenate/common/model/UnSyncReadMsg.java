/*
 * Records a message id, sender, receiver and send time for a message whose read state has not yet
 * been synced. Instances are built through create or through the setters, and no field is
 * validated.
 */
package com.hyphenate.common.model;

public class UnSyncReadMsg {
    public String msgId;//消息id
    public String fromUser;//发送人id
    public String toUser;//接收人id
    public long startTime;//消息发送时间

    /**
     * Assigns the four arguments straight to the fields, so null ids or a zero time are stored as
     * given.
     */
    public static UnSyncReadMsg create(String msgId, String fromUser, String toUser, long startTime) {
        UnSyncReadMsg msg = new UnSyncReadMsg();
        msg.msgId = msgId;
        msg.fromUser = fromUser;
        msg.toUser = toUser;
        msg.startTime = startTime;
        return msg;
    }

    public String getFromUser() {
        return fromUser;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getToUser() {
        return toUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }
}
