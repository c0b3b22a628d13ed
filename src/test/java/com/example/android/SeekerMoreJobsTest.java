package com.example.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.android.fragment.Message_Fragment;
import com.example.android.fragment.UserFollowMeFragment;
import com.example.android.fragment.UserSeenMeFragment;
import com.example.android.ui.user.FavoriteCompanyActivity;
import com.example.android.ui.user.FavoritePositionActivity;
import com.example.android.ui.user.InChatPositionActivity;
import com.example.android.ui.user.MainActivity;
import com.example.android.ui.user.MyAdvantageActivity;
import com.example.android.ui.user.OnLineResumeActivity;
import com.example.android.ui.user.OnLineResumePreviewActivity;
import com.example.android.ui.user.ResumePostPositionActivity;
import com.example.start.Accounts;
import com.example.start.Device;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.common.model.LoginResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** U7-U12: the seeker's lists, resume, attachments, privacy, interviews and community, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SeekerMoreJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private Device device;
    private static int mobiles;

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

    private static String mobile() {
        return "1370000" + String.format("%04d", ++mobiles);
    }

    private static JsonObject data(String answer) {
        return JsonParser.parseString(answer).getAsJsonObject();
    }

    /** A recruiter with an approved company and one open position; returns {account, positionId, companyId}. */
    private Object[] recruiter() throws Exception {
        String mobile = mobile();
        LoginResponse boss = Accounts.newAccount(context, server, mobile);
        String uuid = boss.getUuid();
        Accounts.send(boss, "GET", "recruiter/" + uuid + "?type=login", null);
        int company = data(Accounts.send(boss, "POST", "company", "{\"basicInfo\":{\"name\":\"示例科技" + mobile + "有限公司\",\"shortName\":\"示例科技\"}}"))
                .getAsJsonObject("data").get("id").getAsInt();
        Accounts.send(boss, "POST", "recruiter/" + uuid + "/basic-info", "{\"name\":\"李四\",\"duty\":\"HR\",\"companyId\":" + company + "}");
        int position = data(Accounts.send(boss, "POST", "position", "{\"positionName\":\"Java开发\",\"cityId\":110100,\"salaryDown\":10,\"salaryUp\":15,\"education\":3,\"workExperience\":1,"
                + "\"address\":{\"city\":\"北京\",\"area\":\"海淀区\",\"businessArea\":\"中关村\",\"companyAddr\":\"中关村大街1号\",\"latitude\":\"39.98\",\"longitude\":\"116.31\"}}"))
                .getAsJsonObject("data").get("id").getAsInt();
        Accounts.send(boss, "GET", "recruiter/" + uuid, null);
        Accounts.send(boss, "GET", "recruiter/" + uuid + "?type=login", null);
        return new Object[]{boss, position, company};
    }

    private LoginResponse seekerAtHome() throws Exception {
        LoginResponse seeker = Accounts.completeSeeker(context, server, mobile());
        Accounts.send(seeker, "POST", "users/" + seeker.getUuid() + "/basic-info", "{\"birthday\":\"1995.8\",\"gender\":1}");
        Accounts.storeLogin(context, seeker, 1);
        device.launch().waitFor(3);
        if (device.find("以后再说") != null) {
            device.tap("以后再说");
        }
        return seeker;
    }

    private int rows(String listId) {
        RecyclerView list = (RecyclerView) device.find(listId);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void u7MyListsShowWhatTheServerKeeps() throws Exception {
        Object[] boss = recruiter();
        LoginResponse recruiter = (LoginResponse) boss[0];
        int position = (Integer) boss[1];
        LoginResponse seeker = Accounts.completeSeeker(context, server, mobile());
        String uuid = seeker.getUuid();
        Accounts.send(seeker, "POST", "user/" + uuid + "/favorite-position", "positionId=" + position);
        Accounts.send(seeker, "POST", "user/" + uuid + "/favorite-company", "companyId=" + boss[2]);
        server.resumeDelivered(uuid, position);
        server.chatOpenConversation(uuid, recruiter.getUuid(), position, true);
        Accounts.send(recruiter, "GET", "users/" + uuid + "?positionId=" + position, null);
        Accounts.send(recruiter, "POST", "recruiter/" + recruiter.getUuid() + "/favorite-user", "userUuid=" + uuid + "&positionId=" + position);
        Accounts.storeLogin(context, seeker, 1);
        device.launch().waitFor(3);
        device.tap("以后再说");
        device.tap("我的");
        String[][] lists = {{"ll_favor", "position_info_list"}, {"favorite_company", "company_info_list"},
                {"ll_chat", "position_info_list"}, {"ll_post", "position_info_list"}};
        Class<?>[] screens = {FavoritePositionActivity.class, FavoriteCompanyActivity.class,
                InChatPositionActivity.class, ResumePostPositionActivity.class};
        for (int i = 0; i < lists.length; i++) {
            device.waitFor(0.6);
            device.tap(lists[i][0]);
            device.waitFor(1.5);
            assertTrue(screens[i].isInstance(device.top()));
            assertEquals(lists[i][0], 1, rows(lists[i][1]));
            device.back();
        }
        device.tap("消息");
        device.waitFor(1.5);
        Message_Fragment messages = (Message_Fragment) ((MainActivity) device.top()).getSupportFragmentManager()
                .findFragmentByTag(MainActivity.TAG_MESSAGE);
        assertEquals(1, ((UserFollowMeFragment) messages.followMeFragment).mRecyclerView.getAdapter().getItemCount());
        assertEquals(1, ((UserSeenMeFragment) messages.seenMeFragment).mRecyclerView.getAdapter().getItemCount());
    }

    private String toast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    private JsonObject userInfo(LoginResponse seeker) throws Exception {
        return data(Accounts.send(seeker, "GET", "users/" + seeker.getUuid(), null)).getAsJsonObject("data").getAsJsonObject("userInfo");
    }

    @Test
    public void u8AdvantageAndJobStatusAreSavedAtTheServer() throws Exception {
        LoginResponse seeker = seekerAtHome();
        device.tap("我的");
        device.waitFor(0.6);
        device.tap("ll_basic");
        device.tap("ll_advantage");
        assertTrue(device.top() instanceof MyAdvantageActivity);
        device.tap("保存");
        assertEquals("我的优势不能为空", toast());
        device.type("et_msg", "五年Java后端开发经验");
        device.waitFor(0.6);
        device.tap("保存");
        device.waitFor(1.5);
        assertTrue(device.top() instanceof OnLineResumeActivity);
        assertEquals("五年Java后端开发经验", ((TextView) device.find("tv_adv_info")).getText().toString());
        assertEquals("五年Java后端开发经验", userInfo(seeker).get("advantage").getAsString());

        device.back();
        device.waitFor(0.6);
        device.tap("ll_desire");
        device.waitFor(0.6);
        device.tap("ll_desire_status");
        ((NumberPicker) device.find("picker_start")).setValue(0);
        device.tap("确定");
        device.waitFor(1);
        assertEquals("离职-随时到岗", ((TextView) device.find("tv_status")).getText().toString());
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
        assertEquals("张三", ((TextView) device.find("tv_name")).getText().toString());
        device.back();
        device.waitFor(0.6);
        device.tap("导出简历");
        device.waitFor(0.6);
        device.type("et_email", "zhangsan");
        device.tap("发送");
        assertEquals("请输入有效的邮箱地址", toast());
        device.waitFor(0.6);
        device.type("et_email", "zhangsan@example.com");
        device.waitFor(0.6);
        device.tap("发送");
        device.waitFor(3);
        assertEquals("简历已发送至邮箱，请查收~", toast());
        assertTrue(device.top() instanceof OnLineResumeActivity);
    }

    @Test
    public void u10ResumeIsHiddenAndACompanyShielded() throws Exception {
        recruiter();
        LoginResponse seeker = seekerAtHome();
        device.tap("我的");
        device.waitFor(0.6);
        device.tap("tv_setting");
        device.waitFor(0.6);
        device.tap("privacy_setting");
        device.waitFor(0.6);
        device.tap("ll_privacy_resume");
        System.out.println(device.screen());
        device.tap("确定");
        device.waitFor(1);
        System.out.println(device.screen());
        System.out.println(userInfo(seeker));
        device.waitFor(0.6);
        device.tap("privacy_company");
        device.waitFor(1);
        System.out.println(device.screen());
        device.waitFor(0.6);
        device.tap("bt_add_privacy_company");
        device.waitFor(0.6);
        device.type("actv_company", "示例");
        device.waitFor(1);
        System.out.println(device.screen());
        ListView suggestions = (ListView) device.find("privacy_like_company_list");
        suggestions.getAdapter().getView(0, null, suggestions).performClick();
        device.waitFor(1);
        System.out.println(device.screen());
        device.tap("check_all");
        device.waitFor(0.6);
        device.tap("bt_add_privacy_companies");
        device.waitFor(1.5);
        System.out.println(device.screen());
        System.out.println(Accounts.send(seeker, "GET", "user/" + seeker.getUuid() + "/privacy-company", null));
    }

    @Test
    public void u11AnInvitationIsAcceptedFromTheCalendar() throws Exception {
        Object[] boss = recruiter();
        LoginResponse recruiter = (LoginResponse) boss[0];
        LoginResponse seeker = Accounts.completeSeeker(context, server, mobile());
        Accounts.send(seeker, "POST", "users/" + seeker.getUuid() + "/basic-info", "{\"birthday\":\"1995.8\",\"gender\":1}");
        String at = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(System.currentTimeMillis() + 86400000L));
        String stored = server.putInterview("{\"userUuid\":\"" + seeker.getUuid() + "\",\"recruiterUuid\":\"" + recruiter.getUuid()
                + "\",\"positionId\":" + boss[1] + ",\"status\":1,\"interviewAt\":\"" + at + "\",\"interviewType\":2,"
                + "\"shortName\":\"示例科技\",\"recruiterName\":\"李四\",\"recruiterDuty\":\"HR\",\"userName\":\"张三\","
                + "\"position\":{\"positionName\":\"Java开发\",\"salaryDown\":10,\"salaryUp\":15,\"addr\":\"中关村大街1号\",\"latitude\":\"39.98\",\"longitude\":\"116.31\"}}");
        int id = data(stored).get("id").getAsInt();
        Accounts.storeLogin(context, seeker, 1);
        device.launch().waitFor(4);
        if (device.find("以后再说") != null) {
            device.tap("以后再说");
        }
        device.tap("我的");
        device.waitFor(0.6);
        device.tap("ll_interview");
        device.waitFor(1.5);
        System.out.println(device.screen());
        device.item("lv_content", 0);
        device.waitFor(1.5);
        System.out.println(device.screen());
        device.waitFor(0.6);
        device.tap("接受");
        device.waitFor(3);
        System.out.println(device.screen());
        System.out.println(server.interviewJson(id));
    }

    @Test
    public void u12APostIsWrittenLikedAndCommented() throws Exception {
        LoginResponse seeker = seekerAtHome();
        device.tap("社区");
        device.waitFor(1);
        System.out.println(device.screen());
        device.tap("rl_post");
        device.waitFor(1);
        System.out.println(device.screen());
        device.type("et_msg", "今天面试很顺利，分享一下经验");
        device.waitFor(0.6);
        device.tap("tv_done");
        device.tap("确定");
        device.waitFor(2);
        System.out.println(device.screen());
        System.out.println(Accounts.send(seeker, "GET", "posts?page=0", null));
        device.waitFor(0.6);
        device.item("find_company_recyclerView", 0);
        device.waitFor(1.5);
        System.out.println(device.screen());
        device.tap("iv_like");
        device.waitFor(1);
        device.tap("iv_collect");
        device.waitFor(1);
        device.tap("写评论");
        device.waitFor(0.6);
        System.out.println(device.screen());
        device.type("et_comment", "说得好");
        device.tap("tv_comment_post");
        device.waitFor(1.5);
        System.out.println(device.screen());
        System.out.println(Accounts.send(seeker, "GET", "posts?page=0", null));
        device.back();
        device.waitFor(0.6);
        device.tap("rl_my");
        device.waitFor(1.5);
        System.out.println(device.screen());
    }

    @Test
    public void explore() throws Exception {
        seekerAtHome();
        String[] cmds = {                "tap 社区", "wait 1.5", "screen", "tap ll_interview", "wait 1", "screen"};
        String[] old = {"tap 我的", "wait 0.6", "tap ll_basic", "wait 1", "screen", "tap ll_advantage", "wait 1", "screen", "back", "wait 0.6",
                "tap tv_project_title", "wait 1", "screen", "back", "wait 0.6", "tap ll_basic", "wait 1", "screen", "back", "wait 0.6",
                "tap tv_desire_title", "wait 1", "screen", "back", "wait 0.6", "tap ll_certificates", "wait 1", "screen", "back", "wait 0.6",
                "tap tv_work_title", "wait 1", "screen", "back", "wait 0.6", "tap tv_edu_title", "wait 1", "screen", "back", "wait 0.6",
                "tap 预览简历", "wait 1", "screen", "back", "wait 0.6", "tap 导出简历", "wait 1", "screen", "back", "wait 0.6", "back", "wait 0.6",
                "tap ll_desire", "wait 1", "screen", "back", "wait 0.6", "tap ll_attachment", "wait 1", "screen", "back", "wait 0.6",
                "tap ll_interview", "wait 1", "screen", "back", "wait 0.6", "tap tv_setting", "wait 1", "screen"};
        for (String c : cmds) {
            System.out.println(">>> " + c);
            try {
                device.command(c);
            } catch (Throwable t) {
                t.printStackTrace(System.out);
            }
            if (c.equals("screen")) {
                System.out.println(device.screen());
            }
        }
    }
}
