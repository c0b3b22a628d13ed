package com.example.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.android.utils.CommonUtil;
import com.hyphenate.common.model.position.PositionShortInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 招聘者的职位列表：职位名称、薪资，以及城市、经验、学历。给了当前选中的职位时该行以绿色显示。
 */
public class JobInfoFromBossAdapter extends BaseAdapter {

    public static final int COLOR_SELECTED = Color.parseColor("#2fbf84");
    public static final int COLOR_TEXT = Color.parseColor("#333333");
    public static final int COLOR_SUB = Color.parseColor("#999999");

    public Context context;
    public List<PositionShortInfo> positions;
    public PositionShortInfo selected;

    public JobInfoFromBossAdapter(Context context, List<PositionShortInfo> positions) {
        this(context, positions, null);
    }

    public JobInfoFromBossAdapter(Context context, List<PositionShortInfo> positions, PositionShortInfo selected) {
        this.context = context;
        this.positions = positions == null ? new ArrayList<>() : positions;
        this.selected = selected;
    }

    /**
     * 标出新选中的职位
     */
    public void refreshSelection(PositionShortInfo selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return positions.size();
    }

    @Override
    public PositionShortInfo getItem(int position) {
        return positions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        TextView tv_name, tv_salary, tv_info;
        if (convertView == null) {
            float density = context.getResources().getDisplayMetrics().density;
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            int padding = (int) (16 * density);
            row.setPadding(padding, padding / 2, padding, padding / 2);
            LinearLayout top = new LinearLayout(context);
            top.setOrientation(LinearLayout.HORIZONTAL);
            tv_name = new TextView(context);
            tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv_name.setTypeface(Typeface.DEFAULT_BOLD);
            tv_name.setSingleLine(true);
            tv_name.setEllipsize(TextUtils.TruncateAt.END);
            top.addView(tv_name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            tv_salary = new TextView(context);
            tv_salary.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv_salary.setTextColor(COLOR_SELECTED);
            top.addView(tv_salary);
            row.addView(top);
            tv_info = new TextView(context);
            tv_info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tv_info.setTextColor(COLOR_SUB);
            row.addView(tv_info);
            row.setTag(new TextView[]{tv_name, tv_salary, tv_info});
        } else {
            row = (LinearLayout) convertView;
        }
        TextView[] views = (TextView[]) row.getTag();
        tv_name = views[0];
        tv_salary = views[1];
        tv_info = views[2];

        PositionShortInfo info = positions.get(position);
        tv_name.setText(info.getPositionName());
        tv_name.setTextColor(selected != null && selected.equals(info) ? COLOR_SELECTED : COLOR_TEXT);
        tv_salary.setText(CommonUtil.getSalaryAndMonth(info.getSalaryDown(), info.getSalaryUp(), info.getSalaryMonth()));
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(info.getCity())) {
            sb.append(info.getCity());
        }
        if (!TextUtils.isEmpty(info.getArea())) {
            sb.append(sb.length() > 0 ? " " : "").append(info.getArea());
        }
        sb.append(sb.length() > 0 ? " | " : "").append(CommonUtil.getExp(info.getWorkExperience()))
                .append(" | ").append(CommonUtil.getDegree(info.getEducation()));
        tv_info.setText(sb.toString());
        return row;
    }
}
