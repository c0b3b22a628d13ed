/*
 * Shows the recruiter's current company beside the company they are switching to, and on
 * confirmation moves the recruiter to the new one on a background thread. The target comes in as
 * an intent extra: either an existing PrivacyCompany under "company", or a Company not yet created
 * under "newCompany". initData fills both columns, and whichever of privacyCompany or newCompany
 * it sets decides what onConfirm does. onConfirm first creates the new company on the server if
 * there is one, then sets the company id on the recruiter info and calls postRecruiterInfo. That
 * method saves the recruiter, refreshes cached company data, notifies chat partners and opens
 * PositionPostActivity.
 */
package com.example.android.ui.boss;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.CommonUtil;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.SmackClient;
import com.hyphenate.common.api.CompanyApiImpl;
import com.hyphenate.common.api.RecruiterApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.model.PrivacyCompany;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.company.Company;
import com.hyphenate.common.model.company.CompanyResponse;
import com.hyphenate.common.model.recruiter.RecruiterInfo;
import com.hyphenate.common.utils.ImageLoaderUtils;
import com.hyphenate.common.utils.SharedPreUtil;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalProgressDialog;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class CompanyChangeConfirmActivity extends EpinBaseActivity {
    public static final String TAG = "CompanyChangeConfirm";
    /**
     * Set from the "company" extra when switching to a company that already exists; left null
     * otherwise.
     */
    public PrivacyCompany privacyCompany;
    public TextView tv_short_name_old, tv_full_name_old, tv_boss_count_old, tv_industry_old;
    public RoundedImageView iv_logo_old;
    public RoundedImageView iv_logo;
    public TextView tv_short_name, tv_full_name, tv_boss_count, tv_industry;
    /**
     * Read from the "newCompany" extra only when there is no "company" extra. A non-null value
     * makes onConfirm post it as a new company before moving the recruiter.
     */
    public Company newCompany;

    private void initData() {
        // The cached current company fills the "old" column whichever extra was passed.
        Company company = RecruiterData.INSTANCE.getRecruiterCompany(this);
        if (getIntent() != null && getIntent().getExtras() != null) {
            privacyCompany = (PrivacyCompany) getIntent().getSerializableExtra("company");
            if (privacyCompany != null) {
                tv_short_name.setText(privacyCompany.getShortName());
                tv_full_name.setText(privacyCompany.getName());
                tv_boss_count.setText(privacyCompany.getRecruiterCount() + "个招聘官");
                tv_industry.setText(privacyCompany.getIndustry());
                ImageLoaderUtils.loadLogo(privacyCompany.getLogo(), iv_logo);
            } else {
                // Read only as the fallback: if both extras are present, the "company" extra wins
                // and newCompany stays null.
                newCompany = (Company) getIntent().getSerializableExtra("newCompany");
                if (newCompany != null) {
                    tv_short_name.setText(newCompany.getBasicInfo().getShortName());
                    tv_full_name.setText(newCompany.getBasicInfo().getName());
                    // A company not created yet has no recruiters, so the count is fixed at zero,
                    // and no logo is loaded for it.
                    tv_boss_count.setText("0个招聘官");
                    tv_industry.setText(newCompany.getBasicInfo().getIndustry(this));
                }
            }
        }
        tv_short_name_old.setText(company.getBasicInfo().getShortName());
        tv_full_name_old.setText(company.getBasicInfo().getName());
        // The old company's count is shown as at least one, so a cached count of 0 still reads
        // "1个招聘官".
        int oldBossCount = Math.max(1, company.getRecruiterCount());
        tv_boss_count_old.setText("" + oldBossCount + "个招聘官");
        tv_industry_old.setText(company.getBasicInfo().getIndustry(this));
        ImageLoaderUtils.loadLogo(company.getBasicInfo().getLogo(), iv_logo_old);
    }

    public void onConfirm(View view) {
        // Returns without any action when Utility rejects the click in its network and click
        // check.
        if (!Utility.isValidClickWithNetWorkCheck(this)) {
            return;
        }
        // Read on the UI thread before the task starts; the background task then changes and posts
        // this same object.
        final RecruiterInfo recruiterInfo = RecruiterData.INSTANCE.getRecruiter(this).getRecruiterInfo();
        // All network calls run on this pool thread, including those in postRecruiterInfo; UI work
        // is sent back with runOnUiThread.
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            if (newCompany != null) {
                RequestInfo<Company> request = new RequestInfo<>();
                request.setRequestBody(newCompany);
                request.setToken(IdentityCache.INSTANCE.getToken(this));
                NormalProgressDialog.showLoading(this, "正在保存...");
                ResponseBody responseBody = CompanyApiImpl.getInstance().postCompany(request);
                // On success the server's id and completion rate are copied into newCompany, so
                // the id used below is the id of the created company.
                if (responseBody != null && responseBody.getCode() == 200) {
                    newCompany.setId(((CompanyResponse) responseBody.getData()).getId());
                    newCompany.setCompletionRate(((CompanyResponse) responseBody.getData()).getCompletionRate());
                } else {
                    NormalProgressDialog.stopLoading();
                    Log.e(TAG, "api请求失败" + responseBody);
                    runOnUiThread(() -> Utility.showErrorMsgByResponse(responseBody, this));
                    // Stops before the recruiter is changed, so a failed company creation leaves
                    // the recruiter on the old company.
                    return;
                }
            }
            // Points the recruiter at the target company; this is the only change made to the
            // recruiter info before it is posted.
            recruiterInfo.setCompanyId(newCompany != null ? newCompany.getId() : privacyCompany.getId());

            postRecruiterInfo(recruiterInfo);
        });
    }

    /**
     * Runs on the network thread that onConfirm started. On a 200 it caches the new company, sends
     * "recruiter_leave" to each chat partner, clears cached company data, sets reddot flags and
     * opens PositionPostActivity. Any other result shows the error instead.
     */
    private void postRecruiterInfo(RecruiterInfo recruiterInfo) {
        RequestInfo<RecruiterInfo> requestInfo = new RequestInfo<>();
        requestInfo.setUuid(recruiterInfo.getUuid());
        requestInfo.setToken(IdentityCache.INSTANCE.getToken(this));
        requestInfo.setRequestBody(recruiterInfo);
        ResponseBody responseBody = RecruiterApiImpl.getInstance().postRecruiterInfo(requestInfo, this);
        if (responseBody != null && responseBody.getCode() == 200) {
            Log.i(TAG, "api请求成功" + responseBody.toString());
            // Fetches the full company record by its new id so the cached company matches the
            // server. If this fetch fails, the cache is not updated, but the flow goes on.
            ResponseBody<Company> companyResponse = CompanyApiImpl.getInstance().getCompany(recruiterInfo.getCompanyId(), IdentityCache.INSTANCE.getToken(this));
            if (companyResponse != null && companyResponse.getCode() == 200) {
                Log.i(TAG, "更新公司为:" + companyResponse.getData().getBasicInfo().getShortName());
                Company company = companyResponse.getData();
                RecruiterData.INSTANCE.setRecruiterCompany(company, this);
            }
            // Tell every conversation partner that this recruiter left the old company
            ResponseBody<List<String>> oppositeConversationUuidsResp = RecruiterApiImpl.getInstance().getOppositeConversationUuids(recruiterInfo.getUuid(), IdentityCache.INSTANCE.getToken(this));
            if (oppositeConversationUuidsResp != null && oppositeConversationUuidsResp.getCode() == 200) {
                List<String> oppositeConversationUuids = oppositeConversationUuidsResp.getData();
                if (oppositeConversationUuids != null) {
                    for (String user : oppositeConversationUuids) {
                        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
                        // Each partner's uuid is addressed with a "u" prefix.
                        cmdMsg.setTo("u" + user);
                        EMCmdMessageBody cmdBody = new EMCmdMessageBody("recruiter_leave");
                        cmdMsg.addBody(cmdBody);
                        SmackClient.getInstance().smackChatManager().sendMessage(cmdMsg, null, this, null);
                    }
                }
            }

            // Called after the new company is cached, so later screens reload their data for it.
            CommonUtil.clearMemoryCacheForCompanyUpdate(this);
            NormalProgressDialog.stopLoading();
            // The flags are keyed by the recruiter's uuid and are set so the email and position
            // entries show a reddot after the change.
            SharedPreUtil.putBoolean(this, "company_changed_email_reddot-" + recruiterInfo.getUuid(), true);
            SharedPreUtil.putBoolean(this, "company_changed_position_reddot-" + recruiterInfo.getUuid(), true);
            // An inheritor id means the admin role of the old company goes to another recruiter,
            // and the user is told so before leaving.
            if (!TextUtils.isEmpty(recruiterInfo.getInheritorId())) {
                runOnUiThread(() -> {
                    // Takes the old short name from the view, which initData filled before the
                    // cached company was replaced.
                    String msg = "您已更换公司，并将" + tv_short_name_old.getText().toString() + "的管理员身份移交给" + recruiterInfo.getInheritorName();
                    Utility.showToastMsg(msg, this);
                    // Longer messages stay up longer before the screen changes: a 30-character
                    // message waits 3500 ms, a 15-character one 2000 ms.
                    long delay = msg.length() > 20 ? 3500 : 2000;
                    // The Handler is created inside runOnUiThread, so it is bound to the main
                    // looper and the delayed navigation runs on the UI thread.
                    new Handler().postDelayed(() -> {
                        Intent intent = new Intent(this, PositionPostActivity.class);
                        startActivity(intent);
                        finish();
                    }, delay);
                });
            } else {
                Intent intent = new Intent(this, PositionPostActivity.class);
                startActivity(intent);
                finish();
            }
        } else {
            NormalProgressDialog.stopLoading();
            Log.e(TAG, "api请求失败" + responseBody);
            // Sets the company id on the shared recruiter info back to the cached current company,
            // so the object no longer points at the rejected target.
            recruiterInfo.setCompanyId(RecruiterData.INSTANCE.getRecruiterCompany(this).getId());
            runOnUiThread(() -> Utility.showErrorMsgByResponse(responseBody, this));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // While the base class reports a resume in progress, layout and data loading are skipped.
        if (isResuming.get()) {
            return;
        }
        setContentView(R.layout.activity_company_change_confirm);
        iv_logo_old = findViewById(R.id.iv_logo_old);
        tv_short_name_old = findViewById(R.id.tv_short_name_old);
        tv_full_name_old = findViewById(R.id.tv_full_name_old);
        tv_boss_count_old = findViewById(R.id.tv_boss_count_old);
        tv_industry_old = findViewById(R.id.tv_industry_old);
        iv_logo = findViewById(R.id.iv_logo);
        tv_short_name = findViewById(R.id.tv_short_name);
        tv_full_name = findViewById(R.id.tv_full_name);
        tv_boss_count = findViewById(R.id.tv_boss_count);
        tv_industry = findViewById(R.id.tv_industry);
        // Must run after every findViewById above, since initData writes to all of these views.
        initData();
    }
}
