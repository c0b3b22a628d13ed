/*
 * Reports a failed send at construction time: if the message has a status callback, its onError
 * receives the given code and description.
 */
package com.hyphenate.chat;

public class HandleError {
    public final SmackChatManager smackChatManager;
    public final EMMessage msg;

    public HandleError(SmackChatManager smackChatManager, int code, String description,
                       EMMessage msg) {
        this.smackChatManager = smackChatManager;
        this.msg = msg;
        EMMessage.EMCallbackHolder callback = msg.messageStatusCallBack;
        if (callback != null) {
            callback.onError(code, description);
        }
    }

}
