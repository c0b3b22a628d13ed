// Stand-in for AutoLabelUI's (com.dpizarro.autolabel:library, not served by Maven Central) Label: a text with an
// optional cross icon that removes it.
package com.dpizarro.autolabel.library;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Label builds its text and cross views once, in the constructor. textSize is read in pixels, and
 * the cross shows only when iconCross is non-zero.
 */
public class Label extends LinearLayout {
    private final TextView mTextView;
    private final ImageView mImageView;

    public Label(Context context, int textSize, int iconCross, boolean showCross, int textColor, int background,
                 boolean labelsClickables, int padding) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mTextView = new TextView(context);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mTextView.setTextColor(textColor);
        addView(mTextView);
        mImageView = new ImageView(context);
        if (iconCross != 0) {
            mImageView.setImageResource(iconCross);
        }
        mImageView.setVisibility(showCross && iconCross != 0 ? VISIBLE : GONE);
        mImageView.setPadding(padding, 0, 0, 0);
        addView(mImageView);
        if (background != 0) {
            setBackgroundResource(background);
        }
        setPadding(padding, padding, padding, padding);
        setClickable(labelsClickables);
    }

    public String getText() {
        return mTextView.getText().toString();
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    ImageView getCross() {
        return mImageView;
    }
}
