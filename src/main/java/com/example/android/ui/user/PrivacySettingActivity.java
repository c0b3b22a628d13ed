/*
 * Shows and changes the signed-in account's privacy switches: resume visibility, a list of blocked
 * companies, and personalised recommendation. The "role" extra picks the set of controls. Role 1
 * (user) gets all three. Role 2 (recruiter) hides the resume and company sections and gets only
 * the recommendation switch. The switches are disabled and only show state. Taps go to their row
 * layouts, which send the change on a network pool thread. The switch and the cached UserData or
 * RecruiterData value change on the UI thread only after the server answers 200, so a failed
 * request leaves both as they were.
 */
package com.example.android.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.RecruiterApiImpl;
import com.hyphenate.common.api.UserApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.data.integrity.UserCheckingRecord;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.easeui.widget.EaseAlertDialog;
import com.suke.widget.SwitchButton;

/*隐私设置页面*/
public class PrivacySettingActivity extends EpinBaseActivity {
    public Button bt_return; // 返回

    public TextView tv_privacy_company;    // 屏蔽公司
    public TextView tv_recommend;          // 推荐开关
    public TextView tv_note_recommend;          // 提示
    public SwitchButton sb_privacy_resume; // 简历隐藏开关
    public SwitchButton sb_recommend;      // 推荐开关

    public LinearLayout ll_privacy_resume; // 简历隐藏私密简历
    public LinearLayout ll_recommend;      // 推荐开关
    public LinearLayout ll_privacy_company;// 屏蔽列表
    public LinearLayout ll_top_privacy_resume;     // 简历隐藏个人版

    /**
     * Holds 1 for a user or 2 for a recruiter, as read from the intent; initView switches on it to
     * decide which controls are shown and wired.
     */
    public int cRole;  // 当前用户/招聘官


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class's isResuming flag is set, onCreate stops right after super.onCreate,
        // so no layout is inflated and no listener is attached.
        if (isResuming.get()) {
            return;
        }
        // The layout must be set before initView looks up views, and initData must run first
        // because initView's switch reads cRole.
        setContentView(R.layout.activity_privacy_setting);
        initData();
        initView();
        // bt_return is only assigned inside initView, so this listener has to be attached after
        // that call.
        bt_return.setOnClickListener(view -> finish());
    }

    private void initData() {
        Intent intent = getIntent();
        if(intent != null && intent.getExtras() != null){
            // A missing "role" key with other extras present gives 1. With no extras at all, cRole
            // keeps the field default 0, neither case in initView matches, and only the return
            // button gets a listener.
            cRole = intent.getIntExtra("role", 1);
        }
    }

    private void initView() {
        bt_return = findViewById(R.id.bt_return);

        tv_privacy_company = findViewById(R.id.privacy_company);
        sb_privacy_resume = findViewById(R.id.privacy_resume);
        sb_recommend = findViewById(R.id.sb_recommend);

        ll_privacy_resume = findViewById(R.id.ll_privacy_resume);
        ll_top_privacy_resume = findViewById(R.id.ll_top_privacy_resume);
        ll_recommend = findViewById(R.id.ll_recommend);
        ll_privacy_company = findViewById(R.id.ll_privacy_company);
        tv_recommend = findViewById(R.id.tv_recommend);
        tv_note_recommend = findViewById(R.id.tv_note_recommend);

        // 1: 用户, 2: 招聘官
        switch (cRole) {
            case 1: {
                sb_privacy_resume.setEnabled(true);
                // A cached invisible value of 1 means the resume is hidden, shown as a checked
                // switch.
                if (UserData.INSTANCE.getUser(PrivacySettingActivity.this).getUserInfo().getInvisible() == 1) {
                    sb_privacy_resume.setChecked(true);
                } else {
                    sb_privacy_resume.setChecked(false);
                }
                // The mapping is inverted: individuation 1 means recommendation is off, so the
                // switch is unchecked; any other value shows it checked.
                if (UserData.INSTANCE.getUser(PrivacySettingActivity.this).getUserInfo().getIndividuation() == 1) {
                    sb_recommend.setChecked(false);
                } else {
                    sb_recommend.setChecked(true);
                }
                // Both switches stay disabled after their state is loaded, so they only display
                // state; ll_privacy_resume and ll_recommend handle the taps.
                sb_privacy_resume.setEnabled(false);
                sb_recommend.setEnabled(false);
                // 屏蔽公司点击事件
                tv_privacy_company.setOnClickListener(view -> {
                    // The blocked-company screen opens only when the click and network check
                    // passes.
                    if (!Utility.isValidClickWithNetWorkCheck(PrivacySettingActivity.this)) {
                        return;
                    }
                    Intent intent = new Intent(PrivacySettingActivity.this, PrivacyCompanyActivity.class);
                    startActivity(intent);
                });
                // 隐藏简历点击事件
                ll_privacy_resume.setOnClickListener(view -> {
                    // Checked means the resume is hidden now. This tap makes it visible again
                    // straight away, with no confirmation dialog, by sending 0.
                    if (sb_privacy_resume.isChecked()) {
                        if(!Utility.isValidClickWithNetWorkCheck(PrivacySettingActivity.this)){
                            return;
                        }
                        // The request runs on the shared network pool, and every view or cache
                        // change is posted back with runOnUiThread.
                        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                            // 可见
                            ResponseBody responseBody = UserApiImpl.getInstance().setUserInvisible(IdentityCache.INSTANCE.getUuid(this), IdentityCache.INSTANCE.getToken(this), 0, PrivacySettingActivity.this);
                            // Only code 200 counts as success. A null response also falls to the
                            // else branch and is passed to showErrorMsgByResponse.
                            if (responseBody != null && responseBody.getCode() == 200) {
                                runOnUiThread(() -> {
                                    // The switch is enabled only for the setChecked call and
                                    // disabled again, the same pattern every confirmed update in
                                    // this class uses.
                                    sb_privacy_resume.setEnabled(true);
                                    sb_privacy_resume.setChecked(false);
                                    sb_privacy_resume.setEnabled(false);
                                    // The cached flag changes only after the server confirms, so
                                    // the next read in this screen matches the server.
                                    UserData.INSTANCE.getUser(PrivacySettingActivity.this).getUserInfo().setInvisible(0);
                                });
                            } else {
                                runOnUiThread(() -> Utility.showErrorMsgByResponse(responseBody, PrivacySettingActivity.this));
                            }
                        });
                    } else {
                        // 不可见
                        if(!Utility.isValidClickWithNetWorkCheck(PrivacySettingActivity.this)){
                            return;
                        }

                        // Hiding needs confirmation: the request is sent only when the listener
                        // gets confirmed true, and cancelling changes nothing.
                        EaseAlertDialog dialog = new EaseAlertDialog(PrivacySettingActivity.this, null, "隐藏简历后，您将不会被推荐给招聘官，除非您主动联系，否则招聘官无法查看您的简历，也无法与您沟通", null, (confirmed, bundle) -> {
                            if (confirmed) {
                                ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                                    // 隐藏简历
                                    ResponseBody responseBody = UserApiImpl.getInstance().setUserInvisible(IdentityCache.INSTANCE.getUuid(this), IdentityCache.INSTANCE.getToken(this),1, PrivacySettingActivity.this);
                                    if (responseBody != null && responseBody.getCode() == 200) {
                                        runOnUiThread(() -> {
                                            sb_privacy_resume.setEnabled(true);
                                            sb_privacy_resume.setChecked(true);
                                            sb_privacy_resume.setEnabled(false);
                                            UserData.INSTANCE.getUser(PrivacySettingActivity.this).getUserInfo().setInvisible(1);
                                            // The invisible record is set up only when hiding
                                            // succeeds, not when the resume is made visible again.
                                            UserCheckingRecord.INSTANCE.initInvisibleRecord(PrivacySettingActivity.this);
                                        });
                                    } else {
                                        runOnUiThread(() -> Utility.showErrorMsgByResponse(responseBody, PrivacySettingActivity.this));
                                    }
                                });
                            }
                        }, true);
                        dialog.show();
                        // The rounded white background is applied to the window after show().
                        dialog.getWindow().setBackgroundDrawableResource(com.hyphenate.easeui.R.drawable.round_white);
                    }
                });
                ll_recommend.setOnClickListener(view -> {
                    if(!Utility.isValidClickWithNetWorkCheck(PrivacySettingActivity.this)){
                        return;
                    }
                    // The new state is worked out on the UI thread at tap time and captured by the
                    // worker. For example, a checked switch gives newState false and requestValue
                    // 1, so the body is {"individuation":1}.
                    boolean newState = !sb_recommend.isChecked();
                    int requestValue = newState ? 0 : 1;
                    ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                        // 发送请求
                        RequestInfo<String> requestInfo = new RequestInfo<>();
                        // The JSON is built by string concatenation; requestValue can only be 0 or
                        // 1 here.
                        String requestBody = "{\"individuation\":" + requestValue + "}";
                        requestInfo.setRequestBody(requestBody);
                        requestInfo.setToken(IdentityCache.INSTANCE.getToken(PrivacySettingActivity.this));
                        requestInfo.setUuid(IdentityCache.INSTANCE.getUuid(PrivacySettingActivity.this));
                        ResponseBody responseBody = UserApiImpl.getInstance().patchUserInfo(requestInfo, PrivacySettingActivity.this);

                        if (responseBody != null && responseBody.getCode() == 200) {
                            runOnUiThread(() -> {
                                sb_recommend.setEnabled(true);
                                sb_recommend.setChecked(newState);
                                sb_recommend.setEnabled(false);
                                // The cache stores requestValue, not newState, which keeps the
                                // inverted mapping used when the switch is first loaded.
                                UserData.INSTANCE.getUser(PrivacySettingActivity.this).getUserInfo().setIndividuation(requestValue);
                            });
                        } else {
                            runOnUiThread(() -> Utility.showErrorMsgByResponse(responseBody, PrivacySettingActivity.this));
                        }
                    });
                });
                break;
            }
            case 2:{
                // 隐藏简历和屏蔽公司版块
                ll_privacy_company.setVisibility(View.GONE);
                // For recruiters the company block list and the resume-visibility section are
                // removed from the layout. Their listeners are never attached in this case.
                ll_top_privacy_resume.setVisibility(View.GONE);
                // The same recommendation row is relabelled with recruiter-specific strings.
                tv_note_recommend.setText(getString(R.string.recruiter__recommend_switch_note));
                tv_recommend.setText(getString(R.string.recruiter_recommend_switch));
                // The recruiter cache uses the same inverted mapping: individuation 1 shows the
                // switch unchecked.
                if (RecruiterData.INSTANCE.getRecruiter(PrivacySettingActivity.this).getRecruiterInfo().getIndividuation() == 1) {
                    sb_recommend.setChecked(false);
                } else {
                    sb_recommend.setChecked(true);
                }
                sb_recommend.setEnabled(false);
                ll_recommend.setOnClickListener(view -> {
                    if(!Utility.isValidClickWithNetWorkCheck(PrivacySettingActivity.this)){
                        return;
                    }
                    boolean newState = !sb_recommend.isChecked();
                    int requestValue = newState ? 0 : 1;
                    ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                        // 发送请求
                        RequestInfo<String> requestInfo = new RequestInfo<>();
                        String requestBody = "{\"individuation\":" + requestValue + "}";
                        requestInfo.setRequestBody(requestBody);
                        requestInfo.setToken(IdentityCache.INSTANCE.getToken(PrivacySettingActivity.this));
                        requestInfo.setUuid(IdentityCache.INSTANCE.getUuid(PrivacySettingActivity.this));
                        // The same individuation body goes to the recruiter endpoint; this call
                        // takes no context argument, unlike the user one.
                        ResponseBody responseBody = RecruiterApiImpl.getInstance().patchRecruiterInfo(requestInfo);

                        if (responseBody != null && responseBody.getCode() == 200) {
                            runOnUiThread(() -> {
                                sb_recommend.setEnabled(true);
                                sb_recommend.setChecked(newState);
                                sb_recommend.setEnabled(false);
                                // Only the recruiter cache is updated; UserData is not touched in
                                // this branch.
                                RecruiterData.INSTANCE.getRecruiter(PrivacySettingActivity.this).getRecruiterInfo().setIndividuation(requestValue);
                            });
                        } else {
                            runOnUiThread(() -> Utility.showErrorMsgByResponse(responseBody, PrivacySettingActivity.this));
                        }
                    });
                });
                break;
            }
        }
    }
}
