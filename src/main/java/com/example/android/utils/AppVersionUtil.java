/*
 * Checks for a newer app version through UpdateChecker and drives the upgrade. A dialog sends the
 * user to an app store, or failing that downloads the APK with DownloadManager and installs it.
 * State lives in static fields: mContext and notificationManager come from the last checkVersion,
 * while downloadId and pathstr come from downloadAPK. So downloading, status checks and installing
 * all depend on those calls having run first. The completion broadcast runs checkStatus. It
 * installs at once when the app is in the foreground, otherwise posts a tap-to-install
 * notification, and then unregisters the receiver. NEWER_VERSION_AVAILABLE keeps the latest check
 * outcome for isNewerVersionAvailable.
 */
package com.example.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.example.android.ui.boss.BossMainActivity;
import com.example.android.ui.user.MainActivity;
import com.example.jobAndroid.R;
import com.hyphenate.common.utils.SharedPreUtil;
import com.hyphenate.util.EasyUtils;

import f.g0.j.UpdateChecker;
import f.g0.j.UpdateCallback;
import f.g0.j.h.UpdateInfo;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppVersionUtil {

    /**
     * Context from the most recent checkVersion; download, install and notification code all read
     * it.
     */
    public static Context mContext;
    public static DownloadManager downloadManager;
    /**
     * Id returned by enqueue. checkStatus filters its query by it, so only the latest download is
     * tracked.
     */
    public static long downloadId;
    /**
     * Absolute path of the APK target file, read by installAPK and sendNotification.
     */
    public static String pathstr;
    public static NotificationCompat.Builder builder;
    public static NotificationManager notificationManager;
    /**
     * Combined with updateInfo.c() to form a per-version preference key that records that the user
     * closed the dialog.
     */
    public static final String VERSION_UPDATE_PREFIX = "epin_version_ignore-";
    public static AtomicBoolean NEWER_VERSION_AVAILABLE = new AtomicBoolean(false);

    /**
     * Computed once when the class loads, so every download in the same process reuses this file
     * name.
     */
    public static String FileName = "tiaotiao_" + System.currentTimeMillis() + ".apk";

    /**
     * Set after a download is queued and cleared by checkStatus on success or failure; while true,
     * checkVersion only shows a toast.
     */
    public static Boolean isDownloading = false;


    /**
     * toast shows a message when no update exists; ignore honours a stored dismissal for the
     * offered version. The cast requires context to be an Activity, otherwise a ClassCastException
     * is thrown.
     */
    public static void checkVersion(Context context, boolean toast, boolean ignore) {
        mContext = context;
        Activity activity = (Activity) context;
        if (!Utility.isValidClickWithNetWorkCheck(mContext))
            return;
        // Kept for checkStatus, which passes it to sendNotification when the app is in the
        // background.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (isDownloading) {
            Utility.showToastMsg("正在更新中...", context);
            return;
        }
        UpdateChecker.Builder builder = new UpdateChecker.Builder();
        builder.a(false);
        builder.a(new UpdateCallback() {
            @Override
            public void onUpdateAvailable(UpdateInfo updateInfo) {

                NEWER_VERSION_AVAILABLE.set(true);
                //判断是否需要弹窗提醒
                if (ignore && SharedPreUtil.getBoolean(context, VERSION_UPDATE_PREFIX + updateInfo.c())) {
                    checkIntegrity(activity);
                    return;
                }
                View view = View.inflate(context, R.layout.upgrade_alert_dialog, null);
                Button buttonUpdate = (Button) view.findViewById(R.id.bt_ok);
                TextView content = (TextView) view.findViewById(R.id.tv_content);
                content.setText(updateInfo.b());

                FrameLayout frameLayout = (FrameLayout) view.findViewById(com.hyphenate.easeui.R.id.close);
                AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.TransparentDialog).setView(view).create();
                alertDialog.show();
                // Tries the store first. A false from gotoMarket (dev mode, no permitted store, or
                // an unresolvable intent) starts a direct download. A failed click check returns
                // early and leaves the dialog open.
                buttonUpdate.setOnClickListener(v -> {
                    if (!Utility.isValidClickWithNetWorkCheck(context))
                        return;
                    if (!AppMarketUtils.gotoMarket(context))
                        directDownload(updateInfo.a(), context);
                    alertDialog.dismiss();
                });
                // Closing stores the dismissal flag, so a later checkVersion with ignore true
                // skips this dialog for the same version.
                frameLayout.setOnClickListener(v -> {
                    alertDialog.dismiss();
                    SharedPreUtil.putBoolean(context, VERSION_UPDATE_PREFIX + updateInfo.c(), true);
                });

            }

            @Override
            public void onNoUpdateAvailable() {
                NEWER_VERSION_AVAILABLE.set(false);
                if (toast)
                    Utility.showToastMsg("已经是最新的版本", context);
                checkIntegrity(activity);
            }

            @Override
            public void checkUpdateFailed(Exception e) {
                // A failed check only resets the flag: no toast and no integrity check.
                NEWER_VERSION_AVAILABLE.set(false);
            }
        });
        builder.a();
    }

    /**
     * Runs checkDataIntegrity on whichever main activity type is passed; null or any other
     * activity does nothing.
     */
    public static void checkIntegrity(Activity activity) {
        if (activity != null) {
            if (activity instanceof BossMainActivity) {
                ((BossMainActivity) activity).checkDataIntegrity();
            } else if (activity instanceof MainActivity) {
                ((MainActivity) activity).checkDataIntegrity();
            }
        }
    }

    public static void directDownload(String url, Context context) {
        // isDownloading is set only after the enqueue attempt; checkStatus resets it.
        downloadAPK(url, FileName);
        isDownloading = true;
        Utility.showToastMsg("开始下载...", context);
    }

    public static void downloadAPK(String url, String name) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedOverRoaming(false);
        //仅在下载进行中显示通知
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle(mContext.getString(com.vivo.push.R.string.app_name));
        request.setVisibleInDownloadsUi(true);

        //应用外部存储下的 Download 目录
        File file = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
        request.setDestinationUri(Uri.fromFile(file));
        pathstr = file.getAbsolutePath();
        // The manager is fetched lazily once and reused by checkStatus.
        if (downloadManager == null) {
            downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        }
        if (downloadManager != null) {
            downloadId = downloadManager.enqueue(request);
            Log.e("upgrade", "下载ID=" + downloadId);
        }
        // Registered on the application context so it outlives the calling activity. It is removed
        // only when checkStatus sees success or failure.
        mContext.getApplicationContext().registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }


    /**
     * Any download-complete broadcast triggers checkStatus, which then filters by downloadId.
     */
    public static BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkStatus();
        }
    };

    public static void checkStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);//筛选下载任务，传入任务ID，可变参数

        Cursor c = downloadManager.query(query);
        // An empty cursor, with no row for the id, changes nothing, and the cursor is still
        // closed.
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:
                // Paused, pending, running or unknown states keep waiting, and the receiver stays
                // registered.
                default:
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    //下载完成安装APK
                    isDownloading = false;
                    // In the foreground the install screen opens directly. In the background a
                    // notification carries the same install intent until tapped.
                    boolean isForeground = EasyUtils.isAppRunningForeground(mContext.getApplicationContext());
                    if (isForeground) {
                        installAPK();
                    } else
                        sendNotification(mContext, notificationManager, 2);
                    mContext.getApplicationContext().unregisterReceiver(receiver);
                    break;
                case DownloadManager.STATUS_FAILED:
                    isDownloading = false;
                    Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                    mContext.getApplicationContext().unregisterReceiver(receiver);
                    break;
            }
        }
        c.close();
    }

    public static void installAPK() {
        // Sets the APK file mode before handing it to the installer.
        setPermission(pathstr);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri data;
        // 判断版本大于等于7.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 生成文件
            File file = new File(pathstr);
            // 如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24，使用FileProvider兼容安装APK
            data = FileProvider.getUriForFile(mContext, "com.example.jobAndroid.fileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        } else {
            data = Uri.fromFile(new File(pathstr));
        }


        intent.setDataAndType(data, "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }

    public static boolean isNewerVersionAvailable() {
        return NEWER_VERSION_AVAILABLE.get();
    }


    /**
     * The builder is created once and cached, so later calls reuse its title, icons, timestamp and
     * channel. Only type 2 posts anything.
     */
    public static void sendNotification(Context context, NotificationManager notificationManager, int type) {
        if (builder == null) {
            builder = new NotificationCompat.Builder(context)  //实例化Notification对象，设定notification的相关属性
                    .setContentTitle(mContext.getString(com.vivo.push.R.string.app_name) + ":") //设置Notification的标题行
                    .setOnlyAlertOnce(true)
                    .setWhen(System.currentTimeMillis())  //设置Notification的时间戳
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));

            // From API 26 a notification needs a channel, so one is created and attached on first
            // build.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String CHANNEL_IDI = "689";
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_IDI, "test", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
                builder.setChannelId(CHANNEL_IDI);
            }

        }

        // 2 表示下载完成
        if (type == 2) {
            builder.setContentText("下载成功，点击安装")
                    .setAutoCancel(true);
            // 设置权限
            setPermission(pathstr);
            // 安装应用
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri data;
            // 判断版本大于等于7.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // 生成文件
                File file = new File(pathstr);
                // 添加这一句表示对目标应用临时授权该Uri所代表的文件
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // 如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24，使用FileProvider兼容安装APK
                data = FileProvider.getUriForFile(context, "com.example.jobAndroid.fileProvider", file);
                intent.setDataAndType(data, "application/vnd.android.package-archive");
            } else {
                data = Uri.fromFile(new File(pathstr));
            }
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            // Request code 0 with FLAG_UPDATE_CURRENT means repeated calls update the same
            // PendingIntent rather than adding new ones.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            // Posting again under id 2 replaces the earlier notification.
            notificationManager.notify(2, builder.build());

        }
    }

    /**
     * Runs chmod in a separate process and does not wait for it. An IOException from exec is only
     * printed.
     */
    public static void setPermission(String absolutePath) {
        //"chmod 644"为一行完整指令，不可拆分
        String command = "chmod 644 " + absolutePath;
        Runtime runtime = Runtime.getRuntime();
        try {
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
