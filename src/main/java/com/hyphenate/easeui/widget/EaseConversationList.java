/*
 * A ListView of conversations backed by one EaseConversationAdapter, which init creates over the
 * caller's list. init must run first: getItem needs the adapter, while refresh and refreshWithKey
 * return silently until it exists. Refreshes may be requested from any thread and are moved onto
 * the main looper.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ListView;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.adapter.EaseConversationAdapter;

import java.util.List;

/**
 * 会话列表控件
 */
public class EaseConversationList extends ListView {

    protected EaseConversationAdapter adapter;

    /**
     * Bound to the main looper so that refreshes from background threads run notifyDataSetChanged
     * on the UI thread.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());

    public EaseConversationList(Context context) {
        super(context);
    }

    public EaseConversationList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EaseConversationList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 绑定会话数据；helper 提供特殊消息（卡片、系统消息、撤回）的摘要文字
     */
    public void init(List<EMConversation> conversationList, EaseConversationListHelper helper) {
        // Each call builds a fresh adapter, so a key set through refreshWithKey on the previous
        // adapter is not carried over.
        adapter = new EaseConversationAdapter(getContext(), conversationList);
        adapter.setConversationListHelper(helper);
        setAdapter(adapter);
    }

    /**
     * Fails with a NullPointerException if called before init, because adapter is still null.
     */
    public EMConversation getItem(int position) {
        return adapter.getItem(position);
    }

    /**
     * 刷新列表，可在任意线程调用
     */
    public void refresh() {
        if (adapter == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            adapter.notifyDataSetChanged();
        } else {
            // Off the main thread the notification is only queued, so the list redraws after
            // refresh has returned.
            handler.post(() -> adapter.notifyDataSetChanged());
        }
    }

    /**
     * 按搜索关键字高亮后刷新
     */
    public void refreshWithKey(String key) {
        if (adapter == null) {
            return;
        }
        // The key is stored on the adapter before the refresh, so the redraw already uses it.
        adapter.setSearchKey(key);
        refresh();
    }

    public interface EaseConversationListHelper {
        /**
         * 会话最后一条消息的摘要文字，返回 null 时使用默认文字
         */
        String onSetItemSecondaryText(EMMessage lastMessage);
    }
}
