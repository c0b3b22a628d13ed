/*
 * Builds a loading dialog entirely in code: Builder.create makes a vertical, centered layout with
 * a spinner above a fixed text line on a rounded background, sizes padding and corner radius from
 * screen density, and clears the window background so only that block shows. The dialog cannot be
 * dismissed by touching outside it.
 */
package com.hyphenate.common.utils.progress;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：居中的圆角深色块，里面一个转圈和一行提示文字。
 */
public class LoadingDialog extends Dialog {

    /**
     * themeResId 不大于 0 时使用系统默认对话框主题
     */
    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId > 0 ? themeResId : 0);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public LoadingDialog create() {
            LoadingDialog dialog = new LoadingDialog(context, 0);
            // Must come before setContentView; requesting a window feature after content is set
            // throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            float density = context.getResources().getDisplayMetrics().density;
            // 16 dp in pixels: at a density of 2 this is 32 px, and the text's top padding is half
            // of it.
            int padding = (int) (16 * density);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            layout.setPadding(padding, padding, padding, padding);
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xCC000000);
            background.setCornerRadius(8 * density);
            layout.setBackground(background);

            ProgressBar progressBar = new ProgressBar(context);
            layout.addView(progressBar);

            TextView textView = new TextView(context);
            textView.setText("加载中...");
            textView.setTextColor(Color.WHITE);
            textView.setPadding(0, padding / 2, 0, 0);
            layout.addView(textView);

            dialog.setContentView(layout);
            Window window = dialog.getWindow();
            if (window != null) {
                // A transparent window background lets the rounded corners show instead of the
                // default dialog frame.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }
}
