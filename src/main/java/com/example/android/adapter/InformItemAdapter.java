package com.example.android.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.common.model.InformItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 举报分类列表
 */
public class InformItemAdapter extends BaseAdapter {

    public Activity activity;
    public List<InformItem> informItems;

    public InformItemAdapter(Activity activity, List<InformItem> informItems) {
        this.activity = activity;
        this.informItems = informItems == null ? new ArrayList<>() : informItems;
    }

    @Override
    public int getCount() {
        return informItems.size();
    }

    @Override
    public Object getItem(int position) {
        return informItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return informItems.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv;
        if (convertView == null) {
            float density = activity.getResources().getDisplayMetrics().density;
            tv = new TextView(activity);
            int padding = (int) (14 * density);
            tv.setPadding(padding, padding, padding, padding);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.parseColor("#333333"));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        } else {
            tv = (TextView) convertView;
        }
        tv.setText(informItems.get(position).getTitle());
        return tv;
    }
}
