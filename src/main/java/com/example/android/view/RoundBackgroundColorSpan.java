/*
 * A text span drawn as a rounded rectangle in bgColor with the text in textColor, widened by
 * PADDING pixels on each side.
 */
package com.example.android.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * 圆角背景色的文字片段
 */
public class RoundBackgroundColorSpan extends ReplacementSpan {

    public static final float PADDING = 12f;
    public static final float RADIUS = 8f;

    public int bgColor;
    public int textColor;

    public RoundBackgroundColorSpan(int bgColor, int textColor) {
        this.bgColor = bgColor;
        this.textColor = textColor;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The reported width is the text width plus padding on both sides, so 40 px of text takes
        // 64 px. fm is left untouched, so the line height does not change.
        return (int) (paint.measureText(text, start, end) + 2 * PADDING);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int oldColor = paint.getColor();
        float width = paint.measureText(text, start, end);
        paint.setColor(bgColor);
        // The box covers the full line from top to bottom, and the text starts PADDING in and sits
        // on the baseline y. The paint's color is restored afterwards because the same paint draws
        // the rest of the line.
        canvas.drawRoundRect(new RectF(x, top, x + width + 2 * PADDING, bottom), RADIUS, RADIUS, paint);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + PADDING, y, paint);
        paint.setColor(oldColor);
    }
}
