/*
 * Subclass of the library XRecyclerView with only pass-through constructors, so it adds no
 * behaviour of its own and can be referenced under this package.
 */
package com.example.android.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 项目内使用的下拉刷新、上拉加载列表，功能同 com.jcodecraeer.xrecyclerview.XRecyclerView
 * （LoadingListener、自定义底部视图、加载完成与没有更多）
 */
public class XRecyclerView extends com.jcodecraeer.xrecyclerview.XRecyclerView {

    public XRecyclerView(Context context) {
        super(context);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
