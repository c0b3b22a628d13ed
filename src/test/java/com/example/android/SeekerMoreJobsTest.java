/*
 * Drives the seeker side of the app end to end under Robolectric. Each test seeds accounts,
 * companies, positions, interviews or posts through Accounts, direct StubServer calls or a second
 * chat client. It then launches the app with a stored login, taps through the screens with Device,
 * and checks both the widgets and what the server now holds. setUp starts the server and leaves
 * the app logged out and past its first-run screens; tearDown closes the device and logs the chat
 * out. The helpers mobile, recruiter, seekerAtHome and interview build the data, until polls while
 * background requests answer, and text, rows, toast and userInfo read results back.
 */
package com.example.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.android.listener.XmppIncomingListener;
import com.example.android.ui.user.FavoriteCompanyActivity;
import com.example.android.ui.user.FavoritePositionActivity;
import com.example.android.ui.user.InChatPositionActivity;
import com.example.android.ui.user.MainActivity;
import com.example.android.ui.user.MyAdvantageActivity;
import com.example.android.ui.user.MyCommunityActivity;
import com.example.android.ui.user.OnLineResumeActivity;
import com.example.android.ui.user.OnLineResumePreviewActivity;
import com.example.android.ui.user.PostDetailActivity;
import com.example.android.ui.user.PrivacyCompanyActivity;
import com.example.android.ui.user.ResumeActivity;
import com.example.android.ui.user.ResumeFileActivity;
import com.example.android.ui.user.ResumeFilePreviewActivity;
import com.example.android.ui.user.ResumePostPositionActivity;
import com.example.android.ui.user.UserInterviewActivity;
import com.example.start.Accounts;
import com.example.start.Device;
import com.example.start.Phone;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.chat.ChatUtils;
import com.hyphenate.chat.SmackClient;
import com.hyphenate.common.constants.AppConstants;
import com.hyphenate.common.model.LoginResponse;
import com.suke.widget.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** U7-U12: the seeker's lists, resume, attachments, privacy, interviews and community, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SeekerMoreJobsTest {
    /**
     * Robolectric's application context, used by the account helpers and by the resume cache
     * lookup in the attachment test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private Device device;
    /**
     * Static so it keeps counting across the new instance JUnit makes for each test, which gives
     * every account made in this JVM its own mobile number.
     */
    private static int mobiles;

    @Before
    public void setUp() {
        server = Device.startServer();
        // The server is running before any account call; these two calls leave the app logged out
        // and past the intro and privacy screens, so each test chooses its own login.
        Accounts.forgetLogin(context);
        Accounts.pastIntroAndPrivacy(context);
        device = new Device();
        // a fresh app process: the chat's message listener keeps the activity of the process's first login
        if (XmppIncomingListener.INSTANCE != null) {
            // Unregisters the listener from the chat manager before clearing the static, so the
            // next login starts without the earlier process's listener.
            SmackClient.getInstance().chatManager().removeIncomingListener(XmppIncomingListener.INSTANCE);
            XmppIncomingListener.INSTANCE = null;
        }
    }

    @After
    public void tearDown() {
        // lets requests still under way answer before the screens close
        device.waitFor(0.5);
        device.close();
        // the process ends with the app: its chat session too
        ChatUtils.logOut();
    }

    /**
     * Zero-pads the counter to four digits after a fixed prefix: the first call gives 13700000001
     * and the twelfth gives 13700000012. Past 9999 calls the suffix grows beyond four digits.
     */
    private static String mobile() {
        return "1370000" + String.format("%04d", ++mobiles);
    }

    /**
     * Parses a server answer into its top-level object; Gson throws if the answer is not a JSON
     * object.
     */
    private static JsonObject data(String answer) {
        return JsonParser.parseString(answer).getAsJsonObject();
    }

    /** A recruiter with an approved company and one open position; returns {account, positionId, companyId}. */
    private Object[] recruiter() throws Exception {
        // Each call makes a new account, so repeated calls in one test give separate recruiters,
        // companies and positions.
        String mobile = mobile();
        LoginResponse boss = Accounts.newAccount(context, server, mobile);
        String uuid = boss.getUuid();
        Accounts.send(boss, "GET", "recruiter/" + uuid + "?type=login", null);
        // The company id is read from the creation answer's data.id and is then required by the
        // basic-info call, so these steps must stay in this order. The company name embeds the
        // mobile, which keeps the names of several recruiters apart.
        int company = data(Accounts.send(boss, "POST", "company", "{\"basicInfo\":{\"name\":\"示例科技" + mobile + "有限公司\",\"shortName\":\"示例科技\"}}"))
                .getAsJsonObject("data").get("id").getAsInt();
        Accounts.send(boss, "POST", "recruiter/" + uuid + "/basic-info", "{\"name\":\"李四\",\"duty\":\"HR\",\"companyId\":" + company + "}");
        // The position is created only after the recruiter is tied to the company; its id is read
        // from data.id in the same way.
        int position = data(Accounts.send(boss, "POST", "position", "{\"positionName\":\"Java开发\",\"cityId\":110100,\"salaryDown\":10,\"salaryUp\":15,\"education\":3,\"workExperience\":1,"
                + "\"address\":{\"city\":\"北京\",\"area\":\"海淀区\",\"businessArea\":\"中关村\",\"companyAddr\":\"中关村大街1号\",\"latitude\":\"39.98\",\"longitude\":\"116.31\"}}"))
                .getAsJsonObject("data").get("id").getAsInt();
        Accounts.send(boss, "GET", "recruiter/" + uuid, null);
        Accounts.send(boss, "GET", "recruiter/" + uuid + "?type=login", null);
        // Callers cast by index: [0] is the LoginResponse, and [1] and [2] are boxed Integers for
        // the position and the company.
        return new Object[]{boss, position, company};
    }

    private LoginResponse seekerAtHome() throws Exception {
        // Builds a complete seeker with a new mobile and brings it to the home screen.
        return seekerAtHome(Accounts.completeSeeker(context, server, mobile()));
    }

    private LoginResponse seekerAtHome(LoginResponse seeker) throws Exception {
        // Birthday and gender 1 are set before the login is stored, so the app launches with a
        // filled profile; u8 later expects this gender to change from 1 to 2.
        Accounts.send(seeker, "POST", "users/" + seeker.getUuid() + "/basic-info", "{\"birthday\":\"1995.8\",\"gender\":1}");
        // The launch that follows reads this stored login instead of asking for one.
        Accounts.storeLogin(context, seeker, 1);
        device.launch();
        // Waits for the 以后再说 button after the launch and taps it before the caller goes on to the
        // tabs.
        until(() -> device.find("以后再说") != null);
        device.tap("以后再说");
        return seeker;
    }

    /** Runs the device until the check holds (the app's background requests answered), at most 5 s. */
    private void until(BooleanSupplier check) {
        // Wall-clock deadline. On timeout the method just returns without failing, so the
        // assertion after each call is what reports a failure.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            // A check that throws, such as a cast or getText on a view not yet found, counts as
            // not yet true rather than failing the test.
            try {
                if (check.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException notYet) {
                // the screen is not there yet
            }
            // Each round advances the device by 0.1 s so queued work and server answers can run
            // before the next try.
            device.waitFor(0.1);
        }
    }

    /**
     * Throws if the id is missing or is not a TextView; inside until, that exception only means
     * another round.
     */
    private String text(String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    private int rows(String listId) {
        RecyclerView list = (RecyclerView) device.find(listId);
        // Gives -1 when the list is absent or has no adapter yet, so a wait such as rows(list) ==
        // 1 keeps polling instead of throwing.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void u7MyListsShowWhatTheServerKeeps() throws Exception {
        // All data is seeded before the app starts. That covers one favorite position, one
        // favorite company, one delivered resume, one open conversation, a recruiter's profile
        // view and favorite, and one interview for tomorrow (now plus 86400000 ms).
        Object[] boss = recruiter();
        LoginResponse recruiter = (LoginResponse) boss[0];
        int position = (Integer) boss[1];
        LoginResponse seeker = Accounts.completeSeeker(context, server, mobile());
        String uuid = seeker.getUuid();
        Accounts.send(seeker, "POST", "user/" + uuid + "/favorite-position", "positionId=" + position);
        Accounts.send(seeker, "POST", "user/" + uuid + "/favorite-company", "companyId=" + boss[2]);
        server.resumeDelivered(uuid, position);
        server.chatOpenConversation(uuid, recruiter.getUuid(), position, true);
        // These two recruiter calls are the only recruiter-side actions on this seeker; the two
        // message tabs at the end expect one row each.
        Accounts.send(recruiter, "GET", "users/" + uuid + "?positionId=" + position, null);
        Accounts.send(recruiter, "POST", "recruiter/" + recruiter.getUuid() + "/favorite-user", "userUuid=" + uuid + "&positionId=" + position);
        interview(seeker, 1, System.currentTimeMillis() + 86400000L);
        seekerAtHome(seeker);
        device.tap("我的");
        // the first look at the tab shows its counts, the interviews loaded at the login among them
        String[] counts = {"tv_favor_no", "tv_chat_no", "tv_post_no", "tv_interview_no"};
        // All four counters must read 1 at once; text throws while the tab is still building, and
        // until absorbs that.
        until(() -> java.util.Arrays.stream(counts).allMatch(id -> "1".equals(text(id))));
        for (String count : counts) {
            assertEquals(count, "1", text(count));
        }
        // lists and screens are parallel arrays. For entry i, the first id is tapped on the tab,
        // the second is the list on the opened screen, and screens[i] is the activity expected on
        // top. For example, ll_favor opens FavoritePositionActivity showing position_info_list.
        String[][] lists = {{"ll_favor", "position_info_list"}, {"favorite_company", "company_info_list"},
                {"ll_chat", "position_info_list"}, {"ll_post", "position_info_list"}};
        Class<?>[] screens = {FavoritePositionActivity.class, FavoriteCompanyActivity.class,
                InChatPositionActivity.class, ResumePostPositionActivity.class};
        for (int i = 0; i < lists.length; i++) {
            String list = lists[i][1];
            device.waitFor(0.6);
            device.tap(lists[i][0]);
            // The lambda reads the per-round copy list, because Java does not let a lambda capture
            // the changing loop index.
            until(() -> rows(list) == 1);
            assertTrue(screens[i].isInstance(device.top()));
            assertEquals(lists[i][0], 1, rows(lists[i][1]));
            // Back returns to the tab so the next entry can be tapped.
            device.back();
        }
        device.tap("消息");
        // Each tab is selected in turn, and its list, under the same id, is expected to hold one
        // row.
        for (String tab : new String[]{"关注我", "看过我"}) {
            device.waitFor(0.6);
            device.tap(tab);
            until(() -> rows("position_info_list") == 1);
            assertEquals(tab, 1, rows("position_info_list"));
        }
    }

    private String toast() {
        // Only the most recent toast is returned, so each check must come after the action that
        // raised it and before another toast replaces it.
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    private JsonObject userInfo(LoginResponse seeker) throws Exception {
        // Reads data.userInfo from the seeker's own profile, where the server-side checks find
        // advantage, gender, headImg, workStatus and invisible.
        return data(Accounts.send(seeker, "GET", "users/" + seeker.getUuid(), null)).getAsJsonObject("data").getAsJsonObject("userInfo");
    }

    @Test
    public void u8AdvantageCertificateAndJobStatusAreSavedAtTheServer() throws Exception {
        LoginResponse seeker = seekerAtHome();
        device.tap("我的");
        device.waitFor(0.6);
        device.tap("ll_basic");
        device.tap("ll_advantage");
        assertTrue(device.top() instanceof MyAdvantageActivity);
        // Saving with the text still empty must only raise the toast. The text is typed
        // afterwards, and the second save leaves for OnLineResumeActivity.
        device.tap("保存");
        assertEquals("我的优势不能为空", toast());
        device.type("et_msg", "五年Java后端开发经验");
        device.waitFor(0.6);
        device.tap("保存");
        until(() -> device.top() instanceof OnLineResumeActivity);
        assertEquals("五年Java后端开发经验", text("tv_adv_info"));
        assertEquals("五年Java后端开发经验", userInfo(seeker).get("advantage").getAsString());
        device.waitFor(0.6);
        device.tap("ll_certificates");
        device.tap("英语四级");
        device.tap("tv_save");
        until(() -> device.top() instanceof OnLineResumeActivity);
        assertTrue(device.find("英语四级") != null);
        // The certificate sits in data.certification[0], beside userInfo rather than inside it, so
        // userInfo() cannot be used here.
        assertEquals("英语四级", data(Accounts.send(seeker, "GET", "users/" + seeker.getUuid(), null)).getAsJsonObject("data")
                .getAsJsonArray("certification").get(0).getAsJsonObject().get("name").getAsString());

        // the avatar from the phone's gallery and the gender by a finger on its button, shown when reopened
        device.waitFor(0.6);
        device.tap("ll_basic");
        device.waitFor(0.6);
        device.tap("ll_head");
        device.waitFor(0.6);
        device.tap("照片");
        until(() -> text("head_image_url").startsWith("http://apitest.example/"));
        device.waitFor(0.6);
        // The tap alone saves the gender: the 2 read below replaces the 1 set in seekerAtHome.
        device.tap("rb_sex_female");
        device.waitFor(1.5);
        assertEquals(2, userInfo(seeker).get("gender").getAsInt());
        String avatar = userInfo(seeker).get("headImg").getAsString();
        assertTrue(avatar.startsWith("http://apitest.example/"));
        device.back();
        device.waitFor(0.6);
        device.tap("ll_basic");
        // Reopening the basic info must show the same URL the server stored as headImg.
        assertEquals(avatar, text("head_image_url"));
        device.back();

        device.back();
        device.waitFor(0.6);
        device.tap("ll_desire");
        device.waitFor(0.6);
        device.tap("ll_desire_status");
        // The picker is turned to the status text; the server stores it as workStatus 1, checked
        // below.
        device.turn("picker_start", "离职-随时到岗");
        device.tap("确定");
        until(() -> text("tv_status").equals("离职-随时到岗"));
        assertEquals("离职-随时到岗", text("tv_status"));
        assertEquals(1, userInfo(seeker).get("workStatus").getAsInt());
    }

    @Test
    public void u9OnlineResumeIsPreviewedAndSentByMail() throws Exception {
        seekerAtHome();
        device.tap("我的");
        device.waitFor(0.6);
        device.tap("ll_basic");
        device.tap("预览简历");
        assertTrue(device.top() instanceof OnLineResumePreviewActivity);
        assertEquals("张三", text("tv_name"));
        device.back();
        device.waitFor(0.6);
        device.tap("导出简历");
        device.waitFor(0.6);
        // An address without @ is refused with a toast; the field is then retyped with a valid
        // address.
        device.type("et_email", "zhangsan");
        device.tap("发送");
        assertEquals("请输入有效的邮箱地址", toast());
        device.waitFor(0.6);
        device.type("et_email", "zhangsan@example.com");
        device.waitFor(0.6);
        device.tap("发送");
        // Sending returns to OnLineResumeActivity, and the success toast is read only after that.
        until(() -> device.top() instanceof OnLineResumeActivity);
        assertEquals("简历已发送至邮箱，请查收~", toast());
        assertTrue(device.top() instanceof OnLineResumeActivity);
    }

    @Test
    public void u9AnAttachmentResumeIsUploadedListedAndOpened() throws Exception {
        LoginResponse seeker = seekerAtHome();
        device.tap("我的");
        device.waitFor(0.6);
        device.tap("ll_attachment");
        device.waitFor(0.6);
        device.tap("bt_upload");
        device.waitFor(0.6);
        device.tap("文件");
        // Phone.DOCUMENT is picked in the file chooser; its bytes are compared with the opened
        // copy at the end.
        device.tap(Phone.DOCUMENT);
        device.tap("完成");
        assertTrue(device.top() instanceof ResumeFilePreviewActivity);
        device.waitFor(0.6);
        device.tap("bt_confirm_add_resume");
        // lv_resume is a ListView, so the count comes from getAdapter().getCount() rather than
        // rows(), which handles RecyclerView only. The call throws until the screen exists, which
        // until tolerates.
        until(() -> ((ListView) device.find("lv_resume")).getAdapter().getCount() == 1);
        assertTrue(device.top() instanceof ResumeActivity);
        assertEquals(1, ((ListView) device.find("lv_resume")).getAdapter().getCount());
        JsonObject saved = data(Accounts.send(seeker, "GET", "users/" + seeker.getUuid() + "/file-resume", null))
                .getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("张三的简历", saved.get("name").getAsString());
        device.waitFor(0.6);
        device.item("lv_resume", 0);
        // the viewer gets the document as the phone sent it
        String url = saved.get("filePath").getAsString();
        // The viewer's copy lives in the resume cache under the last path segment of filePath. For
        // example, a filePath ending in x/y/r1.pdf gives r1.pdf in that directory.
        File opened = new File(AppConstants.getFileCacheDirForResume(context), url.substring(url.lastIndexOf('/') + 1));
        until(opened::exists);
        assertTrue(device.top() instanceof ResumeFileActivity);
        // Byte equality shows the document arrived exactly as it was uploaded.
        assertArrayEquals(Files.readAllBytes(Phone.document().toPath()), Files.readAllBytes(opened.toPath()));
    }

    @Test
    public void u10ResumeIsHiddenAndACompanyShielded() throws Exception {
        // The recruiter is created first so its company exists when the search below runs; the
        // company's name contains the searched text.
        int company = (Integer) recruiter()[2];
        LoginResponse seeker = seekerAtHome();
        device.tap("我的");
        device.waitFor(0.6);
        device.tap("tv_setting");
        device.waitFor(0.6);
        device.tap("privacy_setting");
        device.waitFor(0.6);
        // Turning the hidden resume on asks for confirmation; both the switch and
        // userInfo.invisible = 1 then reflect it.
        device.tap("ll_privacy_resume");
        device.tap("确定");
        until(() -> ((SwitchButton) device.find("privacy_resume")).isChecked());
        assertTrue(((SwitchButton) device.find("privacy_resume")).isChecked());
        assertEquals(1, userInfo(seeker).get("invisible").getAsInt());

        device.waitFor(0.6);
        device.tap("privacy_company");
        assertTrue(device.top() instanceof PrivacyCompanyActivity);
        device.waitFor(0.6);
        device.tap("bt_add_privacy_company");
        device.waitFor(0.6);
        device.type("actv_company", "示例");
        // Typing starts a company search. Its first result is picked, and 全选 is tapped before the
        // chosen companies are added.
        until(() -> ((ListView) device.find("privacy_like_company_list")).getAdapter().getCount() > 0);
        device.item("privacy_like_company_list", 0);
        until(() -> device.find("全选") != null);
        device.waitFor(0.6);
        device.tap("全选");
        device.waitFor(0.6);
        device.tap("bt_add_privacy_companies");
        until(() -> rows("privacy_company_recycleView") == 1);
        assertTrue(device.top() instanceof PrivacyCompanyActivity);
        assertEquals(1, rows("privacy_company_recycleView"));
        // The server's first shielded entry must be this test's company.
        assertEquals(company, data(Accounts.send(seeker, "GET", "user/" + seeker.getUuid() + "/privacy-company", null))
                .getAsJsonArray("data").get(0).getAsJsonObject().get("companyId").getAsInt());

        // a second company shielded too; one of the two unshielded leaves the other in the list
        int second = (Integer) recruiter()[2];
        // The second company is shielded through the API rather than the screen, so the list shows
        // it only after being reopened.
        Accounts.send(seeker, "POST", "user/" + seeker.getUuid() + "/privacy-company", "companyIds[]=" + second);
        // back to the settings (past the list screen that the search was opened from), then the list again
        device.back();
        device.waitFor(0.6);
        device.back();
        device.waitFor(0.6);
        device.tap("privacy_company");
        // Reopening reloads the list, which now holds both companies.
        until(() -> rows("privacy_company_recycleView") == 2);
        device.waitFor(0.6);
        // Removing one entry must leave the count text at one and a single row.
        device.tap("del_privacy_company");
        until(() -> text("total_count").equals("已屏蔽公司（共1个）"));
        assertEquals("已屏蔽公司（共1个）", text("total_count"));
        assertEquals(1, rows("privacy_company_recycleView"));
    }

    /** An interview the recruiter invited the seeker to (it travels in chat; the stand-in keeps it); returns its id. */
    private int interview(LoginResponse seeker, int status, long at) throws Exception {
        Object[] boss = recruiter();
        // Formatted to the minute in the JVM's default zone: at = now + 86400000 is this time
        // tomorrow, and now - 2 * 86400000 is two days ago.
        String when = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(at));
        // The record is written straight into the server with the given status and time; each call
        // adds a fresh recruiter and position. The answer's id identifies the record.
        String stored = server.putInterview("{\"userUuid\":\"" + seeker.getUuid() + "\",\"recruiterUuid\":\"" + ((LoginResponse) boss[0]).getUuid()
                + "\",\"positionId\":" + boss[1] + ",\"status\":" + status + ",\"interviewAt\":\"" + when + "\",\"interviewType\":2,"
                + "\"shortName\":\"示例科技\",\"recruiterName\":\"李四\",\"recruiterDuty\":\"HR\",\"userName\":\"张三\","
                + "\"position\":{\"positionName\":\"Java开发\",\"salaryDown\":10,\"salaryUp\":15,\"addr\":\"中关村大街1号\",\"latitude\":\"39.98\",\"longitude\":\"116.31\"}}");
        return data(stored).get("id").getAsInt();
    }

    @Test
    public void u11AnInvitationIsAcceptedFromTheCalendar() throws Exception {
        // The seeker exists but is not logged in on the device, so both chat messages arrive while
        // it is away.
        LoginResponse seeker = Accounts.completeSeeker(context, server, mobile());
        // invited in chat while away, then only the remark is changed: both messages wait on the server
        Object[] boss = recruiter();
        LoginResponse recruiter = (LoginResponse) boss[0];
        // A second chat client acts as the recruiter, addressed as r plus its uuid; the seeker is
        // addressed as u plus its uuid.
        ChatJobsTest.Peer recruiterPhone = new ChatJobsTest.Peer("r" + recruiter.getUuid(), recruiter.getToken());
        // The string stops right after the opening quote of remark, so each message appends its
        // own remark and the closing quote and brace.
        String invitation = "{\"userUuid\":\"" + seeker.getUuid() + "\",\"recruiterUuid\":\"" + recruiter.getUuid()
                + "\",\"positionId\":" + boss[1] + ",\"status\":1,\"interviewType\":0,\"shortName\":\"示例科技\",\"interviewAt\":\""
                + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(System.currentTimeMillis() + 86400000L))
                + "\",\"position\":{\"positionName\":\"Java开发\",\"addr\":\"中关村大街1号\",\"latitude\":\"39.98\",\"longitude\":\"116.31\"},\"remark\":\"";
        recruiterPhone.send("u" + seeker.getUuid(), "TXT", "向您发起了面试邀请", "chat_interview", invitation + "请带上简历\"}", "chat_system", "400");
        JsonArray sent = new JsonArray();
        // Polls the recruiter's interview list up to 100 times at 50 ms (about 5 s). It stops once
        // the first message has created the interview whose id the modification needs.
        for (int i = 0; i < 100 && sent.size() == 0; i++) {
            Thread.sleep(50);
            sent = data(Accounts.send(recruiter, "GET", "recruiter/" + recruiter.getUuid() + "/interview", null)).getAsJsonArray("data");
        }
        int id = sent.get(0).getAsJsonObject().get("id").getAsInt();
        // substring(1) drops the opening brace so the id can go first: the text turns into
        // {"id":N,"userUuid":...}, carrying the new remark and the modify flag.
        recruiterPhone.send("u" + seeker.getUuid(), "TXT", "修改了面试邀请", "chat_interview",
                "{\"id\":" + id + "," + invitation.substring(1) + "请带上身份证\"}", "chat_system", "400", "chat_interview_modify", "1");
        // The recruiter's client is closed, and the seeker logged in, only once the server holds
        // the changed remark.
        until(() -> "请带上身份证".equals(data(server.interviewJson(id)).get("remark").getAsString()));
        recruiterPhone.close();
        Accounts.send(seeker, "POST", "users/" + seeker.getUuid() + "/basic-info", "{\"birthday\":\"1995.8\",\"gender\":1}");
        Accounts.storeLogin(context, seeker, 1);
        device.launch();
        // a dialog for each message, the modification (the later one, on top) announced; each opens the interview as it now stands
        until(() -> device.find("修改了面试邀请, 等待你的接受") != null);
        assertNotNull(device.find("修改了面试邀请, 等待你的接受"));
        // Two dialogs, one per message; both open the interview showing the later remark.
        for (int dialog = 0; dialog < 2; dialog++) {
            device.tap("查看面试");
            until(() -> device.top() instanceof UserInterviewActivity);
            assertEquals("请带上身份证", text("tv_remark"));
            device.back();
            device.waitFor(0.6);
        }
        until(() -> device.find("以后再说") != null);
        device.tap("以后再说");
        device.tap("我的");
        device.waitFor(0.6);
        device.tap("ll_interview");
        // The calendar list holds this single interview. Opening it shows the pending state, and
        // accepting sets the server status to 2.
        until(() -> ((ListView) device.find("lv_content")).getAdapter().getCount() == 1);
        device.item("lv_content", 0);
        device.waitFor(0.6);
        assertTrue(device.top() instanceof UserInterviewActivity);
        assertEquals("等待接受邀请", text("tv_status"));
        device.tap("接受");
        until(() -> device.find("面试已接受") != null);
        assertEquals(2, data(server.interviewJson(id)).get("status").getAsInt());
    }

    @Test
    public void u11TheResultOfAnInterviewTwoDaysAgoIsAskedFromTheRecords() throws Exception {
        LoginResponse seeker = Accounts.completeSeeker(context, server, mobile());
        // Status 2 and a time two days back; the comment further down reads this as accepted and
        // past.
        int id = interview(seeker, 2, System.currentTimeMillis() - 2 * 86400000L);
        seekerAtHome(seeker);
        device.tap("我的");
        device.waitFor(0.6);
        device.tap("ll_interview");
        device.waitFor(0.6);
        // The past interview is reached under the records, not the calendar.
        device.tap("面试记录");
        until(() -> ((ListView) device.find("lv_content")).getAdapter().getCount() == 1);
        device.item("lv_content", 0);
        device.waitFor(0.6);
        // accepted, and its time is past: ended, waiting for the result
        assertEquals("面试结束，等待面试结果", text("tv_status"));
        device.tap("填写反馈");
        device.type("et_feedback", "面试官很专业");
        device.tap("bt_send");
        until(() -> "面试官很专业".equals(text("tv_feedback")));
        JsonObject fed = data(server.interviewJson(id));
        assertEquals("面试官很专业", fed.get("userFeedback").getAsString());
        // After the feedback, the server holds it in userFeedback and has moved the status to 7.
        assertEquals(7, fed.get("status").getAsInt());
        // with no result from the recruiter the feedback leaves the interview waiting, in the records too
        device.back();
        device.waitFor(0.6);
        assertEquals("待反馈", text("tv_status"));
        // Reopens the same row after the list shows 待反馈.
        device.item("lv_content", 0);
        device.waitFor(1);
        device.tap("询问结果");
        // the server holds the query first; the screen shows it once the chat's receipt is back
        until(() -> data(server.interviewJson(id)).get("status").getAsInt() == 9 && device.find("已询问面试结果") != null);
        assertEquals(9, data(server.interviewJson(id)).get("status").getAsInt());
        assertTrue(device.find("已询问面试结果").isShown());
        // an invitation for tomorrow arrives in chat while the records are open: the calendar lists it on return
        device.back();
        Object[] boss = recruiter();
        LoginResponse recruiter = (LoginResponse) boss[0];
        ChatJobsTest.Peer recruiterPhone = new ChatJobsTest.Peer("r" + recruiter.getUuid(), recruiter.getToken());
        recruiterPhone.send("u" + seeker.getUuid(), "TXT", "向您发起了面试邀请", "chat_interview", "{\"userUuid\":\"" + seeker.getUuid()
                + "\",\"recruiterUuid\":\"" + recruiter.getUuid() + "\",\"positionId\":" + boss[1] + ",\"status\":1,\"interviewType\":0,\"shortName\":\"示例科技\",\"interviewAt\":\""
                + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(System.currentTimeMillis() + 86400000L))
                + "\",\"position\":{\"positionName\":\"Java开发\"}}", "chat_system", "400");
        // The invitation's dialog appearing shows the message reached the device; only then is the
        // recruiter's client closed.
        until(() -> device.find("查看面试") != null);
        recruiterPhone.close();
        device.back();
        device.waitFor(0.6);
        device.back();
        device.waitFor(0.6);
        // After the two backs, the calendar's list must be on screen.
        assertNotNull(device.find("lv_content"));
    }

    @Test
    public void u12APostIsWrittenLikedFavouritedCommentedAndItsLikesReceivedListed() throws Exception {
        LoginResponse seeker = seekerAtHome();
        device.tap("社区");
        device.waitFor(0.6);
        device.tap("rl_post");
        device.tap("tv_done");
        // Empty content is refused with a toast naming the 5-character minimum.
        assertEquals("不能少于" + 5 + "个字", toast());
        device.type("et_msg", "今天面试很顺利，分享一下经验");
        device.waitFor(0.6);
        device.tap("tv_done");
        device.tap("确定");
        // Posting asks for confirmation, then returns to MainActivity, where the new post's text
        // must appear.
        until(() -> device.top() instanceof MainActivity && device.find("今天面试很顺利，分享一下经验") != null);
        assertEquals("发布成功", toast());
        device.waitFor(0.6);
        device.item("find_company_recyclerView", 0);
        until(() -> device.find("写评论") != null);
        assertTrue(device.top() instanceof PostDetailActivity);
        // Like and favorite are separate taps, each followed by a pause; the server's praiseCount
        // and isFavorite of 1 confirm both.
        device.tap("iv_like");
        device.waitFor(0.6);
        device.tap("iv_collect");
        device.waitFor(0.6);
        device.tap("写评论");
        device.type("et_comment", "说得好");
        device.tap("tv_comment_post");
        until(() -> "评论成功".equals(toast()));
        assertEquals("1", text("tv_comment_num"));
        JsonObject post = null;
        // The loop leaves post holding the last entry of data.lists, and the checks below read
        // that entry.
        for (com.google.gson.JsonElement e : data(Accounts.send(seeker, "GET", "posts?page=0&uuid=" + seeker.getUuid(), null))
                .getAsJsonObject("data").getAsJsonArray("lists")) {
            post = e.getAsJsonObject();
        }
        assertEquals("今天面试很顺利，分享一下经验", post.get("content").getAsString());
        assertEquals(1, post.get("praiseCount").getAsInt());
        assertEquals(1, post.get("isFavorite").getAsInt());
        assertEquals("说得好", post.getAsJsonArray("commentList").get(0).getAsJsonObject().get("content").getAsString());

        LoginResponse other = Accounts.completeSeeker(context, server, mobile());
        // Another account likes the post through the API; the received-likes list later shows a
        // like entry.
        Accounts.send(other, "POST", "posts/" + post.get("id").getAsInt() + "/praise", "{\"status\":1}");
        device.tap("返回");
        device.waitFor(0.6);
        // the row shows the like and the comment made in the detail
        assertEquals("1", text("tv_like_num"));
        assertEquals("1", text("tv_comment_num"));
        // The seeker's own community page lists its single post.
        device.tap("rl_my");
        until(() -> rows("post_recyclerView") == 1);
        assertTrue(device.top() instanceof MyCommunityActivity);
        device.tap("收到的赞");
        until(() -> device.find("点赞了") != null);
        assertEquals("[我的职言]", text("tv_prefix"));
        // a like of today shows its time of day
        assertTrue(text("tv_time"), text("tv_time").matches("\\d{1,2}:\\d{2}"));
    }

    @Test
    public void u12AnotherSeekersPostIsReportedAndMyOwnDeleted() throws Exception {
        // The other seeker posts first and this seeker second. In the feed the own post is at row
        // 0 and the other at row 1, which the waits on each text confirm.
        LoginResponse other = Accounts.completeSeeker(context, server, mobile());
        Accounts.send(other, "POST", "posts", "{\"content\":\"大家好，我在找Java开发的工作\"}");
        LoginResponse seeker = Accounts.completeSeeker(context, server, mobile());
        int mine = data(Accounts.send(seeker, "POST", "posts", "{\"content\":\"我的第一条动态内容\"}")).getAsJsonObject("data").get("id").getAsInt();
        seekerAtHome(seeker);
        device.tap("社区");
        // The wait ends as soon as at least both posts are listed.
        until(() -> rows("find_company_recyclerView") >= 2);
        device.waitFor(0.6);
        device.item("find_company_recyclerView", 1);
        until(() -> device.find("大家好，我在找Java开发的工作") != null && device.find("写评论") != null);
        device.tap("更多");
        // The first entry of the 更多 menu is taken as the report action; the 举报成功 toast confirms
        // it.
        device.item("lv_content", 0);
        until(() -> "举报成功".equals(toast()));
        assertEquals("举报成功", toast());
        device.back();
        device.waitFor(0.6);
        device.item("find_company_recyclerView", 0);
        until(() -> device.find("我的第一条动态内容") != null && device.find("写评论") != null);
        device.tap("更多");
        // On the seeker's own post the menu offers 删除, confirmed in a dialog; afterwards the
        // detail closes back to MainActivity.
        device.tap("删除");
        device.tap("确定");
        until(() -> device.top() instanceof MainActivity);
        assertEquals("删除成功", toast());
        // Fetching the deleted post by its id now answers with code 202.
        assertTrue(Accounts.send(seeker, "GET", "posts/" + mine, null).contains("\"code\":202"));
    }
}
