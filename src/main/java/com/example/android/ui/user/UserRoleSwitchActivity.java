/*
 * Lets a job seeker switch between the working and student identities and saves the change to the
 * server. Switching to student asks for confirmation and keeps the current work year. Switching to
 * working first asks for a work start time. When a real time is picked but the user has no work
 * experience, it opens WorkExperienceEditActivity and submits only after that returns OK. submit
 * posts a copy of the user info on a network thread and hands the outcome to the main-thread
 * handler, which either shows a toast and returns the new role code as the result, or shows the
 * error.
 */
package com.example.android.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.android.data.UserRoleSwitch;
import com.example.android.fragment.WorkStartTimeDialogFragment;
import com.example.android.listener.OnDataInputListener;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.UserApiImpl;
import com.hyphenate.common.constants.UserRole;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.user.User;
import com.hyphenate.common.model.user.UserInfo;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalProgressDialog;
import com.hyphenate.easeui.widget.EaseAlertDialog;

/**
 * 求职者身份切换：职场人 / 学生。保存成功后返回 userRole(身份编码)
 */
public class UserRoleSwitchActivity extends EpinBaseActivity {
    public static final String TAG = "UserRoleSwitch";
    /**
     * Request code for the work-experience editor, matched in onActivityResult.
     */
    public static final int RC_WORK_EXPERIENCE = 1;

    public TextView tv_current;
    public View ll_business;
    public View ll_student;

    public User user;
    /**
     * Replaced in onCreate by the role decoded from the cached identity code.
     */
    public UserRole currentRole = UserRole.BUSINESS_MAN;
    /**
     * 切换为职场人时选择的参加工作时间，补充工作经历后再提交
     */
    public String tmpWorkYear;

    /**
     * Runs on the main thread; what 1 carries the new UserRole, and any other what carries the
     * ResponseBody, which may be null. The loading dialog is stopped in both cases.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            NormalProgressDialog.stopLoading();
            if (msg.what == 1) {
                UserRole role = (UserRole) msg.obj;
                Utility.showToastMsg("已切换为" + role.getName() + "身份", UserRoleSwitchActivity.this);
                Intent intent = new Intent();
                // The caller receives the role code under the userRole extra with RESULT_OK, then
                // this page closes.
                intent.putExtra("userRole", role.getCode());
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                Utility.showErrorMsgByResponse((ResponseBody) msg.obj, UserRoleSwitchActivity.this);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isResuming.get())
            return;
        setContentView(R.layout.activity_user_role_switch);
        tv_current = findViewById(R.id.tv_current);
        ll_business = findViewById(R.id.ll_business);
        ll_student = findViewById(R.id.ll_student);

        user = UserData.INSTANCE.getUser(this);
        // Without a cached user or user info there is nothing to switch, so the page closes right
        // away.
        if (user == null || user.getUserInfo() == null) {
            finish();
            return;
        }
        currentRole = UserRole.getUserRole(user.getUserInfo().getIdentity());
        tv_current.setText("当前身份：" + currentRole.getName());

        ll_student.setOnClickListener(v -> {
            if (!Utility.isValidClickWithNetWorkCheck(this)) return;
            // Picking the role already held only shows a toast and sends nothing.
            if (currentRole == UserRole.STUDENT) {
                Utility.showToastMsg("当前已是学生身份", this);
                return;
            }
            EaseAlertDialog dialog = new EaseAlertDialog(this, null, "确定切换为学生身份？", "取消", "确定", null,
                    (confirmed, bundle) -> {
                        if (confirmed) {
                            // The student switch keeps the work year already stored.
                            submit(UserRole.STUDENT, user.getUserInfo().getWorkYear());
                        }
                    }, true);
            dialog.show();
        });
        ll_business.setOnClickListener(v -> {
            if (!Utility.isValidClickWithNetWorkCheck(this)) return;
            if (currentRole == UserRole.BUSINESS_MAN) {
                Utility.showToastMsg("当前已是职场人身份", this);
                return;
            }
            WorkStartTimeDialogFragment time = new WorkStartTimeDialogFragment();
            time.setName("参加工作时间");
            time.setValue(user.getUserInfo().getWorkYear());
            time.show(getSupportFragmentManager(), null);
            time.setOnDataInputListener((OnDataInputListener<String>) data -> {
                // 有工作时间却没有工作经历时，先补充最近一份工作经历
                if (!"无工作经历".equals(data) && (user.getWorkExperience() == null || user.getWorkExperience().isEmpty())) {
                    // The picked time is kept so onActivityResult can submit it after the
                    // experience editor returns OK; if the editor is cancelled, nothing is sent.
                    tmpWorkYear = data;
                    Intent intent = new Intent(this, WorkExperienceEditActivity.class);
                    intent.putExtra("tmpWorkTime", data);
                    intent.putExtra("userRole", UserRole.BUSINESS_MAN.getCode());
                    startActivityForResult(intent, RC_WORK_EXPERIENCE);
                    return;
                }
                // Picking the no-work-experience text, or already having work experience, submits
                // directly.
                submit(UserRole.BUSINESS_MAN, data);
            });
        });
    }

    private void submit(UserRole role, String workYear) {
        NormalProgressDialog.showLoading(this, "正在切换身份...", true);
        // Works on a copy so the cached user keeps its old identity until the server accepts the
        // change.
        UserInfo userInfo = user.getUserInfo().copy();
        userInfo.setIdentity(role.getCode());
        userInfo.setWorkYear(workYear);
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            RequestInfo<UserInfo> body = new RequestInfo<>();
            body.setUuid(userInfo.getUuid());
            body.setToken(IdentityCache.INSTANCE.getToken(this));
            body.setRequestBody(userInfo);
            ResponseBody responseBody = UserApiImpl.getInstance().postUserInfo(body, this);
            // On an authentication failure the loading dialog is stopped here, because no message
            // reaches the handler on this path.
            if (responseBody != null && !Utility.authenticationValid(this, responseBody.getCode())) {
                NormalProgressDialog.stopLoading();
                return;
            }
            Message msg = Message.obtain();
            if (responseBody != null && responseBody.getCode() == 200) {
                Log.i(TAG, "身份切换为:" + role.getName());
                // On success the cached user gets the new info and UserRoleSwitch records that a
                // switch happened.
                user.setUserInfo(userInfo);
                UserRoleSwitch.setUserRoleSwitchHappen(this, true);
                msg.what = 1;
                msg.obj = role;
            } else {
                msg.what = -1;
                msg.obj = responseBody;
            }
            handler.sendMessage(msg);
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the work-experience editor with a stored work time
        // triggers the deferred submit.
        if (requestCode == RC_WORK_EXPERIENCE && resultCode == Activity.RESULT_OK && tmpWorkYear != null) {
            submit(UserRole.BUSINESS_MAN, tmpWorkYear);
        }
    }
}
