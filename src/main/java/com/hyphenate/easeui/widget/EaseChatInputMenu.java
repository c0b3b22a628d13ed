/*
 * A vertical container that inflates the primary input bar and an extend menu panel. It forwards
 * the bar's send and press-to-speak events to a ChatInputMenuListener and toggles the panel
 * itself. Extend items are added at runtime as TextViews; tapping one hides the panel and then
 * calls that item's listener with its id.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.easeui.R;

/**
 * 聊天输入菜单：输入栏加扩展菜单（图片等）
 */
public class EaseChatInputMenu extends LinearLayout {

    public EaseChatPrimaryMenu primaryMenu;
    public LinearLayout extendMenu;

    private ChatInputMenuListener listener;

    public EaseChatInputMenu(Context context) {
        this(context, null);
    }

    public EaseChatInputMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.ease_widget_chat_input_menu, this);
        primaryMenu = findViewById(R.id.primary_menu);
        extendMenu = findViewById(R.id.ll_extend_menu);
        primaryMenu.setPrimaryMenuListener(new EaseChatPrimaryMenu.EaseChatPrimaryMenuListener() {
            @Override
            public void onSendBtnClicked(String content) {
                // With no listener set, the send is dropped.
                if (listener != null) {
                    listener.onSendMessage(content);
                }
            }

            @Override
            public void onToggleExtendClicked() {
                extendMenu.setVisibility(extendMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }

            @Override
            public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
                // Without a listener this returns false, so the touch isn't consumed.
                return listener != null && listener.onPressToSpeakBtnTouch(v, event);
            }
        });
    }

    public EaseChatPrimaryMenu getPrimaryMenu() {
        return primaryMenu;
    }

    /**
     * 在扩展菜单中加一项
     */
    public void registerExtendMenuItem(String name, int drawableRes, int itemId, EaseChatExtendMenuItemClickListener clickListener) {
        TextView item = new TextView(getContext());
        item.setText(name);
        item.setGravity(Gravity.CENTER);
        // Puts the drawable above the text.
        item.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
        // Converts 12 dp to pixels; at density 2.0 that is 24 px on each side.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);
        item.setOnClickListener(v -> {
            // Hides the panel before calling the item's listener.
            extendMenu.setVisibility(View.GONE);
            if (clickListener != null) {
                clickListener.onClick(itemId, v);
            }
        });
        // Items appear in the order they are registered.
        extendMenu.addView(item);
    }

    public void hideExtendMenu() {
        extendMenu.setVisibility(View.GONE);
    }

    public void setChatInputMenuListener(ChatInputMenuListener listener) {
        this.listener = listener;
    }

    public interface ChatInputMenuListener {
        void onSendMessage(String content);

        boolean onPressToSpeakBtnTouch(View v, MotionEvent event);
    }

    public interface EaseChatExtendMenuItemClickListener {
        void onClick(int itemId, View view);
    }
}
