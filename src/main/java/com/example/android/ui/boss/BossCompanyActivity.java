/*
 * Shows the recruiter's current company and drives the two ways out of it: changing company and
 * leaving it. onCreate binds the views and calls initData, which fills the company fields from
 * cached RecruiterData, builds the bottom popup and starts a background fetch of the company's
 * recruiters into companyRecruiterAdapter. onChangeClick and onLeaveClick check the owner flag and
 * whether that list loaded with at least one entry, then choose between the popup (to pick a
 * successor) and a direct path. popStyle records which action the popup serves, so its item click
 * knows whether to leave with that successor or store the inheritor and open CompanyActivity.
 */
package com.example.android.ui.boss;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.android.adapter.CompanyRecruiterAdapter;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.CompanyApiImpl;
import com.hyphenate.common.api.RecruiterApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.CompanyScaleItemHolder;
import com.hyphenate.common.data.holder.CompanyStageItemHolder;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.company.CompanyBasicInfo;
import com.hyphenate.common.model.recruiter.Recruiter;
import com.hyphenate.common.model.recruiter.RecruiterSummary;
import com.hyphenate.common.utils.ImageLoaderUtils;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalProgressDialog;
import com.hyphenate.easeui.widget.EaseAlertDialog;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class BossCompanyActivity extends EpinBaseActivity {

    /**
     * Values for popStyle. showPopWindow sets them, and the list item click reads them to choose
     * between transfer-and-leave and store-inheritor-and-change.
     */
    public static final int LEAVE = 1;
    public static final int UPDATE = 2;

    public RoundedImageView iv_logo;
    public TextView tv_short_name;
    public TextView tv_full_name;
    public TextView tv_scale;
    public TextView tv_stage;
    public TextView tv_industry;
    public TextView tv_weburl;
    /**
     * popView, popupWindow and lv_boss are created once in setUpPopView; showPopWindow only
     * resizes and shows the same window each time.
     */
    public View popView;
    public PopupWindow popupWindow;
    public ListView lv_boss;
    /**
     * Stays null until the recruiter list request returns 200; onChangeClick and onLeaveClick
     * treat null the same as an empty list, meaning no successor can be picked and the popup is
     * skipped.
     */
    public CompanyRecruiterAdapter companyRecruiterAdapter;

    /**
     * Holds 0 until a popup is first shown, which matches neither LEAVE nor UPDATE, so an item
     * click before then does nothing.
     */
    public int popStyle = 0;
    public Button bt_back;

    private void initData() {
        CompanyBasicInfo companyBasicInfo = RecruiterData.INSTANCE.getRecruiterCompany(this).getBasicInfo();
        tv_short_name.setText(companyBasicInfo.getShortName());
        tv_full_name.setText(companyBasicInfo.getName());
        // The scale code is mapped to a label through the holder map; a code missing from the map
        // yields null text, with no placeholder fallback unlike stage and website.
        String scale = CompanyScaleItemHolder.INSTANCE.getScaleMap(this).get(companyBasicInfo.getCompanyScale());
        tv_scale.setText(scale);
        tv_industry.setText(companyBasicInfo.getIndustry(this));
        // With no logo URL a bundled default image is set as the background instead of loading a
        // remote logo.
        if (TextUtils.isEmpty(companyBasicInfo.getLogo())) {
            iv_logo.setBackgroundResource(R.mipmap.new_company);
        } else {
            ImageLoaderUtils.loadLogo(companyBasicInfo.getLogo(), iv_logo);
        }
        // An unmapped financing code gives null, which TextUtils.isEmpty treats as empty, so the
        // grey placeholder text is shown.
        String stage = CompanyStageItemHolder.INSTANCE.getStageMap(this).get(companyBasicInfo.getFinancing());
        if (TextUtils.isEmpty(stage)) {
            tv_stage.setText("暂无");
            tv_stage.setTextColor(getResources().getColor(R.color.colorGrey));
        } else {
            tv_stage.setText(stage);
        }
        if (TextUtils.isEmpty(companyBasicInfo.getWebsiteUrl())) {
            tv_weburl.setText("暂无");
            tv_weburl.setTextColor(getResources().getColor(R.color.colorGrey));
        } else {
            tv_weburl.setText(companyBasicInfo.getWebsiteUrl());
        }
        // setUpPopView must run before the autoUpdate trigger below, because onChangeClick may
        // call showPopWindow, which needs popupWindow and lv_boss to exist.
        setUpPopView();
        //这边检查是否需要直接换公司
        if (getIntent() != null) {
            // When started with autoUpdate true, the change flow opens by itself after 500 ms as
            // if the button were pressed; null is passed because onChangeClick never reads its
            // view.
            boolean autoUpdate = getIntent().getBooleanExtra("autoUpdate", false);
            if (autoUpdate) {
                new Handler().postDelayed(() -> onChangeClick(null), 500);
            }
        }
    }

    /**
     * The change extra is set to true and this activity is left open underneath CompanyActivity.
     */
    private void jumpToCompanyActivity() {
        Intent intent = new Intent(this, CompanyActivity.class);
        intent.putExtra("change", true);
        startActivity(intent);
    }

    private void setUpPopView() {
        // Initial popup height is 3/7 of the display height, for example 2400 px gives 7200 / 7 =
        // 1028 px after integer division; showPopWindow later replaces it with a clamped value.
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        popView = getLayoutInflater().inflate(R.layout.bottom_list_view_pop, null);
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, screenHeight * 3 / 7);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.bottomSheet_animation);
        popupWindow.setBackgroundDrawable(getDrawable(R.drawable.bottom_pop_shape));
        // Dismissing restores full window alpha, undoing the 0.6 dim that showPopWindow applies.
        popupWindow.setOnDismissListener(() -> Utility.changeBackgroundAlpha(BossCompanyActivity.this, 1f));
        ImageView iv_close = popView.findViewById(R.id.iv_close);
        TextView tv_title = popView.findViewById(R.id.tv_title);
        tv_title.setText("选择公司新管理员");
        lv_boss = popView.findViewById(R.id.lv_content);
        // The recruiter list is fetched off the UI thread; on any code other than 200 nothing
        // happens, the adapter stays null and the successor popup is never offered.
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            int companyId = RecruiterData.INSTANCE.getRecruiterCompany(this).getId();
            String uid = IdentityCache.INSTANCE.getUuid(this);
            String token = IdentityCache.INSTANCE.getToken(this);
            ResponseBody recruiterListResponse = CompanyApiImpl.getInstance().getRecruiterList(companyId, uid, token);
            if (recruiterListResponse.getCode() == 200) {
                runOnUiThread(() -> {
                    // The response data is passed as a raw List; the click listener reads each
                    // item back as a RecruiterSummary.
                    companyRecruiterAdapter = new CompanyRecruiterAdapter(BossCompanyActivity.this, (List) recruiterListResponse.getData());
                    lv_boss.setAdapter(companyRecruiterAdapter);
                    lv_boss.setOnItemClickListener((adapterView, view, i, l) -> {
                        RecruiterSummary recruiterSummary = (RecruiterSummary) lv_boss.getAdapter().getItem(i);
                        // LEAVE asks to confirm handing over admin rights and leaving; UPDATE
                        // writes the chosen recruiter's uuid and display name as inheritor on the
                        // cached recruiter info, then opens CompanyActivity where the change
                        // continues.
                        if (popStyle == LEAVE) {
                            showTransferConfirmDialog(recruiterSummary);
                        } else if (popStyle == UPDATE) {
                            RecruiterData.INSTANCE.getRecruiter(this).getRecruiterInfo().setInheritorId(recruiterSummary.getUuid());
                            RecruiterData.INSTANCE.getRecruiter(this).getRecruiterInfo().setInheritorName(recruiterSummary.getDisplay());
                            jumpToCompanyActivity();
                        }
                    });
                });
            }
        });
        iv_close.setOnClickListener(view -> {
            popupWindow.dismiss();
        });
    }

    /**
     * Leave without a successor: after confirmation, leaveCompany is called with an empty
     * inheritor id. On 200 the cached recruiter's infoStatus and companyId are reset to 0 and
     * BossInfoActivity replaces this screen; otherwise the response's error is shown on the UI
     * thread. The recruiter object is taken at confirmation time, and that object is the one
     * reset.
     */
    private void showLeaveDialog() {
        Dialog leaveCompanyDialog = new EaseAlertDialog(this, "温馨提示", "离开后您的职位会被删除， 确认离开该公司吗？", null, (confirmed, bundle) -> {
            if (confirmed) {
                Recruiter currentRecruiter = RecruiterData.INSTANCE.getRecruiter(BossCompanyActivity.this);
                NormalProgressDialog.showLoading(BossCompanyActivity.this, "正在处理...");
                ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                    String uuid = IdentityCache.INSTANCE.getUuid(this);
                    String token = IdentityCache.INSTANCE.getToken(this);
                    ResponseBody response = RecruiterApiImpl.getInstance().leaveCompany(uuid, "", token);
                    NormalProgressDialog.stopLoading();
                    if (response.getCode() == 200) {
                        currentRecruiter.setInfoStatus(0);
                        currentRecruiter.getRecruiterInfo().setCompanyId(0);
                        Intent intent = new Intent(this, BossInfoActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        runOnUiThread(() -> {
                            Utility.showErrorMsgByResponse(response, this);
                        });
                    }
                });
            }
        }, true);
        leaveCompanyDialog.show();
        leaveCompanyDialog.getWindow().setBackgroundDrawableResource(com.hyphenate.easeui.R.drawable.round_white);
    }

    /**
     * Height is the list's content height plus 200, clamped between 2/7 and 1/2 of the display.
     * With a 2400 px display the bounds are 685 and 1200: content 300 gives 500, raised to 685;
     * content 1500 gives 1700, capped at 1200.
     */
    private void showPopWindow(int style) {
        popStyle = style;
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        int maxHeight = screenHeight / 2;
        int minHeight = screenHeight * 2 / 7;
        int totalHeight = Utility.calculateListHeightBasedOnChildren(lv_boss) + 200;
        if (totalHeight > maxHeight) {
            totalHeight = maxHeight;
        } else if (totalHeight < minHeight) {
            totalHeight = minHeight;
        }
        popupWindow.setHeight(totalHeight);
        popupWindow.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
        Utility.changeBackgroundAlpha(this, 0.6f);
    }

    /**
     * Same flow as showLeaveDialog, but the selected recruiter's uuid is sent as the inheritor.
     * The message shows getName, while the UPDATE path stores getDisplay.
     */
    private void showTransferConfirmDialog(RecruiterSummary recruiterSummary) {
        String content = "确认离开该公司并把管理员权限移交给\"" + recruiterSummary.getName() + "\"吗?";
        Dialog leaveCompanyDialog = new EaseAlertDialog(this, "温馨提示", content, null, (confirmed, bundle) -> {
            if (confirmed) {
                Recruiter currentRecruiter = RecruiterData.INSTANCE.getRecruiter(BossCompanyActivity.this);
                NormalProgressDialog.showLoading(BossCompanyActivity.this, "正在处理...");
                ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                    String uuid = IdentityCache.INSTANCE.getUuid(this);
                    String token = IdentityCache.INSTANCE.getToken(this);
                    ResponseBody response = RecruiterApiImpl.getInstance().leaveCompany(uuid, recruiterSummary.getUuid(), token);
                    NormalProgressDialog.stopLoading();
                    if (response.getCode() == 200) {
                        currentRecruiter.setInfoStatus(0);
                        currentRecruiter.getRecruiterInfo().setCompanyId(0);
                        Intent intent = new Intent(this, BossInfoActivity.class);
                        startActivity(intent);
                        runOnUiThread(() -> { popupWindow.dismiss(); finish(); });
                    } else {
                        runOnUiThread(() -> {
                            Utility.showErrorMsgByResponse(response, this);
                        });
                    }
                });
            }
        }, true);
        leaveCompanyDialog.show();
        leaveCompanyDialog.getWindow().setBackgroundDrawableResource(com.hyphenate.easeui.R.drawable.round_white);
    }

    /**
     * Repeated taps are filtered by Utility.isValidClick. After the warning is confirmed, an owner
     * (owner != 0) with at least one loaded recruiter must pick a successor in the popup in UPDATE
     * mode; everyone else goes straight to CompanyActivity.
     */
    public void onChangeClick(View view) {
        boolean isValidClick = Utility.isValidClick();
        if (!isValidClick) return;
        String warnStr = "-  发布的职位会被关闭\n" +
                "-  未开始的面试自动取消\n" +
                "-  招聘数据及会员权益会被清空\n" +
                "-  招聘官身份需要重新审核";
        EaseAlertDialog leaveCompanyDialog = new EaseAlertDialog(this, "更换公司后", warnStr, "取消", "继续更换", null, (confirmed, bundle) -> {
            if (confirmed) {
                Recruiter currentRecruiter = RecruiterData.INSTANCE.getRecruiter(BossCompanyActivity.this);
                if (currentRecruiter.getRecruiterInfo().getOwner() != 0 && companyRecruiterAdapter != null && companyRecruiterAdapter.getRecruiterSummaries() != null && !companyRecruiterAdapter.getRecruiterSummaries().isEmpty()) {
                    showPopWindow(UPDATE);
                } else {
                    jumpToCompanyActivity();
                }
            }
        }, true);
        leaveCompanyDialog.setMsgStyleStart(true);
        leaveCompanyDialog.show();
        leaveCompanyDialog.getWindow().setBackgroundDrawableResource(com.hyphenate.easeui.R.drawable.round_white);
    }

    /**
     * Same owner and list test as onChangeClick, but with no warning dialog first: the popup opens
     * in LEAVE mode, or, with no successor available, the plain leave confirmation is shown.
     */
    public void onLeaveClick(View view) {
        boolean isValidClick = Utility.isValidClick();
        if (!isValidClick) return;
        Recruiter currentRecruiter = RecruiterData.INSTANCE.getRecruiter(BossCompanyActivity.this);
        if (currentRecruiter.getRecruiterInfo().getOwner() != 0 && companyRecruiterAdapter != null && companyRecruiterAdapter.getRecruiterSummaries() != null && !companyRecruiterAdapter.getRecruiterSummaries().isEmpty()) {
            showPopWindow(LEAVE);
        } else {
            showLeaveDialog();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // While the base class's isResuming flag is set, onCreate stops here before any layout or
        // data is loaded.
        if (isResuming.get()) return;
        if (isResuming.get()) return;
        setContentView(R.layout.activity_boss_company);
        iv_logo = (RoundedImageView) findViewById(R.id.iv_logo);
        tv_short_name = (TextView) findViewById(R.id.tv_short_name);
        tv_full_name = (TextView) findViewById(R.id.tv_full_name);
        tv_scale = (TextView) findViewById(R.id.tv_scale);
        tv_stage = (TextView) findViewById(R.id.tv_stage);
        tv_industry = (TextView) findViewById(R.id.tv_industry);
        tv_weburl = (TextView) findViewById(R.id.tv_website);
        bt_back = findViewById(R.id.bt_back);
        bt_back.setOnClickListener(view -> {
            finish();
        });
        // initData runs only after every view field is bound, since it writes to them directly.
        initData();
    }
}
