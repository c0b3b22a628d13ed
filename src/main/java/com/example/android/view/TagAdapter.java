/*
 * Holds the item list for an EpinTagFlowLayout and builds one tag view per item through getView;
 * notifyDataChanged asks the layout stored in flowLayout to rebuild its tags.
 */
package com.example.android.view;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import f.r0.a.a.a_2;

/**
 * EpinTagFlowLayout 的数据适配器：每项数据由 getView 生成一个标签视图
 */
public abstract class TagAdapter<T> {

    public List<T> mTagDatas;

    public EpinTagFlowLayout flowLayout;

    public TagAdapter(List<T> datas) {
        // A null list becomes an empty one, so getCount and getItem need no null checks.
        this.mTagDatas = datas == null ? new ArrayList<>() : datas;
    }

    public abstract View getView(a_2 parent, int position, T t);

    public int getCount() {
        return mTagDatas.size();
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    /**
     * 数据变化后重新生成标签
     */
    public void notifyDataChanged() {
        if (flowLayout != null) {
            flowLayout.changeAdapter();
        }
    }
}
