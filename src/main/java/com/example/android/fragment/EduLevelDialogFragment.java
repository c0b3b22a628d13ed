/*
 * A picker for education level, with a second column for full-time or part-time that is shown only
 * from level 4 up. Static helpers convert a level code plus a full-time index into display text,
 * and convert display text back. The dialog uses them to preselect from initValue and to build the
 * confirmed text.
 */
package com.example.android.fragment;

import android.view.View;

import com.hyphenate.common.constants.Constants;

import java.util.Arrays;

/**
 * 选择学历。学历代码为 Constants.DEGREE_DATA 的下标（1 初中及以下 … 7 博士）；大专及以上还要选全日制或非全日制，
 * 显示为 "本科 • 全日制"。
 */
public class EduLevelDialogFragment extends DataDialogFragment {

    public static final String FULL_TIME = "全日制";
    public static final String NOT_FULL_TIME = "非全日制";
    public static final String[] FULL_TIME_DATA = {FULL_TIME, NOT_FULL_TIME};

    /**
     * 需要选择全日制与否的最低学历代码（大专）
     */
    public static final int MIN_FULL_TIME_LEVEL = 4;

    /**
     * Drops entry 0 of DEGREE_DATA, so picker position p is level code p + 1.
     */
    public String[] levels = Arrays.copyOfRange(Constants.DEGREE_DATA, 1, Constants.DEGREE_DATA.length);

    /**
     * 学历代码对应的学历名称，代码无效时为空字符串
     */
    public static String getDegreeByLevelId(int levelId) {
        if (levelId <= 0 || levelId >= Constants.DEGREE_DATA.length) {
            return "";
        }
        return Constants.DEGREE_DATA[levelId];
    }

    /**
     * 学历代码和全日制下标（0 全日制，1 非全日制）对应的显示文字
     */
    public static String getLevelValueById(int levelId, int fullTimeIndex) {
        String degree = getDegreeByLevelId(levelId);
        // Unknown codes give an empty string, and codes below 4 get no full-time suffix. For
        // example, code 4 with index 1 gives the degree, then NEW_DOT, then 非全日制.
        if (degree.isEmpty() || levelId < MIN_FULL_TIME_LEVEL) {
            return degree;
        }
        return degree + Constants.NEW_DOT + (fullTimeIndex == 1 ? NOT_FULL_TIME : FULL_TIME);
    }

    private static String degreePart(String value) {
        if (value == null) {
            return "";
        }
        // Text in either the new or the old separator format is cut at the separator and trimmed
        // to get the degree name.
        if (value.contains(Constants.NEW_DOT)) {
            return value.split(Constants.NEW_DOT)[0].trim();
        }
        return value.split(Constants.OLD_DOT)[0].trim();
    }

    /**
     * 显示文字对应的学历代码，无法识别时为 0
     */
    public static int getLevelIdByValue(String value) {
        String degree = degreePart(value);
        // Starts at 1, so code 0 is returned only when no name matches.
        for (int i = 1; i < Constants.DEGREE_DATA.length; i++) {
            if (Constants.DEGREE_DATA[i].equals(degree)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 显示文字是否为全日制（不含 "非全日制" 即为全日制）
     */
    public static boolean getFullTimeByValue(String value) {
        return value == null || !value.contains(NOT_FULL_TIME);
    }

    @Override
    public void initStartPicker() {
        startPicker.setWrapSelectorWheel(false);
        startPicker.refreshByNewDisplayedValues(levels);
        int levelId = getLevelIdByValue(initValue);
        // 没有初始值时默认本科
        startPicker.setValue(levelId > 0 ? levelId - 1 : indexOf(levels, "本科", 0));
    }

    @Override
    public void initEndPicker() {
        endPicker.setWrapSelectorWheel(false);
        int levelId = startPicker.getValue() + 1;
        // Below level 4 the column holds one blank entry and is hidden, so its value is 0, which
        // getLevelValueById ignores.
        if (levelId < MIN_FULL_TIME_LEVEL) {
            endPicker.refreshByNewDisplayedValues(new String[]{""});
            endPicker.setVisibility(View.INVISIBLE);
            return;
        }
        endPicker.setVisibility(View.VISIBLE);
        // When the column already holds the two full-time entries, the user's current choice is
        // kept while moving between levels 4 and above.
        if (endPicker.getDisplayedValues() != null && endPicker.getDisplayedValues().length == FULL_TIME_DATA.length) {
            return;
        }
        endPicker.refreshByNewDisplayedValues(FULL_TIME_DATA);
        endPicker.setValue(getFullTimeByValue(initValue) ? 0 : 1);
    }

    @Override
    public String getChosenValue() {
        int levelId = startPicker.getValue() + 1;
        return getLevelValueById(levelId, endPicker.getValue());
    }
}
