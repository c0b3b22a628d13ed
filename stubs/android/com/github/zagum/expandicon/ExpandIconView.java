// Stand-in for ExpandIconView (com.github.zagum:Android-ExpandIcon, not served by Maven Central): a chevron that bends
// from pointing down (state MORE, fraction 0) to pointing up (state LESS, fraction 1).
package com.github.zagum.expandicon;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ExpandIconView extends View {
    public static final int MORE = 0;
    public static final int LESS = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float fraction;
    private ValueAnimator animator;

    public ExpandIconView(Context context) {
        this(context, null);
    }

    public ExpandIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF999999);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setState(int state, boolean animate) {
        setFraction(state == LESS ? 1f : 0f, animate);
    }

    public void setFraction(float fraction, boolean animate) {
        // A fraction outside 0 to 1 is clamped here, while the library's ExpandIconView throws an
        // IllegalArgumentException for it.
        float target = Math.max(0f, Math.min(1f, fraction));
        if (animator != null) {
            animator.cancel();
        }
        if (!animate) {
            this.fraction = target;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(this.fraction, target);
        animator.setDuration(150);
        animator.addUpdateListener(a -> {
            this.fraction = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft() + w * 0.2f;
        float right = getPaddingLeft() + w * 0.8f;
        float midX = getPaddingLeft() + w / 2;
        float bend = h * 0.15f * (1 - 2 * fraction);
        float midY = getPaddingTop() + h / 2;
        canvas.drawLine(left, midY - bend, midX, midY + bend, paint);
        canvas.drawLine(midX, midY + bend, right, midY - bend, paint);
    }
}
