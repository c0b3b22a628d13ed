/*
 * Fills position_item rows with a position's name, salary, address, degree, experience and, for
 * two specific work-nature values, a colored tag. CommonUtil formats each field, and
 * PositionStatusItemHolder supplies the status label. A position whose status is not 2 is greyed
 * out and gets a status text with a right arrow; status 2 keeps the layout's default colors.
 * getView inflates a new row on every call, so nothing carries over between rows.
 */
package com.example.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.android.utils.CommonUtil;
import com.example.jobAndroid.R;
import com.hyphenate.common.data.holder.PositionStatusItemHolder;
import com.hyphenate.common.model.position.PositionShortInfo;

import java.util.List;

public class PositionInfoAdapter extends BaseAdapter {

    public Context context;
    public List<PositionShortInfo> positionList;
    public LayoutInflater inflater;


    public PositionInfoAdapter(Context context, List<PositionShortInfo> positionList) {
        this.context = context;
        this.positionList = positionList;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return positionList == null ? 0 : positionList.size();
    }

    @Override
    public Object getItem(int i) {
        return positionList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View row = inflater.inflate(R.layout.position_item, null);
        PositionShortInfo positionInfo = (PositionShortInfo) getItem(i);
        TextView tv_name = (TextView) row.findViewById(R.id.tv_name);
        TextView tv_salary = (TextView) row.findViewById(R.id.tv_salary);
        TextView tv_location = (TextView) row.findViewById(R.id.tv_location);
        TextView tv_degree = (TextView) row.findViewById(R.id.tv_degree);
        TextView tv_exp = (TextView) row.findViewById(R.id.tv_exp);
        TextView tv_nature = (TextView) row.findViewById(R.id.tv_nature);

        tv_name.setText(positionInfo.getPositionName());
        tv_salary.setText(CommonUtil.getSalaryAndMonth(positionInfo.getSalaryDown(), positionInfo.getSalaryUp(), positionInfo.getSalaryMonth()));
        tv_location.setText(CommonUtil.getAddress(positionInfo.getCity(), positionInfo.getArea(), positionInfo.getBusinessArea()));
        tv_degree.setText(CommonUtil.getDegree(positionInfo.getEducation()));
        tv_exp.setText(CommonUtil.getExp(positionInfo.getWorkExperience()));

        // Example: status 2 skips this block, while status 1 or 3 greys all five texts and labels
        // the row with the display name looked up for that status id.
        if (positionInfo.getStatus() != 2) {
            tv_name.setTextColor(context.getResources().getColor(R.color.colorGrey));
            tv_salary.setTextColor(context.getResources().getColor(R.color.colorGrey));
            tv_location.setTextColor(context.getResources().getColor(R.color.colorGrey));
            tv_degree.setTextColor(context.getResources().getColor(R.color.colorGrey));
            tv_exp.setTextColor(context.getResources().getColor(R.color.colorGrey));
            // tv_status is looked up and filled only here, so rows with status 2 show whatever the
            // layout defines for it.
            TextView tv_status = (TextView) row.findViewById(R.id.tv_status);
            tv_status.setText(PositionStatusItemHolder.INSTANCE.getDisplayNameById(positionInfo.getStatus(), context));
            // The arrow goes in the relative end slot, so it follows the layout direction.
            tv_status.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, context.getDrawable(R.mipmap.arrow_right_grey), null);
        }

        // Constant-first equals handles a null work nature without throwing; each recognized value
        // gets its own stroke background and text color, and the tag shows the value itself.
        if("兼职".equals(positionInfo.getWorkNature())){
            tv_nature.setBackground(context.getDrawable(com.hyphenate.easeui.R.drawable.blue_stroke));
            tv_nature.setTextColor(context.getColor(com.hyphenate.easeui.R.color.btn_blue_normal));
            tv_nature.setText(positionInfo.getWorkNature());
            tv_nature.setVisibility(View.VISIBLE);
        } else if("实习".equals(positionInfo.getWorkNature())){
            tv_nature.setBackground(context.getDrawable(com.hyphenate.easeui.R.drawable.orange_stroke));
            tv_nature.setTextColor(context.getColor( com.hyphenate.easeui.R.color.orange));
            tv_nature.setText(positionInfo.getWorkNature());
            tv_nature.setVisibility(View.VISIBLE);
        }

        return row;
    }
}
