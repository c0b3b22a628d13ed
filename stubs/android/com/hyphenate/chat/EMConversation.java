// Stand-in for the chat SDK's local store, written from the app's callers: the messages exchanged
// with one peer. The store keeps all of them; the conversation holds the latest ones in memory
// (getAllMessages) and loads older ones on request (loadMoreMsgFromDB).
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class EMConversation {

    public enum EMConversationType {
        Chat, GroupChat, ChatRoom
    }

    /** How many of the latest messages a conversation holds when it is loaded. */
    static final int MESSAGES_LOADED = 20;

    private final EMDBManager db;
    private final String id;
    private final EMConversationType type;
    /** Loaded messages, oldest first. */
    private final List<EMMessage> cache = new ArrayList<>();

    EMConversation(EMDBManager db, String id, EMConversationType type) {
        this.db = db;
        this.id = id;
        this.type = type;
        cache.addAll(db.loadMessages(id, null, MESSAGES_LOADED));
    }

    public static EMConversationType msgType2ConversationType(String from, EMMessage.ChatType chatType) {
        switch (chatType) {
            case GroupChat:
                return EMConversationType.GroupChat;
            case ChatRoom:
                return EMConversationType.ChatRoom;
            case Chat:
            default:
                return EMConversationType.Chat;
        }
    }

    public String conversationId() {
        return id;
    }

    List<EMMessage> getCache() {
        synchronized (this) {
            return Collections.unmodifiableList(new ArrayList<>(cache));
        }
    }

    public synchronized int getUnreadMsgCount() {
        return db.countUnread(id);
    }

    public synchronized int getAllMsgCount() {
        return db.countMessages(id);
    }

    /** A copy of the loaded messages, oldest first. */
    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(cache);
    }

    public synchronized EMMessage getLastMessage() {
        EMMessage last = db.lastMessage(id);
        if (last == null) {
            return null;
        }
        EMMessage cached = findCached(last.getMsgId());
        if (cached != null) {
            return cached;
        }
        if (cache.isEmpty()) {
            cache.add(last);
        }
        return last;
    }

    /** The message with this id, or null; markAsRead also marks it read in the store. */
    public synchronized EMMessage getMessage(String msgId, boolean markAsRead) {
        EMMessage message = findCached(msgId);
        if (message == null) {
            message = db.getMessage(id, msgId);
        }
        if (message != null && markAsRead && message.isUnread()) {
            message.setUnread(false);
            db.markRead(id, msgId);
        }
        return message;
    }

    public boolean insertMessage(EMMessage message) {
        synchronized (this) {
            db.saveConversation(id, type);
            db.insertMessage(id, message);
            removeCached(message.getMsgId());
            int i = cache.size();
            while (i > 0 && cache.get(i - 1).getMsgTime() > message.getMsgTime()) {
                i--;
            }
            cache.add(i, message);
        }
        EMClient.getInstance().chatManager().register(this, db);
        return true;
    }

    public synchronized boolean updateMessage(EMMessage message) {
        if (!db.updateMessage(message)) {
            return false;
        }
        for (int i = 0; i < cache.size(); i++) {
            if (Objects.equals(cache.get(i).getMsgId(), message.getMsgId())) {
                cache.set(i, message);
                break;
            }
        }
        return true;
    }

    public synchronized void removeMessage(String msgId) {
        db.deleteMessage(id, msgId);
        removeCached(msgId);
    }

    /** Empties the loaded messages; the store keeps them. */
    public synchronized void clear() {
        cache.clear();
    }

    /** Deletes every message of the conversation from the store. */
    public synchronized void clearAllMessages() {
        db.deleteMessages(id);
        cache.clear();
    }

    public synchronized void markAllMessagesAsRead() {
        db.markAllRead(id);
        for (EMMessage message : cache) {
            message.setUnread(false);
        }
    }

    public synchronized void markMessageAsRead(String msgId) {
        db.markRead(id, msgId);
        EMMessage message = findCached(msgId);
        if (message != null) {
            message.setUnread(false);
        }
    }

    /**
     * Loads up to pageSize messages older than startMsgId (the latest ones when it is empty) into
     * the front of the loaded messages, in the store's order, and returns them, oldest first.
     */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        List<EMMessage> loaded = db.loadMessages(id, startMsgId, pageSize);
        List<EMMessage> result = new ArrayList<>();
        int front = 0;
        for (EMMessage message : loaded) {
            EMMessage cached = findCached(message.getMsgId());
            if (cached == null) {
                cache.add(front++, message);
                result.add(message);
            } else {
                result.add(cached);
            }
        }
        Collections.sort(cache, (a, b) -> Long.compare(a.getMsgTime(), b.getMsgTime()));
        return result;
    }

    private EMMessage findCached(String msgId) {
        for (EMMessage message : cache) {
            if (Objects.equals(message.getMsgId(), msgId)) {
                return message;
            }
        }
        return null;
    }

    private void removeCached(String msgId) {
        for (int i = 0; i < cache.size(); i++) {
            if (Objects.equals(cache.get(i).getMsgId(), msgId)) {
                cache.remove(i);
                return;
            }
        }
    }
}
