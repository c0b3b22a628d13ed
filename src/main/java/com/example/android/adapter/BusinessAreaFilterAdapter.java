/*
 * Multi-choice filter list whose selection is a set of row indices; selected rows get mid-green
 * text and a visible check icon. Index 0 is the default selection and excludes all others.
 * Choosing any other row drops 0, and choosing 0 or emptying the set resets the selection to just
 * {0}. At most nine rows can be chosen at once.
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
import com.hyphenate.common.model.GenericType;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BusinessAreaFilterAdapter extends BaseAdapter {
    public List<GenericType> data;
    public Context context;
    /**
     * Holds at least one index after construction and after each select or setData call.
     */
    public Set<Integer> selected;
    public LayoutInflater inflater;

    public BusinessAreaFilterAdapter(Context context, List<GenericType> data, Set<Integer> selected) {
        this.data = data;
        this.context = context;
        this.selected = selected;
        // The caller's set is used as is, not copied, so select changes it until initSelection
        // replaces it with a new set.
        if (this.selected == null){
            this.selected = new HashSet<>();
        }
        if (this.selected.isEmpty()){
            this.selected.add(0);
        }
        inflater = LayoutInflater.from(context);
    }

    private void initSelection(){
        selected = new HashSet<>();
        selected.add(0);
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
        return position;
    }

    public Set<Integer> getSelected(){
        return selected;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GenericType item = (GenericType) getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.area_filter_tv, null);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.tv_item);
        ImageView ivOk = (ImageView) convertView.findViewById(R.id.iv_ok);

        int visibility = View.GONE;
        if (selected.contains(position)){
            tv.setTextColor(context.getResources().getColor(R.color.colorMidGreen));
            visibility = View.VISIBLE;
        }else {
            tv.setTextColor(context.getResources().getColor(com.hyphenate.easeui.R.color.colorLightBlack));
        }
        ivOk.setVisibility(visibility);

        tv.setText(item.toString());

        return convertView;
    }

    /**
     * Starting from {0}, select(3) gives {3} and select(5) gives {3, 5}. Then select(3) gives {5},
     * and select(5) empties the set, which resets it to {0}.
     */
    public void select(int position) {
        if (position == 0){
            initSelection();
            notifyDataSetChanged();
            return;
        }

        if (selected.contains(position)){
            System.out.println("反选:" + position);
            selected.remove(position);
        }else {
            // The limit counts current members, so a tenth pick shows a toast and leaves the
            // selection unchanged.
            if (selected.size() >= 9){
                Utility.showToastMsg("最多只能选择9个", context);
                return ;
            }
            System.out.println("选择:" + position);
            // Removes the default 0, if present, before adding a specific row.
            selected.remove(0);
            selected.add(position);
        }

        if (selected.isEmpty()){
            initSelection();
        }

        notifyDataSetChanged();
    }

    /**
     * New data always resets the selection to {0}, since old indices may not match the new list.
     */
    public void setData(List<GenericType> data) {
        this.data = data;
        initSelection();
        notifyDataSetChanged();
    }
}
