/*
 * Watches incoming chat messages for those with subject CMD and body receipt. It parses the JSON
 * in their receipt_attributes attribute into a MessageReceipt and passes it to the callback
 * registered for the receipt's target message id. Senders register through addCallback.
 */
package com.hyphenate.chat;

import android.util.Log;

import com.hyphenate.common.model.MessageReceipt;
import com.hyphenate.common.utils.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.packet.Message;

import org.jxmpp.jid.EntityBareJid;

public class XmppReceiptListener implements IncomingChatMessageListener {
    public static final String TAG = "XmppReceiptListener";
    public static final XmppReceiptListener INSTANCE = new XmppReceiptListener();
    /**
     * Keyed by target message id; a second addCallback with the same id replaces the earlier
     * callback.
     */
    public Map<String, ReceiptCallback> receiptCallbackMap = new HashMap<>();

    public synchronized void addCallback(String id, ReceiptCallback callback) {
        receiptCallbackMap.put(id, callback);
    }

    public synchronized ReceiptCallback removeCallback(String id) {
        return receiptCallbackMap.remove(id);
    }

    @Override
    public void newIncomingMessage(EntityBareJid from, Message message, Chat chat) {
        if ("CMD".equalsIgnoreCase(message.getSubject()) && "receipt".equals(message.getBody())) {
            EMMessage emMessage = MsgUtils.convertToEmReceiveMsg(message, from.getLocalpart().toString());
            String content = emMessage.getStringAttribute("receipt_attributes", "");
            // A message without the attribute yields an empty string and is ignored.
            if (!content.isEmpty()) {
                MessageReceipt receipt = JsonUtil.getEntity(content, MessageReceipt.class);
                String id = receipt.getTargetMsgId();
                Log.i(TAG, "收到" + id +"的回执消息:" + content);
                // The callback is taken out under the same lock as addCallback, so it fires only once.
                ReceiptCallback callback = removeCallback(id);
                // A receipt whose id has no registered callback is dropped.
                if (callback != null) {
                    callback.onReceipt(receipt);
                }
            }
        }
    }

}
