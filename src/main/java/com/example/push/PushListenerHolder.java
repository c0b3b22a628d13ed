/*
 * Process-wide holder for a single IncomingChatMessagePostListener, shared through INSTANCE.
 * Setting a new listener replaces the previous one, and the getter returns null until one has been
 * set.
 */
package com.example.push;

import com.example.android.listener.IncomingChatMessagePostListener;

public class PushListenerHolder {
    public IncomingChatMessagePostListener incomingChatMessagePostListener;

    public static final PushListenerHolder INSTANCE = new PushListenerHolder();

    public IncomingChatMessagePostListener getIncomingChatMessagePostListener() {
        return incomingChatMessagePostListener;
    }

    public void setIncomingChatMessagePostListener(IncomingChatMessagePostListener incomingChatMessagePostListener) {
        this.incomingChatMessagePostListener = incomingChatMessagePostListener;
    }
}
