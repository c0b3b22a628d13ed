/*
 * Drives the recruiter side of the app end to end under Robolectric. Each test creates accounts
 * and data on StubServer through Accounts, stores a login and launches the app through Device. It
 * then taps and types through the screens and checks both the views and the server's JSON
 * afterwards. Helpers pace taps past the app's click guard, poll until a condition or screen
 * appears, and read row texts out of lists by forcing a layout. The fields mobiles, positionId and
 * seekerName carry values from recruiter() and seeker() into the test bodies, so those helpers
 * must run before the fields are read.
 */
package com.example.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.android.ui.boss.BossFavoriteUserActivity;
import com.example.android.ui.boss.BossInfoActivity;
import com.example.android.ui.boss.BossMainActivity;
import com.example.android.ui.boss.CompanyAddActivity;
import com.example.android.ui.boss.CompanyAuditActivity;
import com.example.android.ui.boss.CompanyAuditFailedActivity;
import com.example.android.ui.boss.CompanyJoinActivity;
import com.example.android.ui.boss.PositionDetailActivity;
import com.example.android.ui.boss.PositionLocationActivity;
import com.example.android.ui.boss.PositionManagementActivity;
import com.example.android.ui.boss.PositionPostActivity;
import com.example.android.ui.boss.PositionTargetUserActivity;
import com.example.android.ui.boss.UserDetailPagerActivity;
import com.example.android.ui.boss.UserSearchActivity;
import com.example.chat.ECChatActivity;
import com.example.start.Accounts;
import com.example.start.Device;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.chat.ChatUtils;
import com.hyphenate.common.RemoteLocationHolder;
import com.hyphenate.common.model.LoginResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import server.StubServer;

/** B1-B6: the recruiter's onboarding, candidates and positions, from the launcher against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RecruiterJobsTest {
    /**
     * Static, so it keeps counting across the fresh instance JUnit builds for each test; mobile()
     * bumps it, and company and seeker names reuse its current value so they stay distinct per
     * account.
     */
    private static int mobiles;
    /**
     * Robolectric's application context, used for the stored login and for the clipboard check.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private Device device;
    /**
     * Set as a side effect of recruiter(); holds 0 until that helper has run.
     */
    private int positionId;
    /**
     * Wall-clock time of the last guarded tap; it starts at 0, so the first tap waits for nothing.
     */
    private long lastTap;
    /**
     * Set as a side effect of seeker(); list rows are matched against it.
     */
    private String seekerName;

    /**
     * Starts the server with approving audits and drops any stored login before a Device exists,
     * so the launch reads only what the test itself stores; a test that wants a rejection changes
     * the audit mode afterwards.
     */
    @Before
    public void setUp() {
        server = Device.startServer();
        server.setAudit("approve");
        Accounts.forgetLogin(context);
        Accounts.pastIntroAndPrivacy(context);
        device = new Device();
    }

    @After
    public void tearDown() {
        // Closes the device before logging the chat session out.
        device.close();
        // the process ends with the app: its chat session too
        ChatUtils.logOut();
        // Puts the audit mode back to approve, so a test that switched it to reject does not leave
        // it that way.
        server.setAudit("approve");
    }

    /**
     * The pre-increment makes the first call use 1: "1350000" plus "0001" gives an 11-digit
     * number; past 9999 the padded part grows to five digits.
     */
    private static String mobile() {
        return "1350000" + String.format("%04d", ++mobiles);
    }

    /** A tap on a view behind the app's click guard (one click each 500 ms). */
    private void tap(String idOrText) {
        // Waits first, then stamps lastTap after the tap, so the next wait is measured from the
        // end of this one.
        pastClickGuard();
        device.tap(idOrText);
        lastTap = System.currentTimeMillis();
    }

    /**
     * Like tap, but selects row n of the list with the given id, under the same click-guard
     * pacing.
     */
    private void item(String list, int n) {
        pastClickGuard();
        device.item(list, n);
        lastTap = System.currentTimeMillis();
    }

    /**
     * Taps made through device.tap directly neither wait here nor update lastTap.
     */
    private void pastClickGuard() {
        // 550 leaves 50 ms of margin over the 500 ms guard; if the last tap was 200 ms ago, left
        // is 350 and the wait is 0.35 s.
        long left = 550 - (System.currentTimeMillis() - lastTap);
        if (left > 0) {
            device.waitFor(left / 1000.0);
        }
    }

    /** Lets the app work (up to 6 s) until the condition holds. */
    private void await(BooleanSupplier condition) {
        // 60 rounds of 0.1 s make the 6 s bound.
        for (int i = 0; i < 60; i++) {
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException notYet) {
                // the screen is still being built
            }
            device.waitFor(0.1);
        }
        // The last check runs outside the catch, so an exception now fails the test; otherwise the
        // message is the screen dump.
        assertTrue(device.screen(), condition.getAsBoolean());
    }

    /** Waits (up to 6 s) for the screen to come up and its first load to land. */
    private void assertScreen(Class<?> expected) {
        // Polls the top activity for at most 60 times 0.1 s.
        for (int i = 0; i < 60 && !expected.isInstance(device.top()); i++) {
            device.waitFor(0.1);
        }
        // The extra half second always runs, even when the screen was already up, to give the
        // first load time to land.
        device.waitFor(0.5);
        assertTrue(device.screen(), expected.isInstance(device.top()));
    }

    private String text(String id) {
        // Throws if the id is not found or is not a TextView; inside await that counts as not yet.
        return ((TextView) device.find(id)).getText().toString();
    }

    private static JsonObject data(String body) {
        // Takes the "data" object from the response envelope; a body that is not a JSON object
        // throws.
        return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data");
    }

    /** A company, created the way the onboarding posts it, with the recruiter as its first member. */
    private int company(LoginResponse recruiter, String name) throws Exception {
        // The login-type GET comes first, then the company POST whose returned id is written into
        // the recruiter's basic info, which makes the recruiter a member of that company.
        String uuid = recruiter.getUuid();
        Accounts.send(recruiter, "GET", "recruiter/" + uuid + "?type=login", null);
        // The name is spliced into the JSON text without escaping, so it must not contain quotes
        // or backslashes.
        int id = data(Accounts.send(recruiter, "POST", "company",
                "{\"basicInfo\":{\"name\":\"" + name + "\",\"shortName\":\"星河科技\",\"industryId\":101,\"companyScale\":1}}"))
                .get("id").getAsInt();
        Accounts.send(recruiter, "POST", "recruiter/" + uuid + "/basic-info",
                "{\"uuid\":\"" + uuid + "\",\"name\":\"李四\",\"duty\":\"招聘经理\",\"companyId\":" + id + "}");
        // Returns the server's id for the new company.
        return id;
    }

    /** The first position, as PositionPostActivity posts it; the company goes to the audit with it. */
    private int firstPosition(LoginResponse recruiter) throws Exception {
        // Fixed position fields with a Shanghai address, the city the seeker's second desire
        // targets.
        int id = data(Accounts.send(recruiter, "POST", "position", "{\"positionName\":\"Java开发\",\"positionType\":10101,"
                + "\"positionDesc\":\"负责后端服务开发\",\"positionTags\":\"Spring\",\"education\":3,\"workExperience\":2,"
                + "\"salaryDown\":10,\"salaryUp\":20,\"salaryMonth\":12,\"workNature\":\"全职\",\"address\":{\"city\":\"上海市\","
                + "\"area\":\"浦东新区\",\"areaId\":310115,\"companyAddr\":\"东方明珠\",\"businessArea\":\"陆家嘴\","
                + "\"businessAreaId\":\"31011501\",\"latitude\":\"31.2397\",\"longitude\":\"121.4998\"}}"))
                .get("id").getAsInt();
        // the app reads its state once (under review) before the audit is decided at the next start
        Accounts.send(recruiter, "GET", "recruiter/" + recruiter.getUuid(), null);
        // Returns the new position's id.
        return id;
    }

    /** A recruiter with a profile, a company and its first position, logged in: the next start decides the audit. */
    private LoginResponse recruiter() throws Exception {
        // Each call takes a new mobile number, so the company name built from mobiles carries the
        // same count.
        LoginResponse recruiter = Accounts.newAccount(context, server, mobile());
        company(recruiter, "北京星河" + mobiles + "科技有限公司");
        // Stores the id in the field that the position tests read.
        positionId = firstPosition(recruiter);
        Accounts.storeLogin(context, recruiter, 2);
        return recruiter;
    }

    /** A form request to the server stand-in, as the app's favourite calls send it. */
    private static void sendForm(LoginResponse account, String path, String name, String value) throws Exception {
        // The URL is the app's REST base plus "api/" plus the path, the token goes in the
        // access-token header, and the body holds a single form field.
        Request request = new Request.Builder().url(RemoteLocationHolder.RESTFUL_URL + "api/" + path)
                .header("access-token", account.getToken())
                .post(new FormBody.Builder().add(name, value).build()).build();
        // try-with-resources closes the response; any code other than 200 fails with the path as
        // the message.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals(path, 200, response.code());
        }
    }

    /**
     * A complete seeker (a man) with the birthday that the seeker's own onboarding asks for, a name
     * of its own and a second job desire in Shanghai, where this class's positions are (a job type
     * picked from the list, as the desire editor posts it).
     */
    private LoginResponse seeker() throws Exception {
        // Each seeker takes the next mobile number, so mobiles already holds its count here.
        LoginResponse seeker = Accounts.completeSeeker(context, server, mobile());
        // The middle character is picked by mobiles % 10: count 3 picks index 3, so up to ten
        // consecutive accounts get distinct names.
        seekerName = "张" + "一二三四五六七八九十".charAt(mobiles % 10) + "丰";
        Accounts.send(seeker, "POST", "users/" + seeker.getUuid() + "/basic-info",
                "{\"name\":\"" + seekerName + "\",\"birthday\":\"1995.06\",\"gender\":1}");
        // Adds a desire next to the one completeSeeker leaves; the candidate test deletes the
        // first so that only this one remains.
        Accounts.send(seeker, "POST", "users/" + seeker.getUuid() + "/desires",
                "{\"positionType\":10101,\"positionName\":\"Java\",\"cityName\":\"上海\",\"cityId\":310100}");
        return seeker;
    }

    /** Every shown view with the given id, in screen order. */
    private List<View> all(String id) {
        // Walks the whole window of the top activity, not a single list.
        List<View> out = new ArrayList<>();
        collect(device.top().getWindow().getDecorView(), id, out);
        return out;
    }

    private static void collect(View view, String id, List<View> out) {
        // A view that is not VISIBLE ends the walk for its whole subtree, so hidden lists and
        // their rows are never collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The NO_ID check skips the resource-name lookup for views without an id; a match is added
        // before its children, giving a pre-order, top-to-bottom result.
        if (view.getId() != View.NO_ID && id.equals(view.getResources().getResourceEntryName(view.getId()))) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    /** The texts of the rows' views with the given id in a list (laid out as Device.item does). */
    private static List<String> rows(View list, String textId) {
        // An exact width and a very tall AT_MOST height make the list measure and lay out rows for
        // its items instead of only the few a real screen would fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<View> found = new ArrayList<>();
        collect(list, textId, found);
        List<String> out = new ArrayList<>();
        for (View v : found) {
            // Every view with the id must be a TextView, or the cast throws.
            out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    private List<String> rows(String listId, String textId) {
        // Fails with the screen dump when the list is absent.
        View list = device.find(listId);
        assertNotNull(device.screen(), list);
        return rows(list, textId);
    }

    private void launch() {
        // Gives the app 2 s after launch to route to its first screen.
        device.launch().waitFor(2);
    }

    // ---------------------------------------------------------------- B1 onboarding, B5 post with map

    @Test
    public void onboardingCreatesTheCompanyAndPostsTheFirstPositionPickedOnTheMap() throws Exception {
        // A bare account with no profile or company; the launch starts the onboarding profile
        // screen.
        LoginResponse recruiter = Accounts.newAccount(context, server, mobile());
        Accounts.storeLogin(context, recruiter, 2);
        launch();
        assertScreen(BossInfoActivity.class);
        device.type("et_name", "李");
        device.type("et_position", "招聘经理");
        // A company name that does not exist yet leads to the screen for creating it.
        tap("ll_company");
        String name = "北京云帆" + mobiles + "科技有限公司";
        device.type("actv_msg", name);
        tap("bt_next");
        assertScreen(CompanyAddActivity.class);
        device.type("et_company_short", "云帆科技");
        tap("tv_industry");
        tap("互联网");
        tap("tv_scale");
        // A direct tap confirms the picker's default value without waiting.
        device.tap("tv_picker_confirm");
        tap("bt_done");
        device.tap("确定");
        assertScreen(BossInfoActivity.class);
        // The label joins the short name and the picked industry.
        assertEquals("云帆科技(互联网)", text("tv_company"));
        // a one-letter name is refused
        tap("bt_done");
        assertEquals("姓名应为2-12个汉字或2-24个字母", ShadowToast.getTextOfLatestToast());
        device.type("et_name", "李四");
        tap("bt_done");
        // With a valid name the profile is saved and the first position form opens.
        assertScreen(PositionPostActivity.class);

        tap("tv_position_title");
        device.type("actv_msg", "Java开发");
        tap("tv_save");
        // The job type shown is derived by the app from the typed title, not copied from it.
        assertEquals("Java", text("tv_position_type"));
        tap("ll_experience");
        device.tap("tv_picker_confirm");
        tap("ll_degree");
        device.tap("tv_picker_confirm");
        tap("ll_salary");
        device.tap("tv_picker_confirm");
        tap("tv_position_desc");
        device.type("et_msg", "负责后端服务开发");
        tap("tv_ok");
        tap("tv_position_keyword");
        tap("Spring");
        tap("tv_save");
        tap("tv_position_location");
        tap("bt_add_company_address");
        tap("tv_location");
        // The location list fills asynchronously; the first row is taken only once the adapter has
        // items.
        await(() -> ((ListView) device.find("lv_location")).getAdapter().getCount() > 0);
        item("lv_location", 0);
        assertScreen(PositionLocationActivity.class);
        assertEquals("国贸大厦", text("tv_location"));
        tap("bt_save");
        // The shown address joins the area and the picked place.
        assertEquals("朝阳区国贸大厦", text("tv_position_location"));
        tap("bt_done");
        device.tap("确定");
        // Posting the first position leaves the recruiter on the audit screen.
        assertScreen(CompanyAuditActivity.class);

        JsonObject info = data(Accounts.send(recruiter, "GET", "recruiter/" + recruiter.getUuid(), null));
        // The recruiter's state on the server after onboarding is checked directly.
        assertEquals(2, info.get("infoStatus").getAsInt());
        assertEquals("李四", info.getAsJsonObject("recruiterInfo").get("name").getAsString());
        int companyId = info.getAsJsonObject("recruiterInfo").get("companyId").getAsInt();
        JsonObject company = data(Accounts.send(recruiter, "GET", "company/" + companyId, null));
        assertEquals(name, company.getAsJsonObject("basicInfo").get("name").getAsString());
        JsonObject position = data(Accounts.send(recruiter, "GET", "position/" + info.get("positionId").getAsInt(), null))
                .getAsJsonObject("position");
        assertEquals("Java开发", position.get("positionName").getAsString());
        assertEquals(10101, position.get("positionType").getAsInt());
        assertEquals("Spring", position.get("positionTags").getAsString());
        // The area id comes from the map pick, not from the Shanghai address that firstPosition
        // posts.
        assertEquals(110105, position.getAsJsonObject("address").get("areaId").getAsInt());

        // the audit (approve) is decided: the refresh opens the recruiter's home
        tap("tv_refresh");
        assertScreen(BossMainActivity.class);
        // the approved position is open on the home
        tap("rb_my");
        // The position count appears only after the home's own load, hence the polling.
        await(() -> device.find("position_num") != null && "1个在线职位".equals(text("position_num")));
    }

    @Test
    public void aSecondRecruiterJoinsTheExistingCompany() throws Exception {
        // The company is made over the API by another account, so its name already exists when it
        // is typed in the app.
        LoginResponse owner = Accounts.newAccount(context, server, mobile());
        String name = "北京星河" + mobiles + "科技有限公司";
        int companyId = company(owner, name);
        LoginResponse recruiter = Accounts.newAccount(context, server, mobile());
        Accounts.storeLogin(context, recruiter, 2);
        launch();
        device.type("et_name", "王五");
        device.type("et_position", "人事主管");
        tap("ll_company");
        device.type("actv_msg", name);
        tap("bt_next");
        // An existing name leads to the join screen instead of the create screen.
        assertScreen(CompanyJoinActivity.class);
        // The count covers only the owner, the sole member so far.
        assertEquals("该公司已有1位招聘者", text("tv_count"));
        tap("bt_join");
        assertScreen(BossInfoActivity.class);
        // The name typed before joining is still in the profile form.
        assertEquals("王五", text("et_name"));
        tap("bt_done");
        assertScreen(PositionPostActivity.class);
        JsonObject info = data(Accounts.send(recruiter, "GET", "recruiter/" + recruiter.getUuid(), null))
                .getAsJsonObject("recruiterInfo");
        assertEquals(companyId, info.get("companyId").getAsInt());
        // A joining recruiter is recorded as a non-owner, with the duty typed in the form.
        assertEquals(0, info.get("owner").getAsInt());
        assertEquals("人事主管", info.get("duty").getAsString());
    }

    @Test
    public void aRejectedAuditShowsItsReasonAndLeadsBackToTheProfile() throws Exception {
        // Set before recruiter(), so the audit decided at the next start is a rejection.
        server.setAudit("reject");
        recruiter();
        launch();
        assertScreen(CompanyAuditFailedActivity.class);
        // The reason shown comes from the server's rejection.
        assertTrue(text("tv_reason").contains("公司信息与营业执照不符"));
        tap("tv_modify");
        assertScreen(BossInfoActivity.class);
        // The profile form opens again with the saved name.
        assertEquals("李四", text("et_name"));
    }

    // ---------------------------------------------------------------- B2 candidates

    @Test
    public void recommendedCandidatesAreFilteredAndSearched() throws Exception {
        // The seeker is made before the recruiter, so the recommended list has a candidate once
        // the recruiter's home loads.
        LoginResponse seeker = seeker();
        // only the desire as the desire editor posts it (its name is the job type's, not the position's)
        int first = data(Accounts.send(seeker, "GET", "users/" + seeker.getUuid(), null)).getAsJsonArray("jobDesire")
                .get(0).getAsJsonObject().get("id").getAsInt();
        // Index 0 is taken to be completeSeeker's desire; deleting it leaves the Shanghai desire
        // from seeker().
        Accounts.send(seeker, "DELETE", "users/" + seeker.getUuid() + "/desires/" + first, null);
        recruiter();
        launch();
        assertScreen(BossMainActivity.class);
        assertEquals("Java开发", text("tv_job"));
        // The seeker appears among the candidates recommended for the recruiter's position.
        assertTrue(rows("find_user_recyclerView", "find_username").contains(seekerName));

        tap("iv_search");
        assertScreen(UserSearchActivity.class);
        device.enter("actv_msg");
        // Submitting an empty search raises a toast and shows no result.
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
        device.type("actv_msg", seekerName);
        device.enter("actv_msg");
        await(() -> device.find("rv_content") != null);
        // A search by the seeker's name finds exactly that one seeker, with no empty view.
        assertEquals(device.screen(), 1, ((RecyclerView) device.find("rv_content")).getAdapter().getItemCount());
        assertNull(device.find("ll_empty"));
        device.type("actv_msg", "李四");
        device.enter("actv_msg");
        // A name that matches no seeker removes the result list and shows the empty view.
        await(() -> device.find("rv_content") == null);
        assertNotNull(device.find("ll_empty"));
        // one of my open positions as the search: the seekers who want its job type
        tap("Java开发");
        await(() -> device.find("rv_content") != null && rows("rv_content", "find_username").contains(seekerName));
        // Leaves the results before the home's filter is tried.
        device.back();

        // a filter for women leaves out the one candidate (a man)
        tap("tv_filter");
        tap("女");
        tap("tv_save");
        // The filter label counts the active filters after a bullet.
        assertEquals("筛选 \u2022 1", text("tv_filter"));
        // The list may vanish entirely or just drop the seeker, so either outcome passes.
        await(() -> device.find("find_user_recyclerView") == null
                || !rows("find_user_recyclerView", "find_username").contains(seekerName));
    }

    // ---------------------------------------------------------------- B3 candidate detail

    @Test
    public void aCandidateIsFavouritedReportedAndContacted() throws Exception {
        // The work experience makes its company name appear on the candidate's detail page.
        LoginResponse seeker = seeker();
        // a work experience as the seeker's onboarding posts it (no department, no performance)
        Accounts.send(seeker, "POST", "users/" + seeker.getUuid() + "/work-experience", "{\"companyName\":\"云帆科技\","
                + "\"startTime\":\"2019.7\",\"endTime\":\"至今\",\"positionType\":10101,\"positionName\":\"Java\","
                + "\"tags\":\"Spring\",\"workContent\":\"负责后端服务开发\"}");
        LoginResponse recruiter = recruiter();
        launch();
        // The row index comes from the rendered names; if the seeker is absent, indexOf gives -1.
        item("find_user_recyclerView", rows("find_user_recyclerView", "find_username").indexOf(seekerName));
        assertScreen(UserDetailPagerActivity.class);
        assertEquals(seekerName, text("tv_name"));
        assertNotNull(device.screen(), device.find("云帆科技"));
        tap("collect_user");
        await(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The favourite is checked on the server by the seeker's uuid in the response text.
        assertTrue(Accounts.send(recruiter, "GET", "recruiter/" + recruiter.getUuid() + "/favorite-user", null)
                .contains(seeker.getUuid()));
        tap("report");
        // The report screen is matched by simple class name and must carry the seeker's uuid.
        assertEquals("ReportActivity", device.top().getClass().getSimpleName());
        assertEquals(seeker.getUuid(), device.top().getIntent().getStringExtra("uuid"));
        device.back();
        tap("bt_contact");
        assertScreen(ECChatActivity.class);
        // The chat is opened for the seeker's uuid with a "u" prefix.
        assertEquals("u" + seeker.getUuid(), device.top().getIntent().getStringExtra("userId"));
        device.back();
        // Once a chat has been opened, the contact button text changes.
        assertEquals("继续沟通", text("bt_contact"));
        // leaving the pager ends its pages too
        android.app.Activity page = ((UserDetailPagerActivity) device.top()).manager.getActivity(UserDetailPagerActivity.PREFIX
                + device.top().getIntent().getIntExtra("index", 0));
        // Going back from the pager, then 0.6 s for the destruction to be processed.
        device.back();
        device.waitFor(0.6);
        assertTrue(page.isDestroyed());

        // B4: the candidate is now in the "in chat" list
        tap("rb_my");
        tap("ll_chat");
        await(() -> device.find("user_info_list") != null);
        // The contacted seeker is the one entry in the chat list.
        assertEquals(device.screen(), 1, ((RecyclerView) device.find("user_info_list")).getAdapter().getItemCount());
    }

    // ---------------------------------------------------------------- B4 candidate lists

    @Test
    public void favouritesAndWhoFavouritedOrViewedMeListTheCandidate() throws Exception {
        LoginResponse seeker = seeker();
        LoginResponse recruiter = recruiter();
        // The favourite is made with the same form call the app sends.
        sendForm(recruiter, "recruiter/" + recruiter.getUuid() + "/favorite-user", "userUuid", seeker.getUuid());
        sendForm(seeker, "user/" + seeker.getUuid() + "/favorite-position", "positionId", String.valueOf(positionId));
        // The seeker's GET of the position records a view of it as well.
        Accounts.send(seeker, "GET", "position/" + positionId, null);
        launch();
        tap("rb_my");
        // The recruiter's favourites list holds the one seeker.
        tap("ll_favor");
        assertScreen(BossFavoriteUserActivity.class);
        assertEquals(device.screen(), 1, ((RecyclerView) device.find("user_info_list")).getAdapter().getItemCount());
        device.back();
        tap("rb_message");
        tap("tv_follow_me");
        // The follow screen shows two lists at once; the seeker must appear in each.
        await(() -> all("user_info_list").size() == 2);
        List<View> lists = all("user_info_list");
        assertTrue(device.screen(), rows(lists.get(0), "username").contains(seekerName));
        assertTrue(device.screen(), rows(lists.get(1), "username").contains(seekerName));
        // each row tells when, to the minute
        for (View list : lists) {
            for (String when : rows(list, "tv_prefix")) {
                // Each time label is a date and time to the minute followed by one of two action
                // words.
                assertTrue(when, when.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2} (收藏|查看)了"));
            }
        }
    }

    // ---------------------------------------------------------------- B5 edit and delete, B6 manage

    @Test
    public void aPositionIsEditedThenDeleted() throws Exception {
        // recruiter() leaves a single position, so row 0 is that position.
        LoginResponse recruiter = recruiter();
        launch();
        tap("rb_my");
        tap("ll_position_mgr");
        await(() -> device.find("lv_positions") != null);
        item("lv_positions", 0);
        assertScreen(PositionDetailActivity.class);
        // the company has no logo; its name shows all the same
        await(() -> "星河科技".equals(text("tv_company_name")));
        tap("bt_edit");
        assertScreen(PositionPostActivity.class);
        tap("tv_position_desc");
        device.type("et_msg", "负责支付系统开发");
        tap("tv_ok");
        tap("bt_done");
        assertScreen(PositionManagementActivity.class);
        // The edited description is read back from the server by positionId.
        assertEquals("负责支付系统开发", data(Accounts.send(recruiter, "GET", "position/" + positionId, null))
                .getAsJsonObject("position").get("positionDesc").getAsString());

        item("lv_positions", 0);
        assertScreen(PositionDetailActivity.class);
        tap("bt_edit");
        // Delete is reached from the edit form and needs confirming.
        tap("bt_delete");
        device.tap("确定");
        assertScreen(PositionManagementActivity.class);
        // After deletion the recruiter's summary has an empty position list.
        assertTrue(Accounts.send(recruiter, "GET", "position/summary?uuid=" + recruiter.getUuid(), null)
                .contains("\"positionLists\":[]"));
    }

    @Test
    public void aPositionIsRefreshedSharedClosedAndReopenedWithItsAudience() throws Exception {
        LoginResponse seeker = seeker();
        LoginResponse recruiter = recruiter();
        // A seeker's view of the position gives it the one audience member checked below.
        Accounts.send(seeker, "GET", "position/" + positionId, null);
        launch();
        tap("rb_my");
        tap("ll_position_mgr");
        await(() -> device.find("lv_positions") != null);
        assertEquals(1, ((ListView) device.find("lv_positions")).getAdapter().getCount());
        item("lv_positions", 0);
        assertScreen(PositionDetailActivity.class);
        tap("iv_refresh");
        // The refresh is confirmed only by its toast.
        await(() -> "刷新职位成功".equals(ShadowToast.getTextOfLatestToast()));
        tap("iv_share");
        tap("shareCopy");
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied share text holds a link to this position's id.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("#/job/detail/" + positionId));
        tap("no_scan");
        // This tap leads to the position's audience list.
        assertScreen(PositionTargetUserActivity.class);
        assertEquals(device.screen(), 1, ((RecyclerView) device.find("user_info_list")).getAdapter().getItemCount());
        device.back();
        tap("bt_dynamic");
        // Closing needs a confirm and returns to the management list.
        tap("确定");
        assertScreen(PositionManagementActivity.class);
        // A closed position has status -1 on the server.
        assertEquals(-1, data(Accounts.send(recruiter, "GET", "position/" + positionId, null))
                .getAsJsonObject("position").get("status").getAsInt());
        // the list by status: the closed position is under 已关闭, not under 招聘中
        tap("tv_status");
        // Row 0 of the status menu filters to open positions; the closed one is left out, so the
        // empty view shows.
        item("lv_item", 0);
        assertEquals("招聘中", text("tv_status"));
        assertNull(device.find("lv_positions"));
        assertNotNull(device.find("tv_empty"));
        tap("tv_status");
        // Row 2 filters to closed positions, where the one position is listed.
        item("lv_item", 2);
        assertEquals("已关闭", text("tv_status"));
        assertEquals(1, ((ListView) device.find("lv_positions")).getAdapter().getCount());
        // a closed position opens again at once
        item("lv_positions", 0);
        assertScreen(PositionDetailActivity.class);
        // On a closed position the same button reopens it with no confirmation.
        tap("bt_dynamic");
        assertScreen(PositionManagementActivity.class);
        // The reopened position has status 2 on the server.
        assertEquals(2, data(Accounts.send(recruiter, "GET", "position/" + positionId, null))
                .getAsJsonObject("position").get("status").getAsInt());
    }
}
