/*
 * Lets a signed-in person switch between role 1 (user) and role 2 (recruiter). initData labels the
 * screen for the current role from the intent, and the switch button shows a loading dialog and
 * queues a SwitchTask on the network thread pool. The task logs out of chat, fetches the other
 * role's profile with the same uuid and cached token, and pads the wait to at least 500 ms. On a
 * 200 reply it clears in-memory caches, stores the new profile and role, and starts a fresh task
 * stack on a screen chosen by the profile's infoStatus.
 */
package com.example.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.android.ui.boss.BossInfoActivity;
import com.example.android.ui.boss.BossMainActivity;
import com.example.android.ui.boss.CompanyAuditActivity;
import com.example.android.ui.boss.CompanyAuditFailedActivity;
import com.example.android.ui.boss.PositionPostActivity;
import com.example.android.ui.user.JobDesireActivity;
import com.example.android.ui.user.MainActivity;
import com.example.android.ui.user.UserInfoActivity;
import com.example.android.utils.CommonUtil;
import com.example.android.utils.EnvSwitchUtil;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.chat.ChatUtils;
import com.hyphenate.common.api.RecruiterApiImpl;
import com.hyphenate.common.api.UserApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.recruiter.Recruiter;
import com.hyphenate.common.model.user.User;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalProgressDialog;

public class IdentitySwitchActivity extends EpinBaseActivity {

    public Button bt_switch;

    public Button bt_return;

    public TextView tv_role_current;

    public ImageView iv_head;

    public long time = 0;

    public int clickCount;

    /**
     * Returns without labels or a click listener when the intent has no extras. A role other than
     * 1 or 2 leaves the labels unset but still wires the button.
     */
    private void initData() {
        if (getIntent() == null || getIntent().getExtras() == null) {
            return;
        }
        int role = getIntent().getExtras().getInt("role");

        if (1 == role) {
            tv_role_current.setText(getString(R.string.role_current, getString(R.string.user)));
            bt_switch.setText(getString(R.string.role_switch, getString(R.string.boss)));
            iv_head.setImageDrawable(getDrawable(R.mipmap.find_job));
        } else if (2 == role) {
            tv_role_current.setText(getString(R.string.role_current, getString(R.string.boss)));
            bt_switch.setText(getString(R.string.role_switch, getString(R.string.user)));
            iv_head.setImageDrawable(getDrawable(R.mipmap.find_user));
        }

        bt_switch.setOnClickListener(view -> {
            if (!Utility.isValidClickWithNetWorkCheck(IdentitySwitchActivity.this)) {
                return;
            }
            // The dialog stays up until the task stops it after its request returns.
            NormalProgressDialog.showLoading(this, "正在切换身份", true);
            ThreadPoolUtil.getGetNetworkThreadPool().execute(new SwitchTask(role));
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isResuming.get()) {
            return;
        }
        setContentView(R.layout.activity_identity_switch);

        bt_switch = (Button) findViewById(R.id.bt_switch);
        bt_return = (Button) findViewById(R.id.bt_return);
        tv_role_current = (TextView) findViewById(R.id.tv_role_current);
        iv_head = (ImageView) findViewById(R.id.iv_head);

        initData();

        bt_return.setOnClickListener(view -> {
            finish();
        });
    }

    /**
     * Hands straight off to EnvSwitchUtil.switchEnv with this activity and a null second argument.
     */
    public void showHidenFunc(View view) {
        EnvSwitchUtil.switchEnv(this, null);
    }

    /**
     * Runs one switch off the UI thread. role is the role being left, so 1 fetches the recruiter
     * profile and 2 fetches the user profile.
     */
    public class SwitchTask implements Runnable {

        public int role;

        public SwitchTask(int role) {
            this.role = role;
        }

        @Override
        public void run() {
            final int back_500ms = 500;
            // The start time is taken before the fetch, so the padding below covers it.
            long startTime = System.currentTimeMillis();
            if (1 == role) {
                User user = UserData.INSTANCE.getUser(IdentitySwitchActivity.this);
                // Without a cached user profile the task ends right away.
                if (user == null) {
                    NormalProgressDialog.stopLoading();
                    return;
                }

                ResponseBody responseBody = RecruiterApiImpl.getInstance().getRecruiter(
                        user.getUserInfo().getUuid(),
                        IdentityCache.INSTANCE.getToken(IdentitySwitchActivity.this),
                        true);

                long endTime = System.currentTimeMillis();
                // Pads the whole step to at least 500 ms. If the logout and fetch took 180 ms,
                // sleep_time is 500 - 180 = 320. If they took 700 ms, max gives 0.
                long sleep_time = Math.max(back_500ms - endTime + startTime, 0);
                try {
                    Thread.sleep(sleep_time);      // 补足至少 500ms
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Restores the interrupt flag after sleep is cut short, so later code on this
                    // thread can still see it.
                    Thread.currentThread().interrupt();
                }

                NormalProgressDialog.stopLoading();

                if (responseBody != null && !Utility.authenticationValid(IdentitySwitchActivity.this, responseBody.getCode())) {
                    return;
                }

                if (responseBody != null && responseBody.getCode() == 200) {
                    // 清除环信
                    ChatUtils.logOut();
                    // Caches are cleared before the new profile and role are stored, so the next
                    // screen does not read the old role's data.
                    CommonUtil.clearCacheInMemory();
                    Recruiter data = (Recruiter) responseBody.getData();
                    RecruiterData.INSTANCE.setRecruiter(data);
                    IdentityCache.INSTANCE.setRole(2, IdentitySwitchActivity.this);

                    Intent intent = null;
                    // infoStatus picks the next screen: -1 CompanyAuditFailedActivity, 0 and
                    // unknown values BossInfoActivity, 1 PositionPostActivity, 2
                    // CompanyAuditActivity, 3 BossMainActivity with the switch extra.
                    switch (RecruiterData.INSTANCE.getRecruiter(IdentitySwitchActivity.this).getInfoStatus()) {
                        case -1:
                            intent = new Intent(getApplicationContext(), CompanyAuditFailedActivity.class);
                            break;
                        case 0:
                            intent = new Intent(getApplicationContext(), BossInfoActivity.class);
                            break;
                        case 1:
                            intent = new Intent(getApplicationContext(), PositionPostActivity.class);
                            break;
                        case 2:
                            intent = new Intent(getApplicationContext(), CompanyAuditActivity.class);
                            break;
                        case 3:
                            intent = new Intent(getApplicationContext(), BossMainActivity.class);
                            intent.putExtra("switch", true);
                            break;
                        default:
                            intent = new Intent(getApplicationContext(), BossInfoActivity.class);
                            break;
                    }
                    // CLEAR_TASK with NEW_TASK drops the existing activities, so the back stack
                    // starts at the new role's screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    runOnUiThread(() -> {
                        Utility.showErrorMsgByResponse(responseBody, IdentitySwitchActivity.this);
                    });
                }

            } else if (2 == role) {
                // Without a cached recruiter profile the task ends right away.
                Recruiter recruiter = RecruiterData.INSTANCE.getRecruiter(IdentitySwitchActivity.this);
                if (recruiter == null) {
                    NormalProgressDialog.stopLoading();
                    return;
                }
                ResponseBody responseBody = UserApiImpl.getInstance().getUser(
                        recruiter.getRecruiterInfo().getUuid(),
                        IdentityCache.INSTANCE.getToken(IdentitySwitchActivity.this),
                        true);

                long endTime = System.currentTimeMillis();
                // Same 500 ms padding as the user branch, measured from the same start time.
                long sleep_time = Math.max(back_500ms - endTime + startTime, 0);
                try {
                    Thread.sleep(sleep_time);      // 补足至少 500ms
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }

                NormalProgressDialog.stopLoading();

                if (responseBody != null && !Utility.authenticationValid(IdentitySwitchActivity.this, responseBody.getCode())) {
                    return;
                }

                if (responseBody != null && responseBody.getCode() == 200) {
                    // 清除环信
                    ChatUtils.logOut();
                    CommonUtil.clearCacheInMemory();
                    User data = (User) responseBody.getData();
                    UserData.INSTANCE.setUser(data);
                    IdentityCache.INSTANCE.setRole(1, IdentitySwitchActivity.this);

                    Intent intent = null;
                    // For the user side, 4 opens JobDesireActivity, 100 opens MainActivity with
                    // the switch extra, and any other value opens UserInfoActivity.
                    switch (UserData.INSTANCE.getUser(IdentitySwitchActivity.this).getInfoStatus()) {
                        case 4:
                            intent = new Intent(IdentitySwitchActivity.this, JobDesireActivity.class);
                            break;
                        case 100:
                            intent = new Intent(IdentitySwitchActivity.this, MainActivity.class);
                            intent.putExtra("switch", true);
                            break;
                        default:
                            intent = new Intent(IdentitySwitchActivity.this, UserInfoActivity.class);
                            break;
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    runOnUiThread(() -> {
                        Utility.showErrorMsgByResponse(responseBody, IdentitySwitchActivity.this);
                    });
                }
            }
        }
    }
}
