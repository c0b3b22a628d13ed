package com.hyphenate.chat;

/**
 * 消息已读状态种类
 *
 */
public enum MsgReadType {
    /**
     * UNKNOWN is for messages whose read state is not tracked, such as received, recalled, failed
     * or system messages.
     */
    READ,//已读
    UNREAD,//未读
    UNKNOWN//未知
}
