/*
 * Base for bottom-aligned dialogs with two DataPickerView wheels. onCreateDialog inflates the
 * layout, finds both pickers, then calls the subclass's initStartPicker and initEndPicker in that
 * order. It reruns initEndPicker whenever the first wheel changes, so the second column can depend
 * on the first. Confirm passes getChosenValue to the listener and closes the dialog; cancel or a
 * touch outside closes it without a callback.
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
import com.example.android.view.DataPickerView;
import com.example.jobAndroid.R;

/**
 * 底部弹出的两列滚轮选择框。子类填充两列的数据并给出选中的结果，确定时回调给 OnDataInputListener。
 * 第一列变动时重新初始化第二列。
 */
public abstract class DataDialogFragment extends DialogFragment {

    /**
     * 打开时的初始值（调用方显示的文字）
     */
    public String initValue;

    /**
     * 标题
     */
    public String name;

    public DataPickerView startPicker, endPicker;

    public OnDataInputListener<String> onDataInputListener;

    public abstract String getChosenValue();

    public abstract void initStartPicker();

    public abstract void initEndPicker();

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Same effect as setInitValue; either must be called before the dialog is created to affect
     * the initial selection.
     */
    public void setValue(String value) {
        this.initValue = value;
    }

    public void setInitValue(String initValue) {
        this.initValue = initValue;
    }

    public void setOnDataInputListener(OnDataInputListener<String> onDataInputListener) {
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
        tv_title.setText(name == null ? "" : name);
        startPicker = view.findViewById(R.id.picker_start);
        // Both pickers must be assigned before the init calls, because subclasses use them
        // directly.
        endPicker = view.findViewById(R.id.picker_end);

        initStartPicker();
        initEndPicker();
        // Attached after both columns are filled, so the setValue calls made during init cannot
        // trigger it.
        startPicker.setOnValueChangedListener((picker, oldVal, newVal) -> initEndPicker());

        view.findViewById(R.id.tv_picker_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.tv_picker_confirm).setOnClickListener(v -> {
            if (onDataInputListener != null) {
                // The value is read before dismiss, while the pickers still hold the selection.
                onDataInputListener.onDataInput(getChosenValue());
            }
            dismiss();
        });

        Window window = dialog.getWindow();
        if (window != null) {
            // Anchors the dialog to the bottom edge at full screen width.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    /**
     * values 中与 value 相同的下标，找不到时为 defaultIndex
     */
    public static int indexOf(String[] values, String value, int defaultIndex) {
        if (value == null) {
            return defaultIndex;
        }
        // Returns the first match. No element of values may be null, since equals is called on
        // each one.
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) {
                return i;
            }
        }
        return defaultIndex;
    }
}
