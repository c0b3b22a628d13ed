/*
 * Hosts the job seeker's home screen, where a bottom RadioGroup picks one of five fragments that
 * share one container and only the selected one is visible. onCreate builds the fragments and
 * selects the find tab. It then handles the launch intent, logs in to chat, registers for push,
 * checks the app version and loads interviews in the background. onNewIntent reruns the intent
 * handling for later launches. A successful chat login and every onResume refresh the unread
 * badge, and the public refresh methods let other code update the badge, the conversation list and
 * the resume reminder.
 */
package com.example.android.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.android.fragment.Community_Fragment;
import com.example.android.fragment.Company_Fragment;
import com.example.android.fragment.Find_Fragment;
import com.example.android.fragment.Message_Fragment;
import com.example.android.fragment.My_Fragment;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.ui.SystemNoticeActivity;
import com.example.android.utils.AppVersionUtil;
import com.example.android.utils.EaseUtil;
import com.example.android.utils.PushTypeConstants;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.example.push.PushUtils;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.ChatUtils;
import com.hyphenate.chat.SmackClient;
import com.hyphenate.common.api.UserApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.InterviewData;
import com.hyphenate.common.data.holder.DataHolderManager;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.data.integrity.UserCheckingRecord;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.integrity.DataIntegrityItemKey;
import com.hyphenate.common.model.interview.Interview;
import com.hyphenate.common.model.user.User;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.easeui.widget.EaseAlertDialog;

import java.util.List;

/**
 * 求职者首页：职位、公司、消息、社区、我的
 */
public class MainActivity extends EpinBaseActivity {
    public static final String TAG = "MainActivity";

    /**
     * Fragment manager tags for the five tabs; when switchTab attaches a fragment that is not yet
     * added, it uses TAG_MY.
     */
    public static final String TAG_FIND = "find_fragment";
    public static final String TAG_COMPANY = "company_fragment";
    public static final String TAG_MESSAGE = "message_fragment";
    public static final String TAG_COMMUNITY = "community_fragment";
    public static final String TAG_MY = "my_fragment";

    public RadioGroup main_rg;
    public RadioButton rb_message;
    public TextView tv_unread;

    /**
     * One instance per tab, created once in initFragments and reused; switchTab hides and shows
     * them rather than replacing them, so their state survives tab changes.
     */
    public Find_Fragment findFragment;
    public Company_Fragment companyFragment;
    public Message_Fragment messageFragment;
    public Community_Fragment communityFragment;
    public My_Fragment myFragment;
    /**
     * The fragment now visible; switchTab compares against it to skip a reselect and hides it
     * before showing the next one.
     */
    public Fragment currentFragment;

    /**
     * 两次返回键退出
     */
    public long lastBackTime = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class's isResuming flag is set, everything below is skipped, including the
        // layout and the startup network calls.
        if (isResuming.get())
            return;
        setContentView(R.layout.activity_main);
        main_rg = findViewById(R.id.main_rg);
        rb_message = findViewById(R.id.rb_message);
        tv_unread = findViewById(R.id.tv_main_unread);

        initFragments();
        // The listener is set before check so that later checks from intents switch fragments.
        // This first check picks the find tab, which is already current, so switchTab returns
        // without a transaction.
        main_rg.setOnCheckedChangeListener((group, checkedId) -> switchTab(checkedId));
        main_rg.check(R.id.rb_find_nor);

        // The intent is handled only after the fragments and the listener exist, because it may
        // select the message tab and use the message fragment's pager.
        handleIntent(getIntent());
        loginChat();
        bindPush();
        AppVersionUtil.checkVersion(this, false, true);
        loadInterviews();
    }

    /**
     * Creates all five tab fragments but adds only four to the container in one transaction,
     * leaving only find visible; the my fragment is attached on its first selection. commitNow
     * applies the adds at once, so the four report isAdded before any tab switch. The message
     * fragment gets role 1 both as an argument and through setRole.
     */
    private void initFragments() {
        FragmentManager fm = getSupportFragmentManager();
        findFragment = new Find_Fragment();
        companyFragment = new Company_Fragment();
        messageFragment = new Message_Fragment();
        Bundle args = new Bundle();
        args.putInt("role", 1);
        messageFragment.setArguments(args);
        messageFragment.setRole(1);
        communityFragment = new Community_Fragment();
        myFragment = new My_Fragment();
        fm.beginTransaction()
                .add(R.id.fl_content, findFragment, TAG_FIND)
                .add(R.id.fl_content, companyFragment, TAG_COMPANY).hide(companyFragment)
                .add(R.id.fl_content, messageFragment, TAG_MESSAGE).hide(messageFragment)
                .add(R.id.fl_content, communityFragment, TAG_COMMUNITY).hide(communityFragment)
                .commitNow();
        currentFragment = findFragment;
    }

    private void switchTab(int checkedId) {
        Fragment target;
        switch (checkedId) {
            case R.id.rb_company:
                target = companyFragment;
                break;
            case R.id.rb_message:
                target = messageFragment;
                break;
            case R.id.rb_community:
                target = communityFragment;
                break;
            case R.id.rb_my:
                target = myFragment;
                break;
            case R.id.rb_find_nor:
            default:
                target = findFragment;
                break;
        }
        // Reselecting the visible tab does nothing, so a repeated check from the intent handler
        // costs no transaction.
        if (target == currentFragment) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        // 我的页在第一次选中时才添加，它的第一次 onResume 在显示状态下刷新
        if (target.isAdded()) {
            transaction.show(target);
        } else {
            // Only the my fragment is left out of initFragments, so it is the one attached here,
            // under TAG_MY.
            transaction.add(R.id.fl_content, target, TAG_MY);
        }
        // commitAllowingStateLoss lets a switch triggered by a new intent or push go through even
        // after the activity state was saved; the change is lost if the activity is then restored.
        transaction.commitAllowingStateLoss();
        currentFragment = target;
    }

    /**
     * 处理分享链接、推送、身份切换带来的参数
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // A role switch reinitialises DataHolderManager for this context before the toast is
        // shown.
        if (intent.getBooleanExtra("switch", false)) {
            Log.i(TAG, "身份切换为求职者");
            DataHolderManager.init(this);
            Utility.showToastMsg("已切换为求职者身份", this);
        }
        if (intent.getBooleanExtra("isChat", false)) {
            // Checking the message tab fires the RadioGroup listener, which performs the fragment
            // switch.
            main_rg.check(R.id.rb_message);
        }
        handlePushType(intent.getStringExtra("pushType"));
        // positionId defaults to 0 when the extra is absent, so a share without a positive id
        // stays on the home screen instead of opening the job detail.
        int positionId = intent.getIntExtra("positionId", 0);
        if (intent.getBooleanExtra("isShare", false) && positionId > 0) {
            Intent detail = new Intent(this, JobDetailActivity.class);
            detail.putExtra("id", positionId);
            startActivity(detail);
        }
    }

    /**
     * 推送类型：谁看过我、谁关注我打开消息页对应的子页，系统通知打开通知列表
     */
    private void handlePushType(String pushType) {
        if (TextUtils.isEmpty(pushType)) {
            return;
        }
        Log.i(TAG, "推送类型:" + pushType);
        // Follow and seen also move the message fragment's pager to page 1 or 2. If the pager does
        // not exist yet, the tab still opens but stays on its default page. Unknown types are
        // ignored.
        switch (pushType) {
            case PushTypeConstants.TYPE_CHAT:
                main_rg.check(R.id.rb_message);
                break;
            case PushTypeConstants.TYPE_FOLLOW:
                main_rg.check(R.id.rb_message);
                if (messageFragment.viewPager != null) {
                    messageFragment.viewPager.setCurrentItem(1);
                }
                break;
            case PushTypeConstants.TYPE_SEEN:
                main_rg.check(R.id.rb_message);
                if (messageFragment.viewPager != null) {
                    messageFragment.viewPager.setCurrentItem(2);
                }
                break;
            case PushTypeConstants.TYPE_NOTIFICATION:
                startActivity(new Intent(this, SystemNoticeActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent, so later reads see this one rather
        // than the launch intent.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * 登录聊天服务器，账号为 u + uuid，密码为 token
     */
    private void loginChat() {
        String uuid = IdentityCache.INSTANCE.getUuid(this);
        String token = IdentityCache.INSTANCE.getToken(this);
        // Without both a stored uuid and a token there is nothing to log in with, so chat stays
        // offline and only onResume refreshes the badge.
        if (TextUtils.isEmpty(uuid) || TextUtils.isEmpty(token)) {
            return;
        }
        // 聊天界面库只初始化一次，之后登录聊天
        EaseUtil.init(getApplicationContext());
        // For example, uuid 42 logs in as u42. On success, the conversation list and badge are
        // refreshed on the main thread; a failure is only logged and is not retried here.
        ChatUtils.login("u" + uuid, token, new EMCallBack() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "聊天登录成功");
                runOnUiThread(() -> {
                    refreshConvList();
                    refreshUnReadCount();
                });
            }

            @Override
            public void onError(int code, String error) {
                Log.e(TAG, "聊天登录失败:" + code + "," + error);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        }, this);
    }

    /**
     * 加载面试列表(同面试日历)，聊天页的面试卡片和我的页的面试数读取它
     */
    private void loadInterviews() {
        // Runs on the network pool. Only a 200 response is written to InterviewData; on any other
        // result this method stores nothing.
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            ResponseBody<List<Interview>> response = UserApiImpl.getInstance().getInterviews(
                    IdentityCache.INSTANCE.getUuid(this), IdentityCache.INSTANCE.getToken(this));
            if (response != null && response.getCode() == 200) {
                InterviewData.getUserInterface().setInterviews(response.getData(), 1, false, this);
            }
        });
    }

    /**
     * Does nothing until a user with user info is cached. Push is registered with the token and
     * prefixed uuid; the display name is the user's name, or the prefixed uuid when the name is
     * empty.
     */
    private void bindPush() {
        User user = UserData.INSTANCE.getUser(this);
        if (user == null || user.getUserInfo() == null) {
            return;
        }
        String nickname = user.getUserInfo().getName();
        PushUtils.postPushInfo(IdentityCache.INSTANCE.getToken(this), IdentityCache.INSTANCE.getUuidWithPrefix(this),
                TextUtils.isEmpty(nickname) ? IdentityCache.INSTANCE.getUuidWithPrefix(this) : nickname, getApplicationContext());
    }

    /**
     * 刷新底部消息未读数
     */
    public void refreshUnReadCount() {
        // Reads the chat unread total and sets the badge on the main thread: 0 hides it, 5 shows
        // "5", and 150 shows "99+".
        runOnUiThread(() -> {
            int count = SmackClient.getInstance().getEMChatManager().getUnreadMessageCount();
            Log.i(TAG, "未读消息数:" + count);
            tv_unread.setText(count > 99 ? "99+" : String.valueOf(count));
            tv_unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        });
    }

    @Override
    public void refreshConvList() {
        // Does nothing until the message fragment is attached, which initFragments does at
        // creation.
        if (messageFragment != null && messageFragment.isAdded()) {
            messageFragment.refreshConvList();
        }
    }

    /**
     * 检查个人信息完整度，提醒补充一项
     */
    public void checkDataIntegrity() {
        // Needs a cached user with info and an activity that is not finishing. getOneRemindItem
        // picks one item. Each of the four handled keys maps to a hint and an edit screen; any
        // other key returns without a dialog. The dialog is built on the main thread, and only the
        // confirm button opens the screen.
        User user = UserData.INSTANCE.getUser(this);
        if (user == null || user.getUserInfo() == null || isFinishing()) {
            return;
        }
        DataIntegrityItemKey key = UserCheckingRecord.INSTANCE.getOneRemindItem(this);
        String msg;
        Intent target;
        switch (key) {
            case HEADIMG:
                msg = "上传真实头像，更容易获得招聘官的关注";
                target = new Intent(this, UserInfoEditActivity.class);
                break;
            case ADVANTAGE:
                msg = "完善个人优势，让招聘官更了解你";
                target = new Intent(this, MyAdvantageActivity.class);
                target.putExtra("edit", true);
                break;
            case WORK_CONTENT:
                msg = "完善工作内容描述，更容易获得面试机会";
                target = new Intent(this, OnLineResumeActivity.class);
                break;
            case LATEST_WORK_EXP:
                msg = "你的工作经历是否有更新？及时更新最近的工作经历";
                target = new Intent(this, OnLineResumeActivity.class);
                break;
            default:
                return;
        }
        runOnUiThread(() -> {
            EaseAlertDialog dialog = new EaseAlertDialog(this, "完善简历", msg, "以后再说", "去完善", null,
                    (confirmed, bundle) -> {
                        if (confirmed) {
                            startActivity(target);
                        }
                    }, true);
            dialog.show();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The badge is refreshed on every return to this screen, so messages read elsewhere are
        // reflected here. It is skipped under the same isResuming condition as onCreate.
        if (isResuming.get())
            return;
        refreshUnReadCount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This method forwards only these two request codes, each to a single fragment; other
        // codes go no further than the super call.
        super.onActivityResult(requestCode, resultCode, data);
        // 列表适配器以宿主 Activity 发起的请求，转交给职位页
        if (requestCode == 9024 && findFragment != null) {
            findFragment.onActivityResult(requestCode, resultCode, data);
        }
        // 动态列表打开详情(902)，返回后交给社区页更新点赞、评论数
        if (requestCode == 902 && communityFragment != null) {
            communityFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void back(View v) {
        // A press more than 2000 ms after the last hint resets the window and shows the hint. A
        // press within the window moves the task to the background instead of finishing it. For
        // example, presses at 10000 and 11500 ms send the app back, while presses at 10000 and
        // 12500 ms show the hint twice.
        long now = System.currentTimeMillis();
        if (now - lastBackTime > 2000) {
            lastBackTime = now;
            Utility.showToastMsg("再按一次退出程序", this);
            return;
        }
        moveTaskToBack(true);
    }
}
