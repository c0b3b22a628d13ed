/*
 * Converts messages between the EMMessage model and Smack XMPP stanzas, and provides helpers for
 * read state, media paths, building conversations from a card and read receipts. Outgoing messages
 * put their type name in the subject and their MsgConstants.KEYS attributes in extension elements.
 * Incoming stanzas reverse this, and an optional history element restores the sent, recalled and
 * read flags. Read state comes from the cached Conversation's latest read time. markAsRead updates
 * local state and then sends a mark_as_read command through SmackClient together with the shared
 * main-thread handler.
 */
package com.hyphenate.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.sqlite.SQLiteUnSyncReadMsgHelper;
import com.hyphenate.common.model.ChatCard;
import com.hyphenate.common.model.UnSyncReadMsg;
import com.hyphenate.common.utils.ImageCacheUtil;
import com.hyphenate.easeui.model.chat.chat.Conversation;
import com.hyphenate.easeui.utils.ConversationHolder;

import org.jivesoftware.smack.packet.StandardExtensionElement;

/**
 * 消息工具类
 *
 */

public class MsgUtils {
    public static final String TAG = "MsgUtils";
    /**
     * Runs on the main looper and is passed to sendMessage by markAsRead. A message with what ==
     * -1 and a non-empty msg_id is saved as an UnSyncReadMsg built from msg_id, fromUser, toUser
     * and startTime. Missing strings default to empty and startTime to 0, and any other what value
     * is ignored.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -1) {
                String msgId = msg.getData().getString(MsgConstants.MSG_ID, "");
                String fromId = msg.getData().getString("fromUser", "");
                String toUser = msg.getData().getString("toUser", "");
                long startTime = msg.getData().getLong("startTime", 0);
                if (!TextUtils.isEmpty(msgId)) {
                    SQLiteUnSyncReadMsgHelper.getInstance().insertOrReplace(
                            UnSyncReadMsg.create(msgId, fromId, toUser, startTime));
                }
            }
        }
    };

    //将环信消息转换为xmpp消息
    public static org.jivesoftware.smack.packet.Message convertToXmppMsg(EMMessage msg) {
        org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
        message.setType(org.jivesoftware.smack.packet.Message.Type.chat);
        //设置消息类型
        String msgType = MsgUtils.getSubjectByType(msg.getType());
        message.setSubject(msgType);
        //设置消息ID
        message.setStanzaId(msg.getMsgId());
        // Only these four types set a body. Any other type name leaves the stanza without one.
        // Media messages get a fixed word as the body, while the file name and URL travel in a
        // FileExtension.
        switch (msgType) {
            case "TXT": {
                String messageBody = ((EMTextMessageBody) msg.getBody()).getMessage();
                message.setBody(messageBody);
            }
            break;
            case "CMD": {
                String messageBody = ((EMCmdMessageBody) msg.getBody()).action();
                message.setBody(messageBody);
                // START_TIME is not part of KEYS, so it is attached here, and only for CMD
                // messages such as the mark-as-read command.
                String start_time = msg.getStringAttribute(MsgConstants.START_TIME, "");
                if (!start_time.isEmpty()) {
                    message.addExtension(MyExtension.build(MsgConstants.START_TIME, start_time));
                }
            }
            break;
            case "IMAGE": {
                EMImageMessageBody imgBody = (EMImageMessageBody) msg.getBody();
                message.addExtension(FileExtension.build(imgBody.getFileName(), imgBody.getRemoteUrl()));
                message.setBody("image");
            }
            break;
            case "VOICE": {
                EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) msg.getBody();
                message.addExtension(FileExtension.build(voiceBody.getFileName(), voiceBody.getRemoteUrl(), voiceBody.getLength()));
                message.setBody("voice");
            }
            break;
        }
        //设置扩展key
        for (String key : MsgConstants.KEYS) {
            // Each KEYS attribute with a non-empty string value becomes its own extension element
            // named after the key; empty or absent values are skipped.
            String value = msg.getStringAttribute(key, "");
            if (!value.isEmpty()) {
                message.addExtension(MyExtension.build(key, value));
            }
        }
        return message;
    }

    //将xmpp消息转换为环信消息
    public static EMMessage convertToEmReceiveMsg(org.jivesoftware.smack.packet.Message msg, String from) {
        EMMessage.Type type = getTypeBySubject(msg.getSubject());
        EMMessage message;
        StandardExtensionElement emHistory = (StandardExtensionElement) msg.getExtension("history", "urn:xmpp:history");
        StandardExtensionElement msgTime = (StandardExtensionElement) msg.getExtension(MsgConstants.MSG_TIME, "jabber:client");
        // With a history element, the message is rebuilt from server history. An isSendRequest of
        // true makes it an outgoing message addressed to from, with SUCCESS status; otherwise it
        // is an incoming message from from.
        if (emHistory != null) {
            String isRecallStr = emHistory.getAttributeValue("isRecall");
            String isReadStr = emHistory.getAttributeValue("isRead");
            String isSendReq = emHistory.getAttributeValue("isSendRequest");
            String creationTime = emHistory.getAttributeValue("creationTime");
            if (Boolean.valueOf(isSendReq)) {
                //当为自己发送的消息还原时
                message = EMMessage.createSendMessage(type);
                message.setTo(from);
                message.setStatus(EMMessage.Status.SUCCESS);
            } else {
                message = EMMessage.createReceiveMessage(type);
                message.setFrom(from);
            }
            //是否是撤回消息
            if ("1".equals(isRecallStr)) {
                // The recall and read flags use the string 1, and a recalled message is also
                // treated as read locally.
                message.setAttribute(MsgConstants.RECALL_ACTION, true);
                message.setUnread(false);
            }
            //是否是已读消息
            if ("1".equals(isReadStr)) {
                message.setUnread(false);
                message.setAttribute(MsgConstants.READ_TAG, true);
            }
            if (EMMessage.Direct.SEND == message.direct()) {
                //自己发送的消息,快速设为已读，避免缓存读取
                message.setUnread(false);
            }
            // creationTime must be present and numeric, or Long.valueOf throws. A server msgTime
            // element handled later in this method overrides this value.
            message.setMsgTime(Long.valueOf(creationTime));
            message.setAttribute(MsgConstants.HISTORY_TAG, true);
        } else {
            message = EMMessage.createReceiveMessage(type);
            message.setFrom(from);
        }
        message.setMsgId(msg.getStanzaId());

        EMMessageBody messageBody = null;
        switch (type) {
            case TXT:
                messageBody = new EMTextMessageBody(msg.getBody());
                message.addBody(messageBody);
                break;
            case CMD:
                messageBody = new EMCmdMessageBody(msg.getBody());
                message.addBody(messageBody);
                break;
            case IMAGE: {
                // IMAGE and VOICE stanzas must carry an attachment element that was parsed as a
                // FileExtension.
                FileExtension fileExtension = (FileExtension) msg.getExtension(FileExtension.ELEMENT_NAME, "jabber:client");
                EMImageMessageBody imgBody = new EMImageMessageBody(fileExtension.getName(), fileExtension.getUrl(), "");
                message.addBody(imgBody);
            }
            break;
            case VOICE: {
                FileExtension fileExtension = (FileExtension) msg.getExtension(FileExtension.ELEMENT_NAME, "jabber:client");
                EMVoiceMessageBody voiceBody = new EMVoiceMessageBody(fileExtension.getName(), fileExtension.getUrl(), fileExtension.getDuration());
                message.addBody(voiceBody);
            }
            break;
        }
        //设置自义定属性
        for (String key : MsgConstants.KEYS) {
            // Each attribute arrives as element text, so every restored custom attribute is a
            // string, whatever its original type.
            StandardExtensionElement element = (StandardExtensionElement) msg.getExtension(key, "jabber:client");
            if (element != null) {
                message.setAttribute(element.getElementName(), element.getText());
            }
        }

        //设置消息发送时间为服务器时间
        if (msgTime != null) {
            // A non-numeric msgTime is only logged, and the time set earlier stays in place.
            try {
                message.setMsgTime(Long.valueOf(msgTime.getText()));
                Log.i(TAG, "设置消息时间:" + msgTime.getText());
            } catch (Exception e) {
                Log.e(TAG, "设置消息时间失败:" + msgTime.getText());
            }
        }
        return message;
    }

    //将环信的消息类型转xmpp消息类型定义
    public static String getSubjectByType(EMMessage.Type type) {
        if (type == null) {
            return EMMessage.Type.TXT.name();
        }
        return type.name();
    }

    //将xmpp的消息类型转环信类型
    public static EMMessage.Type getTypeBySubject(String msgType) {
        // Subjects other than IMAGE, VOICE and CMD, including empty or null ones, become TXT, so
        // other types come back as TXT after a round trip.
        if (TextUtils.isEmpty(msgType)) {
            return EMMessage.Type.TXT;
        }
        switch (msgType) {
            case "IMAGE":
                return EMMessage.Type.IMAGE;
            case "VOICE":
                return EMMessage.Type.VOICE;
            case "CMD":
                return EMMessage.Type.CMD;
            default:
                return EMMessage.Type.TXT;
        }
    }

    //消息下载
    //图片下载
    public static void downloadImgFromMsg(final EMMessage emMessage, Context context) {
        EMMessageBody body = emMessage.getBody();
        EMImageMessageBody imgBody = (EMImageMessageBody) body;
        // The status passes through DOWNLOADING and ends as FAILED when ImageCacheUtil returns no
        // local path. Otherwise it ends as SUCCESSED, with that path as the local URL.
        imgBody.setDownloadStatus(EMFileMessageBody.EMDownloadStatus.DOWNLOADING);
        String imgUrl = imgBody.getRemoteUrl();
        String filePath = ImageCacheUtil.getRealPathByUrl(imgUrl, context);
        if (TextUtils.isEmpty(filePath)) {
            imgBody.setDownloadStatus(EMFileMessageBody.EMDownloadStatus.FAILED);
        } else {
            imgBody.setLocalUrl(filePath);
            imgBody.setDownloadStatus(EMFileMessageBody.EMDownloadStatus.SUCCESSED);
        }
    }

    public static void downloadVoiceFromMsg(final EMMessage message, Context context) {
        EMMessageBody msgBody = message.getBody();
        EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) msgBody;
        String remoteUrl = voiceBody.getRemoteUrl();
        //处理文件下载
        String localUrl = ImageCacheUtil.getRealPathByUrl(remoteUrl, context);
        // Same lookup as for images, except that no DOWNLOADING state is set first.
        if (TextUtils.isEmpty(localUrl)) {
            voiceBody.setDownloadStatus(EMFileMessageBody.EMDownloadStatus.FAILED);
        } else {
            voiceBody.setLocalUrl(localUrl);
            voiceBody.setDownloadStatus(EMFileMessageBody.EMDownloadStatus.SUCCESSED);
        }
    }

    //判断是否是普通文本消息
    public static final boolean isNormalTxtMsg(EMMessage emMessage) {
        // Plain text means a TXT message whose SPECIAL_KEYS attributes are all empty or absent;
        // any non-empty one, such as a card, makes the result false.
        if (emMessage.getType() == EMMessage.Type.TXT) {
            for (String key : MsgConstants.SPECIAL_KEYS) {
                //若设置了以上标记，则不是普通文本消息
                if (!emMessage.getStringAttribute(key, "").isEmpty()) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    //判断消息是否已读
    public static boolean isRead(EMMessage emMessage) {
        //判断会话可读时间是否大于消息可读时间
        Conversation targetConv = ConversationHolder.getConversationById(emMessage.conversationId());
        // A message is read when a cached conversation exists and either its latest read time is
        // not earlier than the message time or READ_TAG is set. Example: latest read 1000 and
        // message time 900 give true. With no cached conversation, the result is false even when
        // READ_TAG is true.
        return targetConv != null &&
                (targetConv.getLatestReadTime() >= emMessage.getMsgTime()
                        || emMessage.getBooleanAttribute(MsgConstants.READ_TAG, false));
    }

    //获取读状态
    public static MsgReadType getReadState(EMMessage emMessage) {
        //只有已经发送出去的消息才需要判断已读状态,忽略撤回消息
        if (emMessage.direct() == EMMessage.Direct.SEND &&
                emMessage.status() == EMMessage.Status.SUCCESS &&
                !emMessage.getBooleanAttribute(MsgConstants.RECALL_ACTION, false)) {
            // Only successful, non-recalled outgoing messages get READ or UNREAD: plain text with
            // code 0 and no card, or voice and image. Everything else, including incoming messages
            // and commands, is UNKNOWN.
            if (emMessage.getType() == EMMessage.Type.TXT &&
                    emMessage.getIntAttribute(MsgConstants.CHAT_ATTR_CODE, 0) == 0 &&
                    emMessage.getStringAttribute(MsgConstants.CHAT_ATTR_CARD, "").isEmpty()) {
                return isRead(emMessage) ? MsgReadType.READ : MsgReadType.UNREAD;
            }
            if (emMessage.getType() == EMMessage.Type.VOICE || emMessage.getType() == EMMessage.Type.IMAGE) {
                return isRead(emMessage) ? MsgReadType.READ : MsgReadType.UNREAD;
            }
            return MsgReadType.UNKNOWN;
        }
        return MsgReadType.UNKNOWN;
    }

    //转卡片对象为会话对应
    public static Conversation generateConvByCard(ChatCard chatCard, int currentRole, long createTime, String convId) {
        // A null card returns null without touching any holder. Otherwise the card must have a
        // position and a recruiter, and also a user when currentRole is 2.
        if (chatCard == null) {
            return null;
        }
        //发起会话的角色默认是普通用户
        Conversation conv = new Conversation();
        conv.setPositionId(chatCard.getPosition().getId());
        conv.setSponsor(1);
        conv.setAddress(chatCard.getPosition().getAddress());
        conv.setHeadImg(chatCard.getRecruiter().getHeader());
        // Lower and upper bounds parsed from the position's salary text; the upper bound is -1
        // when the text says the salary is negotiable.
        int[] salaries = getSalaries(chatCard.getPosition().getSalary());
        conv.setSalaryDown(salaries[0]);
        conv.setSalaryUp(salaries[1]);
        conv.setName(chatCard.getRecruiter().getName());

        conv.setCompanyName(chatCard.getPosition().getCompany());
        conv.setDuty(chatCard.getRecruiter().getRole());
        conv.setPositionName(chatCard.getPosition().getName());
        conv.setCreatedTime(createTime);
        conv.setLatestSyncTime(IdentityCache.INSTANCE.getLatestConnTime());
        if (!TextUtils.isEmpty(convId)) {
            conv.setId(convId);
        }

        //用户角色默认是从普通用户转向招聘者
        if (currentRole == 1) {
            // Role 1 takes the recruiter as the other side and registers the conversation with the
            // user holder. Role 2 takes the card's user and registers it with the recruiter
            // holder. Any other role returns the conversation without registering it.
            conv.setOppositeUuid(chatCard.getRecruiter().getUuid());
            ConversationHolder.getUserInstance().addConversation(conv);
        } else if (currentRole == 2) {//从招聘者转向普通用户
            conv.setOppositeUuid(chatCard.getUser().getUuid());
            ConversationHolder.getRecruiterInstance().addConversation(conv);
        }
        return conv;
    }

    //解析薪资范围浮动
    public static int[] getSalaries(String input) {
        // Drops everything after the first · or, if present, the spaced • separator, then splits
        // on '-' and strips K. Example: 15K-25K • 14薪 becomes 15K-25K and then {15, 25}, while
        // 10-薪资面议 gives {10, -1}. The text must contain '-' and a numeric lower bound, or parsing
        // throws.
        String split = "·";
        boolean contains = input.contains(" • ");
        if (contains) {
            split = " • ";
        }
        int index = input.indexOf(split);
        if (index > 0) {
            input = input.substring(0, index);
        }
        String[] items = input.split("-");
        int min = Integer.valueOf(items[0].replace("K", ""));
        String maxStr = items[1].replace("K", "");
        int max = -1;
        if (!"薪资面议".equals(maxStr)) {
            max = Integer.valueOf(maxStr);
        }
        return new int[]{min, max};
    }

    //标记消息为已读，该方法有消息发送
    public static void markMsgAsRead(EMConversation conv, String msgId, Context context) {
        // Marks a single message and, unlike markAllMsgAsRead, goes ahead even when the unread
        // count is zero.
        markAsRead(conv, msgId, context, false);
    }

    //标记会话所有消息为已读
    public static void markAllMsgAsRead(EMConversation conv, Context context) {
        // Uses the last message's id as the read marker; a conversation without a last message
        // does nothing.
        if (conv.getLastMessage() != null) {
            markAsRead(conv, conv.getLastMessage().getMsgId(), context, true);
        }
    }

    public static void markAsRead(EMConversation conv, String msgId, Context context, boolean markAllMsg) {
        //标记全部已读时，未读数量为0则不处理
        if (markAllMsg && conv.getUnreadMsgCount() <= 0) {
            return;
        }

        //尝试从缓存获取本地会话信息,本地没有也不处理
        Conversation targetConv = ConversationHolder.getInstanceById(conv.conversationId()).getConversationDataMap().get(conv.conversationId());
        // Nothing is sent when the conversation is not cached locally or holds no messages.
        if (targetConv == null) {
            return;
        }
        if (conv.getAllMsgCount() <= 0) {
            return;
        }
        //发送服务器已读消息
        EMMessage emMessage = EMMessage.createSendMessage(EMMessage.Type.CMD);
        // The MARK_AS_READ command body with MSG_ID forms the read receipt. For mark-all it also
        // carries START_TIME, the cached conversation's creation time, which convertToXmppMsg
        // attaches as an extension.
        EMCmdMessageBody emCmdMessageBody = new EMCmdMessageBody(MsgConstants.MARK_AS_READ);
        emMessage.setAttribute(MsgConstants.MSG_ID, msgId);
        // Local read state is changed before the send is attempted.
        if (markAllMsg) {
            emMessage.setAttribute(MsgConstants.START_TIME, targetConv.getCreatedTime());
            //本地所有未读的消息都设置为已读
            conv.markAllMessagesAsRead();
        } else {
            //只标记当前消息为已读
            conv.markMessageAsRead(msgId);
        }
        emMessage.addBody(emCmdMessageBody);
        emMessage.setTo(conv.conversationId());
        // Addressed to the conversation id, with the shared handler passed along; its -1 branch
        // stores UnSyncReadMsg records.
        SmackClient.getInstance().smackChatManager().sendMessage(emMessage, conv, context, null, false, handler);
    }
}
