/*
 * Holds the app's shared executors and two recurring background tasks that keep chat state in step
 * with the server. scheduleChatCheckTask requests missed history for conversations not synced
 * since the latest connection, and scheduleReadMsgSyncTask resends stored read receipts that are
 * still unconfirmed. Receipt sends are handed the main-thread handler, and a confirmation reaching
 * it deletes the stored record, which ends its resends. Each schedule call adds another recurring
 * task, so calling one twice runs its work twice per period.
 */
package com.hyphenate.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.hyphenate.chat.ChatHistoryIQ;
import com.hyphenate.chat.ConvLatestMsgCache;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.SmackClient;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.sqlite.SQLiteUnSyncReadMsgHelper;
import com.hyphenate.common.model.UnSyncReadMsg;
import com.hyphenate.easeui.model.chat.chat.Conversation;
import com.hyphenate.easeui.utils.ConversationHolder;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolUtil {
    public static final String TAG = "ThreadPoolUtil";

    /**
     * Five core threads, up to 25; ThreadPoolExecutor adds threads beyond the core only once the
     * 200-slot queue is full, and rejects tasks when both are saturated.
     */
    public static final ExecutorService NETWORK_POOL = new ThreadPoolExecutor(5, 25, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(200));
    /**
     * Each scheduler has a single thread, so its own tasks run one after another and never
     * overlap.
     */
    public static final ScheduledExecutorService SCHEDULED_EXECUTOR_SERVICE = Executors.newScheduledThreadPool(1);
    public static final ScheduledExecutorService CHAT_SCHEDULER = Executors.newScheduledThreadPool(1);
    public static final ScheduledExecutorService MSG_MARK_READ_SCHEDULER = Executors.newScheduledThreadPool(1);

    /**
     * Runs on the main thread; a message with what 0 carrying a non-empty "msg_id" is taken as a
     * confirmed receipt, and its unsynced record is deleted so the resend task stops sending it.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0){
                String content = msg.getData().getString("msg_id", "");
                if (!TextUtils.isEmpty(content)) {
                    Log.i(TAG, content + "已同步，从本地删除");
                    //从本地删除
                    SQLiteUnSyncReadMsgHelper.getInstance().delete(content);
                }
            }
        }
    };

    public static ExecutorService getGetNetworkThreadPool() {
        return NETWORK_POOL;
    }

    public static ScheduledExecutorService getSchedulerPool() {
        return SCHEDULED_EXECUTOR_SERVICE;

    }

    public static void scheduleChatCheckTask() {
        // First run 30 seconds after scheduling, then 10 seconds after each run ends; an exception
        // escaping the lambda cancels all later runs, per ScheduledExecutorService.
        CHAT_SCHEDULER.scheduleWithFixedDelay(() -> {
            int role = IdentityCache.INSTANCE.getRoleInMemory();
            // Skips work while disconnected or while role is 0; role 1 maps to the "r" id prefix
            // and every other role to "u".
            if (SmackClient.getInstance().isConnected() && role != 0) {
                String prefix = "u";
                if (role == 1) {
                    prefix = "r";
                }
                ConversationHolder conversationHolder = ConversationHolder.getInstanceByRole(role);
                for (Conversation e: conversationHolder.getConversationDataMap().values()) {
                    // Only conversations last synced before the most recent connection are
                    // requested, so each cycle requests such a conversation again until its sync
                    // time passes that connection time.
                    if (e.getLatestSyncTime() < IdentityCache.INSTANCE.getLatestConnTime()) {
                        String latestMsgId = null;
                        EMConversation emConversation = SmackClient.
                                getInstance().getEMChatManager().getConversation(prefix+e.getOppositeUuid(), EMConversation.EMConversationType.Chat, true);
                        // The cached latest id takes priority and the local last message is the
                        // fallback; latestMsgId stays null when both are absent.
                        latestMsgId = ConvLatestMsgCache.INSTANCE.get(emConversation.conversationId());
                        if (latestMsgId == null && emConversation.getLastMessage() != null) {
                            latestMsgId = emConversation.getLastMessage().getMsgId();
                            Log.e(TAG, "最新消息为"+emConversation.getLastMessage().getBody().toString());
                        }
                        String from = EMClient.getInstance().getCurrentUser() + "@" + SmackClient.DOMAIN;
                        //请求同步该会话的历史消息
                        ChatHistoryIQ chatHistoryIQ = new ChatHistoryIQ(latestMsgId, from, emConversation.conversationId(), e.getCreatedTime());
                        SmackClient.getInstance().sendIQ(chatHistoryIQ);
                    }
                }
            }
        }, 30, 10, TimeUnit.SECONDS);
    }


    public static void scheduleReadMsgSyncTask() {
        // First run after 10 seconds, then 10 seconds after each finishes; records stay stored
        // until the handler deletes them, so unconfirmed ones are resent every cycle.
        MSG_MARK_READ_SCHEDULER.scheduleWithFixedDelay(() -> {
            // 将未同步的已读回执重新发送
            List<UnSyncReadMsg> unSyncReadMsgList = SQLiteUnSyncReadMsgHelper.getInstance().queryUnsyncReadMsgs();
            Log.i(TAG, "扫码到未同步消息条数为:" + (unSyncReadMsgList == null ? 0 : unSyncReadMsgList.size()));
            if (unSyncReadMsgList != null) {
                for (UnSyncReadMsg unSyncReadMsg : unSyncReadMsgList) {
                    EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.CMD);
                    msg.setFrom(unSyncReadMsg.getFromUser());
                    msg.setTo(unSyncReadMsg.getToUser());
                    // start_time is attached only when positive, so a zero or negative value is
                    // left out of the command.
                    if (unSyncReadMsg.getStartTime() > 0) {
                        msg.setAttribute("start_time", unSyncReadMsg.getStartTime());
                    }
                    EMCmdMessageBody cmdBody = new EMCmdMessageBody("mark_as_read");
                    msg.setAttribute("msg_id", unSyncReadMsg.getMsgId());
                    msg.addBody(cmdBody);
                    SmackClient.getInstance().smackChatManager().sendMessage(msg, null, null, null, false, handler);
                }
            }
        }, 10, 10, TimeUnit.SECONDS);
    }
}
