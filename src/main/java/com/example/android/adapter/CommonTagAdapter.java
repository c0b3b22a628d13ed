/*
 * TagAdapter over strings that draws each tag from the tv_no_stroke layout and also keeps an outer
 * position, which toString returns.
 */
package com.example.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.example.jobAndroid.R;
import com.zhy.view.flowlayout.TagFlowLayout;

import f.r0.a.a.TagAdapter;
import f.r0.a.a.FlowLayout;

import java.util.List;

public class CommonTagAdapter extends TagAdapter<String> {
    public TagFlowLayout mFlowLayout;
    /**
     * Position given by the creator; it is not the tag index of the same name that getView
     * receives.
     */
    public int position;
    public CommonTagAdapter(List<String> datas, TagFlowLayout tagFlowLayout, int position){
        super(datas);
        this.mFlowLayout = tagFlowLayout;
        this.position = position;
    }

    @Override
    public View getView(FlowLayout parent, int position, String item) {
        TextView tv = (TextView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tv_no_stroke,
                        mFlowLayout, false);
        tv.setText(item);
        return tv;
    }

    /**
     * Returns the stored position as text, so 3 gives "3", not the tag contents.
     */
    @Override
    public String toString() {
        return position + "";
    }
}
