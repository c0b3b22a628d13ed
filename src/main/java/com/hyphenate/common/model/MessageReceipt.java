/*
 * Read-only receipt from the server for a card or interview message, linked back to that message
 * by its id. Beside the status code and error text it carries conversation ids, an additional
 * message id, an expected time and an interview status, all read through getters.
 */
package com.hyphenate.common.model;

import java.io.Serializable;

/**
 * 服务端对卡片消息、面试消息的回执，JSON 放在 receipt_attributes 属性里
 */
public class MessageReceipt implements Serializable {
    public String targetMsgId; // 回执对应的消息 id
    public int status; // 0 成功，-1 失败，-2 招聘者当日沟通次数已用完
    public String error;
    public String convId;
    public String chatId;
    public String additionalMsgId;
    public long expectNewConvTime;
    public int interviewStatus;

    public String getTargetMsgId() {
        return targetMsgId;
    }

    public int getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }

    public String getConvId() {
        return convId;
    }

    public String getChatId() {
        return chatId;
    }

    public String getAdditionalMsgId() {
        return additionalMsgId;
    }

    public long getExpectNewConvTime() {
        return expectNewConvTime;
    }

    public int getInterviewStatus() {
        return interviewStatus;
    }
}
