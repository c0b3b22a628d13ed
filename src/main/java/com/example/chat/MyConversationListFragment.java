/*
 * Shows the chat conversation list and keeps the chat connection watched while the fragment is
 * attached. initView starts a background watcher thread, builds a main-thread handler for delete
 * results, switches the user or recruiter filter bar, and wires the long-press delete popup, the
 * error banner and the search buttons. A delete first sends a "chat_delete" command to the other
 * party, and the local conversation is removed only when deleteHandler gets a success result.
 * Filter screens return through onActivityResult with request codes 102 and 103, which update the
 * shared filter fields and their labels. setActivity must be called before initView, because the
 * handler, listeners and UI refreshes all dereference activity.
 */
package com.example.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentActivity;

import com.example.android.listener.XmppConnectionListener;
import com.example.android.ui.ConversationSearchActivity;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.ui.boss.BossMainActivity;
import com.example.android.ui.boss.ConversationFilterActivity;
import com.example.android.ui.boss.PositionFilterActivity;
import com.example.android.ui.user.MainActivity;
import com.example.android.utils.Utility;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.SmackClient;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.model.ChatCard;
import com.hyphenate.common.model.position.PositionShortInfo;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.common.utils.NetUtil;
import com.hyphenate.common.utils.progress.NormalProgressDialog;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.model.chat.chat.Conversation;
import com.hyphenate.easeui.ui.EaseConversationListFragment;
import com.hyphenate.easeui.utils.ConversationFilterType;
import com.hyphenate.easeui.utils.ConversationHolder;
import com.hyphenate.easeui.widget.EaseConversationList;

import f.z.c.PopupBuilder;
import f.z.c.i.ListPopupView;
import f.z.c.j.OnSelectListener;
import f.z.c.j.PopupCallback;

import org.jivesoftware.smack.util.Async;

/**
 * 聊天会话列表
 */
public class MyConversationListFragment extends EaseConversationListFragment implements EaseConversationList.EaseConversationListHelper, View.OnTouchListener {

    /**
     * Host activity supplied through setActivity. It is used for toasts, colours, starting
     * activities and the unread badge refresh, so it must be set before initView runs.
     */
    public Activity activity;

    public static final String TAG = "MyConversationList";

    /**
     * PREFIX and SUFFIX wrap the counterpart's name in the preview text built by
     * onSetItemSecondaryText.
     */
    public static final String PREFIX = "[新招呼]:您正在与";
    public static final String SUFFIX = "沟通";

    /**
     * Both prefixes are set only when arguments exist: role 1 gives myPrefix "u" and
     * oppositePrefix "r", and any other role gives the reverse.
     */
    public String myPrefix; //自己的身份 u表示自己是求职者
    public String oppositePrefix; //对方身份 u表示对方是求职者

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Popup shown after a long press. onSelect clears it, and onTouch dismisses it while it is
     * non-null.
     */
    public ListPopupView attachListPopupView;
    /**
     * The single menu entry; onSelect treats its index 0 as the delete action.
     */
    public static final String[] POP_STRING = new String[]{"删除该聊天"};
    public AdapterView.OnItemLongClickListener onItemLongClickListener;
    /**
     * Receives the result of the delete command send on the main looper: what -1 means failure and
     * what 0 means success.
     */
    public Handler deleteHandler;

    /**
     * Thread running reconnectRunnable. Its isAlive check is what keeps the watcher to a single
     * instance.
     */
    public Thread reconnectionThread;


    @Override
    public void initView() {
        super.initView();
        // The watcher starts before the handler and listeners exist; it only reads getActivity and
        // the connection state.
        reconnect();
        // Bound to the main looper so the toast, the local deletion and refresh always run on the
        // UI thread, whichever thread posts the result.
        deleteHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The loading dialog was opened in onSelect, so it is closed for every result
                // code, including unknown ones.
                NormalProgressDialog.stopLoading();
                Log.i("test","删除会话前发送透传消息通知对方");
                switch (msg.what) {
                    // On failure only a toast appears, and the conversation stays untouched.
                    case -1:
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utility.showToastMsg("删除聊天失败", activity);
                            }
                        });
                        break;
                    case 0:
                        // The id comes from the message's data bundle under "chat_id". If no
                        // conversation is found, nothing is deleted, but the success log still
                        // runs.
                        String chatId = msg.getData().getString("chat_id");
                        EMConversation conversation = SmackClient.getInstance().getEMChatManager().getConversation(chatId, EMConversation.EMConversationType.Chat, false);
                        if (conversation != null) {
                            // The id prefix picks the holder: an "r…" id is removed from the user
                            // holder and a "u…" id from the recruiter holder. Any other prefix is
                            // left alone.
                            if (conversation.conversationId().startsWith("r")) {
                                deleteUserConversation(conversation);
                            } else if (conversation.conversationId().startsWith("u")) {
                                deleteRecruiterConversation(conversation);
                            }
                        }
                        Log.i(TAG, "删除会话成功");
                        break;
                    default:
                }

            }
        };

        /**
         * 根据是否登录用户端切换UI
         */
        if (UserData.INSTANCE.getUser(activity)!=null) {
            // When a user is stored, the user filter bar is shown and the boss bar is hidden;
            // otherwise the reverse.
            View userFilterView = getView().findViewById(R.id.rl_user_filter);
            userFilterView.setVisibility(View.VISIBLE);
            View bosFilterView = getView().findViewById(R.id.rl_boss_filter);
            bosFilterView.setVisibility(View.GONE);
        } else {
            View userFilterView = getView().findViewById(R.id.rl_user_filter);
            userFilterView.setVisibility(View.GONE);
            View bosFilterView = getView().findViewById(R.id.rl_boss_filter);
            bosFilterView.setVisibility(View.VISIBLE);
        }

        // Without arguments, role keeps the base class value and both prefixes stay null.
        if (getArguments() != null) {
            role = getArguments().getInt("role");
            myPrefix = (role == 1) ? "u" : "r";
            oppositePrefix = (role == 1) ? "r" : "u";
        }

		// The error banner reflects the connection state only at the moment initView runs.
		if(SmackClient.getInstance().isConnected()){
			errorItemContainer.setVisibility(View.GONE);
		}else{
			errorItemContainer.setVisibility(View.VISIBLE);
		}

        onItemLongClickListener = (parent, view, position, id) -> {
            // Null entries and the "system_notice" conversation get no menu. Returning true still
            // consumes the long press, so no item click follows.
            EMConversation conversation = conversationList.get(position);
            if (conversation == null) {
                return true;
            }
            if (conversation != null && conversation.conversationId().equals("system_notice"))
                return true;
            // The row stays grey while the popup is open; MyPopCallback.onDismiss turns it back to
            // white.
            view.setBackgroundColor(activity.getColor(R.color.colorHigtGrey));
            PopupBuilder.Builder builder = new PopupBuilder.Builder(MyConversationListFragment.this.getContext());
            // Touching outside does not close the popup; it closes on a selection or through
            // onTouch. It is 70dp wide and sits 10dp above its normal place next to the row.
            builder.setDismissOnTouchOutside(false);
            builder.setWidth(Utility.dip2px(activity, 70));
            builder.setOffsetY(-Utility.dip2px(activity, 10));
            builder.setAnchorView(view);
            builder.setCallback(new MyPopCallback(view));
            // The listener captures the pressed position and the conversation at that position,
            // and onSelect later acts on that captured conversation.
            attachListPopupView = builder.buildList(POP_STRING, null, new OnSelectListenerImpl(position));
            attachListPopupView.show();
            return true;
        };

        conversationListView.setOnItemLongClickListener(onItemLongClickListener);

		// Banner click: it is debounced and checks the network first. If a watcher is alive it
		// only shows a toast; otherwise it starts a new watcher, just as reconnect does.
		errorItemContainer.setOnClickListener(view -> {
            if (!Utility.isValidClickWithNetWorkCheck(activity)) {
                return;
            }
            if (reconnectionThread != null && reconnectionThread.isAlive()) {
                Utility.showToastMsg("正在重新连接聊天服务器...", activity);
                return;
            }
            Utility.showToastMsg("即将重新连接聊天服务器...", activity);
            reconnectionThread = Async.go(reconnectRunnable, "Epin chat reconnector");
        });

        iv_search_user.setOnClickListener(view -> jumpToSearch());
        iv_search_boss.setOnClickListener(view -> jumpToSearch());
    }

    /**
     * Passes role so the search screen knows which side is searching.
     */
    private void jumpToSearch() {
        if (!Utility.isValidClick()) {
            return;
        }

        Intent intent = new Intent(activity, ConversationSearchActivity.class);
        intent.putExtra("role", role);
        activity.startActivity(intent);
    }

    /**
     * Removes the holder record if one exists, clears the conversation's messages, then refresh
     * redraws the list and updates the unread badge.
     */
    private void deleteUserConversation(EMConversation conversation) {
        Conversation c = ConversationHolder.getConversationById(conversation.conversationId());
        if (c != null)
            ConversationHolder.getUserInstance().deleteConversation(c);
        conversation.clearAllMessages();
        refresh();
    }

    /**
     * Carries the long-pressed row index (index), which differs from the menu position passed to
     * onSelect.
     */
    public final class OnSelectListenerImpl implements OnSelectListener {
        public int index;
        private final EMConversation target;

        public OnSelectListenerImpl(int index) {
            this.index = index;
            this.target = conversationList.get(index);
        }

        @Override
        public void onSelect(int position, String text) {
            // Cleared before the checks, so onTouch never dismisses a popup that is already gone,
            // even when the click is rejected.
            attachListPopupView = null;
            if (!Utility.isValidClickWithNetWorkCheck(activity)) {
                return;
            }
            if (position == 0) {// 删除聊天
                final EMConversation conversation = target;
                // Builds a CMD message with action "chat_delete" addressed to the conversation id.
                // The send reports to deleteHandler, where the actual local removal happens.
                EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
                EMCmdMessageBody body = new EMCmdMessageBody("chat_delete");
                message.addBody(body);
                message.setTo(conversation.conversationId());
                NormalProgressDialog.showLoading(activity, "正在删除聊天...");
                SmackClient.getInstance().smackChatManager().sendMessage(message, conversation, activity, null, deleteHandler);
            }
        }
    }

    /**
     * Same steps as deleteUserConversation, but against the recruiter holder.
     */
    private void deleteRecruiterConversation(EMConversation conversation) {
        Conversation c = ConversationHolder.getConversationById(conversation.conversationId());
        if (c != null)
            ConversationHolder.getRecruiterInstance().deleteConversation(c);
        conversation.clearAllMessages();
        refresh();
    }
    /**
     * Only onDismiss does anything: it restores the white background of the row that was greyed on
     * long press.
     */
    public final class MyPopCallback implements PopupCallback {

        public View view;

        public MyPopCallback(View view) {
            this.view = view;
        }

        @Override
        public void onCreated() {
        }

        @Override
        public void beforeShow() {
        }

        @Override
        public void onShow() {
        }

        @Override
        public void onDismiss() {
            view.setBackgroundColor(activity.getColor(R.color.colorWhite));
        }

        @Override
        public boolean onBackPressed() {
            return false;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this fragment's notifier from the shared connection listener, so it is no longer
        // called after destroy.
        XmppConnectionListener.getInstance(activity).setUiNotifier(null);

    }


    /**
     * Number of conditions chosen in the filter screen. Zero shows the plain label.
     */
    public int selectedCount;

    /**
     * 处理返回的筛选结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data, such as a back press, are ignored.
        if (data == null)
            return;
        switch (requestCode) {
            // Code 102 is the position filter. The id is updated only when info is non-null, yet
            // the label returns to "职位" whenever info is null, because refreshPositionFilter tests
            // positionShortInfo.
            case 102:
                positionShortInfo = (PositionShortInfo) data.getSerializableExtra("info");
                if (positionShortInfo != null)
                    current_position_filter_id = positionShortInfo.getId();
                refreshPositionFilter();
                break;
            case 103:
                // Code 103 returns the count and the status and source filters. Missing extras
                // become 0 and null.
                selectedCount = data.getIntExtra("selectedCount", 0);
                conversationFilterType = (ConversationFilterType) data.getSerializableExtra("statusFilter");
                conversationSourceFilterType = (ConversationFilterType) data.getSerializableExtra("sourceFilter");
                refreshConditionFilter();
                break;
            default:
        }
    }

    /**
     * Example: selectedCount 2 gives "筛选 • 2" in green with the green triangle, while 0 restores
     * the grey "筛选" label.
     */
    private void refreshConditionFilter() {
        if (selectedCount == 0) { //没选中的情况
            tv_filter.setText("筛选");
            tv_filter.setTextColor(getActivity().getColor(R.color.colorDarkGrey));
            tv_filter.setBackgroundResource(com.example.jobAndroid.R.drawable.round_bg_label);
            Drawable img = getActivity().getDrawable(com.example.jobAndroid.R.mipmap.triangle_gray);
            // setCompoundDrawables draws using the drawable's own bounds, so they must be set
            // first or the icon has no size.
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            tv_filter.setCompoundDrawables(null, null, img, null);
        } else {
            tv_filter.setText("筛选 • " + selectedCount);
            tv_filter.setTextColor(getActivity().getColor(com.example.jobAndroid.R.color.colorMidGreen));
            tv_filter.setBackgroundResource(com.example.jobAndroid.R.drawable.round_bg_label_selected);
            Drawable img = getActivity().getDrawable(com.example.jobAndroid.R.mipmap.triangle_green);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            tv_filter.setCompoundDrawables(null, null, img, null);
        }
    }

    private void refreshPositionFilter() {
        // No info or id -1 means no position filter, so the grey default label is shown.
        if (positionShortInfo == null || current_position_filter_id == -1) {
            tv_position.setText("职位");
            tv_position.setTextColor(getActivity().getColor(R.color.colorDarkGrey));
            tv_position.setBackgroundResource(com.example.jobAndroid.R.drawable.round_bg_label);
            Drawable img = getActivity().getDrawable(com.example.jobAndroid.R.mipmap.triangle_gray);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            tv_position.setCompoundDrawables(null, null, img, null);
        } else {
            tv_position.setText(positionShortInfo.getPositionName());
            tv_position.setTextColor(getActivity().getColor(com.example.jobAndroid.R.color.colorMidGreen));
            tv_position.setBackgroundResource(com.example.jobAndroid.R.drawable.round_bg_label_selected);
            Drawable img = getActivity().getDrawable(com.example.jobAndroid.R.mipmap.triangle_green);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            tv_position.setCompoundDrawables(null, null, img, null);
        }
    }

    @Override
    public String onSetItemSecondaryText(EMMessage lastMessage) {
        /**
         * 检测该会话最后一条消息是否为新招呼，如果是则显示的最后一条消息内容
         * 替换为 [新招呼]:您正在与****沟通
         */
        String chatCardStr = lastMessage.getStringAttribute("card", "");
        if (!chatCardStr.isEmpty()) {
            ChatCard chatCard = JsonUtil.getEntity(chatCardStr, ChatCard.class);
            // Role 1 shows the recruiter's name from the card, and any other role shows the user's
            // name.
            int role = ConversationHolder.getRoleByConversationId(lastMessage.conversationId());
            StringBuilder sb = new StringBuilder(PREFIX);
            if (role == 1) {
                sb.append(chatCard.getRecruiter().getName());
            } else
                sb.append(chatCard.getUser().getName());
            sb.append(SUFFIX);
            // A received history greeting in a conversation with more than one message shows the
            // position-changed text. Every other greeting shows the built greeting text.
            boolean isHistory = lastMessage.getBooleanAttribute("is_history", false);
            if (isHistory) {
                if (lastMessage.direct() == EMMessage.Direct.RECEIVE) {
                    EMConversation conversation = SmackClient.getInstance().getEMChatManager().getConversation(lastMessage.conversationId());
                    if (conversation != null && conversation.getAllMsgCount() > 1) {
                        return "对方更换了与您沟通的职位";
                    }
                }
                return sb.toString();
            } else {
                return sb.toString();
            }
        } else {
            int chatSystem = lastMessage.getIntAttribute("chat_system", 0);
            // Because && binds before ||, this means 1–399 or exactly 999. The content comes from
            // "chat_system_to" when received and from "chat_system_from" when sent.
            if (chatSystem > 0 && chatSystem < 400 || chatSystem == 999) {
                String content = lastMessage.getStringAttribute((lastMessage.direct() == EMMessage.Direct.RECEIVE ? "chat_system_to" : "chat_system_from"), "");
                Conversation conversation = ConversationHolder.getConversationById(lastMessage.conversationId());
                // Falls back to "对方" when the holder has no conversation. Example: code 101 gives
                // name + "的电话号码:" + content, 201 gives the WeChat form, and any other code gives
                // the bare content.
                String name = "对方";
                if (conversation != null) {
                    name = conversation.getName();
                }
                switch (chatSystem) {
                    case 101:
                        return name + "的电话号码:" + content;
                    case 201:
                        return name + "的微信号:" + content;
                    default:
                        return content;
                }
            } else {
                // A recalled message shows text chosen by direction. Every other message returns
                // null here.
                if (lastMessage.getBooleanAttribute("recall", false)) {
                    if (lastMessage.direct() == EMMessage.Direct.RECEIVE) {
                        return "对方撤回了一条消息";
                    } else {
                        return "你撤回了一条消息";
                    }
                }
                return null;
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Dismisses any open delete popup and consumes the touch by returning true.
        if (attachListPopupView != null) {
            attachListPopupView.dismiss();
        }
        return true;
    }

    @Override
    public void refresh() {
        //重新设置消息监听
        XmppConnectionListener.getInstance(activity).setUiNotifier(connectionListener);
        super.refresh();
        if (activity != null) {
            if (activity instanceof BossMainActivity) {
                ((BossMainActivity) activity).refreshUnReadCount();
            } else if (activity instanceof MainActivity) {
                ((MainActivity) activity).refreshUnReadCount();
            }
        }
    }

    @Override
    public void setUpView() {
        // Passing this as the helper makes every row use onSetItemSecondaryText for its preview.
        conversationListView.init(conversationList, this);
        // Draws both filter labels from the current fields, so values kept from earlier results
        // show up again.
        refreshPositionFilter();
        refreshConditionFilter();
        if (listItemClickListener != null) {
            conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    EMConversation conversation = conversationListView.getItem(position);
                    listItemClickListener.onListItemClicked(conversation);
                }
            });
        }
        XmppConnectionListener.getInstance(activity).setUiNotifier(connectionListener);
        // Touching the list hides the keyboard. Returning false lets the list still scroll and
        // handle clicks.
        conversationListView.setOnTouchListener((v, event) -> {
           hideSoftKeyboard();
           return false;
        });

        // Role 2 changes the empty-state hint text.
        if (role == 2) {
            tv_search.setText(" 人才 ");
            tv_suffix.setText("页面与您感兴趣的人才沟通吧~");
        }
        tv_search.setOnClickListener(view -> {
            if (!Utility.isValidClick()) {
                return;
            }

            // Switches the host's bottom tab by checking rb_find_nor, so the host layout must
            // contain main_rg.
            RadioGroup radioGroup = activity.findViewById(com.example.jobAndroid.R.id.main_rg);
            radioGroup.check(com.example.jobAndroid.R.id.rb_find_nor);
        });

        tv_all.setOnClickListener(view -> {
            if (!Utility.isValidClick()) {
                return;
            }

            // The tapped tab is passed first and the other three after it. Null means no status
            // filter.
            Utility.changeSelection(activity, tv_all, tv_new, tv_unread, tv_ongoing);

            conversationFilterType = null;

            // super.refresh skips this class's override, so tab switches do not re-register the
            // notifier or refresh the unread badge.
            super.refresh();

        });

        tv_unread.setOnClickListener(view -> {
            if (!Utility.isValidClick()) {
                return;
            }

            Utility.changeSelection(activity, tv_unread, tv_all, tv_new, tv_ongoing);

            conversationFilterType = ConversationFilterType.UNREAD;

            super.refresh();

        });

        tv_new.setOnClickListener(view -> {
            if (!Utility.isValidClick()) {
                return;
            }

            Utility.changeSelection(activity, tv_new, tv_all, tv_unread, tv_ongoing);

            conversationFilterType = ConversationFilterType.NEW_CHAT;
            super.refresh();

        });

        tv_ongoing.setOnClickListener(view -> {
            if (!Utility.isValidClick()) {
                return;
            }

            Utility.changeSelection(activity, tv_ongoing, tv_all, tv_new, tv_unread);

            conversationFilterType = ConversationFilterType.ONGOING_CHAT;
            super.refresh();
        });

        /**
         * 筛选职位
         */
        tv_position.setOnClickListener(view -> {
            if (!Utility.isValidClick()) {
                return;
            }
            Intent intent = new Intent(activity, PositionFilterActivity.class);
            // Sends the current id so the filter screen opens with it; the answer returns as
            // request 102.
            intent.putExtra("id", current_position_filter_id);
            startActivityForResult(intent, 102);

        });

        tv_filter.setOnClickListener(view -> {
            if (!Utility.isValidClick()) {
                return;
            }

            Intent intent = new Intent(activity, ConversationFilterActivity.class);
            // Sends the current filters and count; the answer returns as request 103.
            intent.putExtra("statusFilter", conversationFilterType);
            intent.putExtra("sourceFilter", conversationSourceFilterType);
            intent.putExtra("selectedCount", selectedCount);
            startActivityForResult(intent, 103);
        });
    }

    /**
     * Polls every 5 seconds until the fragment detaches, which is when getActivity returns null.
     * cFailed counts consecutive failed checks and is reset by a successful one; checks are
     * skipped while the network type is 1. Example: checks 1–5 raise it to 5, and from check 6 on,
     * onChatReconnect runs on every tick until a connection resets it.
     */
    public Runnable reconnectRunnable = new Runnable() {
        public int cFailed = 0;

        @Override
        public void run() {
            while (true) {
                FragmentActivity fragmentActivity = getActivity();
                if (fragmentActivity == null) {
                    return;
                }
                boolean isOpenConnect = SmackClient.getInstance().isConnected();
                Log.e(TAG, "定时检测openfire是否连接上:" + isOpenConnect + ",连续次数=" + cFailed);

                // 网络状态为1时跳过本次检测
                int type = NetUtil.getNetWorkStart(fragmentActivity);
                boolean status = (type != 1);
                if (status) {
                    if (!isOpenConnect) {
                        if (cFailed == 5) {
                            if (fragmentActivity instanceof EpinBaseActivity) {
                            }
                            ((EpinBaseActivity) fragmentActivity).onChatReconnect();
                        } else {
                            cFailed++;
                        }
                    } else {
                        cFailed = 0;
                    }
                }

                try {
                    // An interrupt is only logged; detaching the fragment is the only way the loop
                    // ends.
                    Thread.sleep(5000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Synchronized together with the isAlive check, so concurrent calls to reconnect start no more
     * than one watcher.
     */
    private synchronized void reconnect() {
        if (reconnectionThread != null && reconnectionThread.isAlive()) {
            Log.i(TAG, "Reconnect is ongoing, ignore");
            return;
        }

        reconnectionThread = Async.go(reconnectRunnable, "Epin chat reconnector");
    }
}
