/*
 * Robolectric end-to-end tests that start the app from its launcher against a test server and
 * drive screens through Device, by view id or visible text. Each test starts logged out with intro
 * and privacy accepted, creates its own accounts on mobile numbers no other test uses, and checks
 * the screen and, in many tests, what the server or local storage then holds. until polls a
 * condition, tap waits out the click guard, and seekerMyTab and seekerSettings log in a finished
 * seeker and open the My tab or settings. Tests that change system properties or static fields
 * restore them in finally blocks.
 */
package com.example.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.example.android.ui.AboutActivity;
import com.example.android.ui.CommonWebActivity;
import com.example.android.ui.CustomerActivity;
import com.example.android.ui.GreetingActivity;
import com.example.android.ui.IdentitySwitchActivity;
import com.example.android.ui.MobileChangeActivity;
import com.example.android.ui.PasswordChangeActivity;
import com.example.android.ui.ReportActivity;
import com.example.android.ui.ReportListActivity;
import com.example.android.ui.ReportViewActivity;
import com.example.android.ui.SystemNoticeActivity;
import com.example.android.ui.UserSettingActivity;
import com.example.android.ui.boss.BossInfoActivity;
import com.example.android.ui.user.ChangeTypeActivity;
import com.example.android.ui.user.CodeVerifyActivity;
import com.example.android.ui.user.LoginActivity;
import com.example.android.ui.user.MainActivity;
import com.example.android.ui.user.UserInfoActivity;
import com.example.android.ui.user.UserRoleSwitchActivity;
import com.example.android.utils.AppVersionUtil;
import com.example.jobAndroid.R;
import com.example.start.Accounts;
import com.example.start.Device;
import com.example.start.Phone;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.common.RemoteLocationHolder;
import com.hyphenate.common.Rom;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.model.GreetingItem;
import com.hyphenate.common.model.LoginResponse;
import com.hyphenate.common.utils.SharedPreUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import server.StubServer;

/** S4-S18: login, identity, settings, update, about, feedback, reports, notices, push and sharing, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private Device device;

    @Before
    public void setUp() {
        // The server is started before anything touches the app, so each test's launch talks to
        // it.
        server = Device.startServer();
        // Clearing the stored login makes every test start logged out unless it stores a login
        // itself.
        Accounts.forgetLogin(context);
        Accounts.pastIntroAndPrivacy(context);
        device = new Device();
    }

    @After
    public void tearDown() {
        // Each test gets a fresh Device, so the one used by this test is closed here.
        device.close();
    }

    /** Lets the app work until the check holds (at most about 8 s). */
    private void until(BooleanSupplier check) {
        // 40 polls of 0.2 s make up the roughly 8 s budget. If the check never holds, the loop
        // ends without failing, so callers follow it with an assertion where the outcome matters.
        for (int i = 0; i < 40; i++) {
            try {
                if (check.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException notYet) {
                // the screen is still being built
            }
            device.waitFor(0.2);
        }
    }

    private void tap(String view) {
        device.waitFor(0.6); // the app's click guard lets one click through each 500 ms
        device.tap(view);
    }

    private String text(String view) {
        // A missing view makes find return null and getText throw NullPointerException, and a
        // non-text view throws ClassCastException; until tolerates both while a screen loads.
        return ((TextView) device.find(view)).getText().toString();
    }

    private String toast() {
        // Robolectric keeps only the latest toast, so a check for a new message must come after
        // the step that shows it.
        return ShadowToast.getTextOfLatestToast();
    }

    /** A complete seeker launched from the launcher onto the My tab. */
    private LoginResponse seekerMyTab(String mobile) throws Exception {
        LoginResponse seeker = Accounts.completeSeeker(context, server, mobile);
        // Role 1 is the seeker identity, as the login test confirms after choosing seeker.
        Accounts.storeLogin(context, seeker, 1);
        device.launch();
        // The later taps need the main screen behind this reminder, so the test waits for the
        // reminder and dismisses it.
        until(() -> device.find("以后再说") != null);
        device.tap("以后再说"); // the reminder to complete the resume
        device.tap("rb_my");
        return seeker;
    }

    /** ... and on to its settings screen. */
    private LoginResponse seekerSettings(String mobile) throws Exception {
        LoginResponse seeker = seekerMyTab(mobile);
        tap("tv_setting");
        assertTrue(device.top() instanceof UserSettingActivity);
        return seeker;
    }

    @Test
    public void s4s5LoginBySmsCodeThenChooseSeeker() {
        device.launch();
        until(() -> device.top() instanceof LoginActivity);
        // A seven-digit number must be refused with the eleven-digit message.
        device.type("et_mobile", "1380000");
        device.tap("获取验证码");
        assertEquals("请输入正确的11位手机号", toast());
        device.type("et_mobile", "13800004001");
        tap("获取验证码");
        until(() -> device.top() instanceof CodeVerifyActivity);
        // The server records each code it sends, so the test can read the real one.
        String code = server.lastSmsCode("13800004001");
        // Waits out the click guard before typing, because entering a full code submits it.
        device.waitFor(0.6);
        // A wrong code that surely differs from the real one: 4321 when the real code is 1234,
        // otherwise 1234.
        device.type("vc_code", code.equals("1234") ? "4321" : "1234");
        until(() -> "验证码错误或已失效".equals(toast()));
        assertTrue(device.top() instanceof CodeVerifyActivity);
        // A rejected code must clear the input, ready for a fresh attempt.
        assertEquals("", text("vc_code"));
        device.waitFor(0.6);
        device.type("vc_code", code);
        until(() -> device.top() instanceof ChangeTypeActivity);
        // The last mobile used is remembered locally once the code is accepted.
        assertEquals("13800004001", SharedPreUtil.getString(context, "latestMobile"));
        tap("我是求职者");
        until(() -> device.top() instanceof UserInfoActivity);
        assertTrue(device.top() instanceof UserInfoActivity);
        assertEquals(1, IdentityCache.INSTANCE.getRole(context));
    }

    @Test
    public void s5SwitchIdentityFromSettings() throws Exception {
        seekerSettings("13800005001");
        tap("ll_switch");
        assertTrue(device.top() instanceof IdentitySwitchActivity);
        device.tap("bt_switch");
        until(() -> device.top() instanceof BossInfoActivity);
        assertTrue(device.top() instanceof BossInfoActivity);
        // Role 2 is the recruiter identity that the switch leads to, landing on BossInfoActivity.
        assertEquals(2, IdentityCache.INSTANCE.getRole(context));
    }

    @Test
    public void s5SwitchSeekerRoleFromStudentToWorking() throws Exception {
        LoginResponse seeker = Accounts.completeSeeker(context, server, "13800005002");
        Accounts.storeLogin(context, seeker, 1);
        device.launch();
        until(() -> device.find("以后再说") != null);
        device.tap("以后再说");
        tap("tv_student");
        assertTrue(device.top() instanceof UserRoleSwitchActivity);
        assertEquals("当前身份：学生", text("tv_current"));
        tap("ll_business");
        // Confirming the picker applies the change of role from student to working person.
        device.tap("tv_picker_confirm");
        until(() -> !(device.top() instanceof UserRoleSwitchActivity));
        assertEquals("已切换为职场人身份", toast());
        // The change must be stored on the server in the user's identity field, not only shown
        // locally.
        assertTrue(Accounts.send(seeker, "GET", "users/" + seeker.getUuid(), null).contains("\"identity\":1"));
    }

    @Test
    public void s6LogoutClearsTheLoginAndOpensTheLoginScreen() throws Exception {
        seekerSettings("13800006001");
        // A seeker's settings show no company-change entry.
        assertNull(device.find("ll_company_change"));
        device.tap("bt_logout");
        // btn_ok confirms the logout dialog.
        device.tap("btn_ok");
        until(() -> device.top() instanceof LoginActivity);
        assertTrue(device.top() instanceof LoginActivity);
        // Logout must leave an empty local token.
        assertEquals("", IdentityCache.INSTANCE.getToken(context));
    }

    @Test
    public void s7SetThenChangePassword() throws Exception {
        LoginResponse seeker = seekerSettings("13800007001");
        // The label loads after the screen opens. Until a password exists it offers to set one,
        // and the old-password field is absent.
        until(() -> "设置密码".equals(text("tv_update_pwd")));
        tap("tv_update_pwd");
        assertTrue(device.top() instanceof PasswordChangeActivity);
        assertNull(device.find("et_old_pwd"));
        device.type("et_pwd", "abc12345");
        device.type("et_pwd_again", "abc12346");
        tap("确认修改");
        // A mismatched confirmation must show the mismatch toast and keep the screen open.
        assertEquals("两次输入的密码不一致，请重新输入", toast());
        device.type("et_pwd_again", "abc12345");
        tap("确认修改");
        // Setting a password forces a new login.
        until(() -> device.top() instanceof LoginActivity);
        assertEquals("密码设置成功，请重新登录", toast());
        // The server must now report that a password is set.
        assertTrue(Accounts.send(seeker, "GET", "password", null).contains("\"password\":1"));

        // with a password set, the old one is asked for and checked by the server
        device.close();
        // A new device with the login stored again stands for a fresh start of the app after the
        // forced logout.
        Accounts.storeLogin(context, seeker, 1);
        device.launch();
        until(() -> device.find("以后再说") != null);
        device.tap("以后再说");
        device.tap("rb_my");
        tap("tv_setting");
        until(() -> "修改密码".equals(text("tv_update_pwd")));
        tap("tv_update_pwd");
        device.type("et_old_pwd", "xyz12345");
        device.type("et_pwd", "abc67890");
        device.type("et_pwd_again", "abc67890");
        tap("确认修改");
        // A wrong old password must be refused, with the server's message as the toast.
        until(() -> "原密码错误".equals(toast()));
        device.type("et_old_pwd", "abc12345");
        tap("确认修改");
        until(() -> device.top() instanceof LoginActivity);
        assertTrue(device.top() instanceof LoginActivity);
        // Logs in on the server with the new password to show the change took effect.
        Accounts.send(seeker, "POST", "login/account", "{\"mobile\":\"13800007001\",\"password\":\"abc67890\"}");
    }

    @Test
    public void s8ChangeBoundMobile() throws Exception {
        LoginResponse seeker = seekerSettings("13800008001");
        tap("更换手机号");
        assertTrue(device.top() instanceof MobileChangeActivity);
        device.type("et_new_mobile", "13800008001");
        tap("tv_verify_code");
        // Entering the current number as the new one must be refused before any code is requested.
        assertEquals("不能修改为当前登录号码", toast());
        device.type("et_new_mobile", "13800008002");
        tap("tv_verify_code");
        // Waits until the server has issued a code for the new number, then types that code.
        until(() -> server.lastSmsCode("13800008002") != null);
        device.type("et_code", server.lastSmsCode("13800008002"));
        tap("确认更换");
        until(() -> device.top() instanceof LoginActivity);
        assertEquals("修改手机号成功,请重新登录", toast());
        // The reply from the password endpoint also carries the bound mobile, which must now be
        // the new number.
        assertTrue(Accounts.send(seeker, "GET", "password", null).contains("\"mobile\":\"13800008002\""));
        assertEquals("13800008002", SharedPreUtil.getString(context, "latestMobile"));
    }

    @Test
    public void s9GreetingOnPickAndCustom() throws Exception {
        LoginResponse seeker = seekerSettings("13800009001");
        tap("招呼语设置");
        assertTrue(device.top() instanceof GreetingActivity);
        tap("ll_switch");
        // Turning greetings on reveals ll_open and the greeting list.
        until(() -> device.find("ll_open") != null);
        // The id at index 1 is read from the adapter before tapping, so the test knows what the
        // server should store.
        int picked = ((GreetingItem) ((ListView) device.find("lv_greeting")).getAdapter().getItem(1)).getId();
        device.waitFor(0.6);
        device.item("lv_greeting", 1);
        // The trailing comma keeps an id of 1 from matching a stored 12.
        until(() -> profile(seeker).contains("\"greetingId\":" + picked + ","));
        String user = profile(seeker);
        assertTrue(user.contains("\"greetingStatus\":1"));
        assertTrue(user.contains("\"greetingId\":" + picked + ","));
        tap("添加自定义招呼语");
        // A single character is below the allowed length of a custom greeting.
        device.type("et_input", "你");
        tap("tv_ok");
        assertEquals("自定义招呼语应在2-30个汉字之间", toast());
        device.type("et_input", "你好，期待与您沟通");
        tap("tv_ok");
        // A custom greeting is stored under the fixed id 999.
        until(() -> profile(seeker).contains("\"greetingId\":999"));
        user = profile(seeker);
        assertTrue(user.contains("\"greetingId\":999"));
        assertTrue(user.contains("你好，期待与您沟通"));
        // A second custom greeting takes the place of the first: the list keeps one custom entry.
        tap("添加自定义招呼语");
        device.type("et_input", "您好，方便聊聊吗");
        tap("tv_ok");
        until(() -> profile(seeker).contains("您好，方便聊聊吗"));
        ListView greetings = (ListView) device.find("lv_greeting");
        // Waits until the list shows the new greeting last, then counts the custom entries.
        until(() -> ((GreetingItem) greetings.getAdapter().getItem(greetings.getCount() - 1)).getContent().equals("您好，方便聊聊吗"));
        int custom = 0;
        for (int i = 0; i < greetings.getCount(); i++) {
            custom += ((GreetingItem) greetings.getAdapter().getItem(i)).getId() == 999 ? 1 : 0;
        }
        assertEquals(1, custom);
    }

    /** The seeker's profile as the server keeps it. */
    private String profile(LoginResponse seeker) {
        try {
            return Accounts.send(seeker, "GET", "users/" + seeker.getUuid(), null);
        } catch (Exception e) {
            // BooleanSupplier cannot throw checked exceptions, so failures are rethrown as
            // AssertionError, which until does not catch.
            throw new AssertionError(e);
        }
    }

    @Test
    public void s10CheckForAnUpdate() throws Exception {
        seekerSettings("13800010001");
        tap("版本更新");
        device.waitFor(0.3);
        // With no update properties set, the check reports the app as current.
        assertEquals("已经是最新的版本", toast());
        // Offering version 9.9.9 through these properties makes the next check find a newer
        // version and show its notes.
        System.setProperty("update.version", "9.9.9");
        System.setProperty("update.notes", "修复了一些问题");
        System.setProperty("update.url", "http://apitest.example/app.apk");
        try {
            tap("版本更新");
            device.waitFor(0.3);
            assertEquals("修复了一些问题", text("tv_content"));
            tap("bt_ok");
            assertEquals("开始下载...", toast());
        } finally {
            // Cleared so later tests see no pending update.
            System.clearProperty("update.version");
            System.clearProperty("update.notes");
            System.clearProperty("update.url");
            // the download never ends here: the next start of the app is a new process
            AppVersionUtil.isDownloading = false;
        }
    }

    @Test
    public void s11AboutPageAndHotline() throws Exception {
        seekerMyTab("13800011001");
        tap("tv_about");
        assertTrue(device.top() instanceof AboutActivity);
        assertTrue(text("version").startsWith("当前版本 "));
        // The recruiter-only website row is absent for a seeker.
        assertNull(device.find("ll_website_for_boss"));
        device.tap("ll_customer");
        assertEquals(context.getString(R.string.telephone), text("tv_phone"));
        device.tap("dial");
        // The dial tap must leave an ACTION_DIAL intent with a tel: URI in the screen record, not
        // open a dialer.
        assertTrue(device.screen().contains("opened outside the app: Intent { act=android.intent.action.DIAL dat=tel:"));
    }

    @Test
    public void s12FeedbackWithTwoPhotos() throws Exception {
        seekerMyTab("13800012001");
        tap("tv_customer");
        assertTrue(device.top() instanceof CustomerActivity);
        tap("tv_done");
        // Submitting without text is refused first.
        assertEquals("请输入反馈信息", toast());
        device.type("et_content", "搜索职位时偶尔加载很慢");
        tap("tv_add");
        // Phone.PICTURE and Phone.SECOND_PICTURE pick two different images from the picker.
        device.tap(Phone.PICTURE);
        device.tap("完成");
        assertTrue(device.top() instanceof CustomerActivity);
        // a second, different photo is added beside the first
        tap("tv_add");
        device.tap(Phone.SECOND_PICTURE);
        device.tap("完成");
        assertEquals(3, ((android.view.ViewGroup) device.find("drag_flow_layout")).getChildCount()); // two photos and the add tile
        tap("tv_done");
        until(() -> !(device.top() instanceof CustomerActivity));
        assertEquals(context.getString(R.string.customer_tips), toast());
        String feedback = server.feedback();
        assertTrue(feedback.contains("搜索职位时偶尔加载很慢"));
        // Feedback is kept as a JSON array with the newest submission last, and that submission
        // must carry both images.
        com.google.gson.JsonArray sent = JsonParser.parseString(feedback).getAsJsonArray();
        assertEquals(2, sent.get(sent.size() - 1).getAsJsonObject().getAsJsonArray("images").size());
    }

    /** A recruiter whose company is approved, with one open position: {account, positionId}. */
    private Object[] recruiterWithPosition(String mobile) throws Exception {
        LoginResponse r = Accounts.newAccount(context, server, mobile);
        String uuid = r.getUuid();
        // The recruiter record is fetched with type=login before anything exists. Then a company,
        // basic info carrying the new company's id, and one position are created in that order.
        Accounts.send(r, "GET", "recruiter/" + uuid + "?type=login", null);
        String company = Accounts.send(r, "POST", "company", "{\"basicInfo\":{\"name\":\"测试科技" + mobile + "\"}}");
        int companyId = JsonParser.parseString(company).getAsJsonObject().getAsJsonObject("data").get("id").getAsInt();
        Accounts.send(r, "POST", "recruiter/" + uuid + "/basic-info", "{\"name\":\"李四\",\"duty\":\"HR\",\"companyId\":" + companyId + "}");
        String pos = Accounts.send(r, "POST", "position", "{\"positionName\":\"Java开发\",\"positionDesc\":\"写代码\","
                + "\"salaryDown\":10,\"salaryUp\":20,\"salaryMonth\":12,\"education\":4,\"workExperience\":2,\"positionTags\":\"Java\","
                + "\"address\":{\"city\":\"北京\",\"cityCode\":\"110100\",\"area\":\"海淀区\",\"businessArea\":\"中关村\",\"companyAddr\":\"中关村1号\",\"latitude\":\"39.98\",\"longitude\":\"116.31\"}}");
        Accounts.send(r, "GET", "recruiter/" + uuid, null);
        Accounts.send(r, "GET", "recruiter/" + uuid + "?type=login", null);
        // Returns the account and the new position id so the caller can delete the position
        // afterwards.
        return new Object[]{r, JsonParser.parseString(pos).getAsJsonObject().getAsJsonObject("data").get("id").getAsInt()};
    }

    @Test
    public void s13ReportAPositionThenSeeItInMyReports() throws Exception {
        Object[] position = recruiterWithPosition("13800013001");
        try {
            Accounts.storeLogin(context, Accounts.completeSeeker(context, server, "13800013002"), 1);
            device.launch();
            until(() -> device.find("以后再说") != null);
            device.tap("以后再说");
            // A fixed wait lets the job list load before its item at index 1 is opened.
            device.waitFor(1);
            device.item("job_recyclerView", 1);
            device.tap("job_title_name");
            until(() -> device.find("report") != null);
            tap("report");
            assertTrue(device.top() instanceof ReportActivity);
            // The category spinner is filled from the server, so the test waits for text in it
            // before choosing.
            until(() -> !text("nice_spinner").isEmpty());
            tap("nice_spinner");
            device.tap("收取费用");
            device.type("reason", "职位描述与实际不符");
            tap("bt_done");
            until(() -> !(device.top() instanceof ReportActivity));
            assertEquals("举报成功", toast());
            tap("report");
            tap("report_list");
            assertTrue(device.top() instanceof ReportListActivity);
            until(() -> device.find("category_name") != null);
            device.item("report_list_recycleView", 1);
            assertTrue(device.top() instanceof ReportViewActivity);
            // The saved report must show the chosen category and the typed reason.
            assertEquals("举报类型：收取费用", text("tv_category"));
            assertEquals("举报描述：职位描述与实际不符", text("tv_reason"));
        } finally {
            // the stand-in lives on for the next test: take the position down
            Accounts.send((LoginResponse) position[0], "DELETE", "position/" + position[1], null);
        }
    }

    @Test
    public void s14SystemNotices() throws Exception {
        LoginResponse seeker = Accounts.completeSeeker(context, server, "13800014001");
        // The notice is placed on the server before launch, so the notices screen includes it when
        // it loads.
        server.notice(seeker.getUuid(), 1, "平台规则更新", "请查看新的平台规则");
        Accounts.storeLogin(context, seeker, 1);
        device.launch();
        until(() -> device.find("以后再说") != null);
        device.tap("以后再说");
        device.tap("rb_message");
        tap("ll_notice");
        assertTrue(device.top() instanceof SystemNoticeActivity);
        until(() -> device.find("平台规则更新") != null);
        assertTrue(device.screen().contains("平台规则更新"));
        // a notice without a link shows no link and no label of the layout's own
        assertFalse(device.screen().contains("详情"));
        assertFalse(device.screen().contains("条目"));
    }

    @Test
    public void s15HiddenEnvSwitchGoesToProdAndBack() throws Exception {
        seekerSettings("13800015001");
        tap("ll_switch");
        // Ten taps on the avatar flip the hidden environment switch; a second set of ten taps
        // flips it back.
        for (int i = 0; i < 10; i++) {
            device.tap("iv_head");
        }
        assertEquals("已切换至生产环境, 重启APP后生效", text("alert_message"));
        assertEquals("prod", SharedPreUtil.getString(context, "tiaotiao_mode"));
        // The flag is read at once, although the alert says the switch takes effect after a
        // restart.
        assertTrue(RemoteLocationHolder.isProvEnv());
        device.tap("btn_ok");
        // back to dev: the rest of the tests run there
        for (int i = 0; i < 10; i++) {
            device.tap("iv_head");
        }
        assertEquals("dev", SharedPreUtil.getString(context, "tiaotiao_mode"));
        assertFalse(RemoteLocationHolder.isProvEnv());
    }

    @Test
    public void s16AccountCancellationNotice() throws Exception {
        seekerSettings("13800016001");
        tap("注销账号");
        assertTrue(device.top() instanceof CommonWebActivity);
        // The cancellation notice is a web page whose url ends with the unsubscribe guide
        // fragment.
        assertTrue(device.top().getIntent().getStringExtra("url").endsWith("#/guide/unsubscribe"));
        assertEquals("注销账号须知", text("web_title"));
    }

    @Test
    public void s17PushRegistrationCarriesTheTokenOfEachBrandsPushService() throws Exception {
        // the phone's brand as the start takes it; each brand's phone starts the app afresh
        String[][] brands = {{null, "ANDROID"}, {"huawei", "HUAWEI"}, {"xiaomi", "XIAOMI"}, {"oppo", "OPPO"}, {"vivo", "VIVO"}};
        try {
            for (int i = 0; i < brands.length; i++) {
                // A null brand leaves phone.brand unset on the first pass, which must register as
                // the generic ANDROID type.
                if (brands[i][0] != null) {
                    System.setProperty("phone.brand", brands[i][0]);
                }
                // Each brand gets its own account, numbered 13800017001 to 13800017005, so
                // registrations can be told apart by user.
                LoginResponse seeker = Accounts.completeSeeker(context, server, "1380001700" + (i + 1));
                Accounts.storeLogin(context, seeker, 1);
                device.close();
                device.launch();
                // a new process of the app on this phone: it reads the brand anew
                ReflectionHelpers.setStaticField(Rom.class, "romType", null);
                // The chat user name is the account uuid with a u in front.
                String user = "u" + seeker.getUuid();
                until(() -> registration(user) != null);
                assertEquals(brands[i][1], registration(user).get("deviceType").getAsString());
                // The registration must carry a non-empty token from that brand's push service.
                assertFalse(registration(user).get("regId").getAsString().isEmpty());
            }
        } finally {
            System.clearProperty("phone.brand");
            // Reset again so later tests detect the brand afresh.
            ReflectionHelpers.setStaticField(Rom.class, "romType", null);
        }
    }

    /** The push registration that the server keeps for the chat user, if any. */
    private JsonObject registration(String user) {
        for (JsonElement device : JsonParser.parseString(server.devices()).getAsJsonArray()) {
            // Entries without a username compare against null and so never match.
            if (user.equals(device.getAsJsonObject().has("username") ? device.getAsJsonObject().get("username").getAsString() : null)) {
                return device.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void s18ShareTheAppByLinkAndWeChat() throws Exception {
        seekerMyTab("13800018001");
        tap("tv_share_app");
        device.tap("shareCopy");
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy action puts the download link on the clipboard.
        assertEquals("https://download.app.example/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        tap("tv_share_app");
        device.tap("shareWeChat");
        // The shareWeChat target finds its client missing and shows the not-installed toast.
        until(() -> "您还未安装微信客户端".equals(toast()));
        assertEquals("您还未安装微信客户端", toast());
    }
}
