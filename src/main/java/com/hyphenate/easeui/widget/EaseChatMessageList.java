/*
 * Wraps a ListView in a SwipeRefreshLayout and binds an EaseMessageAdapter for one conversation.
 * Every refresh method posts to the main-thread handler, so it may be called from any thread, and
 * does nothing until init has created the adapter. setItemClickListener must also come after init,
 * or the listener is dropped.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.adapter.EaseMessageAdapter;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

/**
 * 聊天消息列表：下拉加载更早的消息，消息行由 EaseMessageAdapter 创建
 */
public class EaseChatMessageList extends RelativeLayout {

    public ListView listView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public EaseMessageAdapter messageAdapter;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public EaseChatMessageList(Context context) {
        this(context, null);
    }

    public EaseChatMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ease_chat_message_list, this);
        swipeRefreshLayout = findViewById(R.id.chat_swipe_layout);
        listView = findViewById(R.id.list);
    }

    public void init(EMConversation conversation, EaseCustomChatRowProvider customChatRowProvider) {
        // Each call builds a new adapter that replaces the previous one.
        messageAdapter = new EaseMessageAdapter(getContext(), conversation, customChatRowProvider);
        listView.setAdapter(messageAdapter);
        // The first display scrolls to the newest message.
        refreshSelectLast();
    }

    /**
     * 重新读取会话中的消息，可在任意线程调用
     */
    public void refresh() {
        // The refresh is posted even when called on the main thread, so it runs later, not right
        // away.
        handler.post(() -> {
            if (messageAdapter != null) {
                messageAdapter.refresh();
            }
        });
    }

    /**
     * 刷新并滚动到最后一条消息，可在任意线程调用
     */
    public void refreshSelectLast() {
        handler.post(() -> {
            if (messageAdapter != null) {
                messageAdapter.refresh();
                // With no messages, count - 1 would be -1, so the selection is left unchanged.
                if (messageAdapter.getCount() > 0) {
                    listView.setSelection(messageAdapter.getCount() - 1);
                }
            }
        });
    }

    /**
     * 刷新并停在指定位置，加载更早的消息后使用
     */
    public void refreshSeekTo(int position) {
        handler.post(() -> {
            if (messageAdapter != null) {
                messageAdapter.refresh();
                // The position is passed to setSelection as given, after the adapter has reloaded.
                listView.setSelection(position);
            }
        });
    }

    public ListView getListView() {
        return listView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public void setItemClickListener(MessageListItemClickListener listener) {
        // Called before init, the listener is silently ignored.
        if (messageAdapter != null) {
            messageAdapter.setItemClickListener(listener);
        }
    }

    /**
     * 消息行上的点击事件
     */
    public interface MessageListItemClickListener {
        void onResendClick(EMMessage message);

        /**
         * 返回 true 表示已处理，不再执行默认操作
         */
        boolean onBubbleClick(EMMessage message);

        void onBubbleLongClick(EMMessage message, View view);

        void onUserAvatarClick(String username);

        void onUserAvatarLongClick(String username);
    }
}
