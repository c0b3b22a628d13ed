package com.example.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hyphenate.common.model.Address;
import com.hyphenate.common.model.LocationItem;
import com.hyphenate.common.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * "附近" 的历史地点列表。每项是 LocationItem 的 JSON，显示地点名称和所在区县
 */
public class AreaFilterLocationAdapter extends BaseAdapter {

    public static final String TAG = "AreaFilterLocation";

    public Context context;
    public List<String> locations;

    public AreaFilterLocationAdapter(Context context, List<String> locations) {
        this.context = context;
        this.locations = locations == null ? new ArrayList<>() : locations;
    }

    /**
     * 清空列表
     */
    public void clear() {
        locations.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public Object getItem(int position) {
        return locations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String name = "";
        String area = "";
        try {
            LocationItem item = JsonUtil.getEntity(locations.get(position), LocationItem.class);
            Address address = item == null ? null : item.getAddress();
            if (address != null) {
                name = TextUtils.isEmpty(address.getCompanyAddr()) ? address.toFormatString() : address.getCompanyAddr();
                area = (address.getCity() == null ? "" : address.getCity()) + (address.getArea() == null ? "" : address.getArea());
            }
        } catch (Exception e) {
            Log.e(TAG, "历史地点解析失败", e);
        }
        return SearchLocationLvTwoAdapter.twoLineRow(context, convertView, name, area);
    }
}
