package com.hyphenate.easeui.utils;

/**
 * Filter kinds for the conversation list; no order or ordinal value is relied on here.
 */
public enum ConversationFilterType {
    NEW_CHAT,//新聊天
    ONGOING_CHAT,//进行中聊天
    INTERVIEW_ONGOING,//进行中面试
    OFFER_SENT,//已发送offer
    I_SENT,//我已发送
    I_RECEIVE,//我已接收
    UNREAD //未读
}
