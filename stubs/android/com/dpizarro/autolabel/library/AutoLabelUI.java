// Stand-in for AutoLabelUI (com.dpizarro.autolabel:library, not served by Maven Central): a flow of text labels that
// the app adds and removes; a tap on a label reaches the OnLabelClickListener (once one is set) and a tap on its cross
// removes it and tells the OnRemoveLabelListener.
package com.dpizarro.autolabel.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class AutoLabelUI extends AutoViewGroup {
    public interface OnLabelClickListener {
        void onClickLabel(View labelClicked);
    }

    public interface OnRemoveLabelListener {
        void onRemoveLabel(View removedLabel, int position);
    }

    private int mTextSize;
    private int mTextColor = 0xFF000000;
    private int mBackgroundResource;
    private int mIconCross;
    private int mLabelPadding;
    private boolean mLabelsClickables;
    private OnLabelClickListener listenerOnLabelClick;
    private OnRemoveLabelListener listenerOnRemoveLabel;

    public AutoLabelUI(Context context) {
        this(context, null);
    }

    public AutoLabelUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());
    }

    /** Adds a label with the given text; false when text is null. */
    public boolean addLabel(String textLabel) {
        if (textLabel == null) {
            return false;
        }
        final Label label = new Label(getContext(), mTextSize, mIconCross, mIconCross != 0, mTextColor,
                mBackgroundResource, mLabelsClickables, mLabelPadding);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(mLabelPadding / 2, mLabelPadding / 2, mLabelPadding / 2, mLabelPadding / 2);
        label.setLayoutParams(lp);
        label.setText(textLabel);
        label.setOnClickListener(v -> {
            if (listenerOnLabelClick != null) {
                listenerOnLabelClick.onClickLabel(label);
            }
        });
        label.getCross().setOnClickListener(v -> removeLabel(label));
        addView(label);
        return true;
    }

    /** Removes the first label with the given text; false when there is none. */
    public boolean removeLabel(String textLabel) {
        for (int i = 0; i < getChildCount(); i++) {
            Label label = (Label) getChildAt(i);
            if (label.getText().equals(textLabel)) {
                return removeLabel(label);
            }
        }
        return false;
    }

    private boolean removeLabel(Label label) {
        int position = indexOfChild(label);
        if (position < 0) {
            return false;
        }
        removeView(label);
        if (listenerOnRemoveLabel != null) {
            listenerOnRemoveLabel.onRemoveLabel(label, position);
        }
        return true;
    }

    public void clear() {
        removeAllViews();
    }

    public void clearLabels() {
        clear();
    }

    public List<Label> getLabels() {
        List<Label> labels = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            labels.add((Label) getChildAt(i));
        }
        return labels;
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        listenerOnLabelClick = listener;
    }

    public void setOnRemoveLabelListener(OnRemoveLabelListener listener) {
        listenerOnRemoveLabel = listener;
    }

    /** Background of the labels added from now on. */
    @Override
    public void setBackgroundResource(int resid) {
        mBackgroundResource = resid;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public void setTextSize(int textSize) {
        mTextSize = textSize;
    }

    public void setLabelPadding(int padding) {
        mLabelPadding = padding;
    }

    public void setIconCross(int iconCross) {
        mIconCross = iconCross;
    }

    public void setLabelsClickables(boolean clickables) {
        mLabelsClickables = clickables;
    }
}
