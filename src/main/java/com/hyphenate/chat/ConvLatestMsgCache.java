/*
 * Keeps the id of the latest message per conversation id in a shared concurrent map, so
 * onChatHistorySync can resume history from it.
 */
package com.hyphenate.chat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 会话最新消息缓存
 */
public class ConvLatestMsgCache {

    public final Map<String, String> convLatestMsgCache = new ConcurrentHashMap<>();

    public static final ConvLatestMsgCache INSTANCE = new ConvLatestMsgCache();

    public void add(String conversationId, EMMessage message) {
        // Null messages are ignored, so an existing entry is kept.
        if (message != null) {
            convLatestMsgCache.put(conversationId, message.getMsgId());
        }
    }

    public void clearCache() {
        convLatestMsgCache.clear();
    }

    public String get(String key) {
        // Returns null for unknown ids, which onChatHistorySync treats as falling back to the last
        // loaded message.
        return convLatestMsgCache.get(key);
    }

}
