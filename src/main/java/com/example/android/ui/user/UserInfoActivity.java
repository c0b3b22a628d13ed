/*
 * Collects a job seeker's basic profile and saves it to the server as a registration step: name,
 * gender, birth month, student or working identity, work start time and highest education.
 * onCreate binds the views, fills them from the cached user through initValues, and wires each row
 * to an editor. The name uses a separate activity; the other text fields use dialog fragments.
 * Every edit and radio change calls refreshNextButton, which enables the next button only once all
 * required fields are set. next builds a copy of the cached UserInfo and posts it on a network
 * thread. On success it updates the cached user and moves to the education or work-experience
 * step.
 */
package com.example.android.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.android.fragment.BirthDayDialogFragment;
import com.example.android.fragment.EduLevelDialogFragment;
import com.example.android.fragment.WorkStartTimeDialogFragment;
import com.example.android.listener.OnDataInputListener;
import com.example.android.ui.CommonCompletableEditActivity;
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
import com.hyphenate.common.utils.EditType;
import com.hyphenate.common.utils.SharedPreUtil;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalProgressDialog;

/**
 * 注册第一步：填写求职者基本信息（姓名、性别、出生年月、身份、参加工作时间、最高学历）
 */
public class UserInfoActivity extends EpinBaseActivity {
    public static final String TAG = "UserInfoActivity";

    public TextView tv_name;
    public TextView tv_born;
    public TextView tv_work_time;
    public TextView tv_level;
    public LinearLayout ll_work_time;
    public RadioGroup rg_gender;
    public RadioGroup rg_role;
    public Button bt_next;
    /**
     * Cached user read in onCreate; it may be null, in which case the form starts empty and next
     * sends a new UserInfo.
     */
    public User user;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class's isResuming flag is set, the layout, views and listeners are all
        // skipped.
        if (isResuming.get())
            return;
        setContentView(R.layout.activity_user_info);
        tv_name = findViewById(R.id.tv_name);
        tv_born = findViewById(R.id.tv_born);
        tv_work_time = findViewById(R.id.tv_work_time);
        tv_level = findViewById(R.id.tv_level);
        ll_work_time = findViewById(R.id.ll_work_time);
        rg_gender = findViewById(R.id.rg_gender);
        rg_role = findViewById(R.id.rg_role);
        bt_next = findViewById(R.id.bt_next);

        user = UserData.INSTANCE.getUser(this);
        String uuid = IdentityCache.INSTANCE.getUuid(this);
        // Writes -1 under a key built from the cached uuid, only when a uuid exists, so no key
        // with an empty suffix is written.
        if (!TextUtils.isEmpty(uuid)) {
            SharedPreUtil.putInt(this, "user_reg_status_" + uuid, -1);
        }
        // Runs before any listener is attached, so the check() calls inside it fire no change
        // listener; the refreshNextButton call at the end of onCreate picks up the prefilled
        // values.
        initValues();

        findViewById(R.id.ll_name).setOnClickListener(v -> {
            if (!Utility.isValidClick()) return;
            Intent intent = new Intent(this, CommonCompletableEditActivity.class);
            intent.putExtra("type", "姓名");
            intent.putExtra("hint", "填写姓名");
            intent.putExtra("editType", EditType.NAME.value());
            intent.putExtra("name", tv_name.getText().toString());
            intent.putExtra("limit", 12);
            intent.putExtra("minLimit", 2);
            // Request code 1 is the one onActivityResult handles; the current name and the limit
            // and minLimit values go to the editor as extras.
            startActivityForResult(intent, 1);
        });
        findViewById(R.id.ll_born).setOnClickListener(v -> {
            if (!Utility.isValidClick()) return;
            BirthDayDialogFragment birthDay = new BirthDayDialogFragment();
            birthDay.setValue(tv_born.getText().toString());
            birthDay.setName("出生年月");
            birthDay.show(getSupportFragmentManager(), null);
            // The listener writes the picked value back into the row and re-evaluates the next
            // button; the work time and education dialogs follow the same pattern.
            birthDay.setOnDataInputListener((OnDataInputListener<String>) data -> {
                tv_born.setText(data);
                refreshNextButton();
            });
        });
        ll_work_time.setOnClickListener(v -> {
            if (!Utility.isValidClick()) return;
            WorkStartTimeDialogFragment time = new WorkStartTimeDialogFragment();
            time.setName("参加工作时间");
            time.setValue(tv_work_time.getText().toString());
            time.show(getSupportFragmentManager(), null);
            time.setOnDataInputListener((OnDataInputListener<String>) data -> {
                tv_work_time.setText(data);
                refreshNextButton();
            });
        });
        findViewById(R.id.ll_level).setOnClickListener(v -> {
            if (!Utility.isValidClick()) return;
            EduLevelDialogFragment level = new EduLevelDialogFragment();
            level.setName("最高学历");
            level.setInitValue(tv_level.getText().toString());
            level.show(getSupportFragmentManager(), null);
            level.setOnDataInputListener((OnDataInputListener<String>) data -> {
                tv_level.setText(data);
                refreshNextButton();
            });
        });
        rg_role.setOnCheckedChangeListener((group, checkedId) -> {
            // Choosing student hides the work-time row, because next sends students a fixed work
            // year and refreshNextButton does not require the field for them; any other role shows
            // it again.
            ll_work_time.setVisibility(checkedId == R.id.rb_student ? View.GONE : View.VISIBLE);
            refreshNextButton();
        });
        rg_gender.setOnCheckedChangeListener((group, checkedId) -> refreshNextButton());
        bt_next.setOnClickListener(this::next);
        refreshNextButton();
    }

    /**
     * Copies the cached UserInfo into the form; does nothing when there is no user or no info.
     */
    private void initValues() {
        if (user == null || user.getUserInfo() == null) {
            return;
        }
        UserInfo info = user.getUserInfo();
        tv_name.setText(info.getName());
        tv_born.setText(info.getBirthday());
        tv_work_time.setText(info.getWorkYear());
        // An education degree of 0 or below leaves the level row empty, which keeps the next
        // button disabled until one is picked.
        if (info.getEduDegree() > 0) {
            tv_level.setText(EduLevelDialogFragment.getDegreeByLevelId(info.getEduDegree()));
        }
        // Gender code 2 checks female and 1 checks male; any other value leaves neither checked,
        // so the form still needs a gender.
        if (info.getGender() == 2) {
            rg_gender.check(R.id.rb_sex_female);
        } else if (info.getGender() == 1) {
            rg_gender.check(R.id.rb_sex_male);
        }
        // Only the student identity code selects the student button and hides the work-time row;
        // every other code, including an unset one, selects the working option.
        if (info.getIdentity() == UserRole.STUDENT.getCode()) {
            rg_role.check(R.id.rb_student);
            ll_work_time.setVisibility(View.GONE);
        } else {
            rg_role.check(R.id.rb_business);
        }
    }

    private boolean isStudent() {
        return rg_role.getCheckedRadioButtonId() == R.id.rb_student;
    }

    /**
     * Name, birth month, education and a gender must all be set, and work time counts only when
     * not a student. For example, a student with every field but work time filled gets an enabled
     * button, while a worker in the same state does not.
     */
    private void refreshNextButton() {
        boolean complete = !TextUtils.isEmpty(tv_name.getText())
                && !TextUtils.isEmpty(tv_born.getText())
                && !TextUtils.isEmpty(tv_level.getText())
                && rg_gender.getCheckedRadioButtonId() != -1
                && (isStudent() || !TextUtils.isEmpty(tv_work_time.getText()));
        bt_next.setEnabled(complete);
    }

    public void next(View view) {
        // The name is checked again here even though the button already needs it, and the network
        // check runs before anything is sent.
        if (TextUtils.isEmpty(tv_name.getText())) {
            Utility.showToastMsg("请填写姓名", this);
            return;
        }
        if (!Utility.isValidClickWithNetWorkCheck(this))
            return;
        String uuid = IdentityCache.INSTANCE.getUuid(this);
        // Starts from a copy of the cached info when there is one, so fields this form does not
        // edit are sent unchanged and the cached user is only touched after the server accepts the
        // update.
        UserInfo userInfo = (user != null && user.getUserInfo() != null) ? user.getUserInfo().copy() : new UserInfo();
        userInfo.setUuid(uuid);
        userInfo.setName(tv_name.getText().toString());
        // Any selection other than female is sent as 1, matching the codes initValues reads.
        userInfo.setGender(rg_gender.getCheckedRadioButtonId() == R.id.rb_sex_female ? 2 : 1);
        userInfo.setBirthday(tv_born.getText().toString());
        userInfo.setEduDegree(EduLevelDialogFragment.getLevelIdByValue(tv_level.getText().toString()));
        // Students get the fixed no-work-experience text instead of the work-time row, which may
        // be hidden.
        if (isStudent()) {
            userInfo.setIdentity(UserRole.STUDENT.getCode());
            userInfo.setWorkYear("无工作经历");
        } else {
            userInfo.setIdentity(UserRole.BUSINESS_MAN.getCode());
            userInfo.setWorkYear(tv_work_time.getText().toString());
        }
        NormalProgressDialog.showLoading(this, "正在保存个人信息..", true);
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            RequestInfo<UserInfo> body = new RequestInfo<>();
            body.setUuid(uuid);
            body.setToken(IdentityCache.INSTANCE.getToken(this));
            body.setRequestBody(userInfo);
            ResponseBody responseBody = UserApiImpl.getInstance().postUserInfo(body, this);
            // The loading dialog is dismissed before the response is inspected, so it closes on
            // every outcome.
            NormalProgressDialog.stopLoading();
            // A non-null response whose code fails authenticationValid ends the call with no error
            // message here; a null or non-200 response shows an error on the UI thread and stays
            // on this page.
            if (responseBody != null && !Utility.authenticationValid(this, responseBody.getCode())) {
                return;
            }
            if (responseBody == null || responseBody.getCode() != 200) {
                runOnUiThread(() -> Utility.showErrorMsgByResponse(responseBody, this));
                return;
            }
            Log.i(TAG, "基本信息保存成功:" + uuid);
            // The cached user is re-read and, if present, given the saved info so later screens
            // see it.
            User current = UserData.INSTANCE.getUser(this);
            if (current != null) {
                current.setUserInfo(userInfo);
            }
            Intent intent;
            // Students, and anyone whose work year the no-work-experience text ends with, go to
            // the education step; all others go to work experience.
            if (isStudent() || "无工作经历".endsWith(userInfo.getWorkYear())) {
                intent = new Intent(this, EducationActivity.class);
            } else {
                intent = new Intent(this, WorkExperienceActivity.class);
            }
            // Starting the next screen and finishing this one are posted to the UI thread because
            // this code runs on a network thread.
            runOnUiThread(() -> {
                startActivity(intent);
                finish();
            });
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null || resultCode != RESULT_OK) {
            return;
        }
        // Only the name editor (request code 1) returns here; a null name leaves the row as it
        // was, and the button is refreshed either way.
        if (requestCode == 1) {
            String name = data.getStringExtra("name");
            if (name != null) {
                tv_name.setText(name);
            }
            refreshNextButton();
        }
    }

    @Override
    public void back(View view) {
        if (!Utility.isValidClick()) {
            return;
        }
        startActivity(new Intent(this, ChangeTypeActivity.class));
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
