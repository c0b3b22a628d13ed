/*
 * Shows job desires as two-line rows, splitting each JobDesire's toString at its first newline.
 * getCount and getItem both read the same list, and a null list counts as empty. getView inflates
 * a fresh row on every call and ignores convertView, so no state carries over from one row to the
 * next. Only the last row's container gets extra padding.
 */
package com.example.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.model.position.JobDesire;

import java.util.List;

public class ResumeDesireAdapter extends BaseAdapter {
    public Context context;
    public List<JobDesire> jobDesires;

    public LayoutInflater inflater;

    public ResumeDesireAdapter(Context context, List<JobDesire> jobDesires) {
        this.context = context;
        this.jobDesires = jobDesires;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem, which would dereference it, is not reached
        // through the list.
        return jobDesires == null ? 0 : jobDesires.size();
    }

    @Override
    public Object getItem(int position) {
        return jobDesires.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated for every position. Passing a null parent means the layout
        // params of the layout's root are not applied.
        View view = inflater.inflate(R.layout.resume_list_item, null);
        JobDesire jobDesire = (JobDesire) getItem(position);
        RelativeLayout resume_item_view = view.findViewById(R.id.rl_item);
        TextView tv_first = view.findViewById(R.id.tv_item_first_line);
        TextView tv_second = view.findViewById(R.id.tv_item_second_line);
        // The text must contain a newline; otherwise indexOf returns -1 and substring(0, -1)
        // throws.
        int end = jobDesire.toString().indexOf("\n");
        tv_first.setText(jobDesire.toString().substring(0, end));
        tv_second.setText(jobDesire.toString().substring(end + 1));
        // Only the last row's container gets 12dp top and 16dp bottom padding. Rows are never
        // reused, so the other rows keep the layout's padding.
        if(position== getCount() -1){
            resume_item_view.setPaddingRelative(0, Utility.dip2px(resume_item_view.getContext(), 12),0, Utility.dip2px(resume_item_view.getContext(), 16));
        }

        return view;
    }
}
