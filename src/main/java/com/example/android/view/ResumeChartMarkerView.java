/*
 * A marker built from the given layout; refreshing its content only logs a message, and its offset
 * is minus half its width and minus its full height.
 */
package com.example.android.view;

import android.content.Context;
import android.view.LayoutInflater;

import f.m.b.a.d.h_2;
import f.m.b.a.e.i_2;
import f.m.b.a.g.c_2;
import f.m.b.a.l.d_2;

/**
 * 简历效果图点击信息标记
 */
public class ResumeChartMarkerView extends h_2 {

    public ResumeChartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        LayoutInflater.from(context).inflate(layoutResource, null);
    }

    public d_2 mOffset;

    @Override
    public d_2 getOffset() {

        // Computed on the first call and then cached; for example, 200 by 80 gives (-100, -80),
        // and later size changes are not reflected.
        if (mOffset == null) {
            mOffset = new d_2(-(getWidth() / 2), -getHeight());
        }

        return mOffset;
    }


    @Override
    public void refreshContent(i_2 e, c_2 highlight) {
        System.out.println("点击了某个点");
    }
}
