/*
 * Lets a recruiter join a company found by search. The PrivacyCompany passed in the company extra
 * fills the header at once. A background request then loads the company's recruiters into the
 * ListView, and the join button fetches the full Company before opening BossInfoActivity with it.
 * Both requests run on the network pool and report to the main-thread handler: MSG_RECRUITERS for
 * the list and MSG_COMPANY for the company to join.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.android.adapter.CompanyRecruiterAdapter;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.CompanyApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.model.PrivacyCompany;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.company.Company;
import com.hyphenate.common.model.recruiter.RecruiterSummary;
import com.hyphenate.common.utils.ImageLoaderUtils;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalProgressDialog;

import java.util.List;

/**
 * 加入已存在的公司：显示公司与其招聘者，确认后带着 joinCompany=true 的公司回到个人信息页
 * extra company: PrivacyCompany
 */
public class CompanyJoinActivity extends EpinBaseActivity {
    public static final String TAG = "CompanyJoinActivity";

    public static final int MSG_RECRUITERS = 1;
    public static final int MSG_COMPANY = 2;

    public ImageView iv_logo;
    public TextView tv_name;
    public TextView tv_industry;
    public TextView tv_count;
    public ListView lv_recruiter;
    public Button bt_join;

    /**
     * Search result taken from the intent; every request uses its id.
     */
    public PrivacyCompany privacyCompany;

    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RECRUITERS:
                    List<RecruiterSummary> list = (List<RecruiterSummary>) msg.obj;
                    lv_recruiter.setAdapter(new CompanyRecruiterAdapter(CompanyJoinActivity.this, list));
                    // The count is recomputed from the loaded list and replaces the value shown
                    // from the search result. For example, a stale count of 3 becomes 4 if four
                    // recruiters come back.
                    tv_count.setText("该公司已有" + list.size() + "位招聘者");
                    break;
                case MSG_COMPANY:
                    // The loading dialog from join closes only here or on the
                    // authentication-failure path in join.
                    NormalProgressDialog.stopLoading();
                    Intent intent = new Intent(CompanyJoinActivity.this, BossInfoActivity.class);
                    intent.putExtra("company", (Company) msg.obj);
                    // This page is not finished, so it stays on the back stack under
                    // BossInfoActivity.
                    startActivity(intent);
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
        setContentView(R.layout.activity_company_join);
        iv_logo = findViewById(R.id.iv_logo);
        tv_name = findViewById(R.id.tv_name);
        tv_industry = findViewById(R.id.tv_industry);
        tv_count = findViewById(R.id.tv_count);
        lv_recruiter = findViewById(R.id.lv_recruiter);
        bt_join = findViewById(R.id.bt_join);

        privacyCompany = (PrivacyCompany) getIntent().getSerializableExtra("company");
        // Without the extra, the page closes at once, before any view is filled or any request is
        // made.
        if (privacyCompany == null) {
            finish();
            return;
        }
        tv_name.setText(privacyCompany.getName());
        tv_industry.setText(privacyCompany.getIndustry());
        tv_count.setText("该公司已有" + privacyCompany.getRecruiterCount() + "位招聘者");
        ImageLoaderUtils.loadImage(privacyCompany.getLogo(), iv_logo);
        loadRecruiters();
        bt_join.setOnClickListener(this::join);
    }

    private void loadRecruiters() {
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            ResponseBody<List<RecruiterSummary>> responseBody = CompanyApiImpl.getInstance().getRecruiterList(
                    privacyCompany.getId(), IdentityCache.INSTANCE.getUuid(this), IdentityCache.INSTANCE.getToken(this));
            // An authentication failure ends the load silently. The list stays empty and the count
            // keeps the search-result value.
            if (responseBody != null && !Utility.authenticationValid(this, responseBody.getCode())) {
                return;
            }
            if (responseBody != null && responseBody.getCode() == 200 && responseBody.getData() != null) {
                Message msg = Message.obtain();
                msg.what = MSG_RECRUITERS;
                msg.obj = responseBody.getData();
                handler.sendMessage(msg);
            } else {
                // Other failures are only logged, with the same result on screen.
                Log.e(TAG, "获取招聘者列表失败");
            }
        });
    }

    /**
     * 加入该公司
     */
    public void join(View view) {
        if (!Utility.isValidClickWithNetWorkCheck(this))
            return;
        NormalProgressDialog.showLoading(this, "正在获取公司信息...", true);
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            ResponseBody<Company> responseBody = CompanyApiImpl.getInstance().getCompany(privacyCompany.getId(), IdentityCache.INSTANCE.getToken(this));
            if (responseBody != null && !Utility.authenticationValid(this, responseBody.getCode())) {
                NormalProgressDialog.stopLoading();
                return;
            }
            Company company;
            // A null response, a non-200 code or missing data all take the fallback branch, so
            // joining still goes ahead without the full details.
            if (responseBody != null && responseBody.getCode() == 200 && responseBody.getData() != null) {
                company = responseBody.getData();
            } else {
                // 获取详情失败时用搜索结果中的名称和 Logo
                company = Company.newInstance(privacyCompany.getName());
                // The short name falls back to the full name when the search result has none.
                company.getBasicInfo().setShortName(TextUtils.isEmpty(privacyCompany.getShortName()) ? privacyCompany.getName() : privacyCompany.getShortName());
                company.getBasicInfo().setLogo(privacyCompany.getLogo());
            }
            // The id and the join flag are set on both branches. BossInfoActivity therefore always
            // receives a company marked for joining and carrying the searched id, even if the
            // fetched data held another id.
            company.setId(privacyCompany.getId());
            company.setJoinCompany(true);
            Message msg = Message.obtain();
            msg.what = MSG_COMPANY;
            msg.obj = company;
            handler.sendMessage(msg);
        });
    }
}
