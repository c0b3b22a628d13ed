/*
 * An ImageView that, once given the image's pixel size, takes the full measured width and sets its
 * height to keep that aspect ratio, stretching the image with FIT_XY.
 */
package com.example.android.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 按图片宽高比撑满宽度的 ImageView：setSize 给出图片原始尺寸后，高度 = 宽度 × 高 / 宽
 */
public class MyFitImageView extends AppCompatImageView {

    public int imageWidth;
    public int imageHeight;

    public MyFitImageView(Context context) {
        super(context);
    }

    public MyFitImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyFitImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSize(int width, int height) {
        this.imageWidth = width;
        this.imageHeight = height;
        setScaleType(ScaleType.FIT_XY);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until setSize supplies two positive values, normal ImageView measuring applies.
        if (imageWidth <= 0 || imageHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Multiplies as long so the product cannot overflow int before the division. Example:
        // width 1080 with a 1600×900 image gives a height of 607; the height spec is ignored.
        int height = (int) ((long) width * imageHeight / imageWidth);
        setMeasuredDimension(width, height);
    }
}
