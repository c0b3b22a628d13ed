/*
 * Receives one-to-one XMPP chat messages, converts each to an EMMessage, rejects those not
 * addressed to or sent by the current identity, and sends the rest down one of two paths. Command
 * messages only change local state: a conversation's opposite status, a recall flag, read flags or
 * the recruiter status. Other messages are stored in the local conversation, update conversation
 * fields from card, system and interview attributes, and may raise a notification or an interview
 * dialog. Handlers do not call the post listener directly; they set needRefresh, and one scheduled
 * task turns any number of requests into a single callback per tick.
 */
package com.example.android.listener;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.example.android.ui.InterviewDialogActivity;
import com.hyphenate.chat.ChatUtils;
import com.hyphenate.chat.ConvLatestMsgCache;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.MsgUtils;
import com.hyphenate.chat.SmackClient;
import com.hyphenate.common.api.ConversationApiImpl;
import com.hyphenate.common.cache.InterviewCache;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.InterviewData;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.model.ChatCard;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.interview.Interview;
import com.hyphenate.common.model.interview.InterviewStatus;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.model.chat.chat.Conversation;
import com.hyphenate.easeui.utils.ConversationHolder;
import com.hyphenate.util.EasyUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.packet.Message;

import org.jxmpp.jid.EntityBareJid;

/**
 * Kept as one instance by getInstance; the scheduled task started in the constructor and the
 * handler threads share needRefresh and the listener fields.
 */
public class XmppIncomingListener implements IncomingChatMessageListener {

    public final static String TAG = "XmppIncomingListener";

    /**
     * Called by the refresh task with a null message, so it learns only that something changed,
     * not what.
     */
    public IncomingChatMessagePostListener postListener;
    /**
     * Called with the message after any unread message that carries interview JSON has been
     * processed.
     */
    public IncomingChatMessagePostListener interviewListener;
    public Context context;
    /**
     * Created lazily by getInstance; the first caller's Context is kept for the life of the
     * instance.
     */
    public static XmppIncomingListener INSTANCE;
    /**
     * Dirty flag. Handlers set it to true, and the refresh task clears it with getAndSet.
     */
    public final AtomicBoolean needRefresh = new AtomicBoolean(false);
    /**
     * Single-threaded scheduler that runs only the refresh task below.
     */
    public final ScheduledExecutorService MSG_REFRESH = Executors.newScheduledThreadPool(1);

    public XmppIncomingListener(Context context) {
        this.context = context;

        // First run after 1000 ms, then 500 ms after each run ends. For example, ten messages that
        // arrive within one 500 ms gap set the flag ten times but produce one postListener call,
        // because getAndSet(false) consumes it.
        MSG_REFRESH.scheduleWithFixedDelay(() -> {
            if (needRefresh.getAndSet(false)) {
                if (postListener != null) {
                    postListener.onMessagePostProcess(null);
                }
            }
        }, 1000L, 500L, TimeUnit.MILLISECONDS);
    }

    /**
     * The null check and the assignment are not synchronized; a later call with a different
     * Context returns the existing instance unchanged.
     */
    public static XmppIncomingListener getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new XmppIncomingListener(context);
        }
        return INSTANCE;
    }

    @Override
    public void newIncomingMessage(EntityBareJid connection, Message message, Chat chat) {
        // The local part of the peer's bare JID is used as the sender id for the conversion.
        String fromId = connection.getLocalpart().toString();
        Log.i(TAG, "收到新的消息:" + message.getBody() + ",来自:" + fromId);
        EMMessage emMessage = MsgUtils.convertToEmReceiveMsg(message, fromId);

        // Invalid messages are dropped before any lookup, so they never touch conversation state
        // or set needRefresh.
        if (!isValidMsg(emMessage)) {
            return;
        }

        // Conversation ids that begin with "u" are looked up in the recruiter holder, and all
        // others in the user holder. The result may be null, and each branch below checks for
        // that.
        boolean isR = emMessage.conversationId().startsWith("u");
        Conversation conversation = null;
        if (isR) {
            conversation = (Conversation) ConversationHolder.getRecruiterInstance().getConversationDataMap()
                    .get(emMessage.conversationId());
        } else {
            conversation = (Conversation) ConversationHolder.getUserInstance().getConversationDataMap()
                    .get(emMessage.conversationId());
        }

        if (emMessage.getType() == EMMessage.Type.CMD) {
            EMCmdMessageBody emCmdMessageBody = (EMCmdMessageBody) emMessage.getBody();
            // A delete from the peer sets the opposite status to -1 and clears any exchange
            // states. It sets no refresh flag.
            if ("chat_delete".equals(emCmdMessageBody.action())) {
                Log.i(TAG, "收到对方删除会话消息");
                if (conversation != null) {
                    System.out.println("更新本地会话状态:" + conversation.getOppositeUuid() +
                            "为-1," + conversation.getId());
                    conversation.setOppositeStatus(-1);
                    if (conversation.getExchangeStatus() != null &&
                            conversation.getExchangeStatus().size() > 0) {
                        conversation.getExchangeStatus().clear();
                    }
                }
                return;
            }

            // This check compares the raw XMPP body, not the command action.
            if ("opposite_conv_status_update".equals(message.getBody())) {
                Log.i(TAG, "收到对方会话状态更新");
                // The status arrives as a string attribute and is parsed as an integer, so "-1"
                // becomes -1. An empty value or a missing conversation changes nothing, and a
                // non-numeric value is logged and dropped.
                String status = emMessage.getStringAttribute("opposite_conv_status", "");
                if (!status.isEmpty() && conversation != null) {
                    Integer oppositeStatus;
                    try {
                        oppositeStatus = Integer.valueOf(status);
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "无效的会话状态:" + status);
                        return;
                    }
                    System.out.println("更新本地会话状态:" + conversation.getOppositeUuid() +
                            "为" + status);
                    conversation.setOppositeStatus(oppositeStatus);
                    if (conversation.getExchangeStatus() != null &&
                            conversation.getExchangeStatus().size() > 0) {
                        conversation.getExchangeStatus().clear();
                    }
                }
                return;
            }

            if ("recall".equalsIgnoreCase(emCmdMessageBody.action())) {
                String msgId = emMessage.getStringAttribute("msg_id", "");
                Log.i(TAG, "对方撤回消息:" + msgId);
                // Passing false means no conversation is created; if the peer's conversation is
                // not stored locally, the recall is ignored.
                EMConversation emConversation = SmackClient.getInstance().getEMChatManager().getConversation(
                        emMessage.conversationId(),
                        EMConversation.msgType2ConversationType(
                                emMessage.getFrom(), emMessage.getChatType()),
                        false);
                if (emConversation != null) {
                    EMMessage msg = emConversation.getMessage(msgId, true);
                    if (msg != null) {
                        // The recalled message stays in the store, marked with the recall
                        // attribute and no longer unread.
                        msg.setAttribute("recall", true);
                        msg.setUnread(false);
                        emConversation.updateMessage(msg);
                        needRefresh.set(true);
                    }
                }
                return;
            } else if ("mark_as_read".equalsIgnoreCase(emCmdMessageBody.action())) {
                String msgId = emMessage.getStringAttribute("msg_id", "");
                Log.i(TAG, "对方已读消息:" + msgId);
                EMConversation emConversation = SmackClient.getInstance().getEMChatManager().getConversation(
                        emMessage.conversationId(),
                        EMConversation.msgType2ConversationType(
                                emMessage.getFrom(), emMessage.getChatType()),
                        false);

                if (emConversation != null) {
                    EMMessage msg = emConversation.getMessage(msgId, true);
                    if (msg != null) {
                        // Writing and refreshing happen only on the first read receipt for a
                        // message. The latest read time is still offered to the conversation every
                        // time, and compareAndSetLatestReadTime decides whether it moves.
                        if (!msg.getBooleanAttribute("isRead", false)) {
                            msg.setAttribute("isRead", true);
                            emConversation.updateMessage(msg);
                            needRefresh.set(true);
                        }
                        if (conversation != null) {
                            conversation.compareAndSetLatestReadTime(msg.getMsgTime());
                        }
                    }
                }
                return;
            } else if ("latest_read".equalsIgnoreCase(emCmdMessageBody.action())) {
                String msgId = emMessage.getStringAttribute("msg_id", "");
                Log.i(TAG, "对方最新已读消息:" + msgId);
                EMConversation emConversation = SmackClient.getInstance().getEMChatManager().getConversation(
                        emMessage.conversationId(),
                        EMConversation.msgType2ConversationType(
                                emMessage.getFrom(), emMessage.getChatType()),
                        false);
                // Unlike mark_as_read, nothing is updated here unless the holder also has the
                // conversation.
                if (conversation != null && emConversation != null) {
                    EMMessage msg = emConversation.getMessage(msgId, true);
                    if (msg != null) {
                        if (!msg.getBooleanAttribute("isRead", false)) {
                            msg.setAttribute("isRead", true);
                            emConversation.updateMessage(msg);
                            needRefresh.set(true);
                        }
                        conversation.compareAndSetLatestReadTime(msg.getMsgTime());
                    }
                }
                return;
            } else if ("recruiter_leave".equalsIgnoreCase(emCmdMessageBody.action())) {
                Log.i(TAG, "对方招聘官已离职");
                // The user holder is used whatever the id prefix is.
                Conversation uConv = (Conversation) ConversationHolder.getUserInstance().getConversationDataMap()
                        .get(emMessage.conversationId());
                if (uConv != null) {
                    uConv.setRecruiterStatus(-1);
                }
                return;
            }
            // Command actions not matched above are ignored.
            return;
        }

        onMsgReceive(emMessage);
        // Set after the message has been stored, so the next refresh tick reports it.
        needRefresh.set(true);
    }

    public void setPostListener(IncomingChatMessagePostListener postListener) {
        this.postListener = postListener;
    }

    public IncomingChatMessagePostListener getPostListener() {
        return postListener;
    }

    public void removePostListener() {
        this.postListener = null;
    }

    public IncomingChatMessagePostListener getInterviewListener() {
        return interviewListener;
    }

    public void setInterviewListener(IncomingChatMessagePostListener interviewListener) {
        this.interviewListener = interviewListener;
    }

    /**
     * Stores one non-command message and applies its side effects. A message already in the store
     * only has its read flags reconciled.
     */
    private void onMsgReceive(EMMessage emMessage) {
        // from is always the peer's id: the sender for received messages and the recipient for
        // sent ones.
        String from;
        if (emMessage.direct() == EMMessage.Direct.RECEIVE) {
            from = emMessage.getFrom();
        } else {
            from = emMessage.getTo();
        }
        // History messages (is_history) skip the card, the recovery request and the mobile
        // updates, but are still stored.
        boolean isForwardMsg = emMessage.getBooleanAttribute("is_history", false);
        // Passing true creates the conversation if it is missing.
        EMConversation emConversation = SmackClient.getInstance().getEMChatManager()
                .getConversation(from, EMConversation.EMConversationType.Chat,
                        true);
        // A duplicate delivery takes this branch. If the incoming copy is read and the stored copy
        // is not, the stored copy is marked read. If neither is marked read and the stored
        // received copy is not unread, it is made unread again. Otherwise nothing is written.
        EMMessage msg = emConversation.getMessage(emMessage.getMsgId(), true);
        if (emConversation != null && msg != null) {
            if (emMessage.getBooleanAttribute("isRead", false) &&
                    !msg.getBooleanAttribute("isRead", false)) {
                msg.setAttribute("isRead", true);
            } else if (msg.direct() == EMMessage.Direct.RECEIVE && !msg.isUnread()
                    && !emMessage.getBooleanAttribute("isRead", false)
                    && !msg.getBooleanAttribute("isRead", false)) {
                msg.setUnread(true);
            } else {
                return;
            }
            emConversation.updateMessage(msg);
            return;
        }

        Conversation conversation = ConversationHolder.getConversationById(emMessage.conversationId());
        // A received message moves the conversation's latest read time forward to its own time, if
        // compareAndSetLatestReadTime accepts it.
        if (emMessage.direct() == EMMessage.Direct.RECEIVE && conversation != null) {
            conversation.compareAndSetLatestReadTime(emMessage.getMsgTime());
        }

        // Images and voice are downloaded when the message arrives; other types download nothing
        // here.
        if (emMessage.getType() == EMMessage.Type.IMAGE) {
            MsgUtils.downloadImgFromMsg(emMessage, context);
        } else if (emMessage.getType() == EMMessage.Type.VOICE) {
            MsgUtils.downloadVoiceFromMsg(emMessage, context);
        }

        String cardJsonStr = emMessage.getStringAttribute("card", "");
        if (conversation != null) {
            if (!isForwardMsg && !cardJsonStr.isEmpty()) {
                ChatCard chatCard = JsonUtil.getEntity(cardJsonStr, ChatCard.class);
                // Only cards with receiverType 1 change the conversation's position and reset its
                // recruiter status to 0.
                if (chatCard != null && chatCard.getReceiverType() == 1) {
                    Log.i(TAG, "收到更换职位卡片:" + chatCard.getPosition().getName());
                    conversation.setPositionId(chatCard.getPosition().getId());
                    conversation.setPositionName(chatCard.getPosition().getName());
                    conversation.setRecruiterStatus(0);
                }
            }

            if (emMessage.direct() == EMMessage.Direct.RECEIVE) {
                int statusCache = conversation.getStatus();
                // Only statuses 0 and 2 become 3 on a received message; any other status is kept.
                if (statusCache == 0 || statusCache == 2) {
                    conversation.setStatus(3);
                }
            }

            // A missing chat_system attribute reads as 400, which matches none of the branches
            // below.
            int type = emMessage.getIntAttribute("chat_system", 400);

            String attrParam = emMessage.getStringAttribute("chat_system_to", "");
            // Each pair of system types removes one exchange kind (1, 2 or 3) from the
            // conversation. The first code of each pair also fills the mobile or wechat from
            // chat_system_to, but only if that field is empty.
            if (type == 101 || type == 102) {
                ChatUtils.removeExchange(1, conversation,
                        emConversation.conversationId());
                if (type == 101 &&
                        TextUtils.isEmpty(conversation.getMobile())) {
                    conversation.setMobile(attrParam);
                }
            } else if (type == 201 || type == 202) {
                ChatUtils.removeExchange(2, conversation,
                        emConversation.conversationId());

                if (type == 201 &&
                        TextUtils.isEmpty(conversation.getWechat())) {
                    conversation.setWechat(attrParam);
                }
            } else if (type == 302 || type == 301 || type == 305) {
                ChatUtils.removeExchange(3, conversation,
                        emConversation.conversationId());

                if (type == 305) {
                    String resumeUrl = emMessage.getStringAttribute("chat_system_resume_url", "");
                    if (!resumeUrl.equals(conversation.getResumeUrl())) {
                        conversation.setResumeUrl(resumeUrl);
                    }
                }
                // For a history message sent by this user, the message named by target_msg_id has
                // its chat_system changed to 303 and is saved.
                if (isForwardMsg) {
                    if (emMessage.direct() == EMMessage.Direct.SEND) {
                        String targetMsgId = emMessage.getStringAttribute("target_msg_id", "");
                        if (!targetMsgId.isEmpty()) {
                            EMMessage rq = emConversation.getMessage(targetMsgId, true);
                            if (rq != null) {
                                rq.setAttribute("chat_system", 303);
                                emConversation.updateMessage(rq);
                            }
                        }
                    }
                }
            }
        } else {
            // With no local conversation, a card message creates one through
            // addConversationIfRequired. Otherwise a conv_recover command carrying this message's
            // time is sent back to the sender.
            if (!isForwardMsg) {
                if (!cardJsonStr.isEmpty()) {
                    Log.i(TAG, "收到来自新会话的卡片消息:" + cardJsonStr);
                    ChatUtils.addConversationIfRequired(emMessage.conversationId(), cardJsonStr, emMessage);
                } else {
                    Log.e(TAG, "收到消息来自未知会话，尝试恢复会话");

                    EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
                    EMCmdMessageBody cmdMessageBody = new EMCmdMessageBody("conv_recover");
                    cmdMsg.setAttribute("msgTime", emMessage.getMsgTime());
                    cmdMsg.addBody(cmdMessageBody);
                    cmdMsg.setTo(emMessage.getFrom());
                    EMConversation convCmd = SmackClient.getInstance()
                            .getEMChatManager().getConversation(
                                    cmdMsg.getTo(),
                                    EMConversation.EMConversationType.Chat, true);
                    SmackClient.getInstance().smackChatManager().sendMessage(cmdMsg, convCmd,
                            context, null, false, null);
                }
            }
        }

        // Insertion comes before the latest-message cache update, so getLastMessage can include
        // this message.
        if (emMessage.getType() != EMMessage.Type.CMD) {
            emConversation.insertMessage(emMessage);
        }
        ConvLatestMsgCache.INSTANCE.add(emConversation.conversationId(),
                emConversation.getLastMessage());
        // Runs for every stored message, including history, and passes the history flag so the
        // interview code can skip some steps.
        interviewMsgProcess(emMessage, isForwardMsg);

        // notify new message
        if (emMessage.direct() == EMMessage.Direct.RECEIVE && emMessage.isUnread()) {
            EaseUI.getInstance().getNotifier().notify(emMessage);
            if (EasyUtils.isAppRunningForeground(context.getApplicationContext())) {
                EaseUI.getInstance().getNotifier().vibrateAndPlayTone(emMessage);
            }
        }
    }

    private void interviewMsgProcess(EMMessage message, boolean isForwardMsg) {
        // Role 1 when UserData holds a user, otherwise 2. The role selects which InterviewData
        // cache is updated.
        int role = UserData.INSTANCE.getUser(context) == null ?
                2 : 1;
        String interviewJsonStr = message.getStringAttribute("chat_interview", "");
        if (!interviewJsonStr.isEmpty()) {
            // Messages already read are skipped completely, including the interview listener, so
            // replays do not change interview state again.
            if (!message.isUnread()) {
                return;
            }
            int type = message.getIntAttribute("chat_system", 400);
            Interview interview = JsonUtil.getEntity(interviewJsonStr, Interview.class);
            // Status updates apply only to an interview already cached under this id; an unknown
            // id falls through to the type 400 handling below.
            Interview cache = (Interview) InterviewData.getInstanceByRole(role).getInterviews()
                    .get(interview.getId());
            if (cache != null) {
                if (type == 401) {
                    cache.setStatus(InterviewStatus.WAIT_INTERVIEW.getCode());
                    if (!isForwardMsg) {
                        Conversation conversation = ConversationHolder.getConversationById(message.conversationId());
                        if (conversation != null) {
                            Log.i(TAG, "更新对方电话为:" +
                                    cache.getUserPhone());
                            conversation.setMobile(cache.getUserPhone());
                        }
                    }
                } else if (type == 402) {
                    cache.setStatus(InterviewStatus.REJECTED.getCode());
                } else if (type == 403) {
                    cache.setStatus(InterviewStatus.CANCELED.getCode());
                    cache.setCancelReason(interview.getCancelReason());
                } else if (type == 404) {
                    // Type 404 records the recruiter's feedback. The status is COMPLETED if the
                    // user's feedback is already present, and COMPLETED_WAIT_FEEDBACK otherwise.
                    int status = InterviewStatus.COMPLETED_WAIT_FEEDBACK.getCode();
                    if (!TextUtils.isEmpty(interview.getUserFeedback())) {
                        status = InterviewStatus.COMPLETED.getCode();
                    }
                    cache.setStatus(status);
                    cache.setRecruiterFeedback(interview.getRecruiterFeedback());
                } else if (type == 405) {
                    // Type 405 records the user's feedback. It marks the interview COMPLETED only
                    // when recruiter feedback exists; without it the status is left as it was.
                    if (!TextUtils.isEmpty(interview.getRecruiterFeedback())) {
                        cache.setStatus(InterviewStatus.COMPLETED.getCode());
                    }
                    cache.setUserFeedback(interview.getUserFeedback());
                } else if (type == 406) {
                    cache.setStatus(InterviewStatus.COMPLETED_QUERY_RESULT.getCode());
                }
            }

            // Type 400 is also what an interview message without a chat_system attribute reads as,
            // because 400 is the default.
            if (type == 400) {
                if (!isForwardMsg) {
                    Conversation conversation = ConversationHolder.getConversationById(message.conversationId());
                    if (conversation != null && TextUtils.isEmpty(conversation.getMobile())) {
                        // The mobile is fetched from the server on the network pool, and only when
                        // the conversation has none. It is set only on code 200 with non-null
                        // data, and after the handler has returned.
                        ThreadPoolUtil.getGetNetworkThreadPool()
                                .execute(() -> {
                                    ResponseBody<Conversation> responseBody = ConversationApiImpl.getInstance()
                                            .getConversation(conversation.getId(),
                                                    IdentityCache.INSTANCE.getToken(context));
                                    if (responseBody.getCode() == 200) {
                                        Conversation c = responseBody.getData();
                                        if (c != null) {
                                            Log.i(TAG, "更新会话里对方电话为:" + c.getMobile());
                                            conversation.setMobile(c.getMobile());
                                        }
                                    }
                                });
                    }
                }

                boolean isModify = (message.getIntAttribute("chat_interview_modify",
                        0) == 1);

                // The interview is added through the user interface, whatever role was computed
                // above.
                InterviewData.getUserInterface().addInterview(interview);

                //端上通知
                if (message.direct() == EMMessage.Direct.RECEIVE && message.isUnread()) {
                    // InterviewCache records each interview once it has been shown, so the dialog
                    // opens at most once per interview. FLAG_ACTIVITY_NEW_TASK is needed because
                    // context may not be an Activity.
                    if (!InterviewCache.ifInterviewPopedBefore(interview)) {
                        Intent intent = new Intent(context, InterviewDialogActivity.class);
                        intent.putExtra("interview", interview);
                        intent.putExtra("isModify", isModify);
                        intent.putExtra("fromId", message.getFrom());
                        intent.putExtra("msgId", message.getMsgId());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        InterviewCache.addInterviewInPoPList(interview);
                    }
                }
            }

            if (interviewListener != null) {
                interviewListener.onMessagePostProcess(message);
            }
        }
    }

    /**
     * Compares the message ids with the uuid and prefix that IdentityCache returns.
     */
    private boolean isValidMsg(EMMessage emMessage) {
        String uuid = IdentityCache.INSTANCE.getUuidWithPrefix(context);
        // A sent message is valid only when it comes from this identity, and then the role checks
        // below are skipped.
        if (emMessage.direct() == EMMessage.Direct.SEND) {
            if (emMessage.getFrom().equals(uuid)) {
                return true;
            } else {
                Log.e(TAG, "无效的消息:不是自己发的");
                return false;
            }
        }

        // A received message must be addressed to this identity's prefixed uuid.
        if (!emMessage.getTo().equals(uuid)) {
            Log.e(TAG, "无效的消息:不是发给自己");
            return false;
        }

        // Senders with a "u" prefix are rejected in role 1, and senders with an "r" prefix in role
        // 2. Any other prefix passes.
        if (emMessage.getFrom().startsWith("u") &&
                IdentityCache.INSTANCE.getRole(context) == 1) {
            Log.e(TAG, "无效的消息:求职者发给求职者");
            return false;
        }

        if (emMessage.getFrom().startsWith("r") &&
                IdentityCache.INSTANCE.getRole(context) == 2) {
            Log.e(TAG, "无效的消息:招聘官发给招聘官");
            return false;
        }

        return true;
    }
}
