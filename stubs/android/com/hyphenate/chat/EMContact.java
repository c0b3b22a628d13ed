// Stand-in for the chat SDK's local store, written from the app's callers: a chat user by name.
package com.hyphenate.chat;

public class EMContact {

    private final String username;

    public EMContact(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
