/*
 * Single-choice filter list of GenericType entries. Each row shows the entry's toString text, and
 * the row whose index equals selected is drawn in mid green while all others use light black.
 * select and setData change the highlighted index and trigger a redraw.
 */
package com.example.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.jobAndroid.R;
import com.hyphenate.common.model.GenericType;

import java.util.List;

public class AreaFilterAdapter extends BaseAdapter {
    public List<GenericType> data;
    public Context context;
    /**
     * Index of the highlighted row. A value of -1, or any index outside the list, highlights
     * nothing.
     */
    public int selected = -1;
    public LayoutInflater inflater;

    public AreaFilterAdapter(Context context, List<GenericType> data, int selectPosition) {
        this.data = data;
        this.context = context;
        this.selected = selectPosition;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    public List<GenericType> getData() {
        return data;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GenericType item = (GenericType) getItem(position);
        // A recycled row may be reused, so the colour is set on every call to clear an earlier
        // highlight.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.area_filter_tv, null);
        }
        TextView tv = convertView.findViewById(R.id.tv_item);
        tv.setTextColor(selected == position ? context.getResources().getColor(R.color.colorMidGreen)
                : context.getResources().getColor(com.hyphenate.easeui.R.color.colorLightBlack));
        tv.setText(item.toString());
        return convertView;
    }

    public void select(int position) {
        this.selected = position;
        notifyDataSetChanged();
    }

    /**
     * Replacing the data moves the highlight to the first row (index 0), not to none. getCount has
     * no null check, so data must not be null.
     */
    public void setData(List<GenericType> data) {
        this.data = data;
        selected = 0;
        notifyDataSetChanged();
    }
}
