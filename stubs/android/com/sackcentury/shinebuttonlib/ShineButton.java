// Stand-in for ShineButton (com.sackcentury:shinebutton; the served 1.0.0 needs com.daasuu:EasingInterpolator, which
// Maven Central does not serve): a checkable image button that toggles on a tap, tints itself when checked, pops when
// checked with animation, and tells the OnCheckedChangeListener.
package com.sackcentury.shinebuttonlib;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ShineButton extends ImageView {
    public interface OnCheckedChangeListener {
        void onCheckedChanged(View view, boolean checked);
    }

    private boolean isChecked;
    private int btnColor = 0xFF999999;
    private int btnFillColor = 0xFFFF6666;
    private OnCheckedChangeListener listener;

    public ShineButton(Context context) {
        this(context, null);
    }

    public ShineButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        super.setOnClickListener(v -> setChecked(!isChecked, true));
        applyTint();
    }

    /** Binds the button to its activity (the original draws its shine in the activity's window). */
    public void init(Activity activity) {
    }

    public boolean isChecked() {
        return isChecked;
    }

    /** Sets the state without telling the listener. */
    public void setChecked(boolean checked) {
        isChecked = checked;
        applyTint();
    }

    /** Sets the state, animates a check when anim, and tells the listener. */
    public void setChecked(boolean checked, boolean anim) {
        setChecked(checked);
        if (anim && checked) {
            setScaleX(1.3f);
            setScaleY(1.3f);
            animate().scaleX(1f).scaleY(1f).setDuration(300).start();
        }
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    public void setOnCheckStateChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    private void applyTint() {
        setImageTintList(ColorStateList.valueOf(isChecked ? btnFillColor : btnColor));
    }
}
