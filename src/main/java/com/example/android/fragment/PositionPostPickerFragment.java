/*
 * A bottom dialog for posting a job that works in one of three modes chosen by index. Work
 * experience and education use one wheel; salary uses three wheels for start pay, top pay and
 * number of salary months. In salary mode the top-pay wheel is rebuilt from the start pay each
 * time the start pay changes. Confirm writes the salary choice into valueItem when one is set and
 * calls the listener with an Integer, so T must be Integer.
 */
package com.example.android.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.example.android.listener.OnDataInputListener;
import com.example.android.listener.ValueItem;
import com.example.android.view.DataPickerView;
import com.example.jobAndroid.R;
import com.hyphenate.common.constants.Constants;

/**
 * 发布职位时的选择框：index 0 工作经验、1 学历（回调所选代码，即 Constants 中的下标），
 * 2 薪资（起薪、最高薪资 K 和薪资月数，写入 ValueItem 后回调起薪）。
 */
public class PositionPostPickerFragment<T> extends DialogFragment {

    public static final int INDEX_EXP = 0;
    public static final int INDEX_EDU = 1;
    public static final int INDEX_SALARY = 2;

    /**
     * 起薪范围（K）
     */
    public static final int SALARY_MIN = 1;
    public static final int SALARY_MAX = 250;

    /**
     * 薪资月数范围
     */
    public static final int MONTH_MIN = 12;
    public static final int MONTH_MAX = 24;

    public ValueItem valueItem;

    /**
     * Must be set before the dialog is created; any value other than 0 or 2 behaves as education.
     */
    public int index;

    public OnDataInputListener<T> onDataInputListener;

    public DataPickerView startPicker, endPicker, monthPicker;

    /**
     * The K values behind the top-pay wheel, index for index, so a wheel position maps straight to
     * its value.
     */
    public int[] endValues = new int[0];

    public void setValueItem(ValueItem valueItem) {
        this.valueItem = valueItem;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setOnDataInputListener(OnDataInputListener<T> onDataInputListener) {
        this.onDataInputListener = onDataInputListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_data_picker, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);

        TextView tv_title = view.findViewById(R.id.tv_picker_title);
        startPicker = view.findViewById(R.id.picker_start);
        endPicker = view.findViewById(R.id.picker_end);
        // All three wheels come from the layout; only salary mode makes monthPicker visible here.
        monthPicker = view.findViewById(R.id.picker_third);
        startPicker.setWrapSelectorWheel(false);
        endPicker.setWrapSelectorWheel(false);
        monthPicker.setWrapSelectorWheel(false);

        if (index == INDEX_SALARY) {
            tv_title.setText("薪资范围");
            initSalaryPickers();
        } else {
            tv_title.setText(index == INDEX_EXP ? "经验要求" : "学历要求");
            String[] values = index == INDEX_EXP ? Constants.EXP_DATA : Constants.DEGREE_DATA;
            startPicker.refreshByNewDisplayedValues(values);
            // The stored code doubles as the wheel position, since the wheel lists the whole
            // Constants array. A code outside the array leaves the default position.
            int old = valueItem == null ? 0 : (index == INDEX_EXP ? valueItem.getWorkExp() : valueItem.getEdu());
            if (old >= 0 && old < values.length) {
                startPicker.setValue(old);
            }
            endPicker.setVisibility(View.GONE);
        }

        view.findViewById(R.id.tv_picker_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.tv_picker_confirm).setOnClickListener(v -> {
            onConfirm();
            dismiss();
        });

        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    private void initSalaryPickers() {
        String[] starts = new String[SALARY_MAX - SALARY_MIN + 1];
        for (int i = 0; i < starts.length; i++) {
            starts[i] = (SALARY_MIN + i) + "K";
        }
        startPicker.refreshByNewDisplayedValues(starts);
        // Defaults to 10K when nothing is stored. The position is clamped, so a stored 300 lands
        // on 250K and a stored 10 lands on position 9.
        int oldStart = valueItem == null || valueItem.getSalaryStart() <= 0 ? 10 : valueItem.getSalaryStart();
        startPicker.setValue(Math.max(0, Math.min(starts.length - 1, oldStart - SALARY_MIN)));
        int oldEnd = valueItem == null ? 0 : valueItem.getSalaryEnd();
        refreshEndPicker(oldEnd);
        // When the start pay changes, the current top pay is passed on so the rebuilt wheel can
        // keep it if it is still in range.
        startPicker.setOnValueChangedListener((picker, oldVal, newVal) -> refreshEndPicker(endValues.length == 0 ? 0 : endValues[endPicker.getValue()]));

        monthPicker.setVisibility(View.VISIBLE);
        String[] months = new String[MONTH_MAX - MONTH_MIN + 1];
        for (int i = 0; i < months.length; i++) {
            months[i] = (MONTH_MIN + i) + "薪";
        }
        monthPicker.refreshByNewDisplayedValues(months);
        // A stored month outside 12 to 24 leaves the wheel at its default; 13 becomes position 1.
        int oldMonth = valueItem == null ? MONTH_MIN : valueItem.getMonth();
        if (oldMonth >= MONTH_MIN && oldMonth <= MONTH_MAX) {
            monthPicker.setValue(oldMonth - MONTH_MIN);
        }
    }

    /**
     * 最高薪资从起薪加 1 到起薪的两倍（至少 5 档）；尽量保留原来的选择
     */
    private void refreshEndPicker(int keepValue) {
        int start = SALARY_MIN + startPicker.getValue();
        // Start 10 gives 11K to 20K, ten entries. Start 1 gives 2K to 6K, five entries, since
        // start + 5 is larger there.
        int last = Math.max(start * 2, start + 5);
        endValues = new int[last - start];
        String[] ends = new String[endValues.length];
        int selected = 0;
        for (int i = 0; i < endValues.length; i++) {
            endValues[i] = start + 1 + i;
            ends[i] = endValues[i] + "K";
            // A kept value outside the new range falls back to position 0, the value just above
            // start.
            if (endValues[i] == keepValue) {
                selected = i;
            }
        }
        endPicker.refreshByNewDisplayedValues(ends);
        endPicker.setValue(selected);
    }

    @SuppressWarnings("unchecked")
    private void onConfirm() {
        Integer data;
        if (index == INDEX_SALARY) {
            int start = SALARY_MIN + startPicker.getValue();
            if (valueItem != null) {
                valueItem.setSalaryStart(start);
                // endValues is read at the same position as the wheel, turning that position back
                // into a K value.
                valueItem.setSalaryEnd(endValues[endPicker.getValue()]);
                valueItem.setMonth(MONTH_MIN + monthPicker.getValue());
            }
            data = start;
        } else {
            // For experience and education, the position is the Constants index itself.
            data = startPicker.getValue();
        }
        if (onDataInputListener != null) {
            // This cast is unchecked: a listener typed as anything other than Integer gets a
            // ClassCastException when it uses the value.
            onDataInputListener.onDataInput((T) data);
        }
    }
}
