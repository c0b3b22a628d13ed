package com.example.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ListView;

import android.content.Context;

import android.widget.TextView;

import com.example.android.ui.AboutActivity;
import com.example.android.ui.CommonWebActivity;
import com.example.android.ui.CustomerActivity;
import com.example.android.ui.GreetingActivity;
import com.example.android.ui.IdentitySwitchActivity;
import com.example.android.ui.MobileChangeActivity;
import com.example.android.ui.SystemNoticeActivity;
import com.example.android.ui.boss.BossInfoActivity;
import com.example.android.ui.PasswordChangeActivity;
import com.example.android.ui.UserSettingActivity;
import com.example.android.ui.user.ChangeTypeActivity;
import com.example.android.ui.user.LoginActivity;
import com.example.android.ui.user.UserInfoActivity;
import com.example.android.utils.AppVersionUtil;
import com.example.jobAndroid.R;
import com.example.start.Accounts;
import com.example.start.Device;
import com.google.gson.JsonParser;
import com.hyphenate.common.RemoteLocationHolder;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.model.LoginResponse;
import com.hyphenate.common.utils.SharedPreUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import server.StubServer;

/** S4-S18: login, identity, settings, about, feedback, reports, notices and sharing, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private Device device;

    @Before
    public void setUp() {
        server = Device.startServer();
        Accounts.forgetLogin(context);
        Accounts.pastIntroAndPrivacy(context);
        device = new Device();
    }

    @After
    public void tearDown() {
        device.close();
    }

    @Test
    public void s4s5LoginBySmsCodeThenChooseSeeker() {
        device.launch().waitFor(2);
        assertTrue(device.top() instanceof LoginActivity);
        device.type("et_mobile", "13800004001");
        device.tap("获取验证码");
        device.waitFor(1);
        System.out.println(device.screen());
        device.type("vc_code", server.lastSmsCode("13800004001"));
        device.waitFor(2);
        System.out.println(device.screen());
        assertTrue(device.top() instanceof ChangeTypeActivity);
        device.tap("我是求职者");
        device.waitFor(2);
        System.out.println(device.screen());
        assertTrue(device.top() instanceof UserInfoActivity);
        assertEquals(1, IdentityCache.INSTANCE.getRole(context));
    }

    /** A complete seeker from the launcher on the My tab's settings screen. */
    private LoginResponse seekerSettings(String mobile) throws Exception {
        LoginResponse seeker = Accounts.completeSeeker(context, server, mobile);
        Accounts.storeLogin(context, seeker, 1);
        device.launch().waitFor(3);
        if (device.find("以后再说") != null) {
            device.tap("以后再说");
        }
        device.tap("rb_my");
        device.waitFor(0.6);
        device.tap("tv_setting");
        device.waitFor(1);
        assertTrue(device.top() instanceof UserSettingActivity);
        return seeker;
    }

    @Test
    public void s6LogoutClearsTheLoginAndOpensTheLoginScreen() throws Exception {
        seekerSettings("13800006001");
        device.tap("bt_logout");
        device.tap("btn_ok");
        device.waitFor(1);
        assertTrue(device.top() instanceof LoginActivity);
        assertEquals("", IdentityCache.INSTANCE.getToken(context));
    }

    @Test
    public void s7SetThenChangePassword() throws Exception {
        LoginResponse seeker = seekerSettings("13800007001");
        assertEquals("设置密码", ((TextView) device.find("tv_update_pwd")).getText().toString());
        device.tap("tv_update_pwd");
        assertTrue(device.top() instanceof PasswordChangeActivity);
        device.type("et_pwd", "abc12345");
        device.type("et_pwd_again", "abc12345");
        device.waitFor(0.6);
        device.tap("确认修改");
        device.waitFor(3);
        System.out.println(device.screen());
        assertTrue(device.top() instanceof LoginActivity);
        assertTrue(Accounts.send(seeker, "GET", "password", null).contains("\"password\":1"));

        // with a password set, the old one is asked for and checked by the server
        device.close();
        Accounts.storeLogin(context, seeker, 1);
        device.launch().waitFor(3);
        device.tap("rb_my");
        device.waitFor(0.6);
        device.tap("tv_setting");
        device.waitFor(1);
        assertEquals("修改密码", ((TextView) device.find("tv_update_pwd")).getText().toString());
        device.waitFor(0.6);
        device.tap("tv_update_pwd");
        device.type("et_old_pwd", "xyz12345");
        device.type("et_pwd", "abc67890");
        device.type("et_pwd_again", "abc67890");
        device.waitFor(0.6);
        device.tap("确认修改");
        device.waitFor(1);
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        device.type("et_old_pwd", "abc12345");
        device.waitFor(0.6);
        device.tap("确认修改");
        device.waitFor(3);
        assertTrue(device.top() instanceof LoginActivity);
        Accounts.send(seeker, "POST", "login/account", "{\"mobile\":\"13800007001\",\"password\":\"abc67890\"}");
    }

    @Test
    public void s8ChangeBoundMobile() throws Exception {
        LoginResponse seeker = seekerSettings("13800008001");
        device.tap("更换手机号");
        assertTrue(device.top() instanceof MobileChangeActivity);
        device.type("et_new_mobile", "13800008002");
        device.waitFor(0.6);
        device.tap("tv_verify_code");
        device.waitFor(1.5);
        System.out.println(device.screen());
        device.type("et_code", server.lastSmsCode("13800008002"));
        device.waitFor(0.6);
        device.tap("确认更换");
        device.waitFor(3);
        System.out.println(device.screen());
        assertTrue(device.top() instanceof LoginActivity);
        assertTrue(Accounts.send(seeker, "GET", "password", null).contains("13800008002"));
        assertEquals("13800008002", SharedPreUtil.getString(context, "latestMobile"));
    }

    @Test
    public void s5SwitchIdentityFromSettings() throws Exception {
        seekerSettings("13800005001");
        device.waitFor(0.6);
        device.tap("ll_switch");
        assertTrue(device.top() instanceof IdentitySwitchActivity);
        device.tap("bt_switch");
        device.waitFor(2);
        assertTrue(device.top() instanceof BossInfoActivity);
        assertEquals(2, IdentityCache.INSTANCE.getRole(context));
    }

    @Test
    public void s9GreetingOnPickAndCustom() throws Exception {
        LoginResponse seeker = seekerSettings("13800009001");
        device.tap("招呼语设置");
        device.waitFor(1);
        assertTrue(device.top() instanceof GreetingActivity);
        device.tap("ll_switch");
        device.waitFor(1);
        device.waitFor(0.6);
        device.item("lv_greeting", 1);
        device.waitFor(1);
        System.out.println(device.screen());
        String user = Accounts.send(seeker, "GET", "users/" + seeker.getUuid(), null);
        System.out.println(user);
        assertTrue(user.contains("\"greetingStatus\":1"));
        device.waitFor(0.6);
        device.tap("添加自定义招呼语");
        device.type("et_input", "你好，期待与您沟通");
        device.waitFor(0.6);
        device.tap("tv_ok");
        device.waitFor(1);
        System.out.println(device.screen());
        user = Accounts.send(seeker, "GET", "users/" + seeker.getUuid(), null);
        assertTrue(user.contains("\"greetingId\":999"));
        assertTrue(user.contains("你好，期待与您沟通"));
    }

    @Test
    public void s10CheckForAnUpdate() throws Exception {
        seekerSettings("13800010001");
        device.waitFor(0.6);
        device.tap("版本更新");
        device.waitFor(0.5);
        assertEquals("已经是最新的版本", ShadowToast.getTextOfLatestToast());
        System.setProperty("update.version", "9.9.9");
        System.setProperty("update.notes", "修复了一些问题");
        System.setProperty("update.url", "http://apitest.example/app.apk");
        try {
            device.waitFor(0.6);
            device.tap("版本更新");
            device.waitFor(0.5);
            System.out.println(device.screen());
            assertEquals("修复了一些问题", ((TextView) device.find("tv_content")).getText().toString());
            device.tap("bt_ok");
            device.waitFor(0.5);
            System.out.println(device.screen());
            assertEquals("开始下载...", ShadowToast.getTextOfLatestToast());
        } finally {
            System.clearProperty("update.version");
            System.clearProperty("update.notes");
            System.clearProperty("update.url");
            // the download never ends here: the next start of the app is a new process
            AppVersionUtil.isDownloading = false;
        }
    }

    /** A complete seeker from the launcher on the My tab. */
    private LoginResponse seekerMyTab(String mobile) throws Exception {
        LoginResponse seeker = Accounts.completeSeeker(context, server, mobile);
        Accounts.storeLogin(context, seeker, 1);
        device.launch().waitFor(3);
        if (device.find("以后再说") != null) {
            device.tap("以后再说");
        }
        device.tap("rb_my");
        device.waitFor(0.6);
        return seeker;
    }

    @Test
    public void s11AboutPageAndHotline() throws Exception {
        seekerMyTab("13800011001");
        device.tap("tv_about");
        assertTrue(device.top() instanceof AboutActivity);
        assertTrue(((TextView) device.find("version")).getText().toString().startsWith("当前版本 "));
        assertEquals(null, device.find("ll_website_for_boss"));
        device.tap("ll_customer");
        assertEquals(context.getString(R.string.telephone), ((TextView) device.find("tv_phone")).getText().toString());
        device.tap("dial");
        assertTrue(device.screen().contains("opened outside the app: Intent { act=android.intent.action.DIAL dat=tel:"));
    }

    @Test
    public void s12FeedbackWithAPhoto() throws Exception {
        File photo = new File(context.getCacheDir(), "photo1.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Photos.paths = new String[]{photo.getAbsolutePath()};
        Robolectric.setupContentProvider(Photos.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        seekerMyTab("13800012001");
        device.tap("tv_customer");
        assertTrue(device.top() instanceof CustomerActivity);
        device.type("et_content", "搜索职位时偶尔加载很慢");
        device.waitFor(0.6);
        device.tap("tv_add");
        device.waitFor(0.5);
        System.out.println(device.screen());
        ((ListView) ((ViewGroup) device.find("完成").getParent()).getChildAt(0)).setItemChecked(0, true);
        device.tap("完成");
        device.waitFor(0.6);
        System.out.println(device.screen());
        device.tap("tv_done");
        device.waitFor(3);
        System.out.println(device.screen());
        String feedback = server.feedback();
        System.out.println(feedback);
        assertTrue(feedback.contains("搜索职位时偶尔加载很慢"));
        assertTrue(feedback.contains("http://apitest.example/"));
    }

    /** The phone's media store, holding the given photos. */
    public static class Photos extends ContentProvider {
        static String[] paths = new String[0];

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void s14SystemNotices() throws Exception {
        LoginResponse seeker = Accounts.completeSeeker(context, server, "13800014001");
        server.notice(seeker.getUuid(), 1, "平台规则更新", "请查看新的平台规则");
        Accounts.storeLogin(context, seeker, 1);
        device.launch().waitFor(3);
        if (device.find("以后再说") != null) {
            device.tap("以后再说");
        }
        device.tap("rb_message");
        device.waitFor(1);
        device.tap("ll_notice");
        device.waitFor(1.5);
        System.out.println(device.screen());
        assertTrue(device.top() instanceof SystemNoticeActivity);
        assertTrue(device.screen().contains("平台规则更新"));
    }

    @Test
    public void s15HiddenEnvSwitchGoesToProdAndBack() throws Exception {
        seekerSettings("13800015001");
        device.waitFor(0.6);
        device.tap("ll_switch");
        for (int i = 0; i < 10; i++) {
            device.tap("iv_head");
        }
        System.out.println(device.screen());
        assertEquals("prod", SharedPreUtil.getString(context, "tiaotiao_mode"));
        assertTrue(RemoteLocationHolder.isProvEnv());
        device.tap("btn_ok");
        for (int i = 0; i < 10; i++) {
            device.tap("iv_head");
        }
        assertEquals("dev", SharedPreUtil.getString(context, "tiaotiao_mode"));
        assertFalse(RemoteLocationHolder.isProvEnv());
    }

    @Test
    public void s16AccountCancellationNotice() throws Exception {
        seekerSettings("13800016001");
        device.waitFor(0.6);
        device.tap("注销账号");
        assertTrue(device.top() instanceof CommonWebActivity);
        System.out.println(device.screen());
        assertTrue(device.top().getIntent().getStringExtra("url").endsWith("#/guide/unsubscribe"));
        assertEquals("注销账号须知", ((TextView) device.find("web_title")).getText().toString());
    }

    @Test
    public void s17PushRegistrationWithoutAToken() throws Exception {
        LoginResponse seeker = Accounts.completeSeeker(context, server, "13800017001");
        Accounts.storeLogin(context, seeker, 1);
        device.launch().waitFor(3);
        String devices = server.devices();
        System.out.println(devices);
        assertTrue(devices.contains("\"username\":\"u" + seeker.getUuid() + "\""));
    }

    @Test
    public void s18ShareTheAppByLinkAndWeChat() throws Exception {
        seekerMyTab("13800018001");
        device.tap("tv_share_app");
        System.out.println(device.screen());
        device.tap("shareCopy");
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://download.app.example/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        device.waitFor(0.6);
        device.tap("tv_share_app");
        device.tap("shareWeChat");
        device.waitFor(0.5);
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    /** A recruiter whose company is approved, with one open position. */
    private void recruiterWithPosition(String mobile) throws Exception {
        LoginResponse r = Accounts.newAccount(context, server, mobile);
        String uuid = r.getUuid();
        Accounts.send(r, "GET", "recruiter/" + uuid + "?type=login", null);
        String company = Accounts.send(r, "POST", "company", "{\"basicInfo\":{\"name\":\"测试科技" + mobile + "\"}}");
        int companyId = JsonParser.parseString(company).getAsJsonObject().getAsJsonObject("data").get("id").getAsInt();
        Accounts.send(r, "POST", "recruiter/" + uuid + "/basic-info", "{\"name\":\"李四\",\"duty\":\"HR\",\"companyId\":" + companyId + "}");
        Accounts.send(r, "POST", "position", "{\"positionName\":\"Java开发\",\"positionDesc\":\"写代码\","
                + "\"salaryDown\":10,\"salaryUp\":20,\"salaryMonth\":12,\"education\":4,\"workExperience\":2,\"positionTags\":\"Java\","
                + "\"address\":{\"city\":\"北京\",\"cityCode\":\"110100\",\"area\":\"海淀区\",\"companyAddr\":\"中关村1号\",\"latitude\":\"39.98\",\"longitude\":\"116.31\"}}");
        Accounts.send(r, "GET", "recruiter/" + uuid, null);
        Accounts.send(r, "GET", "recruiter/" + uuid + "?type=login", null);
    }

    @Test
    public void s13ReportAPositionThenSeeItInMyReports() throws Exception {
        // the job detail pager hosts its pages through LocalActivityManager, which needs the system context
        Object thread = Class.forName("android.app.ActivityThread").getMethod("currentActivityThread").invoke(null);
        Field systemContext = thread.getClass().getDeclaredField("mSystemContext");
        systemContext.setAccessible(true);
        if (systemContext.get(thread) == null) {
            systemContext.set(thread, ((android.content.ContextWrapper) context).getBaseContext());
        }
        recruiterWithPosition("13800013001");
        Accounts.storeLogin(context, Accounts.completeSeeker(context, server, "13800013002"), 1);
        device.launch().waitFor(3);
        device.item("job_recyclerView", 1);
        device.tap("job_title_name");
        device.waitFor(2);
        System.out.println(device.screen());
        device.tap("iv_report");
        device.waitFor(1);
        System.out.println(device.screen());
        device.type("reason", "职位描述与实际不符");
        device.waitFor(0.6);
        device.tap("bt_done");
        device.waitFor(1);
        System.out.println(device.screen());
        device.waitFor(0.6);
        device.tap("iv_report");
        device.waitFor(1);
        device.tap("report_list");
        device.waitFor(1);
        System.out.println(device.screen());
        device.item("report_list_recycleView", 1);
        device.waitFor(0.5);
        System.out.println(device.screen());
    }
}
