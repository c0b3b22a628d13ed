package com.hyphenate.easeui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.common.utils.ImageLoaderUtils;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.model.chat.chat.Conversation;
import com.hyphenate.easeui.utils.ConversationHolder;
import com.hyphenate.easeui.utils.EaseDateUtils;
import com.hyphenate.easeui.utils.SpannableUtils;
import com.hyphenate.easeui.widget.EaseConversationList.EaseConversationListHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 会话列表适配器：对方头像、名字、职位/公司、最后一条消息、时间与未读数
 */
public class EaseConversationAdapter extends BaseAdapter {

    public static final String SYSTEM_NOTICE = "system_notice";

    /**
     * 搜索关键字的高亮颜色
     */
    public static final int KEY_COLOR = Color.parseColor("#1AAD19");

    private final Context context;
    private List<EMConversation> conversationList;
    private EaseConversationListHelper conversationListHelper;
    private String searchKey;

    public EaseConversationAdapter(Context context, List<EMConversation> conversationList) {
        this.context = context;
        this.conversationList = conversationList == null ? new ArrayList<>() : conversationList;
    }

    public void setList(List<EMConversation> list) {
        conversationList = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    public void setConversationListHelper(EaseConversationListHelper helper) {
        conversationListHelper = helper;
    }

    public void setSearchKey(String key) {
        searchKey = key;
    }

    @Override
    public int getCount() {
        return conversationList.size();
    }

    @Override
    public EMConversation getItem(int position) {
        if (position < 0 || position >= conversationList.size()) {
            return null;
        }
        return conversationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ease_row_chat_history, parent, false);
            holder = new ViewHolder();
            holder.avatar = convertView.findViewById(R.id.avatar);
            holder.name = convertView.findViewById(R.id.name);
            holder.subTitle = convertView.findViewById(R.id.tv_subtitle);
            holder.message = convertView.findViewById(R.id.message);
            holder.time = convertView.findViewById(R.id.time);
            holder.unreadNumber = convertView.findViewById(R.id.unread_msg_number);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EMConversation emConversation = getItem(position);
        if (emConversation == null) {
            return convertView;
        }
        String conversationId = emConversation.conversationId();
        if (SYSTEM_NOTICE.equals(conversationId)) {
            holder.name.setText("系统通知");
            holder.subTitle.setText("");
            holder.avatar.setImageResource(android.R.drawable.ic_dialog_info);
        } else {
            Conversation conversation = ConversationHolder.getConversationById(conversationId);
            String name = conversationId;
            String subTitle = "";
            String headImg = null;
            if (conversation != null) {
                name = conversation.getName() == null ? "" : conversation.getName();
                headImg = conversation.getHeadImg();
                if (conversationId.startsWith("r")) {
                    subTitle = join(conversation.getCompanyName(), conversation.getDuty());
                } else {
                    subTitle = conversation.getPositionName() == null ? "" : conversation.getPositionName();
                }
            }
            holder.name.setText(highlight(name));
            holder.subTitle.setText(highlight(subTitle));
            if (conversationId.startsWith("r")) {
                ImageLoaderUtils.loadHeadBoss(headImg, holder.avatar);
            } else {
                ImageLoaderUtils.loadHeadUser(headImg, holder.avatar, 0);
            }
        }

        int unread = emConversation.getUnreadMsgCount();
        if (unread > 0) {
            holder.unreadNumber.setText(unread > 99 ? "99+" : String.valueOf(unread));
            holder.unreadNumber.setVisibility(View.VISIBLE);
        } else {
            holder.unreadNumber.setVisibility(View.INVISIBLE);
        }

        EMMessage lastMessage = emConversation.getLastMessage();
        if (lastMessage != null) {
            String content = null;
            if (conversationListHelper != null) {
                content = conversationListHelper.onSetItemSecondaryText(lastMessage);
            }
            if (content == null) {
                content = getDefaultDigest(lastMessage);
            }
            holder.message.setText(content);
            holder.time.setText(EaseDateUtils.getTimestampString(new Date(lastMessage.getMsgTime())));
        } else {
            holder.message.setText("");
            holder.time.setText("");
        }
        return convertView;
    }

    private static String join(String company, String duty) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(company)) {
            sb.append(company);
        }
        if (!TextUtils.isEmpty(duty)) {
            if (sb.length() > 0) {
                sb.append(" • ");
            }
            sb.append(duty);
        }
        return sb.toString();
    }

    private CharSequence highlight(String text) {
        if (TextUtils.isEmpty(searchKey) || TextUtils.isEmpty(text)) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        String lower = text.toLowerCase();
        String key = searchKey.toLowerCase();
        int index = lower.indexOf(key);
        while (index >= 0) {
            SpannableUtils.setTextColor(spannable, KEY_COLOR, index, index + key.length());
            index = lower.indexOf(key, index + key.length());
        }
        return spannable;
    }

    /**
     * 普通消息的摘要
     */
    private static String getDefaultDigest(EMMessage message) {
        switch (message.getType()) {
            case IMAGE:
                return "[图片]";
            case VOICE:
                return "[语音]";
            case CMD:
                return message.getBody() == null ? "" : ((EMCmdMessageBody) message.getBody()).action();
            case TXT:
            default:
                return message.getBody() == null ? "" : ((EMTextMessageBody) message.getBody()).getMessage();
        }
    }

    private static class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView subTitle;
        TextView message;
        TextView time;
        TextView unreadNumber;
    }
}
