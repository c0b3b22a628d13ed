/*
 * Drives the recruiter side of the app end to end under Robolectric. Each test builds an account
 * through REST calls to the StubServer via Accounts, launches the app with that login, taps
 * through screens on the Device, then checks both the widgets and what the server now holds. setUp
 * starts the server, drops any stored login and opens a Device; tearDown closes it and logs the
 * chat session out. onboarded fills boss, companyId and positionId, which recruiterInfo, interview
 * and interviews read later, so it must run first. launch must follow it, because launch stores
 * boss's login before starting the app.
 */
package com.example.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.android.ui.MobileChangeActivity;
import com.example.android.ui.VipWebActivity;
import com.example.android.ui.boss.BossInfoActivity;
import com.example.android.ui.boss.BossInfoEditActivity;
import com.example.android.ui.boss.BossInterviewActivity;
import com.example.android.ui.boss.BossInterviewRecordActivity;
import com.example.android.ui.boss.CompanyEditActivity;
import com.example.android.ui.boss.InterviewInvitationActivity;
import com.example.android.ui.boss.PositionPostActivity;
import com.example.start.Accounts;
import com.example.start.Device;
import com.example.start.Phone;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.chat.ChatUtils;
import com.hyphenate.common.model.LoginResponse;
import com.hyphenate.common.utils.SharedPreUtil;
import com.hyphenate.easeui.utils.ConversationHolder;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** B7-B11: the recruiter's profile, company page, company change, interviews and membership, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class RecruiterMoreJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private Device device;
    /**
     * Set by onboarded and null until then, so every helper that reads boss, companyId or
     * positionId needs onboarded (or recruiter) to have run earlier in the same test.
     */
    private LoginResponse boss;
    private int companyId;
    private int positionId;

    @Before
    public void setUp() {
        server = Device.startServer();
        // The stored login is dropped before the Device is made, so the app has no account until
        // launch stores one.
        Accounts.forgetLogin(context);
        device = new Device();
    }

    @After
    public void tearDown() {
        device.close();
        // the process ends with the app: its chat session too
        ChatUtils.logOut();
    }

    /**
     * Parses a reply body and returns its "data" object. The interview list's data is an array, so
     * interviews() reads it another way, because getAsJsonObject would throw on an array.
     */
    private static JsonObject data(String body) {
        return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data");
    }

    /**
     * Creates a company for the account and returns the id from the reply; the body carries id 0
     * and the reply supplies the real one. name and shortName are pasted into the JSON as they
     * are, so they must hold no quote or backslash.
     */
    private int newCompany(LoginResponse account, String name, String shortName) throws Exception {
        return data(Accounts.send(account, "POST", "company", "{\"id\":0,\"basicInfo\":{\"name\":\"" + name
                + "\",\"shortName\":\"" + shortName + "\",\"industryId\":101,\"companyScale\":2}}")).get("id").getAsInt();
    }

    /** A recruiter through onboarding (see onboarded), the app launched on its Me tab. */
    private void recruiter(String mobile) throws Exception {
        onboarded(mobile);
        launch();
    }

    /** A recruiter through onboarding as the app sends it (profile, new company, first position), approved. */
    private void onboarded(String mobile) throws Exception {
        // Each test passes its own mobile, and the company name gets that mobile appended, so
        // accounts and company names differ from test to test.
        boss = Accounts.newAccount(context, server, mobile);
        String uuid = boss.getUuid();
        Accounts.send(boss, "GET", "recruiter/" + uuid + "?type=login", null);
        companyId = newCompany(boss, "北京星辰科技有限公司" + mobile, "星辰科技");
        // Links the recruiter to the new company through companyId; gender 1 here is what b7 later
        // changes to 2.
        Accounts.send(boss, "POST", "recruiter/" + uuid + "/basic-info", "{\"uuid\":\"" + uuid
                + "\",\"name\":\"李四\",\"duty\":\"人事经理\",\"gender\":1,\"companyId\":" + companyId + "}");
        // positionId is kept for interview(), which ties each seeded interview to this position.
        positionId = data(Accounts.send(boss, "POST", "position", "{\"id\":0,\"positionName\":\"Java开发\",\"positionType\":1,"
                + "\"workNature\":\"全职\",\"education\":1,\"workExperience\":1,\"salaryDown\":10,\"salaryUp\":20,"
                + "\"address\":{\"city\":\"北京市\",\"area\":\"朝阳区\",\"areaId\":110105,\"companyAddr\":\"望京SOHO\","
                + "\"latitude\":\"39.99\",\"longitude\":\"116.48\"}}")).get("id").getAsInt();
        Accounts.send(boss, "GET", "recruiter/" + uuid, null);
    }

    private void launch() {
        // Marks the intro and privacy screens as seen, and stores boss as a login with role code 2
        // (the seeker tests store 1).
        Accounts.pastIntroAndPrivacy(context);
        Accounts.storeLogin(context, boss, 2);
        device.launch();
        // The Me tab button exists only once the main screen is built, so it is polled for; the
        // short wait after the tap lets the tab fill its rows.
        until(() -> device.find("rb_my") != null);
        device.tap("rb_my");
        device.waitFor(0.6);
    }

    /**
     * The recruiter as the server now holds it, used to check that an edit was saved and not only
     * shown.
     */
    private JsonObject recruiterInfo() throws Exception {
        return data(Accounts.send(boss, "GET", "recruiter/" + boss.getUuid(), null)).getAsJsonObject("recruiterInfo");
    }

    private String text(String id) {
        // Throws if the id is missing (null) or is not a TextView; inside until() that counts as
        // not yet.
        return ((TextView) device.find(id)).getText().toString();
    }

    /** Lets the app work until the condition holds (at most 6 s). */
    private void until(BooleanSupplier done) {
        // Polls every 0.1 s of device time for up to 6 s of wall time. It never fails on its own:
        // on timeout it just returns, and the assertion after it reports the failure.
        long end = System.currentTimeMillis() + 6000;
        while (System.currentTimeMillis() < end) {
            try {
                if (done.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException notYet) {
                // the screen is still being built
            }
            device.waitFor(0.1);
        }
    }

    private boolean toast(String text) {
        // Compares with the latest toast only; an earlier toast with the same text does not count.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    private boolean shows(Class<?> screen) {
        // True when the top activity is of the given class or a subclass of it.
        return screen.isInstance(device.top());
    }

    private void tapThenWait(String idOrText, double seconds) {
        device.tap(idOrText);
        device.waitFor(seconds);
    }

    /** Opens the company page editor, which also keeps the company on the device. */
    private void openCompanyEditor() {
        tapThenWait("ll_company_home", 0.8);
        assertTrue(device.top() instanceof CompanyEditActivity);
    }

    @Test
    public void b7EditsTheRecruiterProfile() throws Exception {
        recruiter("13900000101");
        tapThenWait("ll_basic", 0.8);
        assertTrue(device.top() instanceof BossInfoEditActivity);

        tapThenWait("ll_name", 0.6);
        // Each field opens the same one-line editor actv_msg, and tv_ok saves it and returns to
        // the profile.
        device.type("actv_msg", "王五");
        tapThenWait("tv_ok", 0.8);
        assertEquals("王五", text("tv_name"));

        tapThenWait("ll_wechat", 0.6);
        device.type("actv_msg", "wx_star01");
        tapThenWait("tv_ok", 0.8);

        tapThenWait("ll_position", 0.6);
        device.type("actv_msg", "招聘主管");
        tapThenWait("tv_ok", 0.8);

        tapThenWait("ll_mail", 0.6);
        // An address without @ is refused with a toast and the editor stays open, so the valid
        // address is typed into the same field.
        device.type("et_mail", "hr.star.com");
        tapThenWait("tv_ok", 0.6);
        assertTrue(device.screen().contains("toast: 请输入合法的邮箱地址"));
        device.type("et_mail", "hr@star.com");
        tapThenWait("tv_ok", 0.8);
        assertEquals("hr@star.com", text("tv_mail"));

        // the radio button's touch listener saves the gender
        tapThenWait("rb_sex_female", 1.5);

        // the phone's gallery picks its picture and crops it
        tapThenWait("ll_head", 0.6);
        tapThenWait("照片", 0.3);
        until(() -> text("head_image_url").startsWith("http://apitest.example/"));

        // Every edit above is checked again at the server. Gender 2 is the female button, against
        // the 1 that onboarded sent.
        JsonObject info = recruiterInfo();
        assertEquals("王五", info.get("name").getAsString());
        assertEquals("wx_star01", info.get("wechat").getAsString());
        assertEquals("招聘主管", info.get("duty").getAsString());
        assertEquals("hr@star.com", info.get("email").getAsString());
        assertEquals(2, info.get("gender").getAsInt());
        assertTrue(info.get("headImg").getAsString().startsWith("http://apitest.example/"));

        device.waitFor(0.6);
        tapThenWait("tv_mobile", 0.6);
        assertTrue(device.top() instanceof MobileChangeActivity);
        // The mobile is passed on masked: of 13900000101 the first 3 and last 4 digits stay,
        // giving 139****0101.
        assertEquals("139****0101", device.top().getIntent().getStringExtra("mobile"));
        device.back();
        device.waitFor(0.6);
        // Back on the Me tab, which must show the new name.
        tapThenWait("返回", 0.8);
        assertEquals("王五", text("tv_name"));
    }

    @Test
    public void b8EditsTheCompanyPage() throws Exception {
        recruiter("13900000102");
        openCompanyEditor();

        tapThenWait("ll_desc", 0.6);
        device.type("et_msg", "我们是一家做招聘软件的公司");
        tapThenWait("tv_done", 0.8);
        // The description itself is not shown; the row only reads as filled.
        assertEquals("已填写", text("tv_desc"));

        tapThenWait("ll_scale", 0.6);
        // The assertions below show each pick saved as its index plus one: scale index 3 is saved
        // as 4, and stage index 2 as financing 3.
        device.item("lv_scale", 3);
        tapThenWait("tv_done", 0.8);
        assertEquals("500-999人", text("tv_scale"));

        tapThenWait("ll_stage", 0.6);
        device.item("lv_stage", 2);
        tapThenWait("tv_done", 0.8);

        tapThenWait("ll_url", 0.6);
        // Text that is not a URL is refused with a toast and the editor stays open for the second
        // try.
        device.type("et_msg", "not a site");
        tapThenWait("tv_done", 0.6);
        assertTrue(device.screen().contains("toast: 请输入合法的URL地址"));
        device.type("et_msg", "www.star.com");
        tapThenWait("tv_done", 0.8);
        assertEquals("www.star.com", text("tv_url"));

        // done without a new logo: the editor just closes
        tapThenWait("ll_logo", 0.6);
        tapThenWait("tv_done", 0.6);
        // Done with no upload returns to the company editor with nothing changed; the logo is
        // uploaded and saved on the second pass.
        assertTrue(device.top() instanceof CompanyEditActivity);
        tapThenWait("ll_logo", 0.6);
        tapThenWait("bt_upload", 0.3);
        device.waitFor(0.6);
        device.tap("tv_done");
        // The upload has to finish before the editor closes, so the company editor is polled for
        // instead of waiting a fixed time.
        until(() -> shows(CompanyEditActivity.class));
        assertTrue(device.top() instanceof CompanyEditActivity);

        JsonObject company = data(Accounts.send(boss, "GET", "company/" + companyId, null));
        JsonObject basic = company.getAsJsonObject("basicInfo");
        assertEquals("我们是一家做招聘软件的公司", company.get("description").getAsString());
        assertEquals(4, basic.get("companyScale").getAsInt());
        assertEquals(3, basic.get("financing").getAsInt());
        assertEquals("www.star.com", basic.get("websiteUrl").getAsString());
        assertTrue(basic.get("logo").getAsString().startsWith("http://apitest.example/"));

        // a photo from the phone's gallery, through the photo picker
        device.waitFor(0.6);
        tapThenWait("ll_picture", 0.8);
        tapThenWait("添加", 0.6);
        device.tap(Phone.PICTURE);
        device.tap("完成");
        device.waitFor(0.6);
        device.tap("tv_done");
        // The row counts the company's pictures and reads 1张 once the one picture is saved.
        until(() -> device.find("tv_picture") != null && "1张".equals(text("tv_picture")));
        JsonArray images = data(Accounts.send(boss, "GET", "company/" + companyId, null)).getAsJsonArray("images");
        assertEquals(1, images.size());
        assertTrue(images.get(0).getAsString().startsWith("http://apitest.example/"));
    }

    @Test
    public void b8PicksAWorkAddressFromTheCompanyAddresses() throws Exception {
        onboarded("13900000108");
        // A second position at another address, so the company has two work addresses: 望京SOHO from
        // onboarding and 中关村大厦 from this one. It is sent before launch, so the app loads both.
        Accounts.send(boss, "POST", "position", "{\"id\":0,\"positionName\":\"测试工程师\",\"positionType\":1,"
                + "\"workNature\":\"全职\",\"salaryDown\":8,\"salaryUp\":12,\"address\":{\"city\":\"北京市\",\"area\":\"海淀区\","
                + "\"areaId\":110108,\"companyAddr\":\"中关村大厦\",\"latitude\":\"39.98\",\"longitude\":\"116.31\"}}");
        launch();
        tapThenWait("ll_position_mgr", 0.8);
        tapThenWait("bt_add", 0.8);
        tapThenWait("tv_position_location", 0.8);
        ListView list = (ListView) device.find("lv_address_listView");
        // One row per address. Picking row 1 closes the list and fills the new position's location
        // with that row's text.
        assertEquals(2, list.getAdapter().getCount());
        device.item("lv_address_listView", 1);
        assertTrue(device.top() instanceof PositionPostActivity);
        assertEquals(list.getAdapter().getItem(1).toString(), text("tv_position_location"));
        assertTrue(text("tv_position_location").contains("中关村大厦"));
    }

    @Test
    public void b9ChangesToAnotherCompany() throws Exception {
        // The target company belongs to another account and is made before this recruiter's app
        // starts; it is found by its full name.
        LoginResponse other = Accounts.newAccount(context, server, "13900000113");
        Accounts.send(other, "GET", "recruiter/" + other.getUuid() + "?type=login", null);
        int otherCompany = newCompany(other, "上海海浪网络有限公司", "海浪网络");
        recruiter("13900000103");
        openCompanyEditor();
        tapThenWait("bt_back", 0.6);
        tapThenWait("ll_basic", 0.6);
        tapThenWait("ll_company", 0.8);
        // Two confirmations: the option itself, then the warning's continue button.
        tapThenWait("更换公司", 0.3);
        tapThenWait("继续更换", 0.6);
        device.type("actv_msg", "上海海浪网络有限公司");
        device.tap("bt_next");
        // The confirm screen shows the new short name beside the old one. It is polled for because
        // the name search waits on the server.
        until(() -> device.find("tv_short_name_old") != null);
        device.waitFor(0.6);
        assertEquals("海浪网络", text("tv_short_name"));
        assertEquals("星辰科技", text("tv_short_name_old"));
        device.tap("确认更换");
        until(() -> shows(PositionPostActivity.class));

        assertTrue(device.top() instanceof PositionPostActivity);
        // After the change the server links the recruiter to the other company, and a red-dot flag
        // keyed by the recruiter's uuid is set on the device.
        assertEquals(otherCompany, recruiterInfo().get("companyId").getAsInt());
        assertTrue(SharedPreUtil.getBoolean(context, "company_changed_position_reddot-" + boss.getUuid()));
    }

    @Test
    public void b9LeavesTheCompany() throws Exception {
        // the phone holds no company (a new install): the company page still shows it
        recruiter("13900000104");
        tapThenWait("ll_basic", 0.6);
        tapThenWait("ll_company", 0.8);
        // The page still names the company, read from the server even though the device holds
        // none.
        assertEquals("星辰科技", text("tv_short_name"));
        tapThenWait("离开公司", 0.3);
        device.tap("确定");
        until(() -> shows(BossInfoActivity.class));
        assertTrue(device.top() instanceof BossInfoActivity);
        // Leaving sets both the company link and infoStatus to 0 at the server.
        assertEquals(0, recruiterInfo().get("companyId").getAsInt());
        assertEquals(0, data(Accounts.send(boss, "GET", "recruiter/" + boss.getUuid(), null)).get("infoStatus").getAsInt());
    }

    @Test
    public void b11AWeChatPaymentLeavesTheRecruiterUnpaid() throws Exception {
        recruiter("13900000105");
        assertEquals("未开通", text("tv_vip_status"));
        tapThenWait("ll_vip", 0.8);
        assertTrue(device.top() instanceof VipWebActivity);
        WebView web = (WebView) device.find("webview");
        // The web page opens at this recruiter's member centre, named by its uuid in the URL
        // fragment.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("#/recruiter/memberCenter/" + boss.getUuid()));

        // the member-center page asks the app to pay through its JavaScript bridge
        Object page = shadowOf(web).getJavascriptInterface("android");
        // The bridge is reached as a plain Object, so its wechatPay method is looked up and called
        // by reflection with four strings.
        page.getClass().getMethod("wechatPay", String.class, String.class, String.class, String.class)
                .invoke(page, "wx2026121800001", "1798000000", "n0nce", "s1gn");
        device.waitFor(1.5);
        // The app keeps the order under wxpay_ plus the uuid; with no completed payment it is
        // stored with success false.
        String order = SharedPreUtil.getString(context, "wxpay_" + boss.getUuid());
        assertTrue(order.contains("wx2026121800001"));
        assertTrue(order.contains("\"success\":false"));

        device.back();
        device.waitFor(1);
        // Back on the Me tab nothing has changed: the status is still 未开通, vipStatus is 0 at the
        // server, and there is no days-left text.
        assertEquals("未开通", text("tv_vip_status"));
        assertEquals(0, recruiterInfo().get("vipStatus").getAsInt());
        assertFalse(text("tv_vip_status").contains("剩余"));
    }

    /** An interview of the recruiter with a seeker, as an earlier invitation left it at the server. */
    private LoginResponse interview(String seekerMobile, int status, long inMillis) throws Exception {
        LoginResponse seeker = Accounts.completeSeeker(context, server, seekerMobile);
        // The time is now plus inMillis, formatted to the minute. 26 * 3600000 ms is 93,600,000
        // ms, or 26 hours ahead; the negative value is 26 hours back.
        String at = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + inMillis));
        // Written into the server's store directly, with this test's boss, seeker and positionId,
        // so onboarded must already have run.
        server.putInterview("{\"status\":" + status + ",\"positionId\":" + positionId + ",\"position\":{\"positionName\":\"Java开发\","
                + "\"addr\":\"北京市朝阳区望京SOHO\"},\"shortName\":\"星辰科技\",\"recruiterUuid\":\"" + boss.getUuid()
                + "\",\"recruiterName\":\"李四\",\"userUuid\":\"" + seeker.getUuid() + "\",\"userName\":\"张三\",\"interviewAt\":\""
                + at + "\",\"interviewType\":0,\"interviewTypeValue\":\"现场面试\",\"createdAt\":" + System.currentTimeMillis() + "}");
        return seeker;
    }

    private JsonArray interviews() throws Exception {
        // The reply's data is an array, so it is read here and not through data(). The tests find
        // the seeded interview at index 0 and a new invitation at 1.
        return JsonParser.parseString(Accounts.send(boss, "GET", "recruiter/" + boss.getUuid() + "/interview", null))
                .getAsJsonObject().getAsJsonArray("data");
    }

    @Test
    public void b10ModifiesAndCancelsAnUpcomingInterview() throws Exception {
        onboarded("13900000106");
        // Status 1, 26 hours ahead, is shown as waiting for the seeker to accept.
        LoginResponse seeker = interview("13900000116", 1, 26 * 3600000L);
        // A chat client logged in as the seeker, made before launch, that receives what the app
        // sends to the other side.
        ChatJobsTest.Peer seekerPhone = new ChatJobsTest.Peer("u" + seeker.getUuid(), seeker.getToken());
        launch();
        // the account's interviews are loaded at the login, before any interview screen is opened
        until(() -> "1".equals(text("tv_interview_no")));
        assertEquals("1", text("tv_interview_no"));
        tapThenWait("ll_interview", 0.8);
        device.item("lv_content", 0);
        device.waitFor(1);
        assertTrue(device.top() instanceof BossInterviewActivity);
        assertEquals("等待接受邀请", text("tv_status"));

        tapThenWait("bt_right", 0.6);
        assertTrue(device.top() instanceof InterviewInvitationActivity);
        device.type("et_remark", "请带上简历");
        device.tap("bt_send");
        // Saving a change shows a toast and returns to the list; the test waits for both.
        until(() -> toast("面试已修改") && device.find("lv_content") != null);
        assertTrue(toast("面试已修改"));
        assertEquals("请带上简历", interviews().get(0).getAsJsonObject().get("remark").getAsString());
        // The seeker's client gets a status-update message whose modify attribute is 1.
        Message modified = seekerPhone.next("opposite_conv_status_update");
        seekerPhone.close();
        assertEquals("修改了面试邀请", modified.getBody());
        assertEquals("1", ChatJobsTest.Peer.attr(modified, "chat_interview_modify"));

        device.item("lv_content", 0);
        device.waitFor(1);
        tapThenWait("bt_left", 0.6);
        device.type("et_reason", "有事");
        tapThenWait("tv_confirm", 0.6);
        // The reason must have 5 to 20 characters: 有事 has 2 and is refused, while 临时有事需要改期 has 8
        // and is accepted.
        assertTrue(device.screen().contains("toast: 取消面试原因字数需要在5-20字之间"));
        device.type("et_reason", "临时有事需要改期");
        device.tap("tv_confirm");
        until(() -> "面试已取消".equals(text("tv_status")));
        assertEquals("面试已取消", text("tv_status"));
        JsonObject cancelled = interviews().get(0).getAsJsonObject();
        // A cancelled interview reads as status 5 with its reason kept.
        assertEquals(5, cancelled.get("status").getAsInt());
        assertEquals("临时有事需要改期", cancelled.get("cancelReason").getAsString());
    }

    @Test
    public void b10SendsTheResultThenInvitesAgain() throws Exception {
        onboarded("13900000107");
        // accepted, and its time is past: the server reads it as ended, waiting for the result
        LoginResponse seeker = interview("13900000117", 2, -26 * 3600000L);
        // A conversation between the two about the position, so the chat later carries a card for
        // this interview.
        Accounts.send(boss, "POST", "recruiter/" + boss.getUuid() + "/conversation",
                "{\"oppositeUuid\":\"" + seeker.getUuid() + "\",\"positionId\":" + positionId + "}");
        launch();
        device.tap("rb_message");
        // the chat connection brings the conversation list
        until(() -> ConversationHolder.getConversationById("u" + seeker.getUuid()) != null);
        tapThenWait("rb_my", 0.6);
        tapThenWait("ll_interview", 0.8);
        tapThenWait("面试记录", 0.8);
        assertTrue(device.top() instanceof BossInterviewRecordActivity);
        device.tap("tv_name");
        device.waitFor(1);
        // Status 2 with a past time is shown as ended and waiting for the result.
        assertEquals("面试结束，等待面试结果", text("tv_status"));

        tapThenWait("bt_right", 0.6);
        tapThenWait("录用", 0.6);
        device.tap("bt_send");
        until(() -> "已反馈面试结果，等待求职者反馈".equals(text("tv_status")));
        JsonObject done = interviews().get(0).getAsJsonObject();
        assertEquals("录用", done.get("recruiterFeedback").getAsString());
        // After the 录用 result the server holds status 8 and the feedback text.
        assertEquals(8, done.get("status").getAsInt());

        // the invitation again from the chat's interview card, back to the chat after it is sent
        tapThenWait("去沟通", 1);
        // The chat screen shows its interview card only after the conversation loads, so the card
        // is polled for.
        until(() -> device.find("tv_check_interview") != null);
        tapThenWait("tv_check_interview", 1);
        tapThenWait("重新邀约", 0.8);
        assertTrue(device.top() instanceof InterviewInvitationActivity);
        assertEquals("Java开发", text("tv_position"));
        tapThenWait("bt_send", 0.6);
        // Sending before a time is picked is refused with a toast.
        assertTrue(device.screen().contains("toast: 请选择面试时间"));
        tapThenWait("tv_time", 0.3);
        // Two days from today at 10:30, picked through the date dialog and then the time dialog.
        // tv_time must read the same yyyy-MM-dd HH:mm text that the server later holds.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 2);
        device.turn("datePicker", new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()));
        device.tap("OK");
        device.turn("timePicker", "10:30");
        device.tap("OK");
        String at = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 10:30";
        assertEquals(at, text("tv_time"));
        device.tap("bt_send");
        // the server keeps the invitation and its receipt reaches the phone; then the server is slow
        // to answer the phone's next requests (the chat must show the new interview all the same)
        for (int i = 0; i < 100 && interviews().size() < 2; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(500);
        // While this thread holds the monitor of the server's store, any server code that
        // synchronizes on that store waits until settle() returns.
        synchronized (server.store()) {
            device.settle();
        }
        until(() -> toast("面试邀请已发送"));
        assertTrue(toast("面试邀请已发送"));
        assertEquals("等待接受邀请", text("tv_interview_status"));

        JsonArray all = interviews();
        assertEquals(2, all.size());
        // The seeded interview stays at index 0; the new invitation is at 1, for the same seeker
        // and position, at the picked time.
        JsonObject invited = all.get(1).getAsJsonObject();
        assertEquals(1, invited.get("status").getAsInt());
        assertEquals(at, invited.get("interviewAt").getAsString());
        assertEquals(seeker.getUuid(), invited.get("userUuid").getAsString());
        assertEquals(positionId, invited.get("positionId").getAsInt());
    }
}
