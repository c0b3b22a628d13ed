/*
 * Hosts MyChatFragment for one conversation and rebuilds it when a new intent names a different
 * conversation. openChat reads the peer id, role and unread count from the intent, installs a
 * profile provider, and replaces the fragment with a new one built from those arguments. The
 * fragment is registered as a Smack chat listener in onResume, but only once its conversation
 * exists. It is unregistered before each replacement and on destroy, and listenerRegistered tracks
 * whether the current instance is registered.
 */
package com.example.chat;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.example.android.ui.EpinBaseActivity;
import com.example.chat.utils.UserProfileProvider;
import com.example.jobAndroid.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.MyChatFragment;
import com.hyphenate.chat.SmackClient;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.utils.ConversationHolder;

/**
 * 聊天页面，承载 MyChatFragment。
 * 参数：userId 对方的会话 id；chatType 为整数 1 或 EMMessage.ChatType.Chat（通知打开时）；unreadCount；role（缺省按 id 前缀判断）。
 */
public class ECChatActivity extends EpinBaseActivity {
    public static final String TAG = "ECChatActivity";

    public MyChatFragment chatFragment;
    public String toChatUsername;
    /**
     * 聊天页已作为 Smack 消息监听注册
     */
    public boolean listenerRegistered;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class's isResuming flag is set, no layout or fragment is set up in this
        // call, and chatFragment stays null.
        if (isResuming.get()) {
            return;
        }
        setContentView(R.layout.ease_activity_chat);
        openChat(getIntent());
    }

    private void openChat(Intent intent) {
        toChatUsername = intent.getStringExtra("userId");
        if (toChatUsername == null) {
            Log.e(TAG, "缺少会话id");
            finish();
            return;
        }
        int role = intent.getIntExtra("role", ConversationHolder.getRoleByConversationId(toChatUsername));
        int unreadCount = intent.getIntExtra("unreadCount", -1);
        // -1 marks a missing extra; the count then comes from the local conversation, or is 0 when
        // there is none.
        if (unreadCount < 0) {
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername);
            unreadCount = conversation == null ? 0 : conversation.getUnreadMsgCount();
        }

        // The provider is set on the EaseUI singleton, so each opened chat replaces it with one
        // bound to this chat's role and the current user's uuid.
        EaseUI.getInstance().setUserProfileProvider(new UserProfileProvider(role, this, IdentityCache.INSTANCE.getUuid(this)));

        Bundle args = new Bundle();
        args.putString("userId", toChatUsername);
        args.putInt("chatType", getChatType(intent));
        args.putInt("unreadCount", unreadCount);
        args.putInt("role", role);

        // Must run before chatFragment is reassigned, because it unregisters the old instance; the
        // next onResume registers the new one.
        unregisterListener();
        chatFragment = new MyChatFragment();
        chatFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, chatFragment).commit();
    }

    /**
     * 聊天页初始化完成（已有会话信息）后再接收 Smack 消息
     */
    @Override
    public void onResume() {
        super.onResume();
        // Registration waits until the fragment has its conversation; while that is still null,
        // each later onResume tries again.
        if (!listenerRegistered && chatFragment != null && chatFragment.myConversation != null) {
            SmackClient.getInstance().addChatManagerListener(chatFragment);
            listenerRegistered = true;
        }
    }

    private void unregisterListener() {
        if (listenerRegistered && chatFragment != null) {
            SmackClient.getInstance().removeChatManagerListener(chatFragment);
        }
        // Reset even when nothing was registered, so a later onResume can register the current
        // fragment.
        listenerRegistered = false;
    }

    /**
     * 会话列表与搜索传整数 1，通知传 EMMessage.ChatType.Chat
     */
    private static int getChatType(Intent intent) {
        Object chatType = intent.getExtras() == null ? null : intent.getExtras().get("chatType");
        if (chatType instanceof Integer) {
            return (Integer) chatType;
        }
        if (chatType instanceof EMMessage.ChatType) {
            // Converts the enum by ordinal plus one, so the first ChatType constant becomes 1, the
            // same integer the list screens pass.
            return ((EMMessage.ChatType) chatType).ordinal() + 1;
        }
        // A missing extra or a value of another type defaults to 1.
        return 1;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String username = intent.getStringExtra("userId");
        // 打开的是另一个会话时重新加载
        if (username != null && !username.equals(toChatUsername)) {
            // Replacing the stored intent keeps getIntent in line with the chat that is actually
            // shown.
            setIntent(intent);
            openChat(intent);
        }
    }

    @Override
    public void back(android.view.View v) {
        if (chatFragment != null) {
            // Back goes to the fragment so it can handle its own state before leaving; if no
            // fragment exists, for example after the isResuming early return, the activity just
            // finishes.
            chatFragment.onBackPressed();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterListener();
    }
}
