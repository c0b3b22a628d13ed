/*
 * Adapts a list of AMap PoiItem search results for a ListView, showing each place's title above
 * its snippet. getView hands off to the static twoLineRow. That method builds a two-TextView row
 * in code the first time and reuses a recycled row after that, keeping the two TextViews in the
 * row's tag so no lookup is needed on reuse.
 */
package com.example.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 地点搜索结果列表：地点名称和地址
 */
public class SearchLocationLvTwoAdapter extends BaseAdapter {

    public Context context;
    public List<PoiItem> data = new ArrayList<>();

    public SearchLocationLvTwoAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<PoiItem> data) {
        // Null becomes an empty list, so getCount and getView never see null. The list view picks
        // up the new data once notifyDataSetChanged is called.
        this.data = data == null ? new ArrayList<>() : data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow an item across setData calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PoiItem item = data.get(position);
        return twoLineRow(context, convertView, item.getTitle(), item.getSnippet());
    }

    /**
     * 两行的地点行：名称在上，地址或区县在下；convertView 为空时新建
     */
    static View twoLineRow(Context context, View convertView, String title, String subtitle) {
        LinearLayout row;
        // A non-null convertView must be a row built here, since it is cast to LinearLayout and
        // its tag is read as the TextView array.
        if (convertView == null) {
            float density = context.getResources().getDisplayMetrics().density;
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            // Gives 16dp horizontal and 8dp vertical padding; at density 2.0 that is 32px and
            // 16px.
            int padding = (int) (16 * density);
            row.setPadding(padding, padding / 2, padding, padding / 2);
            TextView tv_title = new TextView(context);
            tv_title.setTextColor(Color.parseColor("#333333"));
            tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            row.addView(tv_title);
            TextView tv_subtitle = new TextView(context);
            tv_subtitle.setTextColor(Color.parseColor("#999999"));
            tv_subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            row.addView(tv_subtitle);
            row.setTag(new TextView[]{tv_title, tv_subtitle});
        } else {
            row = (LinearLayout) convertView;
        }
        TextView[] views = (TextView[]) row.getTag();
        views[0].setText(title);
        views[1].setText(subtitle);
        return row;
    }
}
