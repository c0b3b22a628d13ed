/*
 * The chat screen's title bar: it inflates its own layout and exposes the parts as public views,
 * plus a few setters for common changes. The subtitle row is hidden whenever its text is null or
 * empty. The right area appears once an icon is set. The left area, right area and subtitle row
 * each take a click listener from the host.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.easeui.R;

/**
 * 聊天页标题栏：返回、标题、副标题（可点击）、提示文字与右侧图标
 */
public class EaseTitleBar extends RelativeLayout {

    /**
     * Public so a host can change these views directly when the setters below are not enough.
     */
    public View leftLayout;
    public View rightLayout;
    public ImageView rightImage;
    public TextView titleView;
    public View subTitleLayout;
    public TextView subTitleView;
    public TextView noteView;

    public EaseTitleBar(Context context) {
        this(context, null);
    }

    public EaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ease_widget_title_bar, this);
        leftLayout = findViewById(R.id.left_layout);
        rightLayout = findViewById(R.id.right_layout);
        rightImage = findViewById(R.id.right_image);
        titleView = findViewById(R.id.title);
        subTitleLayout = findViewById(R.id.ll_subtitle);
        subTitleView = findViewById(R.id.subtitle);
        noteView = findViewById(R.id.tv_note);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setSubTitle(String subTitle) {
        subTitleView.setText(subTitle);
        // Null and "" both hide the whole subtitle row. A gone view receives no clicks, so the
        // subtitle listener cannot fire until a non-empty subtitle is set.
        subTitleLayout.setVisibility(TextUtils.isEmpty(subTitle) ? View.GONE : View.VISIBLE);
    }

    /**
     * 对方已离职等提示
     */
    public void setNoteVisibility(int visibility) {
        // Expects a View visibility constant such as View.VISIBLE, View.INVISIBLE or View.GONE.
        noteView.setVisibility(visibility);
    }

    public void setRightImageResource(int resId) {
        rightImage.setImageResource(resId);
        // Setting an icon is also what reveals the right area and makes its click listener
        // reachable.
        rightLayout.setVisibility(View.VISIBLE);
    }

    public void setRightLayoutClickListener(OnClickListener listener) {
        rightLayout.setOnClickListener(listener);
    }

    public void setLeftLayoutClickListener(OnClickListener listener) {
        leftLayout.setOnClickListener(listener);
    }

    public void setSubTitleClickListener(OnClickListener listener) {
        subTitleLayout.setOnClickListener(listener);
    }
}
