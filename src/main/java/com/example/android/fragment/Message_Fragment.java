/*
 * Shows a messages screen with three swipeable pages: a conversation list, then a "follow me" page
 * and a "seen me" page whose classes depend on the role. onCreateView builds the conversation list
 * and routes its item clicks to the notice screen or the chat screen. It then calls initView to
 * bind the tab views and initPager to build the page list. Tab taps and page swipes both keep the
 * tab styling in sync, and opening the second or third page stores a per-identity timestamp.
 * Between onResume and onStop, postListener is registered with the XMPP and push holders, so
 * incoming messages refresh the list and the notice count. setRole must be called before the view
 * is created, because initPager reads role.
 */
package com.example.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.android.listener.IncomingChatMessagePostListener;
import com.example.android.listener.XmppIncomingListener;
import com.example.android.ui.SystemNoticeActivity;
import com.example.android.utils.Utility;
import com.example.chat.ECChatActivity;
import com.example.chat.MyConversationListFragment;
import com.example.jobAndroid.R;
import com.example.push.PushListenerHolder;
import com.hyphenate.chat.ChatUtils;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.SmackClient;
import com.hyphenate.common.api.RecruiterApiImpl;
import com.hyphenate.common.api.UserApiImpl;
import com.hyphenate.common.data.CommonDataType;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.utils.SharedPreUtil;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.easeui.model.chat.chat.Conversation;
import com.hyphenate.easeui.utils.ConversationHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import r.a.a.e_2;

public class Message_Fragment extends Fragment implements View.OnClickListener {
    public Activity activity;
    public TextView tv_chat, tv_follow_me, tv_seen_me;
    public MyConversationListFragment msg_chat_fragment;
    public LinearLayout ll_notice;
    public ViewPager viewPager;
    /**
     * Order matters: index 0 is the chat list, 1 the follow page and 2 the seen page, and onClick
     * and onPageSelected rely on these same indices.
     */
    public List<Fragment> fragments;

    public Fragment followMeFragment;
    public Fragment seenMeFragment;

    public static final String TAG = "Message_Fragment";
    public final ScheduledExecutorService MSG_REFRESH = Executors.newScheduledThreadPool(1);

    /**
     * Ignores the message content and redraws everything. It may be invoked off the main thread,
     * which is why refreshUIWithMessage posts its work to the UI thread.
     */
    public IncomingChatMessagePostListener postListener = message -> refreshUIWithMessage();

    public e_2 qBadgeFollowMe, qBadgeSeenMe, qBadgeNotice;

    /**
     * Only the value 1 selects the User pages; any other value, including the unset default of 0,
     * selects the Boss pages.
     */
    public int role;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_message, null);
        msg_chat_fragment = new MyConversationListFragment();
        activity = getActivity();
        msg_chat_fragment.setActivity(activity);
        // The child list receives the same arguments bundle this fragment was given.
        msg_chat_fragment.setArguments(getArguments());
        msg_chat_fragment.setConversationListItemClickListener(conversation -> {
            // Returns without doing anything when Utility.isValidClick reports false, so such
            // clicks open no screen.
            if (!Utility.isValidClick()) return;
            Intent intent;
            // The id "system_notice" is the same one refreshUIWithMessage reads its unread count
            // from, so that conversation opens the notice screen rather than a chat.
            if (conversation.conversationId().equals("system_notice")) {
                intent = new Intent(activity, SystemNoticeActivity.class);
            } else {
                intent = new Intent(activity, ECChatActivity.class);
                intent.putExtra("userId", conversation.conversationId());
                intent.putExtra("unreadCount", conversation.getUnreadMsgCount());
                intent.putExtra("chatType", 1);
                // The role extra is derived from the id prefix: "r12" gives 1, and "u12" or any id
                // not starting with "r" gives 2.
                intent.putExtra("role", conversation.conversationId().startsWith("r")? 1 : 2);
            }
            startActivity(intent);
        });

        // initView must run first, because initPager calls setAdapter on viewPager, which initView
        // assigns.
        initView(v);
        initPager();
        return v;
    }

    private void initView(View v) {
        viewPager = v.findViewById(R.id.msg_vp);
        tv_chat = v.findViewById(R.id.tv_chat);
        tv_follow_me = v.findViewById(R.id.tv_follow_me);
        tv_seen_me = v.findViewById(R.id.tv_seen_me);
        ll_notice = v.findViewById(R.id.ll_notice);

        tv_chat.setOnClickListener(this);
        tv_follow_me.setOnClickListener(this);
        tv_seen_me.setOnClickListener(this);
        ll_notice.setOnClickListener(v1 -> startActivity(new Intent(activity, SystemNoticeActivity.class)));

        qBadgeFollowMe = new e_2(activity);
        qBadgeSeenMe = new e_2(activity);
        qBadgeNotice = new e_2(activity);
        qBadgeFollowMe.a(tv_follow_me).b(4.0F, true).a(8388661);
        qBadgeSeenMe.a(tv_seen_me).b(4.0F, true).a(8388661);
        qBadgeNotice.a(ll_notice).a(8388661);
    }

    private void initPager() {
        fragments = new ArrayList<>();

        // Both page fields are replaced each time the view is created; they are never reused from
        // an earlier view.
        if (role == 1) {
            followMeFragment = new UserFollowMeFragment();
            seenMeFragment = new UserSeenMeFragment();
        } else {
            followMeFragment = new BossFollowMeFragment();
            seenMeFragment = new BossSeenMeFragment();
        }

        fragments.add(msg_chat_fragment);
        fragments.add(followMeFragment);
        fragments.add(seenMeFragment);

        // A child fragment manager is used because the pages are nested inside this fragment
        // rather than the activity.
        viewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
        // With three pages, a limit of 2 keeps every page attached whichever one is selected.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}

            // Covers swipes as well as programmatic page changes; any position other than 0 or 1
            // is handled as the third page.
            @Override public void onPageSelected(int position) {
                if (position == 0) {
                    Utility.select(tv_chat, getContext());
                    Utility.unSelect(tv_follow_me, getContext());
                    Utility.unSelect(tv_seen_me, getContext());
                } else if (position == 1) {
                    Utility.select(tv_follow_me, getContext());
                    Utility.unSelect(tv_chat, getContext());
                    Utility.unSelect(tv_seen_me, getContext());
                    // The key combines the constant with the prefixed uuid, so each signed-in
                    // identity keeps its own last-viewed time.
                    SharedPreUtil.putLong(activity, CommonDataType.COMMON_FOLLOW_ME + IdentityCache.INSTANCE.getUuidWithPrefix(activity), System.currentTimeMillis());
                    qBadgeFollowMe.b(0);
                } else {
                    Utility.select(tv_seen_me, getContext());
                    Utility.unSelect(tv_follow_me, getContext());
                    Utility.unSelect(tv_chat, getContext());
                    SharedPreUtil.putLong(activity, CommonDataType.COMMON_SEEN_ME + IdentityCache.INSTANCE.getUuidWithPrefix(activity), System.currentTimeMillis());
                    qBadgeSeenMe.b(0);
                }
            }
        });

    }


    /**
     * 刷新会话列表和系统通知未读数
     */
    private void refreshUIWithMessage() {

        Log.i(TAG, "刷新消息列表");

        // Needs activity, which is set in onCreateView. Callers include the network pool thread
        // and the message listeners, so the view work is posted to the UI thread.
        activity.runOnUiThread(() -> {
            if (msg_chat_fragment != null) {
                msg_chat_fragment.refresh();
            }
            // Reads the notice conversation by the same "system_notice" id that the click handler
            // checks.
            EMConversation conversation = SmackClient.getInstance().getEMChatManager().getConversation("system_notice", EMConversation.EMConversationType.Chat, true);
            int unreadMsgCount = conversation.getUnreadMsgCount();
            qBadgeNotice.b(unreadMsgCount);
        });
    }

    @Override
    public void onClick(View v) {
        if (!Utility.isValidClick()) return;
        switch (v.getId()) {
            case R.id.tv_chat:
                // When the page actually changes, setCurrentItem also fires onPageSelected, which
                // repeats these updates. The direct calls here still apply when the tapped tab is
                // already the current one.
                viewPager.setCurrentItem(0);

                Utility.select(tv_chat, activity);
                Utility.unSelect(tv_follow_me, activity);
                Utility.unSelect(tv_seen_me, activity);
                break;
            case R.id.tv_follow_me:
                viewPager.setCurrentItem(1);

                Utility.select(tv_follow_me, activity);
                Utility.unSelect(tv_chat, activity);
                Utility.unSelect(tv_seen_me, activity);
                // Stores the same key and timestamp as onPageSelected does for position 1.
                SharedPreUtil.putLong(activity, CommonDataType.COMMON_FOLLOW_ME + IdentityCache.INSTANCE.getUuidWithPrefix(activity), System.currentTimeMillis());
                qBadgeFollowMe.b(0);
                break;
            case R.id.tv_seen_me:
                viewPager.setCurrentItem(2);

                Utility.select(tv_seen_me, activity);
                Utility.unSelect(tv_follow_me, activity);
                Utility.unSelect(tv_chat, activity);
                SharedPreUtil.putLong(activity, CommonDataType.COMMON_SEEN_ME + IdentityCache.INSTANCE.getUuidWithPrefix(activity), System.currentTimeMillis());
                qBadgeSeenMe.b(0);
                break;
        }
    }


    /**
     * Reads the outer fragments list on every call, so its count and items follow whatever
     * initPager last built.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registers the listener on every resume; onStop undoes both registrations, so messages
        // that arrive while stopped trigger no refresh.
        XmppIncomingListener.getInstance(activity).setPostListener(postListener);

        PushListenerHolder.INSTANCE.setIncomingChatMessagePostListener(postListener);

        // Also covers messages that arrived while stopped, since the list is reloaded or redrawn
        // on each resume.
        refreshConvList();
    }



    @Override
    public void onStop() {
        // The listeners are removed before super.onStop so that no refresh is posted during or
        // after stopping.
        XmppIncomingListener.getInstance(activity).removePostListener();
        PushListenerHolder.INSTANCE.setIncomingChatMessagePostListener(null);
        super.onStop();
    }

    /**
     * The user branch is checked first. If a user exists but its last load did not fail, the
     * recruiter branch is still tried. Example: user present, no failure, recruiter null, so only
     * the local redraw runs.
     */
    public void refreshConvList() {
        // Reload the conversation list from the server if the previous remote load failed
        if (UserData.INSTANCE.getUser(activity) != null && ConversationHolder.getUserInstance().isRemoteLoadFailed()) {
            // The network call runs on the shared network pool so it stays off the UI thread.
            ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                ResponseBody<List<Conversation>> conversationsResponse = UserApiImpl.getInstance().getConversations(IdentityCache.INSTANCE.getUuid(activity),
                        IdentityCache.INSTANCE.getToken(activity));

                // Only a non-null response with code 200 clears the failure flag. On any other
                // result the flag stays set and the next resume retries, while the redraw below
                // still runs.
                if (conversationsResponse != null && conversationsResponse.getCode() == 200) {
                    List<Conversation> conversations = conversationsResponse.getData();
                    ConversationHolder.getUserInstance().setConversations(conversations);
                    ConversationHolder.getUserInstance().setRemoteLoadFailed(false);
                    // The number 1 here pairs with the user holder, as 2 does with the recruiter
                    // holder below.
                    ChatUtils.syncConversation(1);
                    ChatUtils.onChatHistorySync(1, activity);
                }
                refreshUIWithMessage();
            });
        } else if (RecruiterData.INSTANCE.getRecruiter(activity) != null  && ConversationHolder.getRecruiterInstance().isRemoteLoadFailed()) {
            ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                ResponseBody<List<Conversation>> conversationsResponse = RecruiterApiImpl.getInstance().getConversations(IdentityCache.INSTANCE.getUuid(activity), IdentityCache.INSTANCE.getToken(activity));
                if (conversationsResponse != null && conversationsResponse.getCode() == 200) {
                    List<Conversation> conversations = conversationsResponse.getData();
                    ConversationHolder.getRecruiterInstance().setConversations(conversations);
                    ConversationHolder.getRecruiterInstance().setRemoteLoadFailed(false);
                    ChatUtils.syncConversation(2);
                    ChatUtils.onChatHistorySync(2, activity);
                }
                // Runs whether or not the request succeeded, so the badge and list reflect
                // whatever data is held locally.
                refreshUIWithMessage();
            });
        } else {
            refreshUIWithMessage();
        }
    }

    /**
     * Has no effect on pages already built; it must be called before onCreateView for initPager to
     * choose the matching fragments.
     */
    public void setRole(int role) {
        this.role = role;
    }
}
