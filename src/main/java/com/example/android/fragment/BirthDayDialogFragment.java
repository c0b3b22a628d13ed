/*
 * A two-column picker for birth year and month whose result is the year, a dot and a two-digit
 * month. The year column is built first and may read a month from initValue. The month column then
 * uses that month once and clears it, so rebuilding it after a year change keeps the current month
 * position instead.
 */
package com.example.android.fragment;

import com.example.android.utils.CommonUtil;

/**
 * 选择出生年月（yyyy.MM），年份为今年前 65 年到前 16 年
 */
public class BirthDayDialogFragment extends DataDialogFragment {

    public static final int MAX_AGE = 65;
    public static final int MIN_AGE = 16;

    public String[] years;

    public String initMonth = "";

    @Override
    public void initStartPicker() {
        int first = CommonUtil.currentYear - MAX_AGE;
        int last = CommonUtil.currentYear - MIN_AGE;
        // With current year Y the list runs from Y−65 to Y−16, which is 50 entries, and index 40
        // holds Y−25.
        years = new String[last - first + 1];
        for (int i = 0; i < years.length; i++) {
            years[i] = String.valueOf(first + i);
        }
        startPicker.setWrapSelectorWheel(false);
        startPicker.refreshByNewDisplayedValues(years);
        // 没有初始值时默认选中 25 岁左右
        int index = indexOf(years, String.valueOf(CommonUtil.currentYear - 25), 0);
        if (initValue != null && initValue.contains(".")) {
            String[] parts = initValue.split("\\.");
            index = indexOf(years, parts[0], index);
            initMonth = parts[1];
        }
        startPicker.setValue(index);
    }

    @Override
    public void initEndPicker() {
        String[] months = new String[12];
        for (int i = 0; i < 12; i++) {
            months[i] = String.format("%02d", i + 1);
        }
        endPicker.setWrapSelectorWheel(false);
        // On the first call the column has no values yet, so position 0 (month 01) is used.
        int old = endPicker.getDisplayedValues() == null ? 0 : endPicker.getValue();
        endPicker.refreshByNewDisplayedValues(months);
        endPicker.setValue(initMonth.isEmpty() ? Math.min(old, 11) : indexOf(months, initMonth, 0));
        initMonth = "";
    }

    @Override
    public String getChosenValue() {
        return years[startPicker.getValue()] + "." + endPicker.getContentByCurrValue();
    }
}
