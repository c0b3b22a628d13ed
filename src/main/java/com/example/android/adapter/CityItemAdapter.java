/*
 * List adapter for a city picker inside an activity. Each row is one CityResponse group, with its
 * name as a title and its child cities as tags in a TagFlowLayout; a null group shows a note row
 * instead. Tapping a tag returns that city's short name, full name and code to the caller through
 * setResult and finishes the activity, so the adapter itself closes the picker.
 */
package com.example.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.model.city.CityItem;
import com.hyphenate.common.model.city.CityResponse;
import com.zhy.view.flowlayout.TagFlowLayout;

import f.r0.a.a.TagAdapter;
import f.r0.a.a.FlowLayout;

import java.util.List;

public class CityItemAdapter extends BaseAdapter {
    public List<CityResponse> citys;
    /**
     * Fixed tag width in pixels. It is applied only when it is larger than minWidth; otherwise
     * tags keep their layout's own size.
     */
    public int width;
    public int minWidth;
    public Activity activity;
    public LayoutInflater inflater;
    public int margin;

    public CityItemAdapter(Activity activity, List<CityResponse> citys, int width, int minWidth){
        this.activity = activity;
        this.citys = citys;
        inflater = LayoutInflater.from(activity);
        this.width = width;
        this.minWidth = minWidth;
        // A 5 dp margin converted to pixels once, then used on all four sides of each fixed-width
        // tag.
        this.margin = Utility.dip2px(activity, 5);
    }

    @Override
    public int getCount() {
        return citys == null ? 0 : citys.size();
    }

    @Override
    public Object getItem(int position) {
        return citys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = inflater.inflate(R.layout.city_item, null);
        CityResponse city = (CityResponse) getItem(position);
        TextView tvTitle = (TextView)convertView.findViewById(R.id.tv_title);
        TagFlowLayout mFlowLayout = (TagFlowLayout)convertView.findViewById(R.id.city_tags_layout);

        // A null entry hides the title and tags and shows tv_note. The else branch sets visibility
        // explicitly, so each row is set up either way.
        if (city == null){
            convertView.findViewById(R.id.tv_note).setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.GONE);
            mFlowLayout.setVisibility(View.GONE);
            return convertView;
        }else {
            // 其他条目显示
            convertView.findViewById(R.id.tv_note).setVisibility(View.GONE);
            tvTitle.setVisibility(View.VISIBLE);
            mFlowLayout.setVisibility(View.VISIBLE);
        }

        tvTitle.setText(city.getName());

        // A new TagAdapter over the group's children is set on each getView, and each tag shows
        // its child's toString text.
        mFlowLayout.setAdapter(new TagAdapter(city.getChild()) {
            @Override
            public View getView(FlowLayout parent, int position, Object item) {
                TextView tv = (TextView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.tv_city,
                                mFlowLayout, false);
                // 宽度大于最小宽度时固定标签宽度
                if (width > minWidth){
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(margin, margin, margin, margin);
                    tv.setLayoutParams(params);
                }

                tv.setText(item.toString());
                return tv;
            }
        });

        // 点击选择城市
        mFlowLayout.setOnTagClickListener((view, tagPosition, flowLayout) -> {
            // Marks the tapped tag as selected before the activity closes.
            mFlowLayout.getAdapter().setSelectedList(tagPosition);
            Intent intent = new Intent();
            // Children are cast to CityItem, so each child of a group has to be one.
            CityItem cityItem = (CityItem) city.getChild().get(tagPosition);
            // Extras: "name" holds the short name, "cityName" the full name and "cityCode" the
            // code.
            intent.putExtra("name", cityItem.getShortName());
            intent.putExtra("cityName", cityItem.getName());
            intent.putExtra("cityCode", cityItem.getCode());
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
            return true;
        });

        return convertView;
    }
}
