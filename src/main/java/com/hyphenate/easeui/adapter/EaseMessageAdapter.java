/*
 * Feeds a conversation's loaded messages, minus command messages, to a list view, picking a row
 * class per message. View types 0 to 5 are the built-in send and receive rows; a custom provider's
 * types are mapped above them, and those rows are never reused from convertView. getView always
 * calls setUpView, so both reused and new rows are bound to the current message and click
 * listener.
 */
package com.hyphenate.easeui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.EaseChatMessageList.MessageListItemClickListener;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowImage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowText;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowVoice;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天消息适配器：文字、图片、语音用内置消息行（可复用），其余交给自定义消息行提供者（每次新建）
 */
public class EaseMessageAdapter extends BaseAdapter {

    private static final int TYPE_TXT_SEND = 0;
    private static final int TYPE_TXT_RECV = 1;
    private static final int TYPE_IMAGE_SEND = 2;
    private static final int TYPE_IMAGE_RECV = 3;
    private static final int TYPE_VOICE_SEND = 4;
    private static final int TYPE_VOICE_RECV = 5;
    /**
     * Custom types start at this value, so getViewTypeCount must add the provider's count to it.
     */
    private static final int BUILT_IN_TYPES = 6;

    private final Context context;
    private final EMConversation conversation;
    private final EaseCustomChatRowProvider customRowProvider;
    private MessageListItemClickListener itemClickListener;
    /**
     * Starts empty, so the adapter shows nothing until refresh is called.
     */
    private List<EMMessage> messages = new ArrayList<>();

    public EaseMessageAdapter(Context context, EMConversation conversation, EaseCustomChatRowProvider customRowProvider) {
        this.context = context;
        this.conversation = conversation;
        this.customRowProvider = customRowProvider;
    }

    public void setItemClickListener(MessageListItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 重新读取会话中已加载的消息，只在主线程调用
     */
    public void refresh() {
        List<EMMessage> list = new ArrayList<>();
        for (EMMessage message : conversation.getAllMessages()) {
            if (message.getType() != EMMessage.Type.CMD) {
                list.add(message);
            }
        }
        // A new list is built and then swapped in before notifying, so the view sees either the
        // old list or the complete new one.
        messages = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public EMMessage getItem(int position) {
        if (position < 0 || position >= messages.size()) {
            return null;
        }
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids are not stable across refreshes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        int custom = customRowProvider == null ? 0 : customRowProvider.getCustomChatRowTypeCount();
        return BUILT_IN_TYPES + custom;
    }

    @Override
    public int getItemViewType(int position) {
        EMMessage message = getItem(position);
        if (customRowProvider != null) {
            int customType = customRowProvider.getCustomChatRowType(message);
            // Provider types are 1-based, with 0 or less meaning not custom; custom type 1 maps to
            // view type 6, type 2 to 7.
            if (customType > 0) {
                return BUILT_IN_TYPES + customType - 1;
            }
        }
        boolean send = message.direct() == EMMessage.Direct.SEND;
        switch (message.getType()) {
            case IMAGE:
                return send ? TYPE_IMAGE_SEND : TYPE_IMAGE_RECV;
            case VOICE:
                return send ? TYPE_VOICE_SEND : TYPE_VOICE_RECV;
            case TXT:
            default:
                // Any type other than image and voice, TXT included, uses the text row.
                return send ? TYPE_TXT_SEND : TYPE_TXT_RECV;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EMMessage message = getItem(position);
        int type = getItemViewType(position);
        EaseChatRow row;
        // Reuse relies on the list passing back a view of the same type, which getItemViewType
        // keeps distinct for send and receive.
        if (type < BUILT_IN_TYPES && convertView instanceof EaseChatRow) {
            row = (EaseChatRow) convertView;
        } else {
            row = createChatRow(message, position, type);
        }
        row.setUpView(message, position, itemClickListener);
        return row;
    }

    private EaseChatRow createChatRow(EMMessage message, int position, int type) {
        if (type >= BUILT_IN_TYPES) {
            // If the provider returns null, the message falls through to the built-in row for its
            // type.
            EaseChatRow row = customRowProvider.getCustomChatRow(message, position, this);
            if (row != null) {
                return row;
            }
        }
        switch (message.getType()) {
            case IMAGE:
                return new EaseChatRowImage(context, message, position, this);
            case VOICE:
                return new EaseChatRowVoice(context, message, position, this);
            case TXT:
            default:
                return new EaseChatRowText(context, message, position, this);
        }
    }
}
