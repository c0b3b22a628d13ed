/*
 * Polls the server for the recruiter's company review result and routes the recruiter to the next
 * screen. refresh fetches the recruiter on a network pool thread and caches it in RecruiterData.
 * It then posts either MSG_RESULT with the Recruiter or MSG_FAILED with the raw response to the
 * main-thread handler, which closes the loading dialog and picks the next screen from infoStatus.
 * The back action needs two presses within two seconds before it closes every activity in the
 * task.
 */
package com.example.android.ui.boss;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.android.fragment.OperationDialogFragment;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.RecruiterApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.recruiter.Recruiter;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalProgressDialog;

/**
 * 公司信息审核中（招聘官 infoStatus 2）。可刷新审核结果，通过后进入首页，未通过进入审核失败页
 */
public class CompanyAuditActivity extends EpinBaseActivity {
    public static final String TAG = "CompanyAuditActivity";

    public static final int MSG_RESULT = 1;
    public static final int MSG_FAILED = 2;

    public TextView tv_status;
    public TextView tv_refresh;
    public TextView tv_more_operation;

    /**
     * Time of the last back press that showed the exit hint; it is static, so every instance of
     * this class shares it.
     */
    public static long exittime;

    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The dialog opened in refresh is closed here for both outcomes.
            NormalProgressDialog.stopLoading();
            if (msg.what == MSG_FAILED) {
                // msg.obj is null when the network call returned nothing, and the error helper
                // receives it as is.
                Utility.showErrorMsgByResponse((ResponseBody) msg.obj, CompanyAuditActivity.this);
                return;
            }
            Recruiter recruiter = (Recruiter) msg.obj;
            Intent intent;
            // Maps the review state to the next screen: 3 opens BossMainActivity, -1 the failure
            // page, 1 PositionPostActivity, and any other value except 2 opens BossInfoActivity. A
            // value of 2 only shows a toast and keeps this page open. For example, infoStatus 1
            // leads to PositionPostActivity.
            switch (recruiter.getInfoStatus()) {
                case 3:
                    intent = new Intent(CompanyAuditActivity.this, BossMainActivity.class);
                    break;
                case -1:
                    intent = new Intent(CompanyAuditActivity.this, CompanyAuditFailedActivity.class);
                    break;
                case 2:
                    Utility.showToastMsg("公司信息仍在审核中，请耐心等待", CompanyAuditActivity.this);
                    return;
                case 1:
                    intent = new Intent(CompanyAuditActivity.this, PositionPostActivity.class);
                    break;
                default:
                    intent = new Intent(CompanyAuditActivity.this, BossInfoActivity.class);
                    break;
            }
            // Starting in a new cleared task drops this page and everything beneath it, so Back
            // from the next screen cannot return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class reports isResuming, no layout or listeners are set up.
        if (isResuming.get())
            return;
        setContentView(R.layout.activity_company_audit);
        tv_status = findViewById(R.id.tv_status);
        tv_refresh = findViewById(R.id.tv_refresh);
        tv_more_operation = findViewById(R.id.tv_more_operation);

        tv_refresh.setOnClickListener(this::refresh);
        tv_more_operation.setOnClickListener(view -> {
            OperationDialogFragment dialogFragment = new OperationDialogFragment();
            dialogFragment.show(getSupportFragmentManager(), null);
        });
    }

    /**
     * 重新获取招聘官信息，查看审核结果
     */
    public void refresh(View view) {
        if (!Utility.isValidClickWithNetWorkCheck(this))
            return;
        NormalProgressDialog.showLoading(this, "正在查询审核结果...", true);
        // The request runs off the main thread, and its results reach the views only through
        // handler.
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            String uuid = IdentityCache.INSTANCE.getUuid(this);
            String token = IdentityCache.INSTANCE.getToken(this);
            ResponseBody<Recruiter> responseBody = RecruiterApiImpl.getInstance().getRecruiter(uuid, token, true);
            // A non-null response whose code fails the authentication check ends the flow without
            // sending any message. A null response instead falls through to MSG_FAILED with a null
            // body.
            if (responseBody != null && !Utility.authenticationValid(this, responseBody.getCode())) {
                NormalProgressDialog.stopLoading();
                return;
            }
            Message msg = Message.obtain();
            if (responseBody != null && responseBody.getCode() == 200) {
                Recruiter recruiter = responseBody.getData();
                // The fresh recruiter is cached before dispatch, so screens opened by the handler
                // read the updated state.
                RecruiterData.INSTANCE.setRecruiter(recruiter);
                Log.i(TAG, "审核状态:" + recruiter.getInfoStatus());
                msg.what = MSG_RESULT;
                msg.obj = recruiter;
            } else {
                msg.what = MSG_FAILED;
                msg.obj = responseBody;
            }
            handler.sendMessage(msg);
        });
    }

    @Override
    public void back(View view) {
        // Exit needs two presses within 2000 ms. A press at 0 ms shows the hint and one at 1500 ms
        // calls finishAffinity, while one at 2500 ms only shows the hint again and restarts the
        // window.
        if (System.currentTimeMillis() - exittime > 2000) {
            Utility.showToastMsg("再按一次返回键退出程序", this);
            exittime = System.currentTimeMillis();
        } else {
            finishAffinity();
        }
    }
}
