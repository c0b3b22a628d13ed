// Stand-in for a badge view library (QBadgeView-like, not served by Maven Central) under a renamed package (r.a.a):
// bound to a target view, it draws over the target a dot (count -1), nothing (0) or the count (99+ above 99) in a red
// circle, at the given gravity and margin.
package r.a.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

public class BadgeView extends View {
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private int badgeNumber;
    private int badgeGravity = Gravity.END | Gravity.TOP;
    private float marginX;
    private float marginY;
    private View targetView;

    public BadgeView(Context context) {
        super(context);
        badgePaint.setColor(0xFFE84E40);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dp(11));
        marginX = marginY = dp(1);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** -1 shows a dot, 0 hides the badge, more shows the number. */
    public BadgeView setBadgeCount(int count) {
        // Counts below -1 are stored as 0, so the badge is hidden and getBadgeCount returns 0,
        // whereas the badge library this stands in for draws a dot for every negative number and
        // keeps the number as it was given.
        badgeNumber = count < -1 ? 0 : count;
        invalidate();
        return this;
    }

    public BadgeView setBadgeNumber(int count) {
        return setBadgeCount(count);
    }

    public int getBadgeCount() {
        return badgeNumber;
    }

    /** Puts this badge over the target: the target moves into a frame that also holds the badge. */
    public BadgeView setTargetView(View target) {
        if (target == null || target == targetView) {
            return this;
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ViewParent parent = target.getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup targetParent = (ViewGroup) parent;
            int index = targetParent.indexOfChild(target);
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            targetParent.removeView(target);
            FrameLayout container = new FrameLayout(getContext());
            targetParent.addView(container, index, targetParams);
            container.addView(target, new FrameLayout.LayoutParams(
                    targetParams != null && targetParams.width == ViewGroup.LayoutParams.MATCH_PARENT
                            ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                    targetParams != null && targetParams.height == ViewGroup.LayoutParams.MATCH_PARENT
                            ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));
            container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        targetView = target;
        return this;
    }

    /** Asks for no room of its own: it covers the target (measured before it in their frame). */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
                        : targetView == null ? 0 : targetView.getMeasuredWidth(),
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec)
                        : targetView == null ? 0 : targetView.getMeasuredHeight());
    }

    public BadgeView bindTarget(View target) {
        return setTargetView(target);
    }

    public BadgeView setBadgeGravity(int gravity) {
        badgeGravity = gravity;
        invalidate();
        return this;
    }

    /** Distance of the badge from the target's edges, in dp when isDpValue. */
    public BadgeView setBadgeMargin(float margin, boolean isDpValue) {
        marginX = marginY = isDpValue ? dp(margin) : margin;
        invalidate();
        return this;
    }

    public BadgeView setBadgeMarginHorizontal(float margin, boolean isDpValue) {
        marginX = isDpValue ? dp(margin) : margin;
        invalidate();
        return this;
    }

    public BadgeView setBadgeMarginVertical(float margin, boolean isDpValue) {
        marginY = isDpValue ? dp(margin) : margin;
        invalidate();
        return this;
    }

    public BadgeView setBadgeTextSize(float size, boolean isDpValue) {
        textPaint.setTextSize(isDpValue ? dp(size) : size);
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (badgeNumber == 0) {
            return;
        }
        String text = badgeNumber > 99 ? "99+" : String.valueOf(badgeNumber);
        float radius;
        if (badgeNumber < 0) {
            radius = dp(4);
        } else {
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            radius = Math.max(textBounds.width(), textBounds.height()) / 2f + dp(4);
        }
        int absGravity = Gravity.getAbsoluteGravity(badgeGravity, getLayoutDirection());
        float cx;
        switch (absGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                cx = marginX + radius;
                break;
            case Gravity.CENTER_HORIZONTAL:
                cx = getWidth() / 2f;
                break;
            default:
                cx = getWidth() - marginX - radius;
                break;
        }
        float cy;
        switch (badgeGravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.BOTTOM:
                cy = getHeight() - marginY - radius;
                break;
            case Gravity.CENTER_VERTICAL:
                cy = getHeight() / 2f;
                break;
            default:
                cy = marginY + radius;
                break;
        }
        canvas.drawCircle(cx, cy, radius, badgePaint);
        if (badgeNumber > 0) {
            canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }
}
