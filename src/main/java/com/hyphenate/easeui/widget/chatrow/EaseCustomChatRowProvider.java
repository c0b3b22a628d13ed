package com.hyphenate.easeui.widget.chatrow;

import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;

/**
 * 自定义消息行的提供者
 */
public interface EaseCustomChatRowProvider {
    /**
     * 自定义消息行的种类数
     */
    int getCustomChatRowTypeCount();

    /**
     * 消息对应的自定义种类，从 1 开始；不是自定义消息时返回 0
     */
    int getCustomChatRowType(EMMessage message);

    /**
     * 自定义消息对应的消息行，不是自定义消息时返回 null
     */
    EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter);
}
