package com.example.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.common.model.recruiter.RecruiterSummary;
import com.hyphenate.common.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 公司的招聘者列表：头像、姓名和职务
 */
public class CompanyRecruiterAdapter extends BaseAdapter {

    public Context context;
    public List<RecruiterSummary> recruiterSummaries;

    public CompanyRecruiterAdapter(Context context, List<RecruiterSummary> recruiterSummaries) {
        this.context = context;
        this.recruiterSummaries = recruiterSummaries == null ? new ArrayList<>() : recruiterSummaries;
    }

    public List<RecruiterSummary> getRecruiterSummaries() {
        return recruiterSummaries;
    }

    @Override
    public int getCount() {
        return recruiterSummaries.size();
    }

    @Override
    public Object getItem(int position) {
        return recruiterSummaries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        if (convertView == null) {
            float density = context.getResources().getDisplayMetrics().density;
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = (int) (16 * density);
            row.setPadding(padding, padding / 2, padding, padding / 2);
            ImageView iv_head = new ImageView(context);
            int size = (int) (40 * density);
            row.addView(iv_head, new LinearLayout.LayoutParams(size, size));
            TextView tv_name = new TextView(context);
            tv_name.setTextColor(Color.parseColor("#333333"));
            tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv_name.setPadding(padding / 2, 0, 0, 0);
            row.addView(tv_name);
            row.setTag(new View[]{iv_head, tv_name});
        } else {
            row = (LinearLayout) convertView;
        }
        View[] views = (View[]) row.getTag();
        RecruiterSummary recruiter = recruiterSummaries.get(position);
        ImageLoaderUtils.loadHeadBoss(recruiter.getHeadImg(), (ImageView) views[0]);
        ((TextView) views[1]).setText(recruiter.getDisplay());
        return row;
    }
}
