// Stand-in for the chat SDK's local store, written from the app's callers: the client's per-user
// configuration; b(user) makes that user's store the current one.
package com.hyphenate.chat;

class EMChatConfigPrivate {

    private final EMClient client;

    EMChatConfigPrivate(EMClient client) {
        this.client = client;
    }

    void b(String user) {
        client.chatManager().openStore(user);
    }
}
