/*
 * Shows why a company review was rejected and lets the recruiter go back to editing their profile.
 * The reason comes from the recruiter cached in RecruiterData, not from a network call. back uses
 * the same two-press exit rule as the audit-pending page but keeps its own timestamp.
 */
package com.example.android.ui.boss;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.android.fragment.OperationDialogFragment;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.model.recruiter.Recruiter;

/**
 * 公司审核未通过（招聘官 infoStatus -1）：显示原因，修改信息后重新提交
 */
public class CompanyAuditFailedActivity extends EpinBaseActivity {
    public static final String TAG = "CompanyAuditFailed";

    public TextView tv_reason;
    public TextView tv_modify;
    public TextView tv_more_operation;

    /**
     * This is separate from CompanyAuditActivity.exittime, so a press on one page does not count
     * toward exit on the other.
     */
    public static long exittime;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isResuming.get())
            return;
        setContentView(R.layout.activity_company_audit_failed);
        tv_reason = findViewById(R.id.tv_reason);
        tv_modify = findViewById(R.id.tv_modify);
        tv_more_operation = findViewById(R.id.tv_more_operation);

        Recruiter recruiter = RecruiterData.INSTANCE.getRecruiter(this);
        // With no cached recruiter or an empty reason, the layout's default text stays in place.
        if (recruiter != null && !TextUtils.isEmpty(recruiter.getReason())) {
            tv_reason.setText("原因：" + recruiter.getReason());
        }

        // 修改个人及公司信息，之后重新发布职位并提交审核
        tv_modify.setOnClickListener(view -> {
            if (!Utility.isValidClick())
                return;
            startActivity(new Intent(this, BossInfoActivity.class));
            // Finishing here removes the failure page from the back stack once editing starts.
            finish();
        });
        tv_more_operation.setOnClickListener(view -> {
            OperationDialogFragment dialogFragment = new OperationDialogFragment();
            dialogFragment.show(getSupportFragmentManager(), null);
        });
    }

    @Override
    public void back(View view) {
        // A second press within 2000 ms of the last hint closes the whole task through
        // finishAffinity; a later press restarts the window.
        if (System.currentTimeMillis() - exittime > 2000) {
            Utility.showToastMsg("再按一次返回键退出程序", this);
            exittime = System.currentTimeMillis();
        } else {
            finishAffinity();
        }
    }
}
