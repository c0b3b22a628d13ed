/*
 * Shows application toasts on the main thread. showToast posts to a main-looper handler, cancels
 * the toast still showing, and builds a new one with the gravity and offsets from setGravity.
 * registerStrategy must run first, since showToast drops every message until a context is stored.
 */
package com.example.android.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import f.q.a.m.ToastStrategy;

/**
 * 应用的提示显示方式：在主线程显示，新的提示替换还在显示的旧提示，文字较长时显示时间较长。
 * 在 Application 中注册给提示组件。
 */
public class EpinToastStrategy implements ToastStrategy {

    public static final String TAG = "EpinToastStrategy";

    /**
     * 超过该字数的提示用长时间显示
     */
    public static final int LONG_TEXT_LENGTH = 20;

    public Context context;

    public int gravity = Gravity.CENTER;
    public int xOffset = 0;
    public int yOffset = 0;

    private Toast currentToast;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 注册时传入 Application
     */
    @Override
    public void registerStrategy(Context context) {
        // Falls back to the given context when it has no application context.
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    @Override
    public void setGravity(int gravity, int xOffset, int yOffset) {
        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    @Override
    public void showToast(CharSequence text) {
        if (context == null || TextUtils.isEmpty(text)) {
            Log.w(TAG, "未注册或提示为空:" + text);
            return;
        }
        handler.post(() -> {
            if (currentToast != null) {
                currentToast.cancel();
            }
            currentToast = Toast.makeText(context, text,
                    text.length() > LONG_TEXT_LENGTH ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            currentToast.setGravity(gravity, xOffset, yOffset);
            currentToast.show();
        });
    }
}
