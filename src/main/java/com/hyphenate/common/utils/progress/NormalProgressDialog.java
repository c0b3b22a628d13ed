/*
 * Shows a shared ProgressDialog with a message after a delay and hides it, through static methods
 * guarded by the class lock. showLoading raises showWithDelay and posts a main-thread task that,
 * if the flag is still raised when it runs, replaces sDialog with a new NormalProgressDialog and
 * shows it; stopLoading lowers the flag and posts a message that dismisses sDialog.
 */
package com.hyphenate.common.utils.progress;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.atomic.AtomicBoolean;

public class NormalProgressDialog extends ProgressDialog implements DialogInterface.OnCancelListener {

    public static volatile NormalProgressDialog sDialog = null;

    public static final AtomicBoolean showWithDelay = new AtomicBoolean(false);

    /**
     * In milliseconds; work that ends with stopLoading within this time never shows a dialog.
     */
    public static final long DEFAULT_DELAY = 500;

    public static final Handler openHandler = new Handler(Looper.getMainLooper());

    public static final Handler closeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Dismisses only a showing dialog; an unshown sDialog stays assigned.
            if (sDialog != null && sDialog.isShowing()) {
                sDialog.dismiss();
                sDialog = null;
            }
        }
    };

    public NormalProgressDialog(Context context) {
        this(context, -1);
    }

    public NormalProgressDialog(Context context, int theme) {
        super(context, theme);

        setOnCancelListener(this);
    }

    public synchronized static void showLoading(Activity activity) {
        showLoading(activity, "加载中...");
    }

    public synchronized static void showLoading(Activity activity, CharSequence message) {
        showLoading(activity, message, true);
    }

    public synchronized static void showLoading(Activity activity, CharSequence message, boolean cancelable) {
        showLoading(activity, message, cancelable, DEFAULT_DELAY);
    }

    public synchronized static void showLoading(final Activity activity, final CharSequence message, final boolean cancelable, long delay) {
        if (activity == null) {
            return;
        }
        // Unlike NormalLoadingDialog, repeated calls are not filtered out. Each one posts its own
        // task, which dismisses a dialog still showing before it replaces sDialog, so stopLoading
        // can always reach the dialog on screen.
        showWithDelay.set(true);
        openHandler.postDelayed(() -> {
            // stopLoading leaves pending tasks queued, so a task posted before it finds the flag
            // cleared here and does nothing.
            if (showWithDelay.get()) {
                if (sDialog != null && sDialog.isShowing()) {
                    sDialog.dismiss();
                }
                sDialog = new NormalProgressDialog(activity);
                sDialog.setMessage(message);
                sDialog.setCancelable(cancelable);
                // A finishing activity gets no dialog, though sDialog still refers to the unshown
                // instance.
                if (sDialog != null && !sDialog.isShowing() && !activity.isFinishing()) {
                    sDialog.show();
                }
            }
        }, delay);
    }

    /**
     * The flag is cleared before the close message is queued, so a pending open task that runs
     * later is skipped unless showLoading raises the flag again first.
     */
    public synchronized static void stopLoading() {
        showWithDelay.set(false);
        closeHandler.sendEmptyMessage(-1);
    }


    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
