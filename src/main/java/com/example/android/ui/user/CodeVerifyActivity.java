/*
 * Takes the SMS code sent to the number passed in as the mobile extra, logs in with it and sends
 * the account to the screen its role and profile status call for. A shared countdown manager,
 * keyed by the number, drives the resend label. The label switches between a grey countdown, a
 * spinner while resending, and a tappable resend text. Once four characters are entered, the code
 * is posted on the network thread pool. On success the identity is cached and the profile is taken
 * from memory or fetched. The chosen screen is then started in a cleared task and this one
 * finishes.
 */
package com.example.android.ui.user;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.android.ui.EpinBaseActivity;
import com.example.android.ui.boss.BossInfoActivity;
import com.example.android.ui.boss.BossMainActivity;
import com.example.android.ui.boss.CompanyAuditActivity;
import com.example.android.ui.boss.CompanyAuditFailedActivity;
import com.example.android.ui.boss.PositionPostActivity;
import com.example.android.utils.CodeVerificationTimerManager;
import com.example.android.utils.Utility;
import com.example.android.view.VerificationCodeView;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.LoginApiImpl;
import com.hyphenate.common.api.RecruiterApiImpl;
import com.hyphenate.common.api.UserApiImpl;
import com.hyphenate.common.constants.UserRole;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.model.LoginResponse;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.SMSRequest;
import com.hyphenate.common.model.recruiter.Recruiter;
import com.hyphenate.common.model.user.User;
import com.hyphenate.common.utils.CommonUtils;
import com.hyphenate.common.utils.SharedPreUtil;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalProgressDialog;
import com.wang.avi.AVLoadingIndicatorView;

public class CodeVerifyActivity extends EpinBaseActivity {
    public ClipboardManager.OnPrimaryClipChangedListener mOnPrimaryClipChangedListener;
    public ClipboardManager mClipboardManager;
    public VerificationCodeView codeView;
    public TextView tv_msg;
    public TextView tv_time;
    public Button bt_return;
    public AVLoadingIndicatorView avResending;
    /**
     * Updated on every text change of the code view and sent as verifyCode when login is
     * attempted.
     */
    public String code;
    public String mobile;
    public  static final String RESEND = "重新发送";


    /**
     * onCreate later calls mobile.length(), so the mobile extra must be present.
     */
    private void initData(){
        Intent intent = getIntent();
        if(intent != null) {
            mobile = intent.getExtras().getString("mobile");
        }
    }
    /**
     * Receives the seconds left from the countdown callback; e.g. 42 shows the label with (42)s,
     * grey and not clickable, so no resend can start meanwhile.
     */
    private void onCountDown(long time){
        tv_time.setVisibility(View.VISIBLE);
        avResending.setVisibility(View.GONE);
        tv_time.setText("重新发送 ("+time+")s");
        tv_time.setClickable(false);
        tv_time.setTextColor(getResources().getColor(R.color.colorGrey));
    }

    /**
     * Runs when the countdown reports -1 or a resend request fails, making the label tappable
     * again.
     */
    private void onResendable(){
        tv_time.setVisibility(View.VISIBLE);
        avResending.setVisibility(View.GONE);
        tv_time.setText(RESEND);
        tv_time.setClickable(true);
        tv_time.setTextColor(getResources().getColor(com.hyphenate.easeui.R.color.colorDarkGreen));

    }
    /**
     * Hides the label behind the spinner while a resend is in flight; the success and failure
     * branches of that request bring the label back.
     */
    private void onResending(){
        avResending.setVisibility(View.VISIBLE);
        tv_time.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isResuming.get())
            return;
        setContentView(R.layout.activity_code_verify);
        initData();
        bt_return = findViewById(R.id.bt_return);
        tv_msg =findViewById(R.id.tv_msg);
        codeView = findViewById(R.id.vc_code);
        avResending = findViewById(R.id.av_resending);
        // Focus goes to the code view before the soft keyboard is shown, so typing lands in the
        // code boxes.
        codeView.requestFocus();
        codeView.setFocusableInTouchMode(true);
        codeView.setFocusable(true);
        Utility.showSoftBoard(this,500);
        tv_time = findViewById(R.id.tv_time);
        // Resend handler: after the click and network check, it swaps in the spinner and asks for
        // a new code off the UI thread.
        tv_time.setOnClickListener(v->{
            if (!Utility.isValidClickWithNetWorkCheck(this))
                return;
            onResending();
            ThreadPoolUtil.getGetNetworkThreadPool().execute(()->{
                RequestInfo<SMSRequest> requestInfo = new RequestInfo<>();
                // The signature is the md5 of a fixed prefix joined to this timestamp, and the
                // same value goes in the body, so both come from one reading of the clock.
                long timestamp = System.currentTimeMillis();
                SMSRequest body = new SMSRequest();
                body.setMobile(mobile);
                body.setTimestamp(timestamp);
                body.setSignature(CommonUtils.md5("diordna"+timestamp));
                requestInfo.setRequestBody(body);
                ResponseBody responseBody = LoginApiImpl.getInstance().postSMSCode(requestInfo,this);
                if (!Utility.authenticationValid(this,responseBody.getCode())){
                    return;
                }
                // A non-200 code shows the server message and re-enables resending. Success
                // restarts the shared countdown for this number, whose callback passes -1 when it
                // ends.
                if (responseBody.getCode() != 200){
                    runOnUiThread(()->{
                        Utility.showErrorMsgByResponse(responseBody,this);
                        onResendable();
                    });
                }else {
                    runOnUiThread(()->{
                        Utility.showToastMsg("验证码已重新发送至您的手机",this);
                        CodeVerificationTimerManager.INSTANCE.onCountDownStart(mobile,(time)->{
                            if(time == -1){
                                onResendable();
                            } else {
                                onCountDown(time);
                            }
                        });
                    });
                }
            });
        });
        String cellNumber = "";
        // Keeps only the last four digits for the message; e.g. a number ending 1234 shows 1234,
        // and a number under four characters shows no digits.
        if(mobile.length() >= 4) cellNumber = mobile.substring(mobile.length()-4);
        bt_return.setOnClickListener(v -> {
            finish();
        });
        tv_msg.setText("已向您的手机"+cellNumber+"发送验证码");
        // Uses the same mapping as after a resend: -1 enables resending, and any other value is
        // the seconds left.
        CodeVerificationTimerManager.INSTANCE.onCountDownStart(mobile,(time)->{
            if(time == -1){
                onResendable();
            } else {
                onCountDown(time);
            }
        });
        codeView.setOnCodeFinishListener(new VerificationCodeView.OnCodeFinishListener() {
            @Override
            public void onComplete(View view, String content) {
                // Login runs only when the last text change left exactly four characters, because
                // the check reads the code field, not the content argument.
                if (code != null&& code.length() == 4) {
                    pageJump(view);
                }
            }
            @Override
            public void onTextChange(View view, String content) {
                code = content;
            }
        });

    }

    /**
     * Posts mobile and code to the SMS login API and routes by the returned role: 1 is a job
     * seeker, 2 a recruiter, and anything else goes back to role selection. Each return path
     * closes the loading dialog first.
     */
    public void pageJump(View view){
        if (!Utility.isValidClickWithNetWorkCheck(this))
            return;
        NormalProgressDialog.showLoading(this,"正在登录...",true);
        ThreadPoolUtil.getGetNetworkThreadPool().execute(()->{
            RequestInfo<String> requestInfo = new RequestInfo<>();
            // The body is hand-built JSON text with the fields mobile and verifyCode.
            String body = "{\"mobile\": \"" + mobile + "\",\"verifyCode\":\""+code+"\"}";
            requestInfo.setRequestBody(body);
            ResponseBody responseBody = LoginApiImpl.getInstance().postSMSCodeLogin(requestInfo);
            if (responseBody != null && !Utility.authenticationValid(this,responseBody.getCode())){
                NormalProgressDialog.stopLoading();
                return;
            }
            if (responseBody == null || responseBody.getCode() != 200) {
                NormalProgressDialog.stopLoading();
                runOnUiThread(()->{
                    Utility.showErrorMsgByResponse(responseBody,this);
                    codeView.clear();
                });
            }else{
                LoginResponse loginResponse = (LoginResponse) responseBody.getData();
                // Uuid, token and role are cached before any profile request, so they stay stored
                // even if a profile fetch below fails and no navigation happens.
                IdentityCache.INSTANCE.setUuid(loginResponse.getUuid(),this);
                IdentityCache.INSTANCE.setToken(loginResponse.getToken(),this);
                IdentityCache.INSTANCE.setRole(loginResponse.getCurrentRole(),this);
                int role = loginResponse.getCurrentRole();
                SharedPreUtil.putString(this,"latestMobile", mobile);
                Log.i("短信验证码登录成功","uuid="+loginResponse.getUuid()+",角色="+role+",电话="+mobile);
                Intent intent;
                switch (role) {
                    case 1:
                        // An in-memory user is reused; otherwise the profile is fetched with the
                        // new uuid and token, and any failure closes the dialog and returns
                        // without navigating.
                        User user = UserData.INSTANCE.getUserInMemory();
                        if (user == null) {
                            ResponseBody userResponse = UserApiImpl.getInstance().getUser(loginResponse.getUuid(), loginResponse.getToken(),true);
                            if (userResponse != null && !Utility.authenticationValid(this,userResponse.getCode())){
                                NormalProgressDialog.stopLoading();
                                return;
                            }
                            if (userResponse == null || userResponse.getCode() != 200) {
                                NormalProgressDialog.stopLoading();
                                runOnUiThread(()->{
                                    Utility.showErrorMsgByResponse(userResponse,this);
                                });
                                return;
                            } else {
                                user = (User) userResponse.getData();
                                UserData.INSTANCE.setUser(user);
                            }
                        }
                        int infoStatus = user.getInfoStatus();
                        // Status 100 goes straight to the main screen, without the switch extra
                        // that ChangeTypeActivity adds.
                        if(infoStatus == 100){
                            intent = new Intent(getApplicationContext(), MainActivity.class);
                        }else {
                            // -2 marks a missing key, and then the server status is used. For
                            // example, no stored value and a server status of 2 leads to
                            // EducationActivity, while the 0 that ChangeTypeActivity stores falls
                            // to the default and opens role selection.
                            int userInfoStatus = SharedPreUtil.getInt(this, "user_reg_status_" + user.getUserInfo().getUuid(), -2);
                            userInfoStatus = userInfoStatus == -2 ? user.getInfoStatus() : userInfoStatus;//缓存中没有注册状态时，使用接口返回的注册状态
                            switch (userInfoStatus) {
                                case 1:
                                    // Same test as ChangeTypeActivity.userPageJump: work
                                    // experience only when the work-year text is not a suffix of
                                    // the literal and the identity is not the student code.
                                    if (!"无工作经历".endsWith(UserData.INSTANCE.getUser(this).getUserInfo().getWorkYear()) && UserData.INSTANCE.getUser(this).getUserInfo().getIdentity() != UserRole.STUDENT.getCode())
                                        intent = new Intent(this, WorkExperienceActivity.class);
                                    else
                                        intent = new Intent(this, EducationActivity.class);
                                    break;
                                case 2:
                                    intent = new Intent(this, EducationActivity.class);
                                    break;
                                case 4:
                                    intent = new Intent(this, JobDesireActivity.class);
                                    break;
                                // Unlike ChangeTypeActivity, only -1 opens the basic info form
                                // here; any other unlisted value returns to role selection.
                                case -1:
                                    intent = new Intent(this, UserInfoActivity.class);
                                    break;
                                default:
                                    intent = new Intent(getApplicationContext(), ChangeTypeActivity.class);
                                    break;
                            }
                        }
                        break;
                    case 2:
                        // The recruiter uses the same reuse-or-fetch pattern, and a fetched
                        // recruiter is cached in RecruiterData before routing.
                        Recruiter recruiter = RecruiterData.INSTANCE.getRecruiterInMemory();
                        if(recruiter==null) {
                            ResponseBody recruiterResponse = RecruiterApiImpl.getInstance().getRecruiter(loginResponse.getUuid(), loginResponse.getToken(),true);
                            if (recruiterResponse != null && !Utility.authenticationValid(this,recruiterResponse.getCode())){
                                NormalProgressDialog.stopLoading();
                                return;
                            }
                            if (recruiterResponse == null || recruiterResponse.getCode() != 200) {
                                NormalProgressDialog.stopLoading();
                                runOnUiThread(()->{
                                    Utility.showErrorMsgByResponse(recruiterResponse,this);
                                });
                                return;
                            } else {
                                recruiter = (Recruiter) recruiterResponse.getData();
                                RecruiterData.INSTANCE.setRecruiter(recruiter);
                            }
                        }
                        // Same status mapping as ChangeTypeActivity's recruiter path, except that
                        // status 3 opens the main screen without the switch extra.
                        switch (recruiter.getInfoStatus()) {
                            case 1:
                                intent = new Intent(getApplicationContext(), PositionPostActivity.class);
                                break;
                            case 2:
                                intent = new Intent(getApplicationContext(),CompanyAuditActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                break;
                            case 3:
                                intent = new Intent(getApplicationContext(), BossMainActivity.class);
                                break;
                            case -1:
                                intent = new Intent(getApplicationContext(), CompanyAuditFailedActivity.class);
                                break;
                            default:
                                intent = new Intent(getApplicationContext(), BossInfoActivity.class);
                                break;
                        }
                        break;
                    default:
                        intent = new Intent(getApplicationContext(), ChangeTypeActivity.class);
                        break;
                }
                NormalProgressDialog.stopLoading();
                // setFlags replaces whatever flags a branch set, so every destination, not only
                // the audit screen, starts in a new task with the old task cleared.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }
}
