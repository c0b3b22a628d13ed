/*
 * Builds a start-year and end-year picker whose result is "start-end". initStartPicker lists the
 * before-1990 label and 1990 through the current year, then preselects the year four years back.
 * It splits an initial value at the dash and keeps the end part in initEnd, which initEndPicker
 * applies once and then clears.
 */
package com.example.android.fragment;

import com.example.android.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择起止年份（"2018-2022"）。开始年份从 "1990以前" 到今年，结束年份从开始年份起最多往后 10 年
 * （不超过今年后 8 年，可填预计毕业年份）。
 */
public class YearDialogFragment extends DataDialogFragment {

    public static final int MAX_SPAN = 10;
    public static final int MAX_FUTURE = 8;

    public String[] startYears;

    public String initEnd = "";

    @Override
    public void initStartPicker() {
        List<String> list = new ArrayList<>();
        list.add(CommonUtil.BEFORE_1990);
        for (int year = 1990; year <= CommonUtil.currentYear; year++) {
            list.add(String.valueOf(year));
        }
        startYears = list.toArray(new String[0]);
        startPicker.setWrapSelectorWheel(false);
        startPicker.refreshByNewDisplayedValues(startYears);
        int index = indexOf(startYears, String.valueOf(CommonUtil.currentYear - 4), 0);
        if (initValue != null && initValue.contains("-")) {
            String[] parts = initValue.split("-");
            index = indexOf(startYears, parts[0], index);
            initEnd = parts[1];
        }
        startPicker.setValue(index);
    }

    @Override
    public void initEndPicker() {
        String start = startYears[startPicker.getValue()];
        List<String> list = new ArrayList<>();
        int from;
        if (CommonUtil.BEFORE_1990.equals(start)) {
            // A before-1990 start also offers that label as an end, followed by 1990 through 2000
            // when the future cap allows it.
            list.add(CommonUtil.BEFORE_1990);
            from = 1990;
        } else {
            // An ordinary start year offers ends from the next year up to ten years later, capped
            // at eight years past the current year. Example: a start one year back gives the
            // current year through eight years ahead, which is nine entries.
            from = Integer.parseInt(start) + 1;
        }
        int to = Math.min((CommonUtil.BEFORE_1990.equals(start) ? 1990 : from - 1) + MAX_SPAN,
                CommonUtil.currentYear + MAX_FUTURE);
        for (int year = from; year <= to; year++) {
            list.add(String.valueOf(year));
        }
        String[] endYears = list.toArray(new String[0]);
        endPicker.setWrapSelectorWheel(false);
        endPicker.refreshByNewDisplayedValues(endYears);
        if (!initEnd.isEmpty()) {
            endPicker.setValue(indexOf(endYears, initEnd, 0));
            initEnd = "";
        }
    }

    @Override
    public String getChosenValue() {
        return startYears[startPicker.getValue()] + "-" + endPicker.getContentByCurrValue();
    }
}
