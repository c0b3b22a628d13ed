/*
 * Lets a hidden tap sequence toggle the backend environment between dev and prod in builds whose
 * app name differs from one fixed name. Each switchEnv call counts as one tap, and the static time
 * and clickCount fields carry the tap streak between calls, so all callers share one counter. The
 * chosen mode is saved to shared preferences, and a dialog says it takes effect after a restart.
 */
package com.example.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.widget.TextView;

import com.hyphenate.common.RemoteLocationHolder;
import com.hyphenate.common.utils.SharedPreUtil;
import com.hyphenate.easeui.widget.EaseAlertDialog;
import com.vivo.push.R;

public class EnvSwitchUtil {
    /**
     * 上次点击的时间
     */
    public static long time;
    public static int clickCount;

    /**
     * Reports whether the application info has FLAG_DEBUGGABLE set; any exception yields false.
     */
    public static boolean isDebugApp(Context context) {
        try {
            ApplicationInfo info= context.getApplicationInfo();
            return (info.flags&ApplicationInfo.FLAG_DEBUGGABLE)!=0;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 测试环境和生产环境切换
     */
    public static final void switchEnv(Context context, TextView textView) {
        if (context == null) return;
        String appName = context.getString(R.string.app_name);
        // Returns early for one specific app name, so the switch never runs there.
        if ("跳跳招聘".equals(appName)) return;
        if (time == 0) {
            time = System.currentTimeMillis();
            clickCount = 0;
        } else {
            System.out.println("连续点击次数:" + clickCount);
            // A tap within 500 ms of the previous one extends the streak; a slower tap restarts
            // the count at zero.
            if (System.currentTimeMillis() - time < 500) {
                ++clickCount;
                time = System.currentTimeMillis();
                // The first tap only records the time, so nine reaches here on the tenth quick tap
                // in a row; time is reset so that the next tap starts a new streak.
                if (clickCount == 9) {
                    time = 0;
                    String msg = null;
                    // The stored mode defaults to the environment derived from the app name; a
                    // value other than dev or prod changes nothing and shows no dialog.
                    String env = SharedPreUtil.getString(context, "tiaotiao_mode", RemoteLocationHolder.getDefaultEnv(appName));
                    if (env.equalsIgnoreCase("dev")) {
                        RemoteLocationHolder.switchToProd();
                        SharedPreUtil.putString(context, "tiaotiao_mode", "prod");
                        if (textView != null) {
                            textView.setText(context.getString(com.example.jobAndroid.R.string.env_prod));
                        }
                        msg = "已切换至生产环境, 重启APP后生效";
                    }else if (env.equalsIgnoreCase("prod")) {
                        RemoteLocationHolder.switchToDev();
                        SharedPreUtil.putString(context, "tiaotiao_mode", "dev");
                        if (textView != null) {
                            textView.setText(context.getString(com.example.jobAndroid.R.string.env_dev));
                        }
                        msg = "已切换至开发环境, 重启APP后生效";
                    }
                    if (msg != null) {
                        EaseAlertDialog dialog = new EaseAlertDialog(context, null, msg, null, (dialog1, which) -> {

                        }, false);
                        dialog.show();
                        dialog.getWindow().setBackgroundDrawableResource(com.hyphenate.easeui.R.drawable.round_white);
                    }
                }
            }else {
                time = System.currentTimeMillis();
                clickCount = 0;
            }
        }
    }
}
