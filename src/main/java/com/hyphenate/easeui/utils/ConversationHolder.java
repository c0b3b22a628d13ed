/*
 * Keeps two in-memory conversation caches, one per role, each a ConcurrentHashMap keyed by its own
 * prefix plus the conversation's oppositeUuid. Static lookups route a conversation id to a cache
 * by its first letter. Ids starting with "r" go to USER_INSTANCE, whose prefix is "r", and all
 * others, including null, go to RECRUITER_INSTANCE, whose prefix is "u". Lists are loaded with
 * setConversations or addConversationsIfNotPresent and read back with getConversationById. That
 * lookup uses the whole id as the key, so ids passed in must already carry the prefix.
 */
package com.hyphenate.easeui.utils;

import com.hyphenate.easeui.model.chat.chat.Conversation;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ConversationHolder {

    public static final ConversationHolder USER_INSTANCE = new ConversationHolder("r");

    public static final ConversationHolder RECRUITER_INSTANCE = new ConversationHolder("u");

    public final Map<String, Conversation>  conversationDataMap = new ConcurrentHashMap<>();

    public String prefix;

    public ConversationHolder(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Only stored and returned by its getter and setter; nothing else in this class reads or
     * changes it.
     */
    public boolean remoteLoadFailed;

    public static ConversationHolder getInstanceById(String conversationId) {
        return getInstanceByRole(getRoleByConversationId(conversationId));
    }

    public static void clearCache() {
        USER_INSTANCE.getConversationDataMap().clear();
        RECRUITER_INSTANCE.getConversationDataMap().clear();
    }

    public static Conversation getConversationById(String conversationId) {
        ConversationHolder holder = getInstanceById(conversationId);
        Map<String, Conversation> conversationData = holder.getConversationDataMap();
        if (conversationData != null) {
            return conversationData.get(conversationId);
        }
        return null;
    }

    /**
     * Example: "rabc" yields 1, while "uabc", "xabc" and null all yield 2.
     */
    public static int getRoleByConversationId(String conversationId) {
        if (conversationId != null && conversationId.startsWith("r")) {
            return 1;
        } else {
            return 2;
        }
    }

    public static ConversationHolder getInstanceByRole(int role) {
        if (role == 1) {
            return USER_INSTANCE;
        }else {
            return RECRUITER_INSTANCE;
        }
    }

    public static ConversationHolder getRecruiterInstance() {
        return RECRUITER_INSTANCE;
    }

    public static ConversationHolder getUserInstance() {
        return USER_INSTANCE;
    }

    public Map<String, Conversation> getConversationDataMap() {
        return this.conversationDataMap;
    }

    /**
     * A null list is ignored and leaves the old entries in place. Otherwise the map is emptied
     * first, and if two entries share an oppositeUuid the later one wins.
     */
    public void setConversations(List<Conversation> conversations) {
        if (conversations == null) return;
        conversationDataMap.clear();
        for (Conversation conversation : conversations) {
            // String concatenation turns a null oppositeUuid into the key prefix followed by
            // "null".
            conversationDataMap.put(prefix + conversation.getOppositeUuid(), conversation);
        }
    }

    /**
     * 填充数据但保留原有数据
     */
    public void addConversationsIfNotPresent(List<Conversation> conversations) {
        if (conversations == null) return;
        for (Conversation conversation : conversations) {
            // Existing keys are kept, so an already cached entry wins over the list, and the first
            // of any duplicates in the list wins over later ones.
            if (!conversationDataMap.containsKey(prefix + conversation.getOppositeUuid())) {
                conversationDataMap.put(prefix + conversation.getOppositeUuid(), conversation);
            }
        }
    }

    public void addConversation(Conversation conversation) {
        conversationDataMap.put(prefix + conversation.getOppositeUuid(), conversation);
    }

    public void deleteConversation(Conversation conversation) {
        conversationDataMap.remove(prefix + conversation.getOppositeUuid());
    }

    public void clear() {
        conversationDataMap.clear();
    }

    public boolean isRemoteLoadFailed() {
        return remoteLoadFailed;
    }

    public void setRemoteLoadFailed(boolean remoteLoadFailed) {
        this.remoteLoadFailed = remoteLoadFailed;
    }
}
