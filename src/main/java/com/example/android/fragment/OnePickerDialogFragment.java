/*
 * A one-column picker on top of DataDialogFragment: the second wheel is hidden, and the result is
 * the chosen position as a string, for example "2" for the third entry.
 */
package com.example.android.fragment;

import android.view.View;

/**
 * 单列选择框，确定时回调选中项的下标（字符串）
 */
public class OnePickerDialogFragment extends DataDialogFragment {

    public String[] data = new String[0];

    public int index = 0;

    public void setTitle(String title) {
        setName(title);
    }

    public void setData(String[] data) {
        this.data = data == null ? new String[0] : data;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public void initStartPicker() {
        startPicker.setWrapSelectorWheel(false);
        startPicker.refreshByNewDisplayedValues(data);
        // An out-of-range index leaves the picker at its default position.
        if (index >= 0 && index < data.length) {
            startPicker.setValue(index);
        }
    }

    @Override
    public void initEndPicker() {
        endPicker.setVisibility(View.GONE);
    }

    @Override
    public String getChosenValue() {
        return String.valueOf(startPicker.getValue());
    }
}
