/*
 * Maps chat messages to custom row views for the EaseUI message list. getCustomChatRowType checks
 * message attributes in a fixed priority order and returns one of five type ids, or 0 when no
 * custom row applies. getCustomChatRow reuses that classification to build the matching row, and
 * hands most rows the fragment so they can act on it.
 */
package com.example.chat;

import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.MyChatFragment;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

/**
 * 聊天页的自定义消息行：撤回提示、职位卡片、交换简历、交换电话/微信的确认以及其他系统提示。
 * 面试消息与普通消息使用默认的气泡消息行。
 */
public class CustomChatRowProvider implements EaseCustomChatRowProvider {

    public static final int TYPE_RECALL = 1;
    public static final int TYPE_CARD = 2;
    public static final int TYPE_RESUME = 3;
    public static final int TYPE_EXCHANGE = 4;
    public static final int TYPE_SYSTEM = 5;

    public final MyChatFragment chatFragment;

    public CustomChatRowProvider(MyChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    @Override
    public int getCustomChatRowTypeCount() {
        // Equals the five TYPE_ constants defined above.
        return 5;
    }

    @Override
    public int getCustomChatRowType(EMMessage message) {
        // Checks run in priority order: a recalled message is a recall row even if it carries a
        // card, and a card wins over any chat_system code. Example: code 301 gives TYPE_RESUME, a
        // received code 100 gives TYPE_EXCHANGE, a code 100 sent by this side falls through to
        // TYPE_SYSTEM, and code 0 or 400 gives 0.
        if (message.getBooleanAttribute("recall", false)) {
            return TYPE_RECALL;
        }
        if (!message.getStringAttribute("card", "").isEmpty()) {
            return TYPE_CARD;
        }
        int code = message.getIntAttribute("chat_system", 0);
        if (code >= 300 && code <= 305) {
            return TYPE_RESUME;
        }
        if ((code == 100 || code == 103 || code == 200 || code == 203) && message.direct() == EMMessage.Direct.RECEIVE) {
            return TYPE_EXCHANGE;
        }
        if ((code > 0 && code < 400) || code == 999) {
            return TYPE_SYSTEM;
        }
        return 0;
    }

    @Override
    public EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter) {
        switch (getCustomChatRowType(message)) {
            case TYPE_RECALL:
                return new EaseChatRowRecallCard(chatFragment.getActivity(), message, position, adapter);
            case TYPE_CARD:
                return new EaseChatRowCard(chatFragment.getActivity(), message, position, adapter, chatFragment);
            case TYPE_RESUME:
                return new EaseChatRowResumeExchange(chatFragment.getActivity(), message, position, adapter, chatFragment);
            case TYPE_EXCHANGE:
                return new EaseChatRowExchange(chatFragment.getActivity(), message, position, adapter, chatFragment);
            case TYPE_SYSTEM:
                return new EaseChatRowSystemCard(chatFragment.getActivity(), message, position, adapter, chatFragment);
            default:
                // null means no custom row exists for this message.
                return null;
        }
    }
}
