/*
 * Lists status options by alias and marks the one whose alias equals the selected value with bold
 * green text and a check icon. The selection string is fixed at construction in the public value
 * field, and a change shows only after a redraw.
 */
package com.example.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.model.ItemWithAlias;

import java.util.List;

public class PositionStatusAdapter extends BaseAdapter {


    public List<ItemWithAlias> items;
    public Context context;
    public LayoutInflater inflater;
    /**
     * Alias of the selected option, compared with each item's alias in getView.
     */
    public String value;

    public PositionStatusAdapter(Context context, List<ItemWithAlias> items, String value) {
        this.context = context;
        this.items = items;
        this.value = value;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View row = inflater.inflate(R.layout.position_status_item, null);
        String alias = ((ItemWithAlias)getItem(i)).getAlias();
        TextView tv_title = (TextView) row.findViewById(R.id.tv_title);
        ImageView iv_ok = (ImageView) row.findViewById(R.id.iv_ok);

        // The match is exact and case-sensitive; if several items share the alias, each one is
        // marked. Rows that do not match keep the inflated layout's default styling.
        if( value.equals(alias)){
            tv_title.setTypeface(Utility.LIGHT_BOLD);
            tv_title.setTextColor(context.getResources().getColor(R.color.colorGreen));
            iv_ok.setVisibility(View.VISIBLE);
        }
        tv_title.setText(alias);

        return row;
    }
}
