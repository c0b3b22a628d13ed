/*
 * Sending is split between the caller's thread and a network pool. sendMessage fills in the
 * sender, finds or creates the conversation, marks the message INPROGRESS and stores it; doSend
 * then does the network work on the pool. doSend registers a receipt callback and a timeout before
 * writing the stanza, and a shared AtomicBoolean lets at most one of receipt, timeout or send
 * error finish the message. Each outcome goes through onSucceeded or onFailed, which set the final
 * status, update the stored copy, fire the callbacks and report to the handler through
 * notifyHandler.
 */
package com.hyphenate.chat;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.hyphenate.EMCallBack;
import com.hyphenate.common.model.MessageReceipt;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.easeui.model.chat.chat.Conversation;
import com.hyphenate.easeui.utils.ConversationHolder;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 通过 Smack 发送聊天消息。
 * <p>
 * 消息由 MsgUtils.convertToXmppMsg 转成 xmpp 消息，发往 {对方id}@{服务域名}；非 CMD 消息同时保存到本地会话，
 * 并更新发送状态（INPROGRESS → SUCCESS/FAIL）与消息自身的状态回调。
 * needCard 为 true 的消息（卡片、面试、请求更新会话状态的消息）要等服务端的回执（CMD receipt，
 * receipt_attributes 为 MessageReceipt）才算完成，超时未收到按失败处理；其他消息发出即成功。
 * 结果发给 handler：what 0 成功，-1 失败，-2 招聘者当日沟通次数已用完；Bundle 里有 msg_id、chat_id、
 * fromUser、toUser、startTime，回执带来的 conv_id、expect_new_conv_time、additional_msg_id、
 * interview_status、error。
 */
public class SmackChatManager {
    public static final String TAG = "SmackChatManager";

    /**
     * 等待服务端回执的最长时间
     */
    public static final long RECEIPT_TIMEOUT_SECONDS = 15;

    /**
     * Codes passed to EMCallBack.onError and HandleError; 302 covers both a timeout and a receipt
     * with a non-zero status.
     */
    private static final int ERROR_NOT_CONNECTED = 300;

    private static final int ERROR_SEND_FAILED = 301;

    private static final int ERROR_RECEIPT = 302;

    public SmackChatManager() {
    }

    public void sendMessage(EMMessage msg, EMConversation conversation, Context context, EMCallBack callBack) {
        sendMessage(msg, conversation, context, callBack, false, null);
    }

    /**
     * 带卡片的消息要等服务端回执，其他消息发出即回调
     */
    public void sendMessage(EMMessage msg, EMConversation conversation, Context context, EMCallBack callBack, Handler handler) {
        // Here only the card attribute decides whether to wait for a receipt; callers that need a
        // receipt for other messages use the overload that takes the boolean.
        boolean needCard = !TextUtils.isEmpty(msg.getStringAttribute(MsgConstants.CHAT_ATTR_CARD, ""));
        sendMessage(msg, conversation, context, callBack, needCard, handler);
    }

    public void sendMessage(EMMessage msg, EMConversation conversation, Context context, EMCallBack callBack,
                            boolean needCard, Handler handler) {
        if (TextUtils.isEmpty(msg.getFrom())) {
            // A missing sender defaults to the logged-in user.
            msg.setFrom(EMClient.getInstance().getCurrentUser());
        }
        boolean isCmd = msg.getType() == EMMessage.Type.CMD;
        EMConversation conv = conversation;
        // With no conversation passed in, a non-CMD message that has a recipient gets one looked
        // up, or created, by recipient id; CMD messages never touch local storage.
        if (conv == null && !isCmd && !TextUtils.isEmpty(msg.getTo())) {
            conv = SmackClient.getInstance().getEMChatManager()
                    .getConversation(msg.getTo(), EMConversation.EMConversationType.Chat, true);
        }
        msg.setStatus(EMMessage.Status.INPROGRESS);
        // 非 CMD 消息先保存到本地会话，界面上立即可见
        if (!isCmd && conv != null) {
            // Resending a message already stored updates it instead of inserting a duplicate.
            if (conv.getMessage(msg.getMsgId(), false) == null) {
                conv.insertMessage(msg);
            } else {
                conv.updateMessage(msg);
            }
        }
        final EMConversation targetConv = conv;
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> doSend(msg, targetConv, callBack, needCard, handler));
    }

    private void doSend(EMMessage msg, EMConversation conv, EMCallBack callBack, boolean needCard, Handler handler) {
        SmackClient client = SmackClient.getInstance();
        XMPPTCPConnection conn = client.conn;
        // No connection fails at once with what -1, before any receipt callback or timeout is
        // registered.
        if (conn == null || !client.isConnected()) {
            Log.e(TAG, "聊天服务未连接，消息" + msg.getMsgId() + "发送失败");
            onFailed(msg, conv, callBack, handler, ERROR_NOT_CONNECTED, "聊天服务未连接", -1, null);
            return;
        }
        String msgId = msg.getMsgId();
        // 回执、超时、发送失败三者只处理先到的一个
        AtomicBoolean done = new AtomicBoolean(false);
        if (needCard) {
            // 先登记回执回调再发送，避免回执先于登记到达
            XmppReceiptListener.INSTANCE.addCallback(msgId, receipt -> {
                if (done.compareAndSet(false, true)) {
                    onReceipt(msg, conv, callBack, handler, receipt);
                }
            });
            // The timeout also removes the receipt callback, so a receipt that arrives late finds
            // nothing to call.
            ThreadPoolUtil.getSchedulerPool().schedule(() -> {
                XmppReceiptListener.INSTANCE.removeCallback(msgId);
                if (done.compareAndSet(false, true)) {
                    Log.e(TAG, "消息" + msgId + "等待回执超时");
                    onFailed(msg, conv, callBack, handler, ERROR_RECEIPT, "发送超时，请稍后再试", -1, null);
                }
            }, RECEIPT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        }
        try {
            org.jivesoftware.smack.packet.Message xmppMsg = MsgUtils.convertToXmppMsg(msg);
            // The recipient id becomes a bare JID at the connection's service domain.
            EntityBareJid to = JidCreate.entityBareFrom(msg.getTo() + "@" + conn.getXMPPServiceDomain());
            xmppMsg.setTo(to);
            conn.sendStanza(xmppMsg);
            Log.i(TAG, "消息" + msgId + "已发送给" + to);
        } catch (Exception e) {
            Log.e(TAG, "消息" + msgId + "发送失败", e);
            // Drops the receipt callback; if a receipt or the timeout already finished the
            // message, this error is ignored.
            XmppReceiptListener.INSTANCE.removeCallback(msgId);
            if (!done.compareAndSet(false, true)) {
                return;
            }
            onFailed(msg, conv, callBack, handler, ERROR_SEND_FAILED, "消息发送失败", -1, null);
            return;
        }
        // Messages that need no receipt count as delivered as soon as the stanza is written.
        if (!needCard) {
            onSucceeded(msg, conv, callBack, handler, null);
        }
    }

    private void onReceipt(EMMessage msg, EMConversation conv, EMCallBack callBack, Handler handler, MessageReceipt receipt) {
        // Status 0 succeeds; -2 is reported with its own handler code for the used-up daily quota,
        // and any other non-zero status is reported as -1.
        if (receipt.getStatus() == 0) {
            onSucceeded(msg, conv, callBack, handler, receipt);
        } else {
            // An empty server error text falls back to a generic message.
            String error = TextUtils.isEmpty(receipt.getError()) ? "消息发送失败" : receipt.getError();
            onFailed(msg, conv, callBack, handler, ERROR_RECEIPT, error, receipt.getStatus() == -2 ? -2 : -1, receipt);
        }
    }

    private void onSucceeded(EMMessage msg, EMConversation conv, EMCallBack callBack, Handler handler, MessageReceipt receipt) {
        msg.setStatus(EMMessage.Status.SUCCESS);
        if (msg.getType() != EMMessage.Type.CMD && conv != null) {
            conv.updateMessage(msg);
        }
        // 服务器接受了请求更新会话状态的消息，本地持有的会话换成请求的状态(0 表示不变)
        int targetStatus = msg.getIntAttribute(MsgConstants.CONV_TARGET_STATUS, 0);
        // Example: CONV_STATUS_UPDATE 1 with target 3 sets the held conversation to status 3; a
        // target of 0 or a flag other than 1 leaves it unchanged.
        if (msg.getIntAttribute(MsgConstants.CONV_STATUS_UPDATE, 0) == 1 && targetStatus > 0) {
            Conversation held = ConversationHolder.getConversationById(msg.conversationId());
            if (held != null) {
                held.setStatus(targetStatus);
            }
        }
        if (callBack != null) {
            callBack.onSuccess();
        }
        // The callback passed in is notified first, then the message's own status callback.
        if (msg.messageStatusCallBack != null) {
            msg.messageStatusCallBack.onSuccess();
        }
        notifyHandler(handler, 0, msg, receipt);
    }

    private void onFailed(EMMessage msg, EMConversation conv, EMCallBack callBack, Handler handler,
                          int code, String description, int what, MessageReceipt receipt) {
        msg.setStatus(EMMessage.Status.FAIL);
        if (msg.getType() != EMMessage.Type.CMD && conv != null) {
            conv.updateMessage(msg);
        }
        if (callBack != null) {
            callBack.onError(code, description);
        }
        new HandleError(this, code, description, msg);
        // A receipt built here carries the failure text, so the handler's Bundle gets an error
        // entry.
        if (receipt == null) {
            receipt = new MessageReceipt();
            receipt.error = description;
        }
        notifyHandler(handler, what, msg, receipt);
    }

    private void notifyHandler(Handler handler, int what, EMMessage msg, MessageReceipt receipt) {
        if (handler == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // 已读回执等 CMD 消息带有所指消息的 id，优先使用它
        String targetMsgId = msg.getStringAttribute(MsgConstants.MSG_ID, "");
        bundle.putString(MsgConstants.MSG_ID, TextUtils.isEmpty(targetMsgId) ? msg.getMsgId() : targetMsgId);
        bundle.putString("chat_id", msg.conversationId());
        bundle.putString("fromUser", msg.getFrom());
        bundle.putString("toUser", msg.getTo());
        long startTime = 0;
        // A non-numeric start time is logged and reported as 0.
        try {
            startTime = Long.parseLong(msg.getStringAttribute(MsgConstants.START_TIME, "0"));
        } catch (NumberFormatException e) {
            Log.e(TAG, "start_time 格式错误", e);
        }
        bundle.putLong("startTime", startTime);
        if (receipt != null) {
            if (!TextUtils.isEmpty(receipt.getConvId())) {
                bundle.putString("conv_id", receipt.getConvId());
            }
            // A chat id from the receipt replaces the conversation id put above.
            if (!TextUtils.isEmpty(receipt.getChatId())) {
                bundle.putString("chat_id", receipt.getChatId());
            }
            if (!TextUtils.isEmpty(receipt.getAdditionalMsgId())) {
                bundle.putString("additional_msg_id", receipt.getAdditionalMsgId());
            }
            if (receipt.getExpectNewConvTime() > 0) {
                bundle.putLong("expect_new_conv_time", receipt.getExpectNewConvTime());
            }
            // interview_status is put whenever a receipt exists, including one built for a
            // failure, where it holds whatever that new object contains.
            bundle.putInt("interview_status", receipt.getInterviewStatus());
            if (!TextUtils.isEmpty(receipt.getError())) {
                bundle.putString("error", receipt.getError());
            }
        }
        // Message.obtain takes a pooled message aimed at the handler; it is handled on the
        // handler's thread.
        android.os.Message message = android.os.Message.obtain(handler, what);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * 从本地会话中删除发送失败的消息
     */
    public static void removeCache(EMConversation conversation, EMMessage message) {
        if (conversation != null && message != null) {
            // Removal is by message id, and nothing happens when either argument is null.
            conversation.removeMessage(message.getMsgId());
        }
    }
}
