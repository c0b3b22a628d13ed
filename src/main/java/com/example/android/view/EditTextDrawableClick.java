/*
 * An EditText that reports taps on its right compound drawable to a listener and otherwise handles
 * touches as a normal EditText.
 */
package com.example.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 可点击右侧图标（如清除按钮）的输入框
 */
public class EditTextDrawableClick extends AppCompatEditText {

    public interface OnDrawableRightListener {
        void onDrawableRightClick(View view);
    }

    public OnDrawableRightListener onDrawableRightListener;

    public EditTextDrawableClick(Context context) {
        super(context);
    }

    public EditTextDrawableClick(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextDrawableClick(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrawableRightListener(OnDrawableRightListener listener) {
        this.onDrawableRightListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && onDrawableRightListener != null) {
            // Index 2 of the compound drawables array is the right-hand drawable.
            Drawable right = getCompoundDrawables()[2];
            // The hit area is the drawable's width just inside the right padding. Example: width
            // 600, right padding 20 and a 48 px icon give x ≥ 532. Only the UP event is consumed;
            // the DOWN event has already reached the EditText.
            if (right != null && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
                onDrawableRightListener.onDrawableRightClick(this);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
