/*
 * Shows the locally stored chat conversations that have at least one message, filtered by status,
 * source and position, with pinned conversations placed first. onActivityCreated binds the views
 * in initView, and setUpView then hands the shared conversationList to the list widget. refresh
 * rebuilds that same list in place from loadConversationList and tells the widget to redraw. It
 * runs on resume, when the fragment is shown again, and after the chat connection authenticates.
 * The filter fields are plain public fields that are read on every load, so a caller sets them and
 * then calls refresh.
 */
package com.hyphenate.easeui.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.common.data.InterviewData;
import com.hyphenate.common.model.position.PositionShortInfo;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.model.chat.chat.Conversation;
import com.hyphenate.easeui.utils.ConversationFilterType;
import com.hyphenate.easeui.utils.ConversationHolder;
import com.hyphenate.easeui.widget.EaseConversationList;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 会话列表：本地消息库中的会话，按状态、来源、职位筛选，置顶会话在前，其余按最后一条消息时间倒序
 */
public class EaseConversationListFragment extends Fragment {
    public static final String TAG = "EaseConversationList";

    public static final String SYSTEM_NOTICE = "system_notice";

    /**
     * This same list instance is given to the widget in setUpView, and refresh clears and refills
     * it rather than replacing it, so the widget always sees the current contents.
     */
    public final List<EMConversation> conversationList = new ArrayList<>();
    public EaseConversationList conversationListView;
    /**
     * 聊天服务器断开时显示的提示条
     */
    public View errorItemContainer;
    /**
     * 列表为空时的提示
     */
    public View ll_empty;
    public View iv_search_user, iv_search_boss;
    public TextView tv_search, tv_suffix;
    public TextView tv_all, tv_new, tv_unread, tv_ongoing;
    public TextView tv_position, tv_filter;

    /**
     * 1 为求职者，2 为招聘者
     */
    public int role;

    /**
     * 状态筛选，null 为不限
     */
    public ConversationFilterType conversationFilterType;
    /**
     * 来源筛选（I_SENT / I_RECEIVE），null 为不限
     */
    public ConversationFilterType conversationSourceFilterType;
    /**
     * 职位筛选，-1 为不限
     */
    public int current_position_filter_id = -1;
    public PositionShortInfo positionShortInfo;

    public EaseConversationListItemClickListener listItemClickListener;

    public InputMethodManager inputMethodManager;

    /**
     * Bound to the main looper; it carries the connection callbacks and the refresh calls made
     * from other threads onto the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 聊天连接状态变化时更新提示条并刷新列表，回调在 Smack 线程，转到主线程处理
     */
    public ConnectionListener connectionListener = new AbstractConnectionListener() {
        // Only authentication, not a bare connect, hides the banner and reloads the list; fresh
        // and resumed sessions are handled the same way.
        @Override
        public void authenticated(XMPPConnection connection, boolean resumed) {
            handler.post(() -> onConnectionConnected());
        }

        @Override
        public void connectionClosed() {
            // A normal close and a close on error both only show the banner; the list is left as
            // it is until the next refresh.
            handler.post(() -> onConnectionDisconnected());
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            handler.post(() -> onConnectionDisconnected());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ease_fragment_conversation_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first because setUpView uses conversationListView; getView() is
        // non-null here since onCreateView returned the inflated layout.
        initView();
        setUpView();
    }

    public void initView() {
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getView();
        conversationListView = view.findViewById(R.id.list);
        errorItemContainer = view.findViewById(R.id.fl_error_item);
        ll_empty = view.findViewById(R.id.ll_empty);
        iv_search_user = view.findViewById(R.id.iv_search_user);
        iv_search_boss = view.findViewById(R.id.iv_search_boss);
        tv_search = view.findViewById(R.id.tv_search);
        tv_suffix = view.findViewById(R.id.tv_suffix);
        tv_all = view.findViewById(R.id.tv_all);
        tv_new = view.findViewById(R.id.tv_new);
        tv_unread = view.findViewById(R.id.tv_unread);
        tv_ongoing = view.findViewById(R.id.tv_ongoing);
        tv_position = view.findViewById(R.id.tv_position);
        tv_filter = view.findViewById(R.id.tv_filter);
        if (getArguments() != null) {
            // If the argument is missing, role keeps its current value (0 unless set earlier).
            role = getArguments().getInt("role", role);
        }
    }

    public void setUpView() {
        conversationListView.init(conversationList, null);
        // The listener is read only at this point, so setting it after setUpView has no effect on
        // item clicks.
        if (listItemClickListener != null) {
            conversationListView.setOnItemClickListener((parent, view, position, id) ->
                    listItemClickListener.onListItemClicked(conversationListView.getItem(position)));
        }
        conversationListView.setOnTouchListener((v, event) -> {
            hideSoftKeyboard();
            // Returning false lets the list still scroll and deliver clicks after the keyboard is
            // hidden.
            return false;
        });
    }

    public void onConnectionConnected() {
        if (errorItemContainer != null) {
            errorItemContainer.setVisibility(View.GONE);
        }
        refresh();
    }

    public void onConnectionDisconnected() {
        if (errorItemContainer != null) {
            errorItemContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 按当前筛选条件重新加载会话并刷新列表，可在任意线程调用
     */
    public void refresh() {
        // Posts itself to the main thread and returns, so the list and views are only touched on
        // the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(this::refresh);
            return;
        }
        // Covers a refresh from a connection callback that arrives before initView has bound the
        // views.
        if (conversationListView == null) {
            return;
        }
        conversationList.clear();
        conversationList.addAll(loadConversationList());
        conversationListView.refresh();
        if (ll_empty != null) {
            // The empty hint reflects the filtered result, so a filter that matches nothing also
            // shows it.
            ll_empty.setVisibility(conversationList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 读取有消息的会话并筛选；置顶会话排在前面，其余保持最后消息时间倒序
     */
    public List<EMConversation> loadConversationList() {
        // Filtering is on when any one of the three filters is set.
        boolean filtering = conversationFilterType != null || conversationSourceFilterType != null
                || current_position_filter_id != -1;
        List<EMConversation> top = new ArrayList<>();
        List<EMConversation> others = new ArrayList<>();
        for (EMConversation emConversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            // Conversations with no last message are never listed, filtered or not.
            if (emConversation.getLastMessage() == null) {
                continue;
            }
            String id = emConversation.conversationId();
            // The system notice conversation appears only with no filter active and is never
            // treated as pinned.
            if (SYSTEM_NOTICE.equals(id)) {
                if (!filtering) {
                    others.add(emConversation);
                }
                continue;
            }
            // A conversation with no local record can't be checked against the filters, so it is
            // shown only when nothing is filtered.
            Conversation conversation = ConversationHolder.getConversationById(id);
            if (conversation == null) {
                if (!filtering) {
                    others.add(emConversation);
                }
                continue;
            }
            if (!matchFilters(emConversation, conversation)) {
                continue;
            }
            // Within each group the order from the SDK's conversation map is kept; for example, a
            // map yielding A (pinned), B, C (pinned) gives A, C, B.
            if (conversation.getIsTop() == 1) {
                top.add(emConversation);
            } else {
                others.add(emConversation);
            }
        }
        List<EMConversation> result = new ArrayList<>(top);
        result.addAll(others);
        Log.i(TAG, "会话数量:" + result.size() + ",筛选:" + conversationFilterType + "/" + conversationSourceFilterType
                + "/" + current_position_filter_id);
        // The result can't be modified; refresh copies it into conversationList with addAll.
        return Collections.unmodifiableList(result);
    }

    private boolean matchFilters(EMConversation emConversation, Conversation conversation) {
        // The position filter is checked first; any other position id rejects the conversation.
        if (current_position_filter_id != -1 && conversation.getPositionId() != current_position_filter_id) {
            return false;
        }
        // sponsor 1 表示由自己发起的会话，0 表示对方发起
        if (conversationSourceFilterType == ConversationFilterType.I_SENT && conversation.getSponsor() != 1) {
            return false;
        }
        // I_RECEIVE accepts every sponsor value other than 1.
        if (conversationSourceFilterType == ConversationFilterType.I_RECEIVE && conversation.getSponsor() == 1) {
            return false;
        }
        if (conversationFilterType == null) {
            return true;
        }
        switch (conversationFilterType) {
            case UNREAD:
                // Unread uses the SDK's unread count rather than the local record's status.
                return emConversation.getUnreadMsgCount() > 0;
            case NEW_CHAT:
                return conversation.getStatus() == Conversation.STATUS_RECEIVED;
            case ONGOING_CHAT:
                return conversation.getStatus() == Conversation.STATUS_EXCHANGED;
            case INTERVIEW_ONGOING:
                // Both interview checks query the recruiter interface with the other party's uuid.
                return InterviewData.getRecruiterInterface().hasActiveInterview(conversation.getOppositeUuid());
            case OFFER_SENT:
                return InterviewData.getRecruiterInterface().sendOfferBefore(conversation.getOppositeUuid());
            // Any other filter value, such as a source type set as the status filter, lets every
            // conversation through.
            default:
                return true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads only when the fragment becomes visible, not when it is hidden.
        if (!hidden) {
            refresh();
        }
    }

    public void hideSoftKeyboard() {
        // Before initView has run, inputMethodManager is still null, so this returns early.
        if (getActivity() == null || inputMethodManager == null) {
            return;
        }
        // Skips windows already set to keep the keyboard hidden and windows where no view has
        // focus.
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                && getActivity().getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void setConversationListItemClickListener(EaseConversationListItemClickListener listItemClickListener) {
        this.listItemClickListener = listItemClickListener;
    }

    public interface EaseConversationListItemClickListener {
        void onListItemClicked(EMConversation conversation);
    }
}
