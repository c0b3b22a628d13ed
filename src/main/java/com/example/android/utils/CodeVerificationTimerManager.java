/*
 * Keeps one resend countdown per key, COUNT_DOWN_SECONDS long, measured against
 * SystemClock.elapsedRealtime so changes to the wall clock do not affect it. onCountDownStart
 * stores the end time and the latest callback for the key and starts a ticker on the main-thread
 * handler. tick reports the remaining seconds each second, then reports -1 at the end and clears
 * the key. Starting again with a key that is still running keeps its end time and only swaps the
 * callback, so a returning page picks up where it left off. reset drops the key at once.
 */
package com.example.android.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 验证码重发倒计时，按手机号分别计时。离开页面再回来时倒计时继续，回调每秒在主线程收到剩余秒数，
 * 结束时收到 -1。
 */
public enum CodeVerificationTimerManager {
    INSTANCE;

    public static final String TAG = "CodeVerificationTimer";

    /**
     * 倒计时总秒数
     */
    public static final int COUNT_DOWN_SECONDS = 60;

    public interface Callback {
        void onTick(long time);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * End time per key in elapsedRealtime milliseconds; a key stays here until its countdown ends
     * or reset removes it.
     */
    private final Map<String, Long> endTimes = new HashMap<>();

    private final Map<String, Callback> callbacks = new HashMap<>();

    private final Map<String, Runnable> tickers = new HashMap<>();

    /**
     * 开始（或接上正在进行的）倒计时
     */
    public void onCountDownStart(String key, Callback callback) {
        onCountDownStart(key, callback, true);
    }

    /**
     * key 的倒计时正在进行时接上它；否则 autoStart 为 true 时开始新的倒计时，为 false 时直接回调 -1
     */
    public synchronized void onCountDownStart(String key, Callback callback, boolean autoStart) {
        // A null key is stored as the empty-string key; reset maps null the same way.
        if (key == null) {
            key = "";
        }
        callbacks.put(key, callback);
        if (!endTimes.containsKey(key)) {
            if (!autoStart) {
                callbacks.remove(key);
                if (callback != null) {
                    callback.onTick(-1);
                }
                return;
            }
            Log.i(TAG, "开始倒计时:" + key);
            endTimes.put(key, SystemClock.elapsedRealtime() + COUNT_DOWN_SECONDS * 1000L);
        }
        // Any earlier ticker for the key is cancelled so only one chain posts ticks for it.
        Runnable old = tickers.remove(key);
        if (old != null) {
            handler.removeCallbacks(old);
        }
        final String k = key;
        Runnable ticker = new Runnable() {
            @Override
            public void run() {
                tick(k, this);
            }
        };
        tickers.put(key, ticker);
        handler.post(ticker);
    }

    private synchronized void tick(String key, Runnable ticker) {
        Long end = endTimes.get(key);
        Callback callback = callbacks.get(key);
        if (end == null) {
            return;
        }
        // Rounds the remaining milliseconds up to whole seconds: 59,001 ms gives 60, 500 ms gives
        // 1, and 0 or less gives 0, which ends the countdown.
        long left = (end - SystemClock.elapsedRealtime() + 999) / 1000;
        if (left <= 0) {
            endTimes.remove(key);
            callbacks.remove(key);
            tickers.remove(key);
            if (callback != null) {
                callback.onTick(-1);
            }
            return;
        }
        if (callback != null) {
            callback.onTick(left);
        }
        // The ticker reposts itself; reset or a new start removes it from the handler to break the
        // chain.
        handler.postDelayed(ticker, 1000);
    }

    /**
     * 停止 key 的倒计时，下次可立即重新获取验证码
     */
    public synchronized void reset(String key) {
        if (key == null) {
            key = "";
        }
        endTimes.remove(key);
        callbacks.remove(key);
        Runnable ticker = tickers.remove(key);
        if (ticker != null) {
            handler.removeCallbacks(ticker);
        }
    }
}
