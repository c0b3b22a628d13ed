/*
 * Searches the user's past chat conversations as they type and shows either matching conversations
 * or a list of earlier search terms. onCreate binds the views and calls initData, which attaches a
 * text watcher: non-empty input rebuilds the result list through loadConversationList, and empty
 * input brings back the history tags. Matching reads each conversation's details from
 * ConversationHolder, and results are ordered newest first by last message time. Tapping a result
 * saves its name as a history term for the current role and user, then opens the chat screen.
 * easeConversationListHelper supplies the summary text for special messages in the result rows.
 */
package com.example.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dpizarro.autolabel.library.AutoLabelUI;
import com.example.android.utils.Utility;
import com.example.chat.ECChatActivity;
import com.example.jobAndroid.R;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.SmackClient;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.model.ChatCard;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.common.utils.SearchType;
import com.hyphenate.common.utils.SharedPreUtil;
import com.hyphenate.easeui.adapter.EaseConversationAdapter;
import com.hyphenate.easeui.model.chat.chat.Conversation;
import com.hyphenate.easeui.utils.ConversationHolder;
import com.hyphenate.easeui.widget.EaseConversationList;

import com.dpizarro.autolabel.library.Label;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 搜索过去聊天的联系人
 */
public class ConversationSearchActivity extends EpinBaseActivity {

    /**
     * PREFIX and SUFFIX wrap the other party's name when a message carries a card attribute.
     */
    public static final String PREFIX = "[新招呼]:您正在与";
    public static final String SUFFIX = "沟通";
    public AutoCompleteTextView actv_msg;
    public LinearLayout ll_empty, ll_history, ll_dynamic;
    public AutoLabelUI history_tags;
    /**
     * Replaced by a fresh list on every non-empty keystroke and then handed to the adapter, so the
     * adapter always shows the latest search.
     */
    public List<EMConversation> conversationList = new ArrayList<>();
    public EaseConversationList easeConversationListView;
    public ImageView iv_cancel;
    /**
     * Defaults to 1 when the intent has no role extra; it picks the hint text and scopes the
     * stored search history.
     */
    public int role;
    public String uuid;
    /**
     * Delays reloading the history after the input is cleared.
     */
    public final Handler handler = new Handler();

    /**
     * Must run after the views are bound in onCreate, since it sets up listeners and list helpers
     * on them.
     */
    private void initData() {
        if (getIntent() != null) {
            role = getIntent().getIntExtra("role", 1);
        }
        uuid = IdentityCache.INSTANCE.getUuid(this);
        easeConversationListView.init(conversationList, easeConversationListHelper);
        actv_msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimmed length is used, so input of only spaces counts as empty and takes the
                // history branch.
                int inputMsgLength = actv_msg.getText().toString().trim().length();
                if (inputMsgLength > 0) {
                    handler.removeCallbacksAndMessages(null);
                    iv_cancel.setVisibility(View.VISIBLE);
                    ll_history.setVisibility(View.GONE);
                    ll_dynamic.setVisibility(View.VISIBLE);
                    //查询聊天数据
                    conversationList = loadConversationList();
                    if (conversationList.isEmpty()) {
                        ll_empty.setVisibility(View.VISIBLE);
                    } else {
                        ll_empty.setVisibility(View.GONE);
                    }
                    ((EaseConversationAdapter) easeConversationListView.getAdapter()).setList(conversationList);
                    // The same trimmed key is passed to the list, for example "java" typed as "
                    // Java " becomes "Java" here.
                    easeConversationListView.refreshWithKey(actv_msg.getText().toString().trim());
                } else {
                    iv_cancel.setVisibility(View.INVISIBLE);
                    ll_dynamic.setVisibility(View.GONE);
                    // The history reload waits 200 ms and then fades in through the smooth path
                    // instead of appearing at once.
                    handler.postDelayed(() -> refreshSearchHistoryContent(true), 200);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        actv_msg.setHint(
                getString(role == 1 ? R.string.conv_search_hint_user : R.string.conv_search_hint_boss));

        easeConversationListView.setOnItemClickListener((adapterView, view, i, l) -> {
            EMConversation conv = easeConversationListView.getItem(i);
            Intent intent = new Intent(this, ECChatActivity.class);
            intent.putExtra("userId", conv.conversationId());
            intent.putExtra("chatType", 1);
            intent.putExtra("unreadCount", conv.getUnreadMsgCount());
            // Role is taken from the id prefix: ids starting with "r" give role 1 and all others
            // give role 2, which also selects which history list the name is saved to.
            int currentRole = conv.conversationId().startsWith("r") ? 1 : 2;
            intent.putExtra("role", currentRole);

            Conversation conversation = ConversationHolder.getConversationById(conv.conversationId());
            // Only conversations known to ConversationHolder are written to history, because the
            // stored term is that conversation's name.
            if (conversation != null) {
                SharedPreUtil.saveSearchHistory(getApplicationContext(), conversation.getName(), SearchType.CONVERSATION, currentRole, uuid);
            }
            startActivity(intent);
        });
        actv_msg.requestFocus();
        Utility.showSoftBoard(this);
        initSearchHistory();
    }

    /**
     * Clicking a history tag puts its text into the input, which fires the text watcher and runs
     * the search.
     */
    private void initSearchHistory() {
        refreshSearchHistoryContent();
        history_tags.setOnLabelClickListener(view -> {
            // Clicks rejected by Utility.isValidClick are ignored.
            if (!Utility.isValidClick()) {
                return;
            }
            Label labelView = (Label) view;
            actv_msg.setText(labelView.getText());
            actv_msg.setSelection(actv_msg.getText().toString().trim().length());
        });
    }

    /**
     * Matching is case-insensitive because the key and every compared field are lower-cased, and
     * an empty key returns an empty list without touching the chat manager.
     */
    private List<EMConversation> loadConversationList() {
        String inputKey = actv_msg.getText().toString().trim().toLowerCase();
        if (inputKey.isEmpty()) {
            return new ArrayList<>();
        }

        Map<String, EMConversation> allConversations = SmackClient.getInstance().getEMChatManager().getAllConversations();
        List<Pair<Long, EMConversation>> sortList = new ArrayList<>();
        // Locks the map taken from the chat manager so it is not changed while the values are
        // iterated.
        synchronized (allConversations) {
            for (EMConversation conversation : allConversations.values()) {
                // Conversations with no messages are skipped, so each kept entry has a last
                // message to sort by.
                if (conversation.getAllMessages().size() > 0) {
                    int role = ConversationHolder.getRoleByConversationId(conversation.conversationId());
                    Conversation conv = ConversationHolder.getConversationById(conversation.conversationId());
                    boolean match = false;
                    // If the conversation has no stored details, match stays false and it never
                    // appears in results.
                    if (conv != null) {
                        match = conv.getName().toLowerCase().contains(inputKey);
                        if (conv.getPositionName().toLowerCase().contains(inputKey)) {
                            match = true;
                        }
                        // Role 1 conversations also match on company name and duty, in addition to
                        // name and position name.
                        if (role == 1) {
                            if (conv.getCompanyName().toLowerCase().contains(inputKey) || conv.getDuty().toLowerCase().contains(inputKey)) {
                                match = true;
                            }
                        }
                    }
                    if (match) {
                        // The last message time is stored as the pair key so sorting does not need
                        // to look up the conversation again.
                        sortList.add(new Pair<>(conversation.getLastMessage().getMsgTime(), conversation));
                    }
                }
            }
        }
        // If sorting throws, the stack trace is printed and the list is still returned in its
        // current order.
        try {
            sortConversationByLastChatTime(sortList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<EMConversation> list = new ArrayList<>();
        for (Pair<Long, EMConversation> sortItem : sortList) {
            list.add(sortItem.second);
        }
        return list;
    }

    /**
     * Clearing the text triggers the watcher's empty branch, which hides results and restores the
     * history.
     */
    public void clearContent(View view) {
        actv_msg.setText("");
    }

    private void refreshSearchHistoryContent() {
        refreshSearchHistoryContent(false);
    }

    /**
     * Removes the current tags, then rebuilds them from stored history for this role and user, and
     * hides the whole history section when nothing is stored.
     */
    private void refreshSearchHistoryContent(boolean smooth) {
        history_tags.clear();
        List<String> list = SharedPreUtil.getSearchHistory(getApplicationContext(), SearchType.CONVERSATION, role, uuid);
        if (list.isEmpty()) {
            ll_history.setVisibility(View.GONE);
        } else {
            for (String value : list) {
                history_tags.addLabel(value);
            }
            if (smooth) {
                Utility.smoothVisibleSlow(ll_history);
            } else {
                ll_history.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Wipes the stored history for the current role and user, then refreshes, which hides the
     * empty section.
     */
    public void clearSearchHistory(View view) {
        if (!Utility.isValidClick()) {
            return;
        }
        SharedPreUtil.clearSearchHistory(getApplicationContext(), SearchType.CONVERSATION, role, uuid);
        refreshSearchHistoryContent();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isResuming is set, layout and setup are skipped and only the base onCreate runs.
        if (isResuming.get()) {
            return;
        }
        setContentView(R.layout.activity_conversation_search);

        actv_msg = (AutoCompleteTextView) findViewById(R.id.actv_msg);
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        ll_history = (LinearLayout) findViewById(R.id.ll_history);
        ll_dynamic = (LinearLayout) findViewById(R.id.ll_dynamic);
        history_tags = (AutoLabelUI) findViewById(R.id.history_tags);
        iv_cancel = (ImageView) findViewById(R.id.iv_cancel);
        easeConversationListView = (EaseConversationList) findViewById(R.id.list);
        initData();
    }

    /**
     * Sorts in place, newest first: for times 100 and 200 the compare returns 1, so the 200 entry
     * comes before the 100 entry.
     */
    private void sortConversationByLastChatTime(List<Pair<Long, EMConversation>> conversationList) {
        Collections.sort(conversationList, new Comparator<Pair<Long, EMConversation>>() {
            @Override
            public int compare(final Pair<Long, EMConversation> con1, final Pair<Long, EMConversation> con2) {

                // Uses equals on the boxed Long values, so equal times compare by value and not by
                // reference.
                if (con1.first.equals(con2.first)) {
                    return 0;
                } else if (con2.first > con1.first) {
                    return 1;
                } else {
                    return -1;
                }
            }

        });
    }

    /**
     * Gives the list row summary for special messages, and returns null when none of the cases
     * below apply.
     */
    public EaseConversationList.EaseConversationListHelper easeConversationListHelper = message -> {
        String card = message.getStringAttribute("card", "");
        if (!card.isEmpty()) {
            ChatCard chatCard = JsonUtil.getEntity(card, ChatCard.class);
            int role = ConversationHolder.getRoleByConversationId(message.conversationId());
            StringBuilder sb = new StringBuilder(PREFIX);
            // For role 1 the recruiter's name from the card is shown, otherwise the user's name.
            String name = role == 1 ? chatCard.getRecruiter().getName() : chatCard.getUser().getName();
            sb.append(name).append(SUFFIX);
            boolean isHistory = message.getBooleanAttribute("is_history", false);
            // A received history card in a conversation with more than one message gives the
            // position-change notice, while a lone card still shows the greeting.
            if (isHistory && message.direct() == EMMessage.Direct.RECEIVE) {
                if (SmackClient.getInstance().getEMChatManager().getConversation(message.conversationId()).getAllMsgCount() > 1) {
                    return "对方更换了与您沟通的职位";
                } else {
                    return sb.toString();
                }
            } else {
                return sb.toString();
            }
        }
        int status = message.getIntAttribute("chat_system", 0);
        // Statuses from 1 to 399, and 999, count as system messages; for example 0 or 400 fall
        // through to the recall check.
        if ((status > 0 && status < 400) || status == 999) {
            String sysMsg;
            String actionType;
            // The attribute key depends on direction, so received and sent system messages store
            // their text under different keys.
            if (message.direct() == EMMessage.Direct.RECEIVE) {
                actionType = "chat_system_to";
            } else {
                actionType = "chat_system_from";
            }
            sysMsg = message.getStringAttribute(actionType, "");
            Conversation conversation = ConversationHolder.getConversationById(message.conversationId());
            // When the conversation has no stored details, a generic word for the other party is
            // used as the name.
            String name = conversation != null ? conversation.getName() : "对方";
            // 101: phone number shared, 201: WeChat id shared
            if (status == 101) {
                return name + "的电话号码:" + sysMsg;
            } else if (status == 201) {
                return name + "的微信号:" + sysMsg;
            }
            return sysMsg;

        } else if (message.getBooleanAttribute("recall", false)) {
            if (message.direct() == EMMessage.Direct.RECEIVE) {
                return "对方撤回了一条消息";
            } else {
                return "你撤回了一条消息";
            }
        }
        return null;
    };
}
