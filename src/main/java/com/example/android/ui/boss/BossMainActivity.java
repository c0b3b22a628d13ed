/*
 * Hosts the recruiter's three tabs (talent search, messages and the my page) in one container,
 * switching between them through a radio group by hiding and showing fragments. onCreate builds
 * the first two fragments, then routes intent extras to a tab, a message sub-page or another
 * screen. It also logs into chat, registers push, checks the app version and starts loading
 * positions, interviews and, if needed, the company on a worker thread. That load posts
 * MSG_DATA_LOADED to the main-thread handler, which saves the company and rebuilds the talent and
 * my pages' views. The unread badge is refreshed on resume and after chat login.
 */
package com.example.android.ui.boss;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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

import com.example.android.fragment.BossMyFragment;
import com.example.android.fragment.FindUserFragment;
import com.example.android.fragment.Message_Fragment;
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
import com.hyphenate.common.api.CompanyApiImpl;
import com.hyphenate.common.api.PositionApiImpl;
import com.hyphenate.common.api.RecruiterApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.InterviewData;
import com.hyphenate.common.data.holder.DataHolderManager;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.data.integrity.RecruiterCheckingRecord;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.company.Company;
import com.hyphenate.common.model.integrity.DataIntegrityItemKey;
import com.hyphenate.common.model.interview.Interview;
import com.hyphenate.common.model.position.PositionShortData;
import com.hyphenate.common.model.recruiter.Recruiter;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.easeui.widget.EaseAlertDialog;

import java.util.List;

/**
 * 招聘官首页：牛人、消息、我的
 * extra index: 打开后显示的标签页(0 牛人, 1 消息, 2 我的), switch: 刚完成身份切换
 */
public class BossMainActivity extends EpinBaseActivity {
    public static final String TAG = "BossMainActivity";

    /**
     * Tags for the three tab fragments; TAG_MY is used when switchTab first adds the my page.
     */
    public static final String TAG_FIND = "find_user_fragment";
    public static final String TAG_MESSAGE = "message_fragment";
    public static final String TAG_MY = "boss_my_fragment";
    /**
     * Message code sent once per loadRecruiterData run, with an optional Company in obj.
     */
    public static final int MSG_DATA_LOADED = 1;

    public RadioGroup main_rg;
    public RadioButton rb_message;
    public TextView tv_unread;

    public FindUserFragment findUserFragment;
    public Message_Fragment messageFragment;
    public BossMyFragment bossMyFragment;
    /**
     * The fragment currently shown; switchTab hides it and makes the target current.
     */
    public Fragment currentFragment;

    /**
     * Starting at 0 makes the first back press always show the exit hint.
     */
    public long lastBackTime = 0;

    /**
     * Bound to the main looper so the company save and the fragment transactions run on the UI
     * thread, even though the message is sent from a pool thread. Nothing is done if the activity
     * was destroyed before the load finished.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 职位和公司加载后，牛人页和我的页重新创建视图，读取新数据
            if (msg.what == MSG_DATA_LOADED && !isDestroyed()) {
                // obj stays null when a company was already stored, the recruiter info was missing
                // or the request failed.
                if (msg.obj != null) {
                    RecruiterData.INSTANCE.setRecruiterCompany((Company) msg.obj, BossMainActivity.this);
                }
                // Detaching and attaching in one transaction destroys and rebuilds the fragment's
                // view. State loss is allowed because the message can arrive after the activity
                // has saved its state.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                        .detach(findUserFragment).attach(findUserFragment);
                // The my page is added lazily, so it is rebuilt only once it exists.
                if (bossMyFragment.isAdded()) {
                    transaction.detach(bossMyFragment).attach(bossMyFragment);
                }
                transaction.commitAllowingStateLoss();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isResuming.get())
            return;
        setContentView(R.layout.activity_boss_main);
        main_rg = findViewById(R.id.main_rg);
        rb_message = findViewById(R.id.rb_message);
        tv_unread = findViewById(R.id.tv_main_unread);

        // The fragments must exist before the listener and the first check, because switchTab
        // compares against currentFragment.
        initFragments();
        main_rg.setOnCheckedChangeListener((group, checkedId) -> switchTab(checkedId));
        // This triggers switchTab, which returns at once because the talent page is already
        // current.
        main_rg.check(R.id.rb_find_nor);

        // Runs after the listener is set, so the checks it makes actually switch tabs.
        handleIntent(getIntent());
        loginChat();
        bindPush();
        AppVersionUtil.checkVersion(this, false, true);
        // 版本检查之后再加载：其中的信息完整度提醒按打开时手机上已有的数据判断
        loadRecruiterData();
    }

    private void initFragments() {
        FragmentManager fm = getSupportFragmentManager();
        findUserFragment = new FindUserFragment();
        messageFragment = new Message_Fragment();
        Bundle args = new Bundle();
        // Role 2 is passed both as an argument and through setRole.
        args.putInt("role", 2);
        messageFragment.setArguments(args);
        messageFragment.setRole(2);
        bossMyFragment = new BossMyFragment();
        // commitNow adds the talent and message pages synchronously, so both are already added
        // when onCreate continues; the message page starts hidden.
        fm.beginTransaction()
                .add(R.id.fl_content, findUserFragment, TAG_FIND)
                .add(R.id.fl_content, messageFragment, TAG_MESSAGE).hide(messageFragment)
                .commitNow();
        currentFragment = findUserFragment;
    }

    private void switchTab(int checkedId) {
        Fragment target;
        // Unknown ids fall back to the talent page.
        switch (checkedId) {
            case R.id.rb_message:
                target = messageFragment;
                break;
            case R.id.rb_my:
                target = bossMyFragment;
                break;
            case R.id.rb_find_nor:
            default:
                target = findUserFragment;
                break;
        }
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
            // Only the my page can be missing here, because the other two are added in
            // initFragments, so it is always the one given TAG_MY.
            transaction.add(R.id.fl_content, target, TAG_MY);
        }
        transaction.commitAllowingStateLoss();
        currentFragment = target;
    }

    /**
     * Later extras override earlier ones. index selects a tab, isChat then forces messages, and a
     * push type can change it again; for example, index 2 with isChat true ends on messages. A
     * missing index (-1) leaves the tab unchanged.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.getBooleanExtra("switch", false)) {
            Log.i(TAG, "身份切换为招聘官");
            DataHolderManager.init(this);
            Utility.showToastMsg("已切换为招聘官身份", this);
        }
        switch (intent.getIntExtra("index", -1)) {
            case 0:
                main_rg.check(R.id.rb_find_nor);
                break;
            case 1:
                main_rg.check(R.id.rb_message);
                break;
            case 2:
                main_rg.check(R.id.rb_my);
                break;
            default:
                break;
        }
        if (intent.getBooleanExtra("isChat", false)) {
            main_rg.check(R.id.rb_message);
        }
        handlePushType(intent.getStringExtra("pushType"));
        // 推送的牛人
        String pushUuid = intent.getStringExtra("pushUuid");
        // A shared candidate's detail page opens only when isShare is set and a uuid is present; a
        // missing positionId is sent as 0.
        if (intent.getBooleanExtra("isShare", false) && !TextUtils.isEmpty(pushUuid)) {
            Intent detail = new Intent(this, UserDetailActivity.class);
            detail.putExtra("uuid", pushUuid);
            detail.putExtra("positionId", intent.getIntExtra("positionId", 0));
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
        switch (pushType) {
            case PushTypeConstants.TYPE_CHAT:
                main_rg.check(R.id.rb_message);
                break;
            case PushTypeConstants.TYPE_FOLLOW:
                main_rg.check(R.id.rb_message);
                // The sub-page switch is skipped while the message page's viewPager is null;
                // follow goes to page 1 and seen goes to page 2.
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
        // setIntent makes later getIntent calls return this newest intent.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * 加载职位列表(同启动页)和面试列表(同面试日历)；本地没有公司信息时加载公司，在主线程保存(同公司主页)
     */
    private void loadRecruiterData() {
        // Runs on the network pool. Each result is stored only when the response exists and its
        // code is 200, and a failed call is skipped without stopping the remaining calls.
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            String uuid = IdentityCache.INSTANCE.getUuid(this);
            String token = IdentityCache.INSTANCE.getToken(this);
            ResponseBody<PositionShortData> positionRes = PositionApiImpl.getInstance().getPositionSummaryList(uuid, token);
            if (positionRes != null && positionRes.getCode() == 200) {
                RecruiterData.INSTANCE.setPositionShortInfoList(positionRes.getData().getPositionLists(), this);
            }
            ResponseBody<List<Interview>> interviewRes = RecruiterApiImpl.getInstance().getInterviews(uuid, token);
            if (interviewRes != null && interviewRes.getCode() == 200) {
                InterviewData.getRecruiterInterface().setInterviews(interviewRes.getData(), 2, false, this);
            }
            // The message is always sent, even if every request failed, so the pages are rebuilt
            // after each load.
            Message msg = handler.obtainMessage(MSG_DATA_LOADED);
            Recruiter recruiter = RecruiterData.INSTANCE.getRecruiter(this);
            // The company is fetched only when none is stored locally and the recruiter info
            // needed for its company id is present; the handler does the saving.
            if (RecruiterData.INSTANCE.getRecruiterCompany(this) == null && recruiter != null && recruiter.getRecruiterInfo() != null) {
                ResponseBody<Company> companyRes = CompanyApiImpl.getInstance().getCompany(recruiter.getRecruiterInfo().getCompanyId(), token);
                if (companyRes != null && companyRes.getCode() == 200) {
                    msg.obj = companyRes.getData();
                }
            }
            handler.sendMessage(msg);
        });
    }

    /**
     * 登录聊天服务器，账号为 r + uuid，密码为 token
     */
    private void loginChat() {
        String uuid = IdentityCache.INSTANCE.getUuid(this);
        String token = IdentityCache.INSTANCE.getToken(this);
        // Without a uuid or token the chat login is skipped entirely, and so are the list and
        // badge refreshes that follow a successful login.
        if (TextUtils.isEmpty(uuid) || TextUtils.isEmpty(token)) {
            return;
        }
        // 聊天界面库只初始化一次，之后登录聊天
        EaseUtil.init(getApplicationContext());
        ChatUtils.login("r" + uuid, token, new EMCallBack() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "聊天登录成功");
                // Posted to the UI thread so the message fragment refresh runs there;
                // refreshUnReadCount also posts to the UI thread on its own.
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

    private void bindPush() {
        Recruiter recruiter = RecruiterData.INSTANCE.getRecruiter(this);
        // Nothing is registered when no recruiter or recruiter info is stored.
        if (recruiter == null || recruiter.getRecruiterInfo() == null) {
            return;
        }
        String nickname = recruiter.getRecruiterInfo().getName();
        // The push nickname falls back to the prefixed uuid when the recruiter has no name.
        PushUtils.postPushInfo(IdentityCache.INSTANCE.getToken(this), IdentityCache.INSTANCE.getUuidWithPrefix(this),
                TextUtils.isEmpty(nickname) ? IdentityCache.INSTANCE.getUuidWithPrefix(this) : nickname, getApplicationContext());
    }

    /**
     * 刷新底部消息未读数
     */
    public void refreshUnReadCount() {
        // Posts to the UI thread so it can be called from any thread. A count over 99, such as
        // 120, shows 99+, and 0 hides the badge.
        runOnUiThread(() -> {
            int count = SmackClient.getInstance().getEMChatManager().getUnreadMessageCount();
            Log.i(TAG, "未读消息数:" + count);
            tv_unread.setText(count > 99 ? "99+" : String.valueOf(count));
            tv_unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        });
    }

    @Override
    public void refreshConvList() {
        // The refresh is forwarded only while the message fragment is added.
        if (messageFragment != null && messageFragment.isAdded()) {
            messageFragment.refreshConvList();
        }
    }

    /**
     * 检查招聘官信息完整度，提醒补充一项
     */
    public void checkDataIntegrity() {
        Recruiter recruiter = RecruiterData.INSTANCE.getRecruiter(this);
        if (recruiter == null || recruiter.getRecruiterInfo() == null || isFinishing()) {
            return;
        }
        // Only the head image, company info and email keys lead to a dialog; any other key returns
        // without a prompt.
        DataIntegrityItemKey key = RecruiterCheckingRecord.INSTANCE.getOneRemindItem(this);
        String msg;
        Intent target;
        switch (key) {
            case HEADIMG:
                msg = "上传真实头像，更容易获得牛人的信任";
                target = new Intent(this, BossInfoEditActivity.class);
                break;
            case COMPANY_INFO:
                msg = "完善公司主页，吸引更多牛人";
                target = new Intent(this, CompanyEditActivity.class);
                break;
            case EMAIL:
                msg = "绑定接收简历的邮箱，及时查看牛人简历";
                target = new Intent(this, BossInfoEditActivity.class);
                break;
            default:
                return;
        }
        // Creating the dialog is posted to the UI thread so this check can run from a worker
        // thread; only a confirmed click starts the chosen edit screen.
        runOnUiThread(() -> {
            EaseAlertDialog dialog = new EaseAlertDialog(this, "完善信息", msg, "以后再说", "去完善", null,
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
        if (isResuming.get())
            return;
        // Refreshes the badge each time the activity resumes.
        refreshUnReadCount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 列表适配器以宿主 Activity 发起的请求，转交给牛人页
        if (requestCode == 9024 && findUserFragment != null) {
            findUserFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void back(View v) {
        long now = System.currentTimeMillis();
        if (now - lastBackTime > 2000) {
            lastBackTime = now;
            Utility.showToastMsg("再按一次退出程序", this);
            return;
        }
        moveTaskToBack(true);
    }
}
