/*
 * Read-only result of creating a conversation: its string id and two long timestamps, through
 * public fields and getters.
 */
package com.hyphenate.common.model;

import java.io.Serializable;

/**
 * 创建会话后返回的会话 id 与时间
 */
public class ConversationResponse implements Serializable {
    public String id;
    public long createdTime;
    public long updateTime;

    public String getId() {
        return id;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
