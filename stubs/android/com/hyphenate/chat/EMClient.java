// Stand-in for the chat SDK's local store, written from the app's callers: the entry point holding
// the app's Context, the current user and the chat manager. It never logs in over the network;
// the app logs in over its own XMPP client and then loads the user's store through
// getChatConfigPrivate().b(user).
package com.hyphenate.chat;

import android.content.Context;

public class EMClient {

    private static final EMClient INSTANCE = new EMClient();

    private volatile Context context;
    private EMOptions options;
    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMChatConfigPrivate chatConfigPrivate = new EMChatConfigPrivate(this);

    private EMClient() {
    }

    public static EMClient getInstance() {
        return INSTANCE;
    }

    /** Gives the store the app's Context, under which each user's database is kept. */
    public void init(Context context, EMOptions options) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        this.options = options;
    }

    Context getContext() {
        return context;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public String getCurrentUser() {
        EMContact user = EMSessionManager.getInstance().currentUser;
        return user == null ? null : user.getUsername();
    }

    EMChatConfigPrivate getChatConfigPrivate() {
        return chatConfigPrivate;
    }

    /** Forgets the current user and leaves its store. */
    void logout() {
        EMSessionManager.getInstance().currentUser = null;
        chatManager.openStore(null);
    }
}
