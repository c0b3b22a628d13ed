/*
 * Callback for one received chat message after it has been stored locally.
 */
package com.example.android.listener;

import com.hyphenate.chat.EMMessage;

/**
 * 收到的聊天消息存入本地之后的回调，用于刷新界面
 */
public interface IncomingChatMessagePostListener {
    void onMessagePostProcess(EMMessage message);
}
