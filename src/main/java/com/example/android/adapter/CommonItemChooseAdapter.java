/*
 * Check-list adapter for Item rows with two modes, chosen by the constructor used. The int
 * constructor gives single choice and checks only the row at selectPosition. The Set constructor
 * gives multiple choice and checks every row whose index is in selected. No method here changes
 * the selection, so callers update the public fields and then ask the adapter to redraw.
 */
package com.example.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.jobAndroid.R;
import com.hyphenate.common.model.Item;

import java.util.List;
import java.util.Set;

public class CommonItemChooseAdapter extends BaseAdapter {
    public Context context;
    public List<Item> itemList;
    public LayoutInflater inflater;
    /**
     * Used only in single mode; -1 means no row is checked.
     */
    public int selectPosition = -1;
    /**
     * Used only in multi mode. It is held by reference, so changes the caller makes to the set
     * appear on the next redraw.
     */
    public Set<Integer> selected;
    public boolean multiSelection = false;

    public CommonItemChooseAdapter(Context context, List<Item> itemList, int selection){
        this.context = context;
        this.itemList = itemList;
        inflater = LayoutInflater.from(context);
        this.selectPosition = selection;
    }

    public CommonItemChooseAdapter(Context context, List<Item> itemList, Set<Integer> selections){
        this.context = context;
        this.itemList = itemList;
        inflater = LayoutInflater.from(context);
        this.selected = selections;
        this.multiSelection = true;
    }

    @Override
    public int getCount() {
        return itemList == null ? 0 : itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = inflater.inflate(R.layout.common_choose_list_item, null);
        Item item = (Item) getItem(position);

        TextView tvItem = (TextView)convertView.findViewById(R.id.tv_item);
        ImageView ivChecked = (ImageView)convertView.findViewById(R.id.iv_item);
        tvItem.setText(item.getName());


        Drawable drawable;

        if (multiSelection){
            // A null set leaves every row unchecked.
            if (selected != null && selected.contains(position)){
                drawable = context.getDrawable(R.mipmap.checkbox_checked);
            }else {
                drawable = context.getDrawable(R.mipmap.checkbox_normal);
            }
        }else {
            // With selectPosition 2, only row 2 is checked and rows 0, 1 and 3 show the normal
            // box.
            if (selectPosition != position){
                drawable = context.getDrawable(R.mipmap.checkbox_normal);
            }else {
                drawable = context.getDrawable(R.mipmap.checkbox_checked);
            }
        }

        ivChecked.setImageDrawable(drawable);

        return convertView;
    }
}
