/*
 * Decides where the app goes at launch and sends the user there after a splash screen shown for at
 * least DELAY_TIME. onCreate selects the dev or prod backend, reads push extras and any share link
 * into fields, then initIntroAndSplash either hands the launch to IntroActivity or builds
 * loadingHandler and runs checkPrivacy. Once privacy consent is stored, initData reads the cached
 * identity on a pool thread, loads the recruiter or job seeker from the server or the local SQLite
 * copy, picks targetIntent from the registration status and posts message 1. loadingHandler then
 * waits out the remaining splash time, adds the push extras, and either jumps or first asks about
 * notification permission.
 */
package com.example.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import com.example.android.EpinApplication;
import com.example.android.ui.boss.BossInfoActivity;
import com.example.android.ui.boss.BossMainActivity;
import com.example.android.ui.boss.CompanyAuditActivity;
import com.example.android.ui.boss.CompanyAuditFailedActivity;
import com.example.android.ui.boss.PositionPostActivity;
import com.example.android.ui.user.ChangeTypeActivity;
import com.example.android.ui.user.EducationActivity;
import com.example.android.ui.user.JobDesireActivity;
import com.example.android.ui.user.LoginActivity;
import com.example.android.ui.user.MainActivity;
import com.example.android.ui.user.UserInfoActivity;
import com.example.android.ui.user.WorkExperienceActivity;
import com.example.android.utils.ClickAgreement;
import com.example.android.utils.ClickPrivacy;
import com.example.android.utils.HookUtil;
import com.example.android.utils.NotificationUtil;
import com.example.android.utils.Utility;
import com.example.android.view.MyFitImageView;
import com.example.jobAndroid.R;
import com.hyphenate.common.RemoteLocationHolder;
import com.hyphenate.common.api.CommonApiImpl;
import com.hyphenate.common.api.PositionApiImpl;
import com.hyphenate.common.api.RecruiterApiImpl;
import com.hyphenate.common.api.UserApiImpl;
import com.hyphenate.common.constants.UserRole;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.DataHolderManager;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.data.sqlite.SQLiteRecruiterHelper;
import com.hyphenate.common.data.sqlite.SQLiteUserHelper;
import com.hyphenate.common.model.Device;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.position.PositionShortData;
import com.hyphenate.common.model.position.PositionShortInfo;
import com.hyphenate.common.model.recruiter.Recruiter;
import com.hyphenate.common.model.user.User;
import com.hyphenate.common.utils.CommonUtils;
import com.hyphenate.common.utils.SharedPreUtil;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.easeui.utils.TextClickInput;
import com.hyphenate.easeui.widget.EaseAlertDialog;

import f.m.a.a.AppChannel;
import f.o0.c.a.PushMessage;
import f.z.c.SdkUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Fields are written on both the main thread and the network pool thread; the navigation code
 * reads them only after loadingHandler receives message 1.
 */
public class SplashActivity extends EpinBaseActivity {
    public static final String TAG = "SplashActivity";

    /**
     * Created with the activity, so it posts to the thread that constructed it; used only to delay
     * the final navigation by the remaining splash time.
     */
    public Handler handler = new Handler();

    //启动页最短停留时间
    public static final long DELAY_TIME = 2000;

    /**
     * Set only by GetShareInfo for a VIEW intent with data; initData then sends a registered job
     * seeker to MainActivity with share extras.
     */
    public boolean isFromBrowser;

    /**
     * Written by initData on a pool thread; when still null at navigation time the user is sent to
     * LoginActivity.
     */
    public Intent targetIntent; // 根据用户数据决定跳转的页面
    public MyFitImageView imageView;
    /**
     * Runs on the main looper; null on a launch handed to IntroActivity, because initData is never
     * reached then.
     */
    public Handler loadingHandler;
    public Dialog mPermissionDialog;
    public Dialog notifyPermissionDialog;

    //分享链接中的职位id
    public int sharePositionId;
    //推送的职位id
    public int jumpPositionId = 0;
    public String pushUuid;  //推送的uuid
    public boolean isChat; // 是否来自聊天推送
    //是否显示通知权限弹框
    public boolean showNotice = true;

    /**
     * Holds a push type other than user, chat or position so it can be forwarded as the pushType
     * extra.
     */
    public String pushType = null;

    /**
     * 从分享链接获取分享信息
     */
    private void GetShareInfo() {
        Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri mUri = intent.getData();
            if (mUri != null) {
                //获取分享链接参数值
                String position = mUri.isHierarchical() ? mUri.getQueryParameter("position") : null;
                // Reset to 0 first, so a missing or non-numeric parameter, such as position=abc,
                // leaves 0 rather than a value from an earlier intent. The query is read only from
                // hierarchical URIs because getQueryParameter throws on opaque ones.
                sharePositionId = 0;
                if (position != null) {
                    try {
                        sharePositionId = Integer.parseInt(position);
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "invalid position parameter", e);
                    }
                }
                System.out.println("positionId----------------" + sharePositionId);
                // Set even when no valid position was found, so the share route opens MainActivity
                // with positionId 0.
                isFromBrowser = true;
            }
        }
    }

    //关闭通知权限弹框
    private void cancelNotifyDialog() {
        // Clearing the field makes showNotifyPermissionsSettingDialog build a fresh dialog the
        // next time it runs.
        if (notifyPermissionDialog != null) {
            notifyPermissionDialog.cancel();
            notifyPermissionDialog = null;
        }
    }

    //关闭权限弹框
    private void cancelPermissionDialog() {
        // Nulling the field after cancelling makes a second call do nothing.
        if (mPermissionDialog != null) {
            mPermissionDialog.cancel();
            mPermissionDialog = null;
        }
    }

    private void checkPrivacy() {
        // Consent is stored under privacy_agreed; until it is true no data loading starts, and the
        // choice is made in a dialog that cannot be cancelled.
        if (!SharedPreUtil.getBoolean(this, "privacy_agreed", false)) {
            String privacy = getString(R.string.privicy_content);
            List<TextClickInput> clickList = new ArrayList<>();
            // The first 《…》 span links to the agreement and the last one to the privacy policy;
            // the +1 makes the exclusive end index include the closing bracket.
            clickList.add(TextClickInput.newInstance(new ClickAgreement(this), privacy.indexOf("《"), privacy.indexOf("》") + 1));
            clickList.add(TextClickInput.newInstance(new ClickPrivacy(this), privacy.lastIndexOf("《"), privacy.lastIndexOf("》") + 1));

            EaseAlertDialog dialog = new EaseAlertDialog(this, getString(R.string.privicy_title), privacy,
                    "不同意并退出", "同意", null, (confirmed, bundle) -> {
                // Agreeing stores the flag, runs the initialisation calls, then initData(true), so
                // the device-info post in toutiaoCallback happens only on the launch where consent
                // is given.
                if (confirmed) {
                    SharedPreUtil.putBoolean(SplashActivity.this, "privacy_agreed", true);
                    HookUtil.initProvider(this);
                    AppChannel.a(getApplication());
                    initData(true);
                } else {
                    // Declining closes every activity in this task and ends the process.
                    finishAffinity();
                    System.exit(0);
                }
            }, true, clickList);

            dialog.setMsgStyleStart(true);
            dialog.setCancelable(false);
            dialog.setCancelTextSize(14);
            dialog.show();
            dialog.getWindow().setBackgroundDrawableResource(com.hyphenate.easeui.R.drawable.round_white);
        } else {
            // Consent already stored: load data without the device-info post.
            initData(false);
        }
    }

    // 处理推送数据
    private void getIntentData(Intent intent) {
        // Push data comes in two shapes: a PushMessage serialized under key_message, read through
        // its d() map, or plain string extras. Both map the same pushType values onto fields.
        if (intent != null) {
            Serializable extra;
            try {
                // Reading a serializable extra can throw when it cannot be deserialized; that case
                // is treated as no message, so the plain extras are used.
                extra = intent.getSerializableExtra("key_message");
            } catch (RuntimeException e) {
                Log.e(TAG, "unable to read push message", e);
                extra = null;
            }
            // Any other serialized type is ignored and the plain extras are read instead.
            PushMessage message = extra instanceof PushMessage ? (PushMessage) extra : null;
            if (message != null) {
                String type = (String) message.d().get("pushType");
                if (type == null) {
                    return;
                }
                // user sets pushUuid and jumpPositionId, chat sets isChat, position sets only
                // jumpPositionId, and any other value is kept in pushType.
                switch (type) {
                    case "user":
                        pushUuid = (String) message.d().get("uuid");
                        String pos = (String) message.d().get("positionId");
                        try {
                            // A missing or non-numeric positionId throws and is logged, leaving
                            // jumpPositionId at its default 0, which the navigation code treats as
                            // no position.
                            jumpPositionId = Integer.valueOf(pos);
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                        }
                        break;
                    case "chat":
                        isChat = true;
                        break;
                    case "position":
                        pos = (String) message.d().get("positionId");
                        try {
                            jumpPositionId = Integer.valueOf(pos);
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                        }
                        break;
                    default:
                        pushType = type;
                        break;
                }
            } else {
                // Same mapping as above, for launches that carry the values as ordinary string
                // extras.
                String type = intent.getStringExtra("pushType");
                if (type == null) {
                    return;
                }
                switch (type) {
                    case "user":
                        pushUuid = intent.getStringExtra("uuid");
                        String pos = intent.getStringExtra("positionId");
                        try {
                            jumpPositionId = Integer.valueOf(pos);
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                        }
                        break;
                    case "chat":
                        isChat = true;
                        break;
                    case "position":
                        pos = intent.getStringExtra("positionId");
                        try {
                            jumpPositionId = Integer.valueOf(pos);
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                        }
                        break;
                    default:
                        pushType = type;
                        break;
                }
            }
        }
    }

    private void initData(boolean callback) {
        // 耗时的操作，等待2S结束引导页(UI页面)
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            // Runs on the network pool because it makes blocking API calls. Every path ends with
            // message 1 to loadingHandler except the two 401 returns.
            String uuid = IdentityCache.INSTANCE.getUuid(this);
            String token = IdentityCache.INSTANCE.getToken(this);
            int identity = IdentityCache.INSTANCE.getRole(this);
            // Without both a saved uuid and a saved token no lookup happens, leaving targetIntent
            // null on a fresh activity, which routes to LoginActivity.
            if (!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(token)) {
                Log.i(TAG, "最近一次登录的uuid=" + uuid + ",身份=" + identity);

                // Role 2 is handled as a recruiter and role 1 as a job seeker; any other saved
                // role goes to ChangeTypeActivity.
                switch (identity) {
                    // 雇主
                    case 2:
                        // A 200 response replaces the in-memory recruiter and also loads its
                        // position summaries; any other code except 401 falls back to the copy
                        // stored in SQLite.
                        ResponseBody<Recruiter> response = RecruiterApiImpl.getInstance().getRecruiter(uuid, token, true);
                        int code = response.getCode();
                        Recruiter recruiter;
                        if (code == 200) {
                            recruiter = response.getData();
                            RecruiterData.INSTANCE.setRecruiter(recruiter);
                            DataHolderManager.init(this);
                            String recruiterUuid = recruiter.getRecruiterInfo().getUuid();
                            /** 获取职位列表 **/
                            ResponseBody<PositionShortData> positionRes = PositionApiImpl.getInstance().getPositionSummaryList(recruiterUuid, token);
                            if (positionRes != null) {
                                if (positionRes.getCode() == 200) {
                                    List<PositionShortInfo> positionList = positionRes.getData().getPositionLists();
                                    RecruiterData.INSTANCE.setPositionShortInfoList(positionList, this);
                                }
                            }
                            /** End 获取职位列表 **/
                        } else if (code == 401) {
                            Log.e(TAG, "用户登录信息已过期");
                            // Returns without messaging loadingHandler, so this launch schedules
                            // no splash navigation; what follows is left to
                            // Utility.authenticationValid.
                            Utility.authenticationValid(this, code);
                            return;
                        } else {
                            recruiter = SQLiteRecruiterHelper.getInstance().queryInfo(uuid);
                            if (recruiter != null) {
                                //恢复
                                RecruiterData.INSTANCE.setRecruiter(recruiter);
                            }
                        }
                        // A null recruiter, for example with no server data and no local row,
                        // leaves targetIntent unset. Otherwise infoStatus 0 and unknown values go
                        // to BossInfoActivity, 1 to PositionPostActivity, 2 to
                        // CompanyAuditActivity, 3 to BossMainActivity and -1 to
                        // CompanyAuditFailedActivity.
                        if (recruiter != null) {
                            // 根据注册状态决定跳转页面
                            switch (recruiter.getInfoStatus()) {
                                case 0:
                                    targetIntent = new Intent(getApplicationContext(), BossInfoActivity.class);
                                    break;
                                case 1:
                                    targetIntent = new Intent(getApplicationContext(), PositionPostActivity.class);
                                    break;
                                case 2: // 认证公司页面,(提交公司审核页面)
                                    targetIntent = new Intent(getApplicationContext(), CompanyAuditActivity.class);
                                    // Only this route clears the existing task, so the audit
                                    // screen becomes the root of a new task.
                                    targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    break;
                                case 3:
                                    targetIntent = new Intent(getApplicationContext(), BossMainActivity.class);
                                    break;
                                case -1: // 审核失败页面
                                    targetIntent = new Intent(getApplicationContext(), CompanyAuditFailedActivity.class);
                                    break;
                                default:
                                    targetIntent = new Intent(getApplicationContext(), BossInfoActivity.class);
                                    break;
                            }
                        }
                        break;

                    //求职者
                    case 1:
                        // 判断数据源
                        ResponseBody<User> res = UserApiImpl.getInstance().getUser(uuid, token, true);
                        User user;
                        code = res.getCode();
                        // Same source order as the recruiter branch: the server on 200, the SQLite
                        // copy on any other code except 401.
                        if (code == 200) {
                            user = res.getData();
                            UserData.INSTANCE.setUser(user);
                            DataHolderManager.init(this);
                        } else if (code == 401) {
                            Log.e(TAG, "用户登录信息已过期");
                            Utility.authenticationValid(this, code);
                            return;
                        } else {
                            user = SQLiteUserHelper.getInstance().queryInfo(uuid);
                            if (user != null) {
                                UserData.INSTANCE.setUser(user);
                            }
                        }

                        if (user == null) {
                            break;
                        }

                        // infoStatus 100 marks a finished registration; any other value resumes
                        // the registration steps.
                        boolean isRegister = user.getInfoStatus() == 100;
                        if (isRegister) {
                            // A share link affects only registered users; positionId carries
                            // sharePositionId and NEW_TASK is added.
                            if (isFromBrowser) {
                                //通过分享链接进入
                                targetIntent = new Intent(getApplicationContext(), MainActivity.class);
                                targetIntent.putExtra("isShare", true);
                                targetIntent.putExtra("positionId", sharePositionId);
                                targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            } else {
                                targetIntent = new Intent(getApplicationContext(), MainActivity.class);
                            }
                        } else {
                            // 优先从本地存储中读取注册状态
                            int status = SharedPreUtil.getInt(this, "user_reg_status_" + uuid, -2);
                            // -2 marks that no step is stored locally. A locally saved step wins;
                            // otherwise the server status is used. For example, a stored 4 opens
                            // JobDesireActivity even if the server still reports -1.
                            if (status == -2) {
                                status = user.getInfoStatus();
                            }
                            // -1 opens UserInfoActivity, 4 JobDesireActivity, 1 depends on work
                            // history, 2 EducationActivity, and any other value
                            // ChangeTypeActivity.
                            switch (status) {
                                case -1:
                                    targetIntent = new Intent(SplashActivity.this, UserInfoActivity.class);
                                    break;
                                case 4:
                                    targetIntent = new Intent(SplashActivity.this, JobDesireActivity.class);
                                    break;
                                case 1:
                                    // Goes to education instead of work experience when the stored
                                    // work-year text is a suffix of 无工作经历 or the user's identity
                                    // is student. The user is read through UserData, not from the
                                    // local variable.
                                    if ("无工作经历".endsWith(UserData.INSTANCE.getUser(this).getUserInfo().getWorkYear()) || UserData.INSTANCE.getUser(this).getUserInfo().getIdentity() == UserRole.STUDENT.getCode()) {
                                        targetIntent = new Intent(SplashActivity.this, EducationActivity.class);
                                    } else
                                        targetIntent = new Intent(SplashActivity.this, WorkExperienceActivity.class);
                                    break;
                                case 2:
                                    targetIntent = new Intent(SplashActivity.this, EducationActivity.class);
                                    break;
                                default:
                                    targetIntent = new Intent(getApplicationContext(), ChangeTypeActivity.class);
                                    break;
                            }
                        }
                        break;

                    default:
                        targetIntent = new Intent(getApplicationContext(), ChangeTypeActivity.class);
                        break;
                }
            }
            // True only when initData is called from the consent dialog.
            if (callback) {
                toutiaoCallback();
            }
            // Tells the main thread that targetIntent is final; the splash timing and navigation
            // happen in loadingHandler.
            loadingHandler.sendEmptyMessage(1);
        });
    }

    private void initIntroAndSplash() {
        // first_open is a stored flag; when it reads false, this launch is handed to IntroActivity
        // and nothing else here runs.
        boolean isFirstOpen = SharedPreUtil.getBoolean(this, "first_open");
        Log.d(TAG, "initIntroAndSplash: " + isFirstOpen);
        if (!isFirstOpen) {
            //第一次打开启动引导页,跳转到IntroActivity
            Intent intent = new Intent(this, IntroActivity.class);
            startActivity(intent);
            finish();
        } else {
            // 非第一次进入应用，跳转SplashActivity----> LoginActivity|MainActivity
            long startTime = System.currentTimeMillis();
            // startTime is taken before data loading, so the delay counts from here.
            // loadingHandler must be assigned before checkPrivacy runs below, because initData
            // ends by posting to it.
            loadingHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        // 计算剩余等待时间
                        long waitTime = DELAY_TIME - (System.currentTimeMillis() - startTime);
                        // Worked example: if the pool thread finishes after 700 ms, the wait is
                        // 2000 - 700 = 1300 ms; after 2500 ms it would be -500, so it is clamped
                        // to 0 and navigation happens at once.
                        if (waitTime <= 0) {
                            waitTime = 0;
                        }
                        Log.i(TAG, "引导页等待时间为:" + waitTime);
                        // 保证每次进入引导页等待时间为2000ms,(耗时操作本身就耗费了一部分)
                        handler.postDelayed(() -> {

                            // Null here means there were no credentials or no usable user or
                            // recruiter.
                            if (targetIntent == null) targetIntent = new Intent(SplashActivity.this, LoginActivity.class);
                            targetIntent.putExtra("isChat", isChat);
                            // A push position and a push uuid each mark the launch as isShare; a
                            // jumpPositionId of 0 adds nothing.
                            if (jumpPositionId > 0) {
                                targetIntent.putExtra("positionId", jumpPositionId);
                                targetIntent.putExtra("isShare", true);
                            }
                            if (!TextUtils.isEmpty(pushUuid)) {
                                targetIntent.putExtra("pushUuid", pushUuid);
                                targetIntent.putExtra("isShare", true);
                            }
                            if (!TextUtils.isEmpty(pushType)) {
                                targetIntent.putExtra("pushType", pushType);
                            }
                            Log.e(TAG, "显示通知弹框:" + showNotice);
                            // 判断通知是否开启
                            boolean enabledNotification = NotificationManagerCompat.from(SplashActivity.this).areNotificationsEnabled()
                                    && NotificationUtil.isNotificationEnabled(SplashActivity.this);
                            // Notifications count as on only when both checks agree. showNotice is
                            // false after a restart, so returning from the settings screen skips
                            // the prompt.
                            if (!enabledNotification && showNotice) {
                                //没有打开通知
                                showNotifyPermissionsSettingDialog(SplashActivity.this, targetIntent);
                            } else {
                                jump();
                            }
                        }, waitTime);
                    }
                }
            };

            // 检查隐私协议后加载数据
            checkPrivacy();
        }
    }

    /**
     * Splash is finished, so Back from the target screen does not return here.
     */
    private void jump() {
        startActivity(targetIntent);
        finish();
    }

    private void showNotifyPermissionsSettingDialog(Activity cxt, Intent intent) {
        final String packageName = cxt.getPackageName();
        // The dialog is built once and reused until cancelNotifyDialog clears it.
        if (notifyPermissionDialog == null) {
            notifyPermissionDialog = new EaseAlertDialog(this, null, "聊天消息通知未打开?", "忽略", "去设置", null, (confirmed, bundle) -> {
                cancelNotifyDialog();
                // Opening settings does not navigate. When the user comes back, onRestart reruns
                // the launch flow with showNotice false, so jump happens without the prompt.
                if (confirmed) {
                    Uri packageURI = Uri.parse("package:" + packageName);
                    Intent settingsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageURI);
                    cxt.startActivity(settingsIntent);
                } else {
                    // Ignoring continues straight to the chosen screen.
                    jump();
                }
            }, true);
        }
        notifyPermissionDialog.getWindow().setBackgroundDrawableResource(com.hyphenate.easeui.R.drawable.round_white);
        notifyPermissionDialog.setCanceledOnTouchOutside(false);
        notifyPermissionDialog.show();
    }

    /**
     * Posts the channel from AppChannel.a and the Android ID as a Device record through
     * CommonApiImpl; it runs on the pool thread inside initData.
     */
    private void toutiaoCallback() {
        /**今日头条分析回调请求**/
        String channel = AppChannel.a(this);
        String fromDeviceId = CommonUtils.getAndroidId(this);
        RequestInfo<Device> toutiao = new RequestInfo<>();
        toutiao.setRequestBody(Device.newInstance("", channel, fromDeviceId));
        CommonApiImpl.getInstance().postDeviceInfo(toutiao);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        System.out.println("SplashActivity onCreate");
        super.onCreate(savedInstanceState);
        // 根据保存的模式切换开发或生产环境
        String tiao = SharedPreUtil.getString(this, "tiaotiao_mode", RemoteLocationHolder.getDefaultEnv(getString(R.string.app_name)));
        // tiaotiao_mode chooses the backend; when it is unset, the default comes from
        // RemoteLocationHolder for this app name, and any value other than dev selects production.
        if ("dev".equalsIgnoreCase(tiao)) {
            // 当前在开发环境
            Log.e(TAG, "当前处于开发环境");
            RemoteLocationHolder.switchToDev();
        } else {
            // 当前在生产环境
            Log.e(TAG, "当前处于生产环境");
            RemoteLocationHolder.switchToProd();
        }
        EpinApplication.setNormalStart();
        isResuming.set(false);
        setContentView(R.layout.activity_splash);
        imageView = (MyFitImageView) findViewById(R.id.background);
        // The bitmap's own size is passed to MyFitImageView before CENTER_CROP is set.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.splash_background);
        imageView.setImageBitmap(bitmap);
        imageView.setSize(bitmap.getWidth(), bitmap.getHeight());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Push and share fields must be filled before initIntroAndSplash starts initData, which
        // reads isFromBrowser on the pool thread.
        getIntentData(getIntent()); // 获取推送传过来的数据信息
        GetShareInfo();  // 获取分享链接的数据信息
        SdkUtil.a(150);
        initIntroAndSplash();
        ThreadPoolUtil.scheduleChatCheckTask();
        ThreadPoolUtil.scheduleReadMsgSyncTask();
    }


    @Override
    public void onRestart() {
        // showNotice is cleared before the flow reruns, so returning from the notification
        // settings screen goes straight to jump.
        System.out.println("SplashActivity onRestart");
        //去设置页面回来时，不再显示dialog，避免多次弹dialog
        showNotice = false;
        super.onRestart();
        // Reruns the whole launch decision against the current intent, including a new
        // loadingHandler and a new data load.
        getIntentData(getIntent()); // 获取推送传过来的数据信息
        GetShareInfo();  // 获取分享链接的数据信息
        initIntroAndSplash();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
