/*
 * Generic one-method callback that delivers a picked or entered value of type T.
 */
package com.example.android.listener;

/**
 * 选择或输入完成时回调所选的数据
 */
public interface OnDataInputListener<T> {
    void onDataInput(T data);
}
