/*
 * Drives a two-column picker for when someone started working. The first column lists a
 * no-experience entry, a before-1990 entry, then every year from 1990 to the current year; the
 * second column lists months. initStartPicker builds the years and parses the initial value,
 * initEndPicker rebuilds the months for the selected year and applies the saved month, and
 * getChosenValue joins both columns. initEndPicker reads years and initMonth, so initStartPicker
 * must have run first.
 */
package com.example.android.fragment;

import android.view.View;

import com.example.android.utils.CommonUtil;
import com.hyphenate.common.constants.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择参加工作时间：年月（yyyy.MM），或 "无工作经历"、"1990以前"
 */
public class WorkStartTimeDialogFragment extends DataDialogFragment {

    public String[] years;

    public String initMonth = "";

    /**
     * The two label entries carry no month, so they hide the month column and are returned
     * unchanged.
     */
    private boolean isSpecial(String year) {
        return Constants.NO_WORK_EXP.equals(year) || CommonUtil.BEFORE_1990.equals(year);
    }

    @Override
    public void initStartPicker() {
        List<String> list = new ArrayList<>();
        list.add(Constants.NO_WORK_EXP);
        list.add(CommonUtil.BEFORE_1990);
        for (int year = 1990; year <= CommonUtil.currentYear; year++) {
            list.add(String.valueOf(year));
        }
        years = list.toArray(new String[0]);
        startPicker.setWrapSelectorWheel(false);
        startPicker.refreshByNewDisplayedValues(years);
        int index = indexOf(years, String.valueOf(CommonUtil.currentYear), 0);
        // A value that is neither a label nor contains a dot leaves the current-year index from
        // the line above selected.
        if (initValue != null && !initValue.isEmpty()) {
            if (isSpecial(initValue)) {
                index = indexOf(years, initValue, index);
            } else if (initValue.contains(".")) {
                String[] parts = initValue.split("\\.");
                index = indexOf(years, parts[0], index);
                initMonth = parts[1];
            }
        }
        startPicker.setValue(index);
    }

    @Override
    public void initEndPicker() {
        String year = years[startPicker.getValue()];
        endPicker.setWrapSelectorWheel(false);
        if (isSpecial(year)) {
            endPicker.refreshByNewDisplayedValues(new String[]{""});
            endPicker.setVisibility(View.INVISIBLE);
            return;
        }
        endPicker.setVisibility(View.VISIBLE);
        // In the current year the months stop at the current month, so month 3 gives 01, 02, 03;
        // any other year gets all twelve.
        int maxMonth = Integer.parseInt(year) == CommonUtil.currentYear ? CommonUtil.currentMonth : 12;
        String[] months = new String[maxMonth];
        for (int i = 0; i < maxMonth; i++) {
            months[i] = String.format("%02d", i + 1);
        }
        endPicker.refreshByNewDisplayedValues(months);
        if (!initMonth.isEmpty()) {
            endPicker.setValue(indexOf(months, initMonth, 0));
            // Cleared after one use so later year changes do not jump back to the saved month.
            initMonth = "";
        }
    }

    @Override
    public String getChosenValue() {
        String year = years[startPicker.getValue()];
        if (isSpecial(year)) {
            return year;
        }
        return year + "." + endPicker.getContentByCurrValue();
    }
}
