/*
 * Shows one report passed in the Serializable extra "report": avatar, title, a duty line,
 * category, reason, time and status. Without that extra the activity finishes right after setting
 * its layout.
 */
package com.example.android.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.jobAndroid.R;
import com.hyphenate.common.model.Report;
import com.hyphenate.common.utils.ImageLoaderUtils;

/**
 * 举报详情（extra report）
 */
public class ReportViewActivity extends EpinBaseActivity {
    public static final String TAG = "ReportViewActivity";

    public ImageView iv_head;
    public TextView tv_name;
    public TextView tv_duty;
    public TextView tv_category;
    public TextView tv_reason;
    public TextView tv_time;
    public TextView tv_status;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isResuming.get())
            return;
        setContentView(R.layout.activity_report_view);
        iv_head = findViewById(R.id.iv_head);
        tv_name = findViewById(R.id.tv_name);
        tv_duty = findViewById(R.id.tv_duty);
        tv_category = findViewById(R.id.tv_category);
        tv_reason = findViewById(R.id.tv_reason);
        tv_time = findViewById(R.id.tv_time);
        tv_status = findViewById(R.id.tv_status);

        Report report = (Report) getIntent().getSerializableExtra("report");
        if (report == null) {
            finish();
            return;
        }
        ImageLoaderUtils.loadHeadBoss(report.getHeadImg(), iv_head);
        tv_name.setText(report.getTitle());
        String duty = report.getDuty();
        // The duty line joins duty and description with a bullet. If the duty is empty only the
        // description is shown, and an empty description leaves the duty as it is.
        if (!TextUtils.isEmpty(report.getDesc())) {
            duty = TextUtils.isEmpty(duty) ? report.getDesc() : duty + " • " + report.getDesc();
        }
        tv_duty.setText(duty);
        tv_category.setText("举报类型：" + report.getCategoryName());
        // An empty reason shows the placeholder for none instead of a bare label.
        tv_reason.setText("举报描述：" + (TextUtils.isEmpty(report.informReason) ? "无" : report.informReason));
        tv_time.setText("举报时间：" + report.getCreatedAt());
        // Status 1 means replied; any other value is shown as still waiting.
        tv_status.setText(report.getStatus() == 1 ? "处理结果：已回复，感谢您的举报，我们已核实处理" : "处理结果：等待回复");
    }
}
