/*
 * Shows a summary of the recruiter's company and opens one sub-editor per field. It first renders
 * the copy cached in RecruiterData. It then fetches the current company on a network pool thread,
 * stores it back in the cache and hands it to the main-thread handler to re-render. Sub-editors
 * are started for a result, and any RESULT_OK makes the page re-read the cache, so the cache is
 * the state this page shares with its editors. Opening editors or the preview is blocked while
 * company is still null.
 */
package com.example.android.ui.boss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.android.ui.EpinBaseActivity;
import com.example.android.ui.user.CompanyViewActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.CompanyApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.CompanyScaleItemHolder;
import com.hyphenate.common.data.holder.CompanyStageItemHolder;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.company.Company;
import com.hyphenate.common.model.recruiter.Recruiter;
import com.hyphenate.common.utils.ImageLoaderUtils;
import com.hyphenate.common.utils.ThreadPoolUtil;

import java.util.Map;

/**
 * 公司主页编辑：进入 Logo、介绍、照片、规模、融资阶段、官网的编辑页。返回时带 RESULT_OK 让“我的”页刷新
 */
public class CompanyEditActivity extends EpinBaseActivity {
    public static final String TAG = "CompanyEditActivity";

    /**
     * Request codes for the sub-editors. onActivityResult does not tell them apart and handles any
     * RESULT_OK the same way.
     */
    public static final int RC_LOGO = 1;
    public static final int RC_DESC = 2;
    public static final int RC_PICTURE = 3;
    public static final int RC_SCALE = 4;
    public static final int RC_STAGE = 5;
    public static final int RC_URL = 6;

    public ImageView iv_logo;
    public TextView tv_name;
    public TextView tv_desc;
    public TextView tv_picture;
    public TextView tv_scale;
    public TextView tv_stage;
    public TextView tv_url;
    public TextView tv_preview;

    /**
     * Null until either the cache or the network load supplies a company.
     */
    public Company company;

    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only what 1, sent by loadCompany on success, updates the page; other codes are
            // ignored.
            if (msg.what == 1) {
                company = (Company) msg.obj;
                showCompany();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isResuming.get())
            return;
        setContentView(R.layout.activity_company_edit);
        iv_logo = findViewById(R.id.iv_logo);
        tv_name = findViewById(R.id.tv_name);
        tv_desc = findViewById(R.id.tv_desc);
        tv_picture = findViewById(R.id.tv_picture);
        tv_scale = findViewById(R.id.tv_scale);
        tv_stage = findViewById(R.id.tv_stage);
        tv_url = findViewById(R.id.tv_url);
        tv_preview = findViewById(R.id.tv_preview);

        company = RecruiterData.INSTANCE.getRecruiterCompany(this);
        // Cached data is shown at once and replaced when loadCompany returns, so the page is not
        // blank while the request is in flight.
        showCompany();
        loadCompany();

        findViewById(R.id.ll_logo).setOnClickListener(v -> open(CompanyLogoEditActivity.class, RC_LOGO));
        findViewById(R.id.ll_desc).setOnClickListener(v -> open(CompanyDescEditActivity.class, RC_DESC));
        findViewById(R.id.ll_picture).setOnClickListener(v -> open(CompanyPictureEditActivity.class, RC_PICTURE));
        findViewById(R.id.ll_scale).setOnClickListener(v -> open(CompanyScaleEditActivity.class, RC_SCALE));
        findViewById(R.id.ll_stage).setOnClickListener(v -> open(CompanyStageEditActivity.class, RC_STAGE));
        findViewById(R.id.ll_url).setOnClickListener(v -> open(CompanyUrlEditActivity.class, RC_URL));
        tv_preview.setOnClickListener(v -> {
            // The preview is ignored while company is null, because both the id and the short name
            // come from it.
            if (!Utility.isValidClick() || company == null) {
                return;
            }
            Intent intent = new Intent(this, CompanyViewActivity.class);
            intent.putExtra("companyId", company.getId());
            intent.putExtra("name", company.getBasicInfo().getShortName());
            intent.putExtra("role", 2);
            startActivity(intent);
        });
    }

    private void open(Class<?> target, int requestCode) {
        if (!Utility.isValidClick()) {
            return;
        }
        // Without a loaded company, the click only shows a please-wait toast.
        if (company == null) {
            Utility.showToastMsg("公司信息加载中，请稍后", this);
            return;
        }
        startActivityForResult(new Intent(this, target), requestCode);
    }

    /**
     * 从服务器获取最新的公司信息
     */
    private void loadCompany() {
        Recruiter recruiter = RecruiterData.INSTANCE.getRecruiter(this);
        // Without a recruiter or its info there is no company id to fall back on, so nothing is
        // requested.
        if (recruiter == null || recruiter.getRecruiterInfo() == null) {
            return;
        }
        // Prefers the id of the company already shown and falls back to the recruiter's company
        // id. For example, a cached company with id 0 makes the request use
        // getRecruiterInfo().getCompanyId().
        int companyId = company != null && company.getId() > 0 ? company.getId() : recruiter.getRecruiterInfo().getCompanyId();
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            ResponseBody<Company> responseBody = CompanyApiImpl.getInstance().getCompany(companyId, IdentityCache.INSTANCE.getToken(this));
            // An authentication failure stops here without updating the page, so the cached view
            // stays.
            if (responseBody != null && !Utility.authenticationValid(this, responseBody.getCode())) {
                return;
            }
            if (responseBody != null && responseBody.getCode() == 200 && responseBody.getData() != null) {
                Company data = responseBody.getData();
                // Writing the cache before posting keeps RecruiterData in step with what the page
                // shows and with what the editors later read.
                RecruiterData.INSTANCE.setRecruiterCompany(data, this);
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = data;
                handler.sendMessage(msg);
            } else {
                // Other failures are only logged, and the page keeps showing the cached company.
                Log.e(TAG, "获取公司信息失败:" + (responseBody == null ? null : responseBody.getMessage()));
            }
        });
    }

    private void showCompany() {
        // With a null company the views keep whatever they showed before.
        if (company == null) {
            return;
        }
        ImageLoaderUtils.loadImage(company.getBasicInfo().getLogo(), iv_logo);
        tv_name.setText(company.getBasicInfo().getShortName());
        tv_desc.setText(TextUtils.isEmpty(company.getDescription()) ? "未填写" : "已填写");
        // A null image list counts as zero pictures and shows as not uploaded; otherwise the count
        // is shown, so 3 images give 3张.
        int pictures = company.getImages() == null ? 0 : company.getImages().size();
        tv_picture.setText(pictures == 0 ? "未上传" : pictures + "张");
        // Scale and financing are stored as integer codes and turned into labels through the
        // holder maps. A missing map or an unknown code shows as not selected.
        Map<Integer, String> scaleMap = CompanyScaleItemHolder.INSTANCE.getScaleMap(this);
        String scale = scaleMap == null ? null : scaleMap.get(company.getBasicInfo().getCompanyScale());
        tv_scale.setText(scale == null ? "未选择" : scale);
        Map<Integer, String> stageMap = CompanyStageItemHolder.INSTANCE.getStageMap(this);
        String stage = stageMap == null ? null : stageMap.get(company.getBasicInfo().getFinancing());
        tv_stage.setText(stage == null ? "未选择" : stage);
        tv_url.setText(TextUtils.isEmpty(company.getBasicInfo().getWebsiteUrl()) ? "未填写" : company.getBasicInfo().getWebsiteUrl());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // The result Intent is not read; the updated company is taken from the RecruiterData
            // cache.
            company = RecruiterData.INSTANCE.getRecruiterCompany(this);
            showCompany();
        }
    }

    @Override
    public void back(View view) {
        // RESULT_OK is always returned, even when nothing was edited, so the caller always
        // refreshes.
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }
}
