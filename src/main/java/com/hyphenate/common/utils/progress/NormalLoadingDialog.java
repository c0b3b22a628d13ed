/*
 * Shows one shared loading dialog after a delay and hides it again, through static methods guarded
 * by the class lock. showLoading sets showWithDelay and posts a main-thread task that builds and
 * shows sDialog if the flag is still set when the delay ends; stopLoading drops that task, clears
 * the flag and posts a dismissal. Calls made while the flag is set are ignored, so each show needs
 * a matching stop before another can take effect.
 */
package com.hyphenate.common.utils.progress;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class NormalLoadingDialog extends LoadingDialog implements DialogInterface.OnCancelListener {

    public static volatile LoadingDialog sDialog = null;
    public static final AtomicBoolean showWithDelay = new AtomicBoolean(false);

    public static final Handler openHandler = new Handler(Looper.getMainLooper());

    /**
     * Any message dismisses the visible dialog and clears sDialog; its what value is not checked.
     */
    public static final Handler closeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (sDialog != null && sDialog.isShowing()) {
                sDialog.dismiss();
                sDialog = null;
            }
        }
    };

    /**
     * Weak so the dialog instance does not by itself keep the context alive.
     */
    public WeakReference<Context> mContext = new WeakReference<>(null);


    public NormalLoadingDialog(Context context) {
        this(context, -1);
    }

    public NormalLoadingDialog(Context context, int themeResId) {
        super(context, themeResId);

        mContext = new WeakReference<Context>(context);
        setOnCancelListener(this);
    }

    public synchronized static void showLoading(Activity activity) {
        showLoading(activity, true);
    }

    public synchronized static void showLoading(Activity activity, boolean cancelable) {
        // Default 500 ms delay: an operation that calls stopLoading sooner never shows the dialog.
        showLoading(activity, cancelable, 500);
    }

    public synchronized static void showLoading(final Activity activity, final boolean cancelable, long delay) {
        if (activity == null){
            return;
        }
        // getAndSet lets only the first caller through; later calls return until stopLoading
        // resets the flag.
        boolean isShown = showWithDelay.getAndSet(true);
        if (isShown) {
            return;
        }
        openHandler.postDelayed(() -> {
            // Rechecked when the task runs because stopLoading may have cleared the flag during
            // the delay; a finishing activity gets no dialog shown.
            if (showWithDelay.get()) {
                LoadingDialog.Builder builder = new Builder(activity);
                sDialog = builder.create();
                sDialog.setCancelable(cancelable);
                if (sDialog != null && !sDialog.isShowing() && !activity.isFinishing()) {
                    sDialog.show();
                }
            }
        }, delay);
    }

    /**
     * Dismissal is posted to the main thread. A dialog still waiting in its delay is suppressed by
     * removing its pending task and clearing the flag, not by this message.
     */
    public synchronized static void stopLoading() {
        openHandler.removeCallbacksAndMessages(null);
        showWithDelay.set(false);
        closeHandler.sendEmptyMessage(-1);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
