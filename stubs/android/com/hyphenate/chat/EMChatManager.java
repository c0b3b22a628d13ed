// Stand-in for the chat SDK's local store, written from the app's callers: the conversations of the
// logged-in user, kept in that user's database (see EMDBManager). It sends nothing; the app sends
// over its own XMPP client.
package com.hyphenate.chat;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {

    private final EMClient client;
    private EMDBManager db;
    private String storeUser;
    private boolean loaded;
    private final Map<String, EMConversation> conversations = new HashMap<>();
    /** Each user's store once opened, kept for the process so a new login reuses it. */
    private final Map<String, EMDBManager> userStores = new HashMap<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    /**
     * Makes this user's store the current one (an in-memory one for null); conversations are then
     * loaded from it.
     */
    synchronized void openStore(String user) {
        if (db != null && user != null && user.equals(storeUser)) {
            return;
        }
        storeUser = user;
        db = null;
        loaded = false;
        conversations.clear();
    }

    private EMDBManager db() {
        if (db == null) {
            Context context = client.getContext();
            if (context == null || storeUser == null) {
                db = new EMDBManager(null, null);
            } else {
                db = userStores.get(storeUser);
                if (db == null) {
                    db = new EMDBManager(context, storeUser);
                    userStores.put(storeUser, db);
                }
            }
        }
        return db;
    }

    private void ensureLoaded() {
        if (!loaded) {
            loadAllConversations();
        }
    }

    public synchronized void loadAllConversations() {
        EMDBManager store = db();
        Map<String, EMConversation> held = new HashMap<>(conversations);
        conversations.clear();
        for (String[] row : store.loadConversations()) {
            // a conversation already held stays the same object: what was stored through it meanwhile stays in it
            EMConversation conversation = held.get(row[0]);
            conversations.put(row[0], conversation != null ? conversation
                    : new EMConversation(store, row[0], EMConversation.EMConversationType.valueOf(row[1])));
        }
        loaded = true;
    }

    /** Adds a conversation that got a message back to the list (after it was deleted). */
    synchronized void register(EMConversation conversation, EMDBManager store) {
        if (store == db && loaded && !conversations.containsKey(conversation.conversationId())) {
            conversations.put(conversation.conversationId(), conversation);
        }
    }

    /** The stored conversation with this peer, or null. */
    public EMConversation getConversation(String id) {
        return getConversation(id, EMConversation.EMConversationType.Chat, false);
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type) {
        return getConversation(id, type, false);
    }

    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type,
                                                       boolean createIfNotExists) {
        ensureLoaded();
        EMConversation conversation = conversations.get(id);
        if (conversation == null && createIfNotExists) {
            EMDBManager store = db();
            store.saveConversation(id, type);
            conversation = new EMConversation(store, id, type);
            conversations.put(id, conversation);
        }
        return conversation;
    }

    /** All conversations, the one with the latest message first and the empty ones last. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        ensureLoaded();
        List<EMConversation> list = new ArrayList<>(conversations.values());
        final Map<EMConversation, Long> times = new HashMap<>();
        for (EMConversation conversation : list) {
            EMMessage last = conversation.getLastMessage();
            times.put(conversation, last == null ? Long.MIN_VALUE : last.getMsgTime());
        }
        Collections.sort(list, (a, b) -> Long.compare(times.get(b), times.get(a)));
        Map<String, EMConversation> map = new LinkedHashMap<>();
        for (EMConversation conversation : list) {
            map.put(conversation.conversationId(), conversation);
        }
        return map;
    }

    public synchronized boolean deleteConversation(String id, boolean deleteMessages) {
        ensureLoaded();
        EMDBManager store = db();
        boolean existed = store.deleteConversation(id);
        if (deleteMessages) {
            store.deleteMessages(id);
        }
        EMConversation conversation = conversations.remove(id);
        if (conversation != null && deleteMessages) {
            conversation.clear();
        }
        return existed || conversation != null;
    }

    /** Unread messages over all conversations. */
    public synchronized int getUnreadMessageCount() {
        return db().countAllUnread();
    }
}
