/*
 * Runs phone login: it validates an 11-digit mobile number and requests an SMS code on the network
 * thread pool. On success it stores the number as latestMobile and opens CodeVerifyActivity with
 * it. The result comes back as MSG_SEND_OK or MSG_SEND_FAILED on a main-thread handler, which
 * re-enables the button and closes the loading dialog for either outcome. The stored number
 * prefills the field on the next visit.
 */
package com.example.android.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.ClickAgreement;
import com.example.android.utils.ClickPrivacy;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.LoginApiImpl;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.SMSRequest;
import com.hyphenate.common.utils.CommonUtils;
import com.hyphenate.common.utils.SharedPreUtil;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalProgressDialog;

/**
 * 手机号登录：输入手机号，获取短信验证码后进入验证码页面
 */
public class LoginActivity extends EpinBaseActivity {
    public static final String TAG = "LoginActivity";

    public static final int MSG_SEND_OK = 1;
    public static final int MSG_SEND_FAILED = 2;

    public EditText et_mobile;
    public Button bt_get_code;
    public TextView tv_agreement;
    /**
     * Holds the trimmed number from the last getCode call. The worker and the handler both read
     * this field, so edits made after tapping do not affect that request.
     */
    public String mobile;

    /**
     * Bound to the main looper so the worker's result can update views and start the next screen.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            NormalProgressDialog.stopLoading();
            bt_get_code.setEnabled(true);
            switch (msg.what) {
                case MSG_SEND_OK:
                    SharedPreUtil.putString(LoginActivity.this, "latestMobile", mobile);
                    Utility.showToastMsg("验证码已发送至您的手机", LoginActivity.this);
                    Intent intent = new Intent(LoginActivity.this, CodeVerifyActivity.class);
                    intent.putExtra("mobile", mobile);
                    // This screen does not finish, so it stays in the back stack below the verify
                    // page.
                    startActivity(intent);
                    break;
                case MSG_SEND_FAILED:
                    Utility.showErrorMsgByResponse((ResponseBody) msg.obj, LoginActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isResuming.get())
            return;
        setContentView(R.layout.activity_login);
        et_mobile = findViewById(R.id.et_mobile);
        bt_get_code = findViewById(R.id.bt_get_code);
        tv_agreement = findViewById(R.id.tv_agreement);

        String latestMobile = SharedPreUtil.getString(this, "latestMobile");
        if (!TextUtils.isEmpty(latestMobile)) {
            et_mobile.setText(latestMobile);
            // Places the cursor after the prefilled number.
            et_mobile.setSelection(latestMobile.length());
        }
        initAgreement();
        bt_get_code.setOnClickListener(this::getCode);
    }

    /**
     * 《用户协议》《隐私政策》链接
     */
    private void initAgreement() {
        String text = "登录即表示同意《用户协议》和《隐私政策》";
        SpannableString spannable = new SpannableString(text);
        // The first link spans the first 《 through the first 》, and the second spans the last
        // pair. The text must therefore keep exactly these two bracketed titles.
        spannable.setSpan(new ClickAgreement(this), text.indexOf("《"), text.indexOf("》") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ClickPrivacy(this), text.lastIndexOf("《"), text.lastIndexOf("》") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_agreement.setText(spannable);
        // Without LinkMovementMethod, the clickable spans would not respond to taps.
        tv_agreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void getCode(View view) {
        mobile = et_mobile.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            Utility.showToastMsg("请输入手机号", this);
            return;
        }
        // Only 11 digits starting with 1 are accepted. A 10-digit entry, or one with a space
        // inside, is rejected before any request.
        if (mobile.length() != 11 || !mobile.startsWith("1") || !TextUtils.isDigitsOnly(mobile)) {
            Utility.showToastMsg("请输入正确的11位手机号", this);
            return;
        }
        if (!Utility.isValidClickWithNetWorkCheck(this))
            return;
        // The button stays disabled until the handler processes the result, so no second request
        // can start meanwhile.
        bt_get_code.setEnabled(false);
        NormalProgressDialog.showLoading(this, "正在发送验证码...", true);
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            RequestInfo<SMSRequest> requestInfo = new RequestInfo<>();
            long timestamp = System.currentTimeMillis();
            SMSRequest body = new SMSRequest();
            body.setMobile(mobile);
            body.setTimestamp(timestamp);
            // The timestamp sent in the body and the one signed are the same value. The signature
            // is an MD5 of a fixed prefix plus that timestamp.
            body.setSignature(CommonUtils.md5("diordna" + timestamp));
            requestInfo.setRequestBody(body);
            ResponseBody responseBody = LoginApiImpl.getInstance().postSMSCode(requestInfo, this);
            // A null response is logged as code -1.
            Log.i(TAG, "获取验证码:" + mobile + ", code=" + (responseBody == null ? -1 : responseBody.getCode()));
            Message msg = Message.obtain();
            // A null response or any code other than 200 goes to the failure branch, with the
            // response as the payload.
            if (responseBody != null && responseBody.getCode() == 200) {
                msg.what = MSG_SEND_OK;
            } else {
                msg.what = MSG_SEND_FAILED;
                msg.obj = responseBody;
            }
            handler.sendMessage(msg);
        });
    }

    @Override
    public void back(View v) {
        // Closes this screen together with the activities below it in the task that share its
        // affinity.
        finishAffinity();
    }
}
