/*
 * Declares only a callback type for reporting which users have read a message.
 */
package com.hyphenate.easeui.model;

import java.util.List;

/**
 * 消息已读回执相关的回调定义
 */
public class EaseDingMessageHelper {

    /**
     * 已读用户列表变化时回调，data 为已读用户的 id
     */
    public interface IAckUserUpdateListener {
        void onUpdate(List<String> data);
    }
}
