/*
 * Drives a year-and-month picker whose result is "yyyy.MM", or the label alone for the before-1990
 * entry and the optional now entry. initStartPicker fills the years, preselects the stored year or
 * the current one, and saves the stored month. initEndPicker fills the months for the selected
 * year and applies that month once. getChosenValue joins the two columns.
 */
package com.example.android.fragment;

import android.view.View;

import com.example.android.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择年月（yyyy.MM）。第一列为年份，从 "1990以前" 到今年，允许时最后加 "至今"；选中这两项时结果就是该文字。
 */
public class YearMonthDialogFragment extends DataDialogFragment {

    public boolean allowNow = false;

    public String[] years;

    public String initMonth = "";

    /**
     * Takes effect only if it is called before initStartPicker, because that is where the now
     * entry is appended.
     */
    public void setAllowNow(boolean allowNow) {
        this.allowNow = allowNow;
    }

    @Override
    public void initStartPicker() {
        List<String> list = new ArrayList<>();
        list.add(CommonUtil.BEFORE_1990);
        for (int year = 1990; year <= CommonUtil.currentYear; year++) {
            list.add(String.valueOf(year));
        }
        if (allowNow) {
            list.add(CommonUtil._NOW);
        }
        years = list.toArray(new String[0]);
        startPicker.setWrapSelectorWheel(false);
        startPicker.refreshByNewDisplayedValues(years);

        // 初始值 "2018.05" 选中 2018 年 5 月；无法识别时选中今年
        int index = indexOf(years, String.valueOf(CommonUtil.currentYear), 0);
        if (initValue != null && !initValue.isEmpty()) {
            // A label value has no dot, so split returns one part and no month is kept.
            String[] parts = initValue.split("\\.");
            index = indexOf(years, parts[0], index);
            if (parts.length > 1) {
                initMonth = parts[1];
            }
        }
        startPicker.setValue(index);
    }

    @Override
    public void initEndPicker() {
        String year = years[startPicker.getValue()];
        endPicker.setWrapSelectorWheel(false);
        if (CommonUtil.BEFORE_1990.equals(year) || CommonUtil._NOW.equals(year)) {
            endPicker.refreshByNewDisplayedValues(new String[]{""});
            endPicker.setVisibility(View.INVISIBLE);
            return;
        }
        endPicker.setVisibility(View.VISIBLE);
        // In the current year only months up to the current month are listed, zero-padded as 01,
        // 02 and so on; every other year gets twelve entries.
        int maxMonth = Integer.parseInt(year) == CommonUtil.currentYear ? CommonUtil.currentMonth : 12;
        String[] months = new String[maxMonth];
        for (int i = 0; i < maxMonth; i++) {
            months[i] = String.format("%02d", i + 1);
        }
        endPicker.refreshByNewDisplayedValues(months);
        if (!initMonth.isEmpty()) {
            endPicker.setValue(indexOf(months, initMonth, 0));
            // Reset after first use, so picking another year later starts without the stored
            // month.
            initMonth = "";
        }
    }

    @Override
    public String getChosenValue() {
        String year = years[startPicker.getValue()];
        if (CommonUtil.BEFORE_1990.equals(year) || CommonUtil._NOW.equals(year)) {
            return year;
        }
        return year + "." + endPicker.getContentByCurrValue();
    }
}
