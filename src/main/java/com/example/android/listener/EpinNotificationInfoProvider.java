/*
 * Builds notification content for incoming chat messages on behalf of EaseNotifier: the body text,
 * the title, the icon and the Intent that opens the chat screen. getDisplayedText and
 * getLatestText both go through getMsgContent. That method checks a "card" attribute first, then a
 * "chat_system" integer attribute, and only then the message type. getLatestText also refreshes
 * the launcher badge from the chat manager's unread count. The title comes from the cached
 * Conversation for the sender, falling back to the raw sender id.
 */
package com.example.android.listener;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.example.chat.ECChatActivity;
import com.example.jobAndroid.R;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.SmackClient;
import com.hyphenate.common.model.ChatCard;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.easeui.model.EaseNotifier;
import com.hyphenate.easeui.model.chat.chat.Conversation;
import com.hyphenate.easeui.utils.ConversationHolder;

import me.leolin.shortcutbadger.ShortcutBadger;

public class EpinNotificationInfoProvider implements EaseNotifier.EaseNotificationInfoProvider{

    /**
     * Context used to build the launch Intent and to apply the badge count.
     */
    public Context mContext;

    public EpinNotificationInfoProvider(Context context){
        mContext = context;
    }

    private String getMsgContent(EMMessage message){

        // The empty default means there is no card attribute; a card takes priority over both the
        // system-type and message-type checks.
        String cardJson = message.getStringAttribute("card", "");
        if(!cardJson.isEmpty()){
            ChatCard chatCard = JsonUtil.getEntity(cardJson, ChatCard.class);
            // A card JSON that fails to parse gets the same label as a card with receiverType 0.
            if(chatCard == null){
                return "[新招呼]";
            }else{
                if(chatCard.getReceiverType() == 0){
                    return "[新招呼]";
                }else{
                    // Any non-zero receiverType reports a position change, formatted as name
                    // followed by salary in parentheses, e.g. "Clerk(5000)".
                    return "更改沟通职位为:" + chatCard.getPosition().getName() + "(" + chatCard.getPosition().getSalary() + ")";
                }
            }
        }else{
            // A default of 0 means this is not a system message. Types 1–399 and 999 take their
            // text from an attribute chosen by direction: for example, type 150 on a received
            // message reads "chat_system_to". Type 400 falls through to the switch on message
            // type.
            int systemMsgType = message.getIntAttribute("chat_system", 0);
            if((systemMsgType > 0 && systemMsgType < 400) || systemMsgType == 999){
                if(message.direct() == EMMessage.Direct.RECEIVE){
                    return message.getStringAttribute("chat_system_to", "发来了一条新消息");
                }else{
                    return message.getStringAttribute("chat_system_from", "发来了一条新消息");
                }
            }else{
                switch (message.getType()){
                    case TXT:
                        // Text bodies are shown verbatim; every other branch returns a fixed label
                        // or an attribute value.
                        return ((EMTextMessageBody)message.getBody()).getMessage();
                    case IMAGE:
                        return "[图片]";
                    case VOICE:
                        return "[语音]";
                    // Any other type reads the action only from a command body; other body types
                    // get the generic text.
                    default:
                        if(!(message.getBody() instanceof EMCmdMessageBody)){
                            return "发来了一条新消息";
                        }
                        String action = ((EMCmdMessageBody)message.getBody()).action();
                        if("recall".equalsIgnoreCase(action)){
                            return "撤回了一条消息";
                        }else{
                            return "发来了一条新消息";
                        }
                }
            }
        }
    }

    @Override
    public String getDisplayedText(EMMessage message) {
        return getMsgContent(message);
    }

    @Override
    public String getLatestText(EMMessage message, int fromUsersNum, int messageNum) {

        // The badge shows the chat manager's total unread count, not messageNum; it is only
        // updated when messageNum is positive.
        if(messageNum > 0){
            int unreadMsgCount = SmackClient.getInstance().getEMChatManager().getUnreadMessageCount();
            ShortcutBadger.applyCount(mContext, unreadMsgCount);
        }
        return getMsgContent(message);
    }

    @Override
    public Intent getLaunchIntent(EMMessage message) {
        Intent intent = new Intent(mContext, ECChatActivity.class);
        // Only one-to-one chats get a launch Intent; group and other chat types return null, so
        // the notification has no target to open.
        if (message.getChatType() == EMMessage.ChatType.Chat) {
            intent.putExtra("userId", message.getFrom());
            intent.putExtra("chatType", EMMessage.ChatType.Chat);
        }else {
            return null;
        }
        return intent;
    }

    @Override
    public int getSmallIcon(EMMessage message) {
        return R.mipmap.ic_launcher;
    }

    @Override
    public String getTitle(EMMessage message) {
        String userId = message.getFrom();
        Conversation conversation = ConversationHolder.getConversationById(userId);
        if(conversation != null){
            StringBuilder sb = new StringBuilder(conversation.getName());
            // Sender ids starting with "r" get the company name and, when duty is non-empty, the
            // duty in parentheses, e.g. "Name(Company • Duty)" or "Name(Company)".
            if(userId.startsWith("r")){
                sb.append("(");
                sb.append(conversation.getCompanyName());
                String duty = conversation.getDuty();
                if(!TextUtils.isEmpty(duty)){
                    sb.append(" • ");
                    sb.append(duty);
                }
                sb.append(")");
            }

            return sb.toString();
        }else{
            // With no cached conversation, the title falls back to the sender id followed by a
            // colon.
            return userId + ":";
        }
    }
}
