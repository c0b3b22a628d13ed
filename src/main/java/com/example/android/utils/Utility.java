/*
 * Shared static helpers for screens, split into throttling guards and UI actions. Each click guard
 * and the 401 handler keeps its own timestamp in a static field and tests and sets it under the
 * class lock, so concurrent callers get at most one accepted call per interval. Toast and logout
 * send their UI work through runOnMain, which runs inline on the main thread and otherwise posts
 * to a main-looper Handler, so both can be called from worker threads. A 401 passed to
 * authenticationValid leads to a toast and then logout, which clears cached login data and
 * restarts the app at the login screen.
 */
package com.example.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dpizarro.autolabel.library.AutoLabelUI;
import com.example.android.ui.user.LoginActivity;
import com.example.jobAndroid.R;
import com.hyphenate.chat.ChatUtils;
import com.hyphenate.chat.SmackClient;
import com.hyphenate.common.data.holder.CompanyScaleItemHolder;
import com.hyphenate.common.data.holder.CompanyStageItemHolder;
import com.hyphenate.common.data.holder.IndustryDataHolder;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.utils.NetUtil;
import com.hyphenate.common.utils.StringUtil;
import com.hyphenate.common.utils.ThreadPoolUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 界面通用的静态方法：重复点击和网络检查、提示、登录失效处理、退出登录、软键盘、尺寸换算、
 * 列表高度和简单的显示动画。可在工作线程调用的方法会把界面操作交给主线程。
 */
public class Utility {

    public static final String TAG = "Utility";

    /**
     * Created once at class load and shared by all callers: the light sans-serif family in bold
     * and in normal weight.
     */
    public static final Typeface LIGHT_BOLD = Typeface.create("sans-serif-light", Typeface.BOLD);

    public static final Typeface LIGHT_NORMAL = Typeface.create("sans-serif-light", Typeface.NORMAL);

    /**
     * 两次有效点击的最小间隔（毫秒）
     */
    public static final long CLICK_INTERVAL = 500;

    /**
     * Bound to the main looper, so anything posted here runs on the UI thread; runOnMain and the
     * delayed keyboard request both use it.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Time of the last click isValidClick accepted; it is read and written only inside that
     * synchronized method.
     */
    private static long lastClickTime = 0;

    /**
     * Time of the last call isFastDoubleClick did not flag as fast; a flagged call leaves it
     * unchanged, so a burst of taps is measured from its first tap.
     */
    private static long lastDoubleClickTime = 0;

    /**
     * 带网络检查的点击单独计时：调用方常在同一次点击里先 isValidClick 再走到这里
     */
    private static long lastNetWorkClickTime = 0;

    /**
     * 上次因登录失效而退出的时间，几个请求同时返回 401 时只退出一次
     */
    private static long lastAuthLogoutTime = 0;

    /**
     * 登录失效后再次处理 401 的最小间隔（毫秒）
     */
    public static final long AUTH_LOGOUT_INTERVAL = 3000;

    /**
     * 未登录或登录已失效时服务器返回的状态码
     */
    public static final int CODE_UNAUTHORIZED = 401;

    /**
     * Runs the task at once when already on the main thread, so the call stays synchronous there;
     * from any other thread the task is queued and runs later.
     */
    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    /**
     * 距上次有效点击超过 500 毫秒时返回 true，并记下这次点击
     */
    public static synchronized boolean isValidClick() {
        long now = System.currentTimeMillis();
        // The second test accepts the click when the clock has moved backwards. Example: last
        // accepted at 1000, now 1300, the gap of 300 is below 500, so the click is rejected and
        // 1000 is kept; at 1600 the gap is 600 and the click is accepted.
        if (now - lastClickTime < CLICK_INTERVAL && now >= lastClickTime) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    /**
     * 与上次调用相隔不到 500 毫秒时返回 true
     */
    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(CLICK_INTERVAL);
    }

    public static synchronized boolean isFastDoubleClick(long interval) {
        long now = System.currentTimeMillis();
        long diff = now - lastDoubleClickTime;
        // A negative gap (clock set back) does not count as fast. Returning true skips the update,
        // so with an interval of 500, taps at 0, 300 and 600 give false, true, false.
        if (diff >= 0 && diff < interval) {
            return true;
        }
        lastDoubleClickTime = now;
        return false;
    }

    private static boolean isNetworkAvailable(Context context) {
        // A null context counts as offline.
        return context != null && NetUtil.getNetWorkStart(context) != NetUtil.NETWORK_NONE;
    }

    /**
     * 点击有效且有网络时返回 true；没有网络时提示
     */
    public static boolean isValidClickWithNetWorkCheck(Context context) {
        return isValidClickWithNetWorkCheck(context, true);
    }

    /**
     * 点击有效且有网络时返回 true；toast 为 true 时没有网络会提示
     */
    public static boolean isValidClickWithNetWorkCheck(Context context, boolean toast) {
        // The timestamp is set under the class lock before the network test, so a tap made while
        // offline still blocks further taps for 500 ms; the lock is released before any toast is
        // shown.
        synchronized (Utility.class) {
            long now = System.currentTimeMillis();
            if (now - lastNetWorkClickTime < CLICK_INTERVAL && now >= lastNetWorkClickTime) {
                return false;
            }
            lastNetWorkClickTime = now;
        }
        if (!isNetworkAvailable(context)) {
            if (toast) {
                showToastMsg("网络不可用，请检查网络设置", context);
            }
            return false;
        }
        return true;
    }

    /**
     * 供工作线程里的加载使用：只检查网络，不记点击；没有网络时在 activity 的主线程提示
     */
    public static boolean isValidClickWithNetWorkCheck(Context context, Activity activity) {
        // Does not touch lastNetWorkClickTime, so a background load calling this cannot use up a
        // user's tap window.
        if (isNetworkAvailable(context)) {
            return true;
        }
        // The toast is skipped when there is no activity or it is finishing; runOnUiThread is
        // needed because this overload is meant for worker threads.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(() -> showToastMsg("网络不可用，请检查网络设置", activity));
        }
        return false;
    }

    /**
     * 点击有效、有网络并且聊天服务已连接时返回 true
     */
    public static boolean isValidClickWithNetWorkAndChatCheck(Context context) {
        if (!isValidClickWithNetWorkCheck(context)) {
            return false;
        }
        // This runs only after the click passed, so a tap rejected here has still used up the 500
        // ms window.
        if (!SmackClient.getInstance().isConnected()) {
            showToastMsg("聊天服务连接中，请稍后再试", context);
            return false;
        }
        return true;
    }

    /**
     * Returns fallback when the resource lookup throws, for example on a missing id.
     */
    private static String getString(Context context, int resId, String fallback) {
        try {
            return context.getString(resId);
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * 判断登录是否有效。code 为 401 时提示用户、清除登录信息并转到登录页，返回 false
     */
    public static boolean authenticationValid(Context context, int code) {
        // Every code other than 401, including 0 and 5xx, counts as a valid login here.
        if (code != CODE_UNAUTHORIZED) {
            return true;
        }
        Log.e(TAG, "登录信息已失效，需要重新登录");
        synchronized (Utility.class) {
            long now = System.currentTimeMillis();
            // Only the first 401 in a 3000 ms window shows the toast and logs out; the later ones
            // return false with no other effect. Example: 401s at 0, 1200 and 3100 ms log out at 0
            // and at 3100.
            if (now - lastAuthLogoutTime >= 0 && now - lastAuthLogoutTime < AUTH_LOGOUT_INTERVAL) {
                return false;
            }
            lastAuthLogoutTime = now;
        }
        // With a null context the timestamp is still set, so a 401 that brings a context within
        // the next 3 s also only returns false.
        if (context != null) {
            showToastMsg("登录信息已失效，请重新登录", context);
            logout(context);
        }
        return false;
    }

    /**
     * 退出登录：登出聊天，清除缓存的登录信息，在新任务中打开登录页
     */
    public static void logout(Activity activity) {
        logout((Context) activity);
    }

    /**
     * Order matters: chat logout starts on a pool thread and is not awaited, cached data is
     * cleared on the calling thread, and the login screen starts last on the main thread, so it
     * opens with the cache already empty.
     */
    private static void logout(Context context) {
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            int ret = ChatUtils.logOut();
            Log.i(TAG, "聊天登出结果:" + ret);
        });
        CommonUtil.clearCachedData(appContext);
        runOnMain(() -> {
            Intent intent = new Intent(appContext, LoginActivity.class);
            // NEW_TASK is required because the start comes from the application context, not an
            // activity; CLEAR_TASK removes every activity of the old task, so Back cannot return
            // to a logged-in screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            appContext.startActivity(intent);
            // Only an activity caller is finished here; for other contexts the old screens go away
            // through CLEAR_TASK.
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        });
    }

    public static void showToastMsg(String msg, Context context) {
        showToast(msg, context, false);
    }

    public static void showToastMsgCenter(String msg, Context context) {
        showToast(msg, context, true);
    }

    /**
     * A null context or empty message shows nothing. The application context is preferred, so the
     * queued toast does not hold on to the caller's activity; the given context is used when that
     * is null.
     */
    private static void showToast(String msg, Context context, boolean center) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        Context appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        // Toast.makeText needs a thread with a looper, so the toast is both created and shown on
        // the main thread.
        runOnMain(() -> {
            Toast toast = Toast.makeText(appContext, msg, Toast.LENGTH_SHORT);
            if (center) {
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
            toast.show();
        });
    }

    /**
     * 按响应提示错误：无响应提示服务器异常，code 为 0 提示网络问题，否则提示服务器给的信息
     */
    public static void showErrorMsgByResponse(ResponseBody responseBody, Context context) {
        if (context == null) {
            return;
        }
        String msg;
        // Checks run in this order: a missing body, then code 0 as a network failure even if a
        // message is present, then the server's message, then 5xx, then a generic text. Example:
        // code 503 with an empty message gives the server-exception text; code 404 with an empty
        // message gives 请求失败(404).
        if (responseBody == null) {
            msg = getString(context, R.string.server_exception, "服务器异常，请稍后再试");
        } else if (responseBody.getCode() == 0) {
            msg = getString(context, R.string.network_bad, "网络连接失败，请检查网络");
        } else if (!TextUtils.isEmpty(responseBody.getMessage())) {
            msg = responseBody.getMessage();
        } else if (responseBody.getCode() >= 500) {
            msg = getString(context, R.string.server_exception, "服务器异常，请稍后再试");
        } else {
            msg = "请求失败(" + responseBody.getCode() + ")";
        }
        showToastMsg(msg, context);
    }

    /**
     * 按字计数（汉字算 1，两个字母算 1）
     */
    public static int getCount(TextView textView) {
        if (textView == null) {
            return 0;
        }
        // Counting is done by StringUtil.getCount over the view's current text.
        return StringUtil.getCount(textView.getText().toString());
    }

    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10 dp at
     * density 2.75 is 27.5 + 0.5, which gives 28 px.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px with the same rounding: 28 px at density 2.75 is 10.18 + 0.5, which
     * truncates to 10 dp.
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 状态栏高度（像素），取不到时为 0
     */
    public static int getStatusBarHeight(Context context) {
        // Looks up the framework dimen by name; getIdentifier returns 0 when no such resource
        // exists, and that is the case that yields 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static void setViewLayoutParams(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view not yet added to a parent has no params, so plain ViewGroup.LayoutParams are
        // created; existing params keep their subclass type and margins.
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        view.setLayoutParams(params);
    }

    /**
     * 左右抖动提示该项需要填写
     */
    public static void shakeDeprecated(View view, Context context) {
        if (view == null) {
            return;
        }
        // Moves from 0 to 6 dp right; CycleInterpolator(4) turns the 500 ms run into four
        // back-and-forth swings that end at the start position.
        TranslateAnimation animation = new TranslateAnimation(0, dip2px(context, 6), 0, 0);
        animation.setDuration(500);
        animation.setInterpolator(new CycleInterpolator(4));
        view.startAnimation(animation);
    }

    /**
     * 选中的标签：加粗、颜色不透明
     */
    public static void select(TextView textView, Context context) {
        if (textView == null) {
            return;
        }
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        // Keeps the current RGB and only replaces the alpha with 0xff, so the tag's own color is
        // kept.
        int color = textView.getCurrentTextColor();
        textView.setTextColor(Color.argb(0xff, Color.red(color), Color.green(color), Color.blue(color)));
    }

    /**
     * 未选中的标签：常规字重、颜色 70% 不透明
     */
    public static void unSelect(TextView textView, Context context) {
        if (textView == null) {
            return;
        }
        textView.setTypeface(Typeface.DEFAULT);
        int color = textView.getCurrentTextColor();
        // 0xb3 is 179 of 255, about 70%. The alpha is set, not multiplied, so repeated unSelect
        // calls do not fade the text further, and select restores full opacity.
        textView.setTextColor(Color.argb(0xb3, Color.red(color), Color.green(color), Color.blue(color)));
    }

    /**
     * 选中第一个标签，其余标签取消选中
     */
    public static void changeSelection(Context context, TextView selected, TextView... others) {
        select(selected, context);
        // others may be empty, and null entries are skipped inside unSelect.
        for (TextView other : others) {
            unSelect(other, context);
        }
    }

    public static void showSoftBoard(Activity activity) {
        showSoftBoard(activity, 200);
    }

    /**
     * 延迟 delay 毫秒后为当前获得焦点的输入框弹出软键盘
     */
    public static void showSoftBoard(Activity activity, int delay) {
        // The delay gives the target field time to gain focus after the screen appears; the checks
        // run inside the task because the activity may finish during the wait.
        MAIN_HANDLER.postDelayed(() -> {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            View focus = activity.getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }
            // With a focused view the keyboard is requested for that view; without one, the window
            // is set to show the keyboard when it gets input focus.
            if (focus != null) {
                imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
            } else {
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        }, delay);
    }

    public static void hideActivitySoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        if (imm != null) {
            // Without a focused view, the decor view's token is used, which still identifies the
            // activity window.
            imm.hideSoftInputFromWindow(focus != null ? focus.getWindowToken() : activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * 软键盘显示时隐藏，隐藏时显示
     */
    public static void switchSoftKeybordStatus(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // toggleSoftInput flips the current state; HIDE_NOT_ALWAYS leaves the keyboard up if
            // the user opened it explicitly.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 下拉提示列表的高度取输入框以下到屏幕底部的距离
     */
    public static void initDropDownHeight(Activity activity, AutoCompleteTextView textView) {
        // Posted so the view has been laid out and has a screen position and a height. Example: a
        // 1920 px screen with the view's top at 600 and a height of 120 gives a 1200 px list; a
        // result of 0 or less leaves the height unchanged.
        textView.post(() -> {
            int[] location = new int[2];
            textView.getLocationOnScreen(location);
            int screenHeight = CommonUtil.getScreenHeight(activity);
            int height = screenHeight - location[1] - textView.getHeight();
            if (height > 0) {
                textView.setDropDownHeight(height);
            }
        });
    }

    /**
     * 窗口背景透明度，弹窗显示时变暗，关闭时恢复为 1
     */
    public static void bgAlpha(float alpha, Activity activity) {
        changeBackgroundAlpha(activity, alpha);
    }

    public static void changeBackgroundAlpha(Activity activity, float alpha) {
        if (activity == null) {
            return;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        // Exact float comparison: only 1f clears the dim flag, and any other value, including
        // values above 1, adds it.
        if (alpha == 1f) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 按 reqWidth×reqHeight 缩小采样读取图片文件
     */
    public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
        // Two passes: the first only reads the file's dimensions into options, and the second
        // decodes the pixels with the chosen sample size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
            int halfHeight = options.outHeight / 2;
            int halfWidth = options.outWidth / 2;
            // Doubles the power-of-two sample size while both halved sides stay at least the
            // requested size. Example: 4000×3000 to 1000×750 goes to 2, then 4, stops before 8,
            // and decodes at 1000×750. A file that cannot be read leaves outWidth and outHeight at
            // 0, so the size stays 1.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        // BitmapFactory returns null when the file cannot be decoded, so callers can get null
        // here.
        return BitmapFactory.decodeFile(path, options);
    }

    public static void smoothVisible(View view) {
        fade(view, true, 300);
    }

    public static void smoothGone(View view) {
        fade(view, false, 300);
    }

    public static void smoothVisibleSlow(View view) {
        fade(view, true, 800);
    }

    public static void smoothGoneSlow(View view) {
        fade(view, false, 800);
    }

    /**
     * A null view is ignored. The plain Visible and Gone helpers use 300 ms, and the Slow ones use
     * 800 ms.
     */
    private static void fade(View view, boolean visible, long duration) {
        if (view == null) {
            return;
        }
        AlphaAnimation animation = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
        animation.setDuration(duration);
        // A view fading in is made visible before the animation so the fade can be seen; a view
        // fading out stays visible until the end callback sets it to GONE.
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation a) {
                }

                @Override
                public void onAnimationEnd(Animation a) {
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation a) {
                }
            });
        }
        view.startAnimation(animation);
    }

    /**
     * 按子项实际高度设置 ListView 的高度（嵌在 ScrollView 中时使用）
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // Returns with no change when the list or its adapter is missing.
        if (listView == null || listView.getAdapter() == null) {
            return;
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = calculateListHeightBasedOnChildren(listView);
        listView.setLayoutParams(params);
    }

    /**
     * 所有子项高度与分隔线高度之和
     */
    public static int calculateListHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return 0;
        }
        int totalHeight = 0;
        // Rows are measured against the list's width once it is laid out, else the screen width,
        // with AT_MOST so wrap-content rows can wrap their text; an UNSPECIFIED height lets each
        // row report its full height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth() > 0 ? listView.getWidth()
                : listView.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST);
        for (int i = 0; i < adapter.getCount(); i++) {
            // A new row view is created for each position with no recycled view, so the cost grows
            // with the item count.
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        // n items have n − 1 dividers. Example: three rows of 100 px with a 2 px divider give 304.
        if (adapter.getCount() > 1) {
            totalHeight += listView.getDividerHeight() * (adapter.getCount() - 1);
        }
        return totalHeight;
    }

    /**
     * 列表第 position 项当前的行视图，不在屏幕上时为 null
     */
    public static View findView(int position, ListView listView) {
        // Child indexes count from the first visible row. Example: first visible 5 and position 7
        // give child 2; off-screen positions fall outside 0 to childCount − 1 and return null.
        int index = position - listView.getFirstVisiblePosition();
        if (index < 0 || index >= listView.getChildCount()) {
            return null;
        }
        return listView.getChildAt(index);
    }

    /**
     * 把第 position 项滚动到列表顶部
     */
    public static void moveToPosition(RecyclerView recyclerView, int position) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // For a LinearLayoutManager, offset 0 pins the item to the top edge; other layout managers
        // only scroll until the item is visible.
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    /**
     * 开始时间不晚于结束时间时返回 true。"至今" 视为现在，"1990以前" 视为最早
     */
    public static boolean compareTime(String start, String end, String pattern) {
        if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
            return true;
        }
        // Empty values, an end of 至今, or a start of 1990以前 always pass.
        if (CommonUtil._NOW.equals(end) || CommonUtil.BEFORE_1990.equals(start)) {
            return true;
        }
        // This line is reached only when end is not the 'now' marker, so a 'now' start returns
        // false here.
        if (CommonUtil._NOW.equals(start)) {
            return CommonUtil._NOW.equals(end);
        }
        // A concrete start is never earlier than the earliest marker, so this case fails.
        if (CommonUtil.BEFORE_1990.equals(end)) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        try {
            Date startDate = format.parse(start);
            Date endDate = format.parse(end);
            // Equal dates pass, because the test is not-after rather than before.
            return !startDate.after(endDate);
        } catch (ParseException e) {
            Log.e(TAG, "时间格式错误:" + start + "," + end);
            // Input that cannot be parsed is logged and counted as valid.
            return true;
        }
    }

    /**
     * 标签组中是否已有文字为 value 的标签
     */
    public static boolean valueInLabels(String value, AutoLabelUI autoLabelUI) {
        // The value is trimmed once here, and each view's text is trimmed in textInViews, so
        // surrounding spaces do not affect the match; a null value or null label group gives
        // false.
        return value != null && autoLabelUI != null && textInViews(value.trim(), autoLabelUI);
    }

    /**
     * Walks the view tree depth-first and stops at the first TextView whose trimmed text equals
     * value; views that are neither a TextView nor a ViewGroup never match.
     */
    private static boolean textInViews(String value, View view) {
        if (view instanceof TextView) {
            return value.equals(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (textInViews(value, group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 超过 maxLength 个字符时截断并加省略号
     */
    public static String truncateStringWithEllipsis(String str, int maxLength) {
        // Length is counted in UTF-16 chars. Example: abcdef with maxLength 4 gives abcd... (7
        // chars); null strings and strings that fit are returned unchanged.
        if (str == null || str.length() <= maxLength) {
            return str;
        }
        return str.substring(0, maxLength) + "...";
    }

    /**
     * 行业、规模、融资阶段，用 " | " 连接，缺少的项不显示
     */
    public static String getCompanyInfo(int industryId, int scale, int financing, Context context) {
        // Each lookup is skipped when its map is null or has no non-empty text for the id, so
        // separators appear only between parts that exist. Example: industry and stage found but
        // scale missing gives industry | stage; nothing found gives an empty string.
        List<String> parts = new ArrayList<>();
        addPart(parts, IndustryDataHolder.INSTANCE.getIndustryMap(context), industryId);
        addPart(parts, CompanyScaleItemHolder.INSTANCE.getScaleMap(context), scale);
        addPart(parts, CompanyStageItemHolder.INSTANCE.getStageMap(context), financing);
        return TextUtils.join(" | ", parts);
    }

    private static void addPart(List<String> parts, Map<Integer, String> map, int key) {
        if (map == null) {
            return;
        }
        String value = map.get(key);
        if (!TextUtils.isEmpty(value)) {
            parts.add(value);
        }
    }
}
