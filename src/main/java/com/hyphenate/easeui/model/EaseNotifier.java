/*
 * Posts one system notification for incoming chat messages while the app is in the background, and
 * rate-limits vibration and the default notification sound to one per second. init must run first:
 * it stores the context and notification manager and, on Android O and later, creates the channel.
 * notify increments a message count and a sender set that reset clears. An optional provider
 * supplies title, text, ticker, icon and tap target, and built-in fallbacks cover any null or 0 it
 * returns. init, reset, notify and vibrateAndPlayTone are synchronized on the instance, so the
 * counters and tone timing change for one caller at a time.
 */
package com.hyphenate.easeui.model;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.EasyUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 新消息通知：应用在后台时发系统通知，前台时由调用方决定是否震动与提示音
 */
public class EaseNotifier {
    public static final String TAG = "EaseNotifier";

    /**
     * Every notification is posted under this id, so each new one replaces the previous entry and
     * reset cancels it. It is also the request code of the PendingIntent.
     */
    public static final int NOTIFY_ID = 341;

    /**
     * Used both for the Android O channel and for every builder. A channel's importance cannot be
     * changed by the app once created, so changing IMPORTANCE_HIGH later needs a new id.
     */
    public static final String CHANNEL_ID = "chat_message";

    /**
     * 两次提示音之间的最短间隔（毫秒）
     */
    public static final long TONE_INTERVAL = 1000;

    private Context appContext;
    private NotificationManager notificationManager;
    private EaseNotificationInfoProvider notificationInfoProvider;

    /**
     * Distinct sender ids since the last reset. Its size is the contact count in the text, e.g.
     * three messages from two senders give 2 contacts and 3 messages.
     */
    private final Set<String> fromUsers = new HashSet<>();
    private int notificationNum = 0;
    /**
     * Time of the last accepted tone in milliseconds. It starts at 0, so the first call passes the
     * interval check.
     */
    private long lastNotifyTime;
    /**
     * Looked up once and then reused, so a sound that is still playing is not started again.
     */
    private Ringtone ringtone;

    public synchronized void init(Context context) {
        // Prefers the application context so the long-lived notifier does not keep an Activity
        // alive.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O. On older versions the channel id given to the
        // builder is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "聊天消息", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public void setNotificationInfoProvider(EaseNotificationInfoProvider provider) {
        notificationInfoProvider = provider;
    }

    /**
     * 清除通知与计数，进入聊天页面时调用
     */
    public synchronized void reset() {
        notificationNum = 0;
        fromUsers.clear();
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFY_ID);
        }
    }

    /**
     * 应用不在前台时为收到的消息发通知
     */
    public synchronized void notify(EMMessage message) {
        // Calling notify before init, or without a notification service, only logs the problem.
        if (appContext == null || notificationManager == null) {
            Log.e(TAG, "未初始化，无法通知");
            return;
        }
        // Messages that arrive while the app is in the foreground are not counted, so the totals
        // cover background messages only.
        if (EasyUtils.isAppRunningForeground(appContext)) {
            return;
        }
        // The count is raised before the provider is asked, so getLatestText already sees totals
        // that include this message.
        notificationNum++;
        fromUsers.add(message.getFrom());

        String title = null;
        String text = null;
        String ticker = null;
        // The app icon is the default. A provider icon of 0 keeps it.
        int smallIcon = appContext.getApplicationInfo().icon;
        Intent launchIntent = null;
        if (notificationInfoProvider != null) {
            title = notificationInfoProvider.getTitle(message);
            text = notificationInfoProvider.getLatestText(message, fromUsers.size(), notificationNum);
            ticker = notificationInfoProvider.getDisplayedText(message);
            int icon = notificationInfoProvider.getSmallIcon(message);
            if (icon != 0) {
                smallIcon = icon;
            }
            launchIntent = notificationInfoProvider.getLaunchIntent(message);
        }
        // With no provider, or with a provider that returns null, the app label becomes the title,
        // a count sentence becomes the text and the package launch intent becomes the tap target.
        if (title == null) {
            title = appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()).toString();
        }
        if (text == null) {
            text = fromUsers.size() + "个联系人发来" + notificationNum + "条消息";
        }
        if (launchIntent == null) {
            launchIntent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
        }

        // The ticker falls back to the content text. Auto-cancel removes the notification when it
        // is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(ticker == null ? text : ticker)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        if (launchIntent != null) {
            // NEW_TASK is needed because the activity starts from a notification rather than from
            // an Activity context.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // With one fixed request code, FLAG_UPDATE_CURRENT replaces the earlier intent's
            // extras, so a tap opens the latest message's target. Apps targeting Android 12 must
            // declare mutability, hence FLAG_IMMUTABLE.
            PendingIntent pendingIntent = PendingIntent.getActivity(appContext, NOTIFY_ID, launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pendingIntent);
        }
        notificationManager.notify(NOTIFY_ID, builder.build());
        // This call also goes through the one-second throttle, so a burst of background messages
        // produces one sound.
        vibrateAndPlayTone(message);
    }

    /**
     * 震动并播放提示音，间隔过短或静音模式时跳过
     */
    public synchronized void vibrateAndPlayTone(EMMessage message) {
        if (appContext == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // Calls within 1000 ms of the last accepted one return early. For calls at 0, 400 and 1200
        // ms, only those at 0 and 1200 play.
        if (now - lastNotifyTime < TONE_INTERVAL) {
            return;
        }
        // The time is stamped before the silent-mode check, so a call skipped because of silent
        // mode still restarts the interval.
        lastNotifyTime = now;
        try {
            AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            // Silent mode skips vibration and sound. Vibrate mode only vibrates. Normal mode also
            // plays the tone.
            if (audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                Log.i(TAG, "静音模式，不提示");
                return;
            }
            Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // The pattern waits 0 ms, vibrates 180 ms, pauses 80 ms and vibrates 120 ms. A
                // repeat index of -1 plays it once.
                vibrator.vibrate(new long[]{0, 180, 80, 120}, -1);
            }
            if (audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                if (ringtone == null) {
                    Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    ringtone = RingtoneManager.getRingtone(appContext, uri);
                }
                if (ringtone != null && !ringtone.isPlaying()) {
                    ringtone.play();
                }
            }
        } catch (Exception e) {
            // Any failure in audio, vibration or ringtone calls is logged and swallowed, so notify
            // still returns normally.
            Log.e(TAG, "提示失败", e);
        }
    }

    /**
     * 通知内容的提供者
     */
    public interface EaseNotificationInfoProvider {
        /**
         * 状态栏滚动显示的文字
         */
        String getDisplayedText(EMMessage message);

        /**
         * 通知内容
         *
         * @param fromUsersNum 发来消息的联系人数
         * @param messageNum   未读通知消息数
         */
        String getLatestText(EMMessage message, int fromUsersNum, int messageNum);

        /**
         * Any method here may return null, or 0 for the icon, to use notify's default.
         */
        String getTitle(EMMessage message);

        int getSmallIcon(EMMessage message);

        /**
         * 点击通知打开的页面
         */
        Intent getLaunchIntent(EMMessage message);
    }
}
