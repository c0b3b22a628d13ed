// Stand-in for the chat SDK's local store, written from the app's callers: a chat message kept in
// the store (id, sender, receiver, direction, status, type, one body, time, unread flag and a map of
// typed attributes). Attributes are read with coercion: a value set as int, long or boolean may be
// read back as a string and a value received as a string may be read back as int or boolean.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage {

    /**
     * Only four message kinds exist in this stub, while the SDK's EMMessage.Type also has
     * LOCATION, VIDEO and FILE, among others.
     */
    public enum Type {
        TXT, IMAGE, VOICE, CMD
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public enum Status {
        SUCCESS, FAIL, INPROGRESS, CREATE
    }

    public enum ChatType {
        Chat, GroupChat, ChatRoom
    }

    /** Holds the callback of a message being sent; the app's sender reports to it. */
    static class EMCallbackHolder implements EMCallBack {
        final EMCallBack innerCallback;

        EMCallbackHolder(EMCallBack innerCallback) {
            this.innerCallback = innerCallback;
        }

        @Override
        public void onSuccess() {
            innerCallback.onSuccess();
        }

        @Override
        public void onError(int code, String error) {
            innerCallback.onError(code, error);
        }

        @Override
        public void onProgress(int progress, String status) {
            innerCallback.onProgress(progress, status);
        }
    }

    EMCallbackHolder messageStatusCallBack;

    private String msgId;
    private String from;
    private String to;
    private long msgTime;
    private Type type;
    private Direct direct;
    private Status status = Status.CREATE;
    /**
     * A message made by the factories here always keeps ChatType Chat, and only restore can give
     * it another value, because this stub has no setChatType as the SDK's EMMessage does.
     */
    private ChatType chatType = ChatType.Chat;
    private boolean unread;
    private EMMessageBody body;
    final Map<String, Object> attributes = new HashMap<>();

    EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
    }

    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.SEND);
        message.msgId = UUID.randomUUID().toString();
        message.msgTime = System.currentTimeMillis();
        message.from = EMClient.getInstance().getCurrentUser();
        message.unread = false;
        return message;
    }

    public static EMMessage createReceiveMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.RECEIVE);
        message.msgId = UUID.randomUUID().toString();
        message.msgTime = System.currentTimeMillis();
        message.to = EMClient.getInstance().getCurrentUser();
        message.unread = true;
        return message;
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        EMMessage message = createSendMessage(Type.TXT);
        message.addBody(new EMTextMessageBody(content));
        message.setTo(username);
        return message;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        messageStatusCallBack = callback == null ? null : new EMCallbackHolder(callback);
    }

    /** The peer's id: the receiver of a sent message, the sender of a received one. */
    public String conversationId() {
        return direct == Direct.SEND ? to : from;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public Type getType() {
        return type;
    }

    public Direct direct() {
        return direct;
    }

    public Status status() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    /**
     * Only string, int, long and boolean values can be set in this stub, while the SDK's EMMessage
     * also takes JSONObject and JSONArray attributes.
     */
    public synchronized void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public synchronized void setAttribute(String key, int value) {
        attributes.put(key, value);
    }

    public synchronized void setAttribute(String key, long value) {
        attributes.put(key, value);
    }

    public synchronized void setAttribute(String key, boolean value) {
        attributes.put(key, value);
    }

    public synchronized String getStringAttribute(String key, String defaultValue) {
        Object value = attributes.get(key);
        return value == null ? defaultValue : String.valueOf(value);
    }

    public synchronized int getIntAttribute(String key, int defaultValue) {
        Object value = attributes.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public synchronized boolean getBooleanAttribute(String key, boolean defaultValue) {
        Object value = attributes.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue() != 0;
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            if ("true".equalsIgnoreCase(s) || "1".equals(s)) {
                return true;
            }
            if ("false".equalsIgnoreCase(s) || "0".equals(s)) {
                return false;
            }
        }
        return defaultValue;
    }

    // Used by the store to restore a message from its row.
    static EMMessage restore(String msgId, String from, String to, long msgTime, Type type, Direct direct,
                             Status status, ChatType chatType, boolean unread, EMMessageBody body) {
        EMMessage message = new EMMessage(type, direct);
        message.msgId = msgId;
        message.from = from;
        message.to = to;
        message.msgTime = msgTime;
        message.status = status;
        message.chatType = chatType;
        message.unread = unread;
        message.body = body;
        return message;
    }
}
