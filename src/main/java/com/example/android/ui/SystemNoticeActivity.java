/*
 * Shows the chat SDK's "system_notice" conversation as a newest-first list and merges notices
 * fetched from the server into it. onCreate opens the conversation, loads its messages, builds the
 * list and marks them read. It then calls refresh, which asks SystemNotificationHolder to fetch in
 * the background and report back through handler. handler inserts each unseen notice as a received
 * text message, reloads and re-sorts the conversation into emMessageList, and hands that list to
 * the adapter. Both the refresh bail-out and handler stop the swipe-refresh spinner. A swipe
 * gesture reruns refresh after a one-second delay.
 */
package com.example.android.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.android.adapter.SystemNoticeAdapter;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.SmackClient;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.SystemNotificationHolder;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.model.NotifyResponse;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.Collections;
import java.util.List;

public class SystemNoticeActivity extends EpinBaseActivity {
    public LinearLayout ll_empty;
    public XRecyclerView mRecyclerView;
    public SystemNoticeAdapter systemNoticeAdapter;
    /**
     * loadAllMessages replaces this list rather than filling it, so the adapter must be given the
     * new object through setData after each reload.
     */
    public List<EMMessage> emMessageList;
    public int unreadCount;
    public EMConversation emConversation;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Bound to the main looper so handleMessage can touch views; it must exist before the first
     * refresh, which passes it to the loader.
     */
    public Handler handler;


    private void initView(){

        // The list itself shows ll_empty whenever it has no rows.
        mRecyclerView.setEmptyView(ll_empty);

        // The list's own pull-to-refresh and load-more are off, so refreshing comes only from the
        // surrounding SwipeRefreshLayout.
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadingMoreEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        // initView must run after loadAllMessages, because the adapter is built from emMessageList
        // and that list is still null before the first load.
        systemNoticeAdapter = new SystemNoticeAdapter(this, emMessageList);
        mRecyclerView.setAdapter(systemNoticeAdapter);

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before any view or field is set up when the base class's isResuming flag is set.
        if (isResuming.get()) return;

        setContentView(R.layout.activity_system_notice);

        mRecyclerView = (XRecyclerView)findViewById(R.id.notification_list);
        ll_empty = (LinearLayout)findViewById(R.id.ll_empty);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(getColor(R.color.colorGreen), getColor(com.hyphenate.easeui.R.color.colorBottom), getColor(com.mobile.auth.R.color.colorAccent));
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // The listener runs on the main thread, so this Handler binds to the main looper;
            // refresh runs one second after the gesture.
            new Handler().postDelayed(this::refresh, 1000);
        });
        // The trailing true is the SDK's create-if-missing flag, which the code below relies on
        // when it uses emConversation without a null check.
        emConversation = SmackClient.getInstance().getEMChatManager().getConversation("system_notice", EMConversation.EMConversationType.Chat, true);
        // Counted before anything below marks the messages as read.
        unreadCount = emConversation.getUnreadMsgCount();
        // 初始化db时，每个conversation加载数目是getChatOptions().getNumberOfMessagesLoaded
        // 这个数目如果比用户期望进入会话界面时显示的个数不一样，就会出现，进入会话界面时，聊天界面为空，需要手动去加载更多
        loadAllMessages();
        initView();
        // Read state is cleared only when at least one message was loaded.
        if (!emMessageList.isEmpty())
        {
            emConversation.markAllMessagesAsRead();
        }
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // -1 is the loader's failure signal: it shows a toast and leaves the list as
                    // it is.
                    case -1:
                        Utility.showToastMsg(getString(R.string.server_exception), SystemNoticeActivity.this);
                        break;
                    // 0 means the holder has fresh data. Any other what value falls through to
                    // stopping the spinner.
                    case 0:
                        boolean hasNew = false;
                        List<NotifyResponse> notifyResponses = SystemNotificationHolder.INSTANCE.getDataNonNull(SystemNoticeActivity.this);
                        for (NotifyResponse notifyResponse : notifyResponses)
                        {
                            //更新本地消息表
                            //首先判断id是否存在，存在不处理
                            EMMessage temp = emConversation.getMessage("system_notice" + notifyResponse.getId(), true);
                            if (temp == null)
                            {
                                hasNew = true;
                                EMMessage insertMessage = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
                                insertMessage.setMsgId("system_notice" + notifyResponse.getId());
                                insertMessage.setFrom("system_notice");
                                insertMessage.setMsgTime(notifyResponse.getCreatedAt());
                                // Stored as already read so that merged notices do not raise the
                                // unread count.
                                insertMessage.setUnread(false);
                                EMTextMessageBody body = null;
                                // The row text is the title when one exists, otherwise the
                                // content. The full content is kept in the "content" attribute in
                                // either case.
                                if (!TextUtils.isEmpty(notifyResponse.getTitle())) {
                                    insertMessage.setAttribute("title", notifyResponse.getTitle());
                                    body = new EMTextMessageBody(notifyResponse.getTitle());
                                }
                                else
                                {
                                    body = new EMTextMessageBody(notifyResponse.getContent());

                                }
                                // url is attached only when present; showType and content are
                                // always set.
                                if (notifyResponse.getDetailUrl() != null) {
                                    insertMessage.setAttribute("url", notifyResponse.getDetailUrl());
                                }
                                insertMessage.setAttribute("showType", notifyResponse.getShowType());
                                insertMessage.setAttribute("content", notifyResponse.getContent());
                                insertMessage.addBody(body);

                                emConversation.insertMessage(insertMessage);
                            }
                        }
                        // Only a merge that added at least one notice triggers the recruiter-data
                        // sync, and only for role 2.
                        if (hasNew)
                        {
                            int role = IdentityCache.INSTANCE.getRole(SystemNoticeActivity.this);
                            if(role == 2) {
                                RecruiterData.INSTANCE.syncFromRemote(SystemNoticeActivity.this);
                            }
                        }
                        //同步
                        loadAllMessages();
                        // Passes the freshly loaded list object, because loadAllMessages replaced
                        // the one the adapter was built with.
                        systemNoticeAdapter.setData(emMessageList);
                        systemNoticeAdapter.notifyDataSetChanged();
                }
                // Runs for every message, including -1 and unknown codes, so the spinner stops
                // whenever the loader reports back.
                swipeRefreshLayout.setRefreshing(false);
            }
        };

        refresh();
    }

    private void loadAllMessages()
    {
        // If memory holds fewer messages than the database, up to 200 more are requested before
        // the first loaded message. For example, 250 stored and 20 loaded asks for 200 more,
        // leaving at most 220 in memory. With nothing loaded, nothing is fetched.
        int count = emConversation.getAllMsgCount();
        List<EMMessage> messageList = emConversation.getAllMessages();
        if (messageList.size() < count && messageList.size() > 0)
        {
            emConversation.loadMoreMsgFromDB(messageList.get(0).getMsgId(), 200);
        }
        emMessageList = emConversation.getAllMessages();
        if (emMessageList != null)
        {
            // Sorts newest first. For times 5 and 3 the comparator returns -1, which puts 5 ahead.
            // Equal times return 0, and a null o2 yields 1.
            Collections.sort(emMessageList, (o1, o2) -> {
                if (o2 != null && o1.getMsgTime() >= o2.getMsgTime()) {
                    return (o1.getMsgTime() == o2.getMsgTime()) ? 0 : -1;
                }
                return 1;
            });
        }
    }

    private void refresh()
    {
        // No load is started on this path, so handler will never reply and the spinner has to be
        // stopped here.
        if (!Utility.isValidClickWithNetWorkCheck(this))
        {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        // The result arrives later as a message to handler, whose cases cover what 0 and -1.
        SystemNotificationHolder.INSTANCE.loadDataFromServerAsync(this, handler);
    }

    @Override
    public void back(View view) {
        // Null when onCreate returned early through isResuming.
        if (emConversation != null)
        {
            emConversation.markAllMessagesAsRead();
        }
        super.back(view);
    }
}
