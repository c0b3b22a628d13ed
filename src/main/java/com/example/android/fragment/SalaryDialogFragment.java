/*
 * Lets the user pick a salary range with two pickers: the start picker lists salaryStart values,
 * and the end picker lists a window of salaryEnd values that depends on the chosen start.
 * onCreateDialog loads both integer arrays and builds display texts, with index 0 as MIAN_YI and
 * the rest as the number plus "K". It then parses any previous initValue into a start index and
 * end text before handing off to the parent. initEndPicker rebuilds the end window, and
 * getChosenValue joins the picks into "start-end" text or MIAN_YI.
 */
package com.example.android.fragment;

import android.app.Dialog;
import android.os.Bundle;

import com.example.jobAndroid.R;

import java.util.Arrays;

public class SalaryDialogFragment extends DataDialogFragment {
    public static final String MIAN_YI = "面议";

    /**
     * Parallel arrays: startValues[i] and endValues[i] are the display texts of salaryStart[i] and
     * salaryEnd[i], and index 0 of each is MIAN_YI.
     */
    public int[] salaryStart, salaryEnd;
    public String[] startValues, endValues;
    /**
     * Start position used when no previous value matches.
     */
    public int initStartIndex = 8;
    /**
     * End text from the previous value; it is matched once in initEndPicker and then cleared.
     */
    public String oldEndValue = "";

    /**
     * Upper bound of the end range for a start index: the start value is doubled
     * up to 30, increased by 50 below 100, otherwise doubled but capped at 300.
     */
    private int getEndIndex(int startIndex) {
        // Takes the start value from salaryEnd one below startIndex. For example, a value of 40
        // gives an end of 90. The scan from startIndex returns one past an exact 90 or the index
        // of the first larger value, and startIndex + 1 if neither exists. The result serves as an
        // exclusive bound for copyOfRange.
        int startValue = salaryEnd[startIndex - 1];
        int endValue;

        if (startValue <= 30) {
            endValue = 2 * startValue;
        } else if (startValue < 100) {
            endValue = startValue + 50;
        } else {
            int nextValue = 2 * startValue;
            endValue = Math.min(300, nextValue);
        }

        System.out.println("startValue=" + startValue + ",endValue=" + endValue);

        int idx = startIndex;
        for (; idx < salaryEnd.length; idx++) {
            if (salaryEnd[idx] == endValue) {
                return ++idx;
            } else if (salaryEnd[idx] > endValue) {
                return idx;
            }
        }

        return startIndex + 1;
    }

    private void initIndex() {
        if (initValue == null || initValue.isEmpty()) {
            return;
        }

        if (MIAN_YI.equals(initValue)) {
            initStartIndex = 0;
            return;
        }

        // A previous value such as "10-20K" gives start 10 and oldEndValue "20K", the same form as
        // the end display texts; the start part must parse as an integer.
        String[] values = initValue.split("-");
        int startValue = Integer.valueOf(values[0]);
        oldEndValue = values[1];

        // If no salaryStart entry equals the start, initStartIndex keeps its current value.
        for (int i = 0; i < salaryStart.length; i++) {
            if (salaryStart[i] == startValue) {
                initStartIndex = i;
                return;
            }
        }
    }

    @Override
    public String getChosenValue() {
        // Position 0 is MIAN_YI and yields that text alone, ignoring the end picker.
        int idx = startPicker.getValue();
        if (idx == 0) {
            return MIAN_YI;
        }

        return salaryStart[idx] + "-" + endPicker.getContentByCurrValue();
    }

    @Override
    public void initEndPicker() {
        // Posted, so the window is built from the start picker's value only after queued UI work
        // has run.
        startPicker.post(() -> {
            endPicker.setWrapSelectorWheel(false);
            int startIdx = startPicker.getValue();

            int entIdx;
            // Start 0 shows only endValues[0]. Starts 1 to 10 show five entries from the same
            // index; for example, start 3 gives endValues[3..7]. Later starts use getEndIndex, and
            // lastIdx clamps the bound to the array length.
            if (startIdx == 0) {
                entIdx = 1;
            } else if (startIdx <= 10) {
                entIdx = startIdx + 5;
            } else {
                entIdx = getEndIndex(startIdx);
            }

            int lastIdx = Math.min(salaryEnd.length, entIdx);
            String[] values = Arrays.copyOfRange(endValues, startIdx, lastIdx);
            endPicker.refreshByNewDisplayedValues(values);

            int idx = 0;
            // The previous end text is selected only on the first rebuild that finds it; after
            // that, the first entry is selected.
            if (!oldEndValue.isEmpty()) {
                String[] vals = endPicker.getDisplayedValues();
                for (int i = 0; i < vals.length; i++) {
                    if (vals[i].equals(oldEndValue)) {
                        idx = i;
                        oldEndValue = "";
                        break;
                    }
                }
            }
            endPicker.setValue(idx);
        });
    }

    @Override
    public void initStartPicker() {
        int size = salaryStart.length;
        startPicker.setWrapSelectorWheel(false);
        startPicker.setDisplayedValues(startValues);
        startPicker.setMaxValue(size - 1);
        startPicker.setMinValue(0);
        startPicker.setValue(initStartIndex);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        salaryStart = getActivity().getResources().getIntArray(R.array.salary_start);
        salaryEnd = getActivity().getResources().getIntArray(R.array.salary_end);

        startValues = new String[salaryStart.length];
        for (int i = 0; i < salaryStart.length; i++) {
            if (i == 0) {
                startValues[i] = MIAN_YI;
            } else {
                startValues[i] = salaryStart[i] + "K";
            }
        }

        endValues = new String[salaryEnd.length];
        for (int i = 0; i < salaryEnd.length; i++) {
            if (i == 0) {
                endValues[i] = MIAN_YI;
            } else {
                endValues[i] = salaryEnd[i] + "K";
            }
        }

        // Runs after salaryStart is loaded, because it searches that array.
        initIndex();

        return super.onCreateDialog(savedInstanceState);
    }
}
