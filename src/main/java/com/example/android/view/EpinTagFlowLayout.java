/*
 * A container built on a_2 whose children come from a TagAdapter. setAdapter links the adapter
 * back to this layout and rebuilds the children, and each tag gets a click callback that forwards
 * to OnTagClickListener.
 */
package com.example.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import f.r0.a.a.a_2;

/**
 * 流式排列的标签组，标签由 TagAdapter 生成，点击标签回调 OnTagClickListener
 */
public class EpinTagFlowLayout extends a_2 {

    public static final String TAG = "EpinTagFlowLayout";

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, a_2 parent);
    }

    public TagAdapter mTagAdapter;

    public OnTagClickListener mOnTagClickListener;

    public EpinTagFlowLayout(Context context) {
        super(context);
    }

    public EpinTagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EpinTagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        if (adapter != null) {
            // Gives the adapter a reference to this layout through its flowLayout field; a null
            // adapter just clears the children.
            adapter.flowLayout = this;
        }
        changeAdapter();
    }

    public TagAdapter getAdapter() {
        return mTagAdapter;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    @SuppressWarnings("unchecked")
    void changeAdapter() {
        // Removes every child first, so calling this again after the data changes replaces the
        // tags instead of duplicating them.
        removeAllViews();
        if (mTagAdapter == null) {
            return;
        }
        for (int i = 0; i < mTagAdapter.getCount(); i++) {
            View tagView = mTagAdapter.getView(this, i, mTagAdapter.getItem(i));
            final int position = i;
            // The listener is read at click time, so setOnTagClickListener works before or after
            // setAdapter; each tag captures its own position, and the boolean result is ignored.
            tagView.setOnClickListener(v -> {
                if (mOnTagClickListener != null) {
                    mOnTagClickListener.onTagClick(v, position, EpinTagFlowLayout.this);
                }
            });
            addView(tagView);
        }
    }
}
