/*
 * A confirm dialog with an optional title, a message that may hold clickable text, and a cancel
 * and a confirm button. The constructors only store values; onCreate binds the views, fills them
 * and wires both buttons to onResult, which dismisses the dialog and then reports to the callback.
 * The style setters may run before or after the dialog is shown: each stores its value and calls
 * applyStyle, which skips views not yet bound, and onCreate applies it again.
 */
package com.hyphenate.easeui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.hyphenate.easeui.R;
import com.hyphenate.easeui.utils.SpannableUtils;
import com.hyphenate.easeui.utils.TextClickInput;

import java.util.List;

/**
 * 确认对话框：标题、内容（可带可点击文字）、取消与确定按钮，结果通过 AlertDialogUser 回调
 */
public class EaseAlertDialog extends Dialog {

    /**
     * confirmed 为 true 表示点击了确定，bundle 为创建时传入的数据
     */
    public interface AlertDialogUser {
        /**
         * The bundle is the same object given at construction and may be null.
         */
        void onResult(boolean confirmed, Bundle bundle);
    }

    private final String title;
    private final String msg;
    private final String cancelText;
    private final String confirmText;
    private final Bundle bundle;
    private final AlertDialogUser user;
    private final boolean showCancel;
    private final List<TextClickInput> clickInputs;

    private boolean msgStyleStart;
    private int cancelTextSize;

    private TextView titleView;
    private TextView msgView;
    private Button cancelButton;
    private Button confirmButton;

    public EaseAlertDialog(Context context, String title, String msg, Bundle bundle, AlertDialogUser user, boolean showCancel) {
        // Button texts stay as the layout defines them, since both text arguments are null.
        this(context, title, msg, null, null, bundle, user, showCancel, null);
    }

    /**
     * 只有一个按钮的对话框，confirmText 为按钮文字
     */
    public EaseAlertDialog(Context context, String title, String msg, String confirmText, Bundle bundle, AlertDialogUser user) {
        // showCancel is false, so only the confirm button is visible.
        this(context, title, msg, null, confirmText, bundle, user, false, null);
    }

    public EaseAlertDialog(Context context, String title, String msg, String cancelText, String confirmText,
                           Bundle bundle, AlertDialogUser user, boolean showCancel) {
        this(context, title, msg, cancelText, confirmText, bundle, user, showCancel, null);
    }

    public EaseAlertDialog(Context context, String title, String msg, String cancelText, String confirmText,
                           Bundle bundle, AlertDialogUser user, boolean showCancel, List<TextClickInput> clickInputs) {
        super(context);
        this.title = title;
        this.msg = msg;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.bundle = bundle;
        this.user = user;
        this.showCancel = showCancel;
        this.clickInputs = clickInputs;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features can't be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ease_alert_dialog);

        titleView = findViewById(R.id.title);
        msgView = findViewById(R.id.alert_message);
        cancelButton = findViewById(R.id.btn_cancel);
        confirmButton = findViewById(R.id.btn_ok);

        // A null or empty title hides the title view.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        // Only a null message hides the view; an empty string is still shown. Clickable inputs are
        // used only when the list is non-empty.
        if (msg == null) {
            msgView.setVisibility(View.GONE);
        } else if (clickInputs != null && !clickInputs.isEmpty()) {
            SpannableUtils.setTextPartialClickable(msgView, msg, clickInputs);
        } else {
            msgView.setText(msg);
        }
        // A null or empty text keeps the label from the layout.
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }
        // The cancel listener is set even when the button is hidden.
        cancelButton.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        cancelButton.setOnClickListener(v -> onResult(false));
        confirmButton.setOnClickListener(v -> onResult(true));
        applyStyle();
    }

    private void onResult(boolean confirmed) {
        // The dialog is dismissed before the callback runs; closing it any other way than the two
        // buttons never calls the callback.
        dismiss();
        if (user != null) {
            user.onResult(confirmed, bundle);
        }
    }

    /**
     * 内容文字是否左对齐，默认居中
     */
    public void setMsgStyleStart(boolean msgStyleStart) {
        this.msgStyleStart = msgStyleStart;
        applyStyle();
    }

    /**
     * 取消按钮文字大小（sp）
     */
    public void setCancelTextSize(int size) {
        this.cancelTextSize = size;
        applyStyle();
    }

    /**
     * Both checks let this run before onCreate; a cancel size of 0 or less keeps the layout's
     * size.
     */
    private void applyStyle() {
        if (msgView != null) {
            // msgStyleStart defaults to false, so the message is centered until set.
            msgView.setGravity(msgStyleStart ? Gravity.START : Gravity.CENTER_HORIZONTAL);
        }
        if (cancelButton != null && cancelTextSize > 0) {
            cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, cancelTextSize);
        }
    }
}
