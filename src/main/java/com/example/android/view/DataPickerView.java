/*
 * A NumberPicker whose options come from a string array: the value range is reset to match the
 * array, and the selected option's text can be read back.
 */
package com.example.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * 显示一列文字的滚轮选择器，可整体换掉显示的文字
 */
public class DataPickerView extends NumberPicker {

    public DataPickerView(Context context) {
        super(context);
        init();
    }

    public DataPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DataPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Blocks focus for the picker's inner text field, so tapping the picker does not open a
        // keyboard for typing a value.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * 换成新的显示文字，选中第一项
     */
    public void refreshByNewDisplayedValues(String[] values) {
        if (values == null || values.length == 0) {
            // A null or empty array becomes one empty entry, which keeps maxValue at 0 rather than
            // −1.
            values = new String[]{""};
        }
        // The old array is cleared before the range changes, so the picker does not index an old
        // array that is shorter than the new range.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(values.length - 1);
        setDisplayedValues(values);
        setValue(0);
    }

    /**
     * 当前选中项显示的文字
     */
    public String getContentByCurrValue() {
        String[] values = getDisplayedValues();
        int index = getValue() - getMinValue();
        if (values == null || index < 0 || index >= values.length) {
            // Falls back to the raw number when there are no display texts or the index is out of
            // range.
            return String.valueOf(getValue());
        }
        return values[index];
    }
}
