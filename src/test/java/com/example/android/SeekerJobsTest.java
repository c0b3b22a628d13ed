/*
 * Drives the seeker side of the app end to end under Robolectric, from the profile wizard to job
 * lists, search, company pages and job details. Helpers build a recruiter with three Chengdu
 * positions and a seeker with Java and Android desires, through REST calls via Accounts. post
 * records each position with its recruiter in posted, which lookOver reads by index and tearDown
 * uses to delete them after each test. Taps go through pace, so they are at least 600 ms apart.
 * List contents are read either after a full off-screen layout (texts) or as the screen lays them
 * out (rowsOnScreen).
 */
package com.example.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.android.ui.AddressPathActivity;
import com.example.android.ui.ReportActivity;
import com.example.android.ui.user.BossPageActivity;
import com.example.android.ui.user.CompanyViewActivity;
import com.example.android.ui.user.EducationActivity;
import com.example.android.ui.user.JobAddressPathActivity;
import com.example.android.ui.user.JobCompanySearchActivity;
import com.example.android.ui.user.JobDesireActivity;
import com.example.android.ui.user.JobDetailPagerActivity;
import com.example.android.ui.user.MainActivity;
import com.example.android.ui.user.SearchPrivacyCompanyActivity;
import com.example.android.ui.user.UserInfoActivity;
import com.example.android.ui.user.WorkExperienceActivity;
import com.example.jobAndroid.R;
import com.example.start.Accounts;
import com.example.start.Device;
import com.google.gson.JsonParser;
import com.hyphenate.common.model.LoginResponse;
import com.hyphenate.common.utils.SearchType;
import com.hyphenate.common.utils.SharedPreUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** U1-U6: the seeker's onboarding, jobs, search, companies, job detail and company page, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SeekerJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private Device device;
    /**
     * Wall-clock time of the last tap or item pick. It starts at 0, so the first tap never waits.
     */
    private long lastTap;
    /**
     * Each entry is {recruiter login, position id}, in post order; for recruiterWithJobs, 0 is
     * Java开发工程师, 1 is Java架构师 and 2 is Android开发.
     */
    private final List<Object[]> posted = new ArrayList<>();

    @Before
    public void setUp() {
        server = Device.startServer();
        Accounts.forgetLogin(context);
        // Done before any launch, so each test starts past the intro and privacy screens.
        Accounts.pastIntroAndPrivacy(context);
        device = new Device();
    }

    @After
    public void tearDown() throws Exception {
        device.close();
        // the stand-in lives on for the next test: take this test's positions down
        for (Object[] p : posted) {
            // Each position is deleted through its own recruiter's login; a failing delete throws
            // out of tearDown.
            Accounts.send((LoginResponse) p[0], "DELETE", "position/" + p[1], null);
        }
    }

    /** A finger's pace: the app's click guard lets one click through each 500 ms. */
    private void pace() {
        // The kept gap is 600 ms, above the 500 ms guard. With the last tap at 1000 ms and now
        // 1250 ms, wait is 350 and the device runs 0.35 s before the tap. A negative wait means
        // the gap has already passed.
        long wait = lastTap + 600 - System.currentTimeMillis();
        if (wait > 0) {
            device.waitFor(wait / 1000.0);
        }
        lastTap = System.currentTimeMillis();
    }

    private void tap(String v) {
        pace();
        device.tap(v);
        // Stamped again after the tap, so the next gap counts from when this tap ended, not from
        // when it began.
        lastTap = System.currentTimeMillis();
    }

    private void item(String listId, int n) {
        pace();
        device.item(listId, n);
        lastTap = System.currentTimeMillis();
    }

    /** Lets the app work until the condition holds (at most 5 s). */
    private void until(BooleanSupplier done) {
        // Polls in 0.1 s steps for up to 5 s. A timeout returns quietly, so the assertion that
        // follows reports the failure.
        long end = System.currentTimeMillis() + 5000;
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

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private int rows(String listId) {
        RecyclerView list = (RecyclerView) device.find(listId);
        // The count comes from the adapter, not from laid-out rows. It is -1 while the list or its
        // adapter does not exist yet, so until() on a count keeps waiting.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private List<String> texts(String listId, int textId) {
        List<String> out = new ArrayList<>();
        RecyclerView list = (RecyclerView) device.find(listId);
        if (list == null) {
            return out;
        }
        // Measured 1080 px wide and up to 100000 px tall, then laid out at its measured height.
        // This makes the list bind every row it holds, not only those that fit the screen, and the
        // titles come back in row order.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            // Rows without the given text view are skipped.
            if (text != null) {
                out.add(text.getText().toString());
            }
        }
        return out;
    }

    private List<String> jobs() {
        return texts("job_recyclerView", R.id.job_title_name);
    }

    /** The rows that the list has laid out within the screen, as the screen lays it out (not as texts() measures it). */
    private List<View> rowsOnScreen(String listId) {
        ViewGroup list = (ViewGroup) device.find(listId);
        // Lays the list out at the screen's own size: a layout is requested and the device runs
        // 0.2 s for it to happen. A row counts when it is visible and some part of it lies inside
        // the window.
        list.requestLayout();
        device.waitFor(0.2);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.getVisibility() == View.VISIBLE && row.getGlobalVisibleRect(new Rect())) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The job titles of the rows shown on the screen. */
    private List<String> titlesOnScreen(String listId) {
        List<String> out = new ArrayList<>();
        for (View row : rowsOnScreen(listId)) {
            TextView title = row.findViewById(R.id.job_title_name);
            if (title != null) {
                out.add(title.getText().toString());
            }
        }
        return out;
    }

    /** Opens the jobs tab of a seeker with two desires (Java, Android) in Chengdu. */
    private LoginResponse openJobsTab(int n) throws Exception {
        // n keeps accounts apart between tests: n 10 makes recruiter 13800002010 and seeker
        // 13800003010.
        recruiterWithJobs("1380000" + (2000 + n));
        LoginResponse me = seeker("1380000" + (3000 + n));
        Accounts.storeLogin(context, me, 1);
        device.launch();
        // Waits for the dialog's 以后再说 button and for the first desire's two jobs (Java开发工程师 and
        // Java架构师, both type 10101), then dismisses the dialog.
        until(() -> device.find("以后再说") != null && jobs().size() == 2);
        tap("以后再说");
        return me;
    }

    /** A GET at the server stand-in with the account's token. */
    private String read(LoginResponse account, String path) {
        try {
            return Accounts.send(account, "GET", path, null);
        } catch (Exception e) {
            // The checked exception becomes an AssertionError, so the call fits in a
            // BooleanSupplier for until().
            throw new AssertionError(e);
        }
    }

    private int lookOverSum() {
        try {
            // Views of the two Java positions together. Each opened detail page adds one, so the
            // sum tells how many detail pages have loaded.
            return lookOver(0) + lookOver(1);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** How often seekers opened the position, as its recruiter reads it. */
    private int lookOver(int index) throws Exception {
        Object[] p = posted.get(index);
        // Read through the position's own recruiter, whose reply carries statistics.lookOver.
        return new JsonParser().parse(Accounts.send((LoginResponse) p[0], "GET", "position/" + p[1], null)).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonObject("statistics").get("lookOver").getAsInt();
    }

    @Test
    public void u1NewSeekerGoesThroughTheWizardToTheJobsTab() throws Exception {
        LoginResponse me = Accounts.newAccount(context, server, "13800001001");
        Accounts.storeLogin(context, me, 1);
        device.launch();
        until(() -> device.top() instanceof UserInfoActivity);
        assertTrue(device.top() instanceof UserInfoActivity);
        // Next stays disabled until the profile's required fields are filled.
        assertFalse(device.find("bt_next").isEnabled());
        tap("ll_name");
        device.type("actv_msg", "李四");
        tap("tv_ok");
        tap("rb_sex_male");
        tap("ll_born");
        // Each picker is confirmed at the value it opens on.
        tap("tv_picker_confirm");
        tap("ll_work_time");
        tap("tv_picker_confirm");
        tap("ll_level");
        tap("tv_picker_confirm");
        tap("bt_next");
        until(() -> device.top() instanceof WorkExperienceActivity);
        assertTrue(device.top() instanceof WorkExperienceActivity);
        tap("tv_company");
        device.type("actv_msg", "成都某某科技有限公司");
        tap("tv_ok");
        tap("tv_job");
        tap("技术");
        tap("Java");
        tap("tv_skill");
        tap("Spring");
        tap("tv_save");
        tap("tv_content");
        device.type("et_msg", "负责后端开发");
        tap("tv_ok");
        tap("tv_experience_end");
        tap("tv_picker_confirm");
        tap("bt_next");
        until(() -> device.top() instanceof EducationActivity);
        assertTrue(device.top() instanceof EducationActivity);
        tap("tv_next"); // the school is still empty
        assertEquals("请输入学校名称", toast());
        tap("tv_school");
        device.type("actv_msg", "四川大学");
        tap("tv_ok");
        tap("tv_major");
        device.type("actv_msg", "软件工程");
        tap("tv_ok");
        tap("bt_next");
        until(() -> device.top() instanceof JobDesireActivity);
        assertTrue(device.top() instanceof JobDesireActivity);
        tap("bt_save");
        // Saving with no desired job is refused with a toast first.
        assertEquals("请选择期望职位", toast());
        tap("ll_job");
        tap("技术");
        tap("Java");
        tap("ll_city");
        tap("成都");
        tap("bt_save");
        until(() -> device.top() instanceof MainActivity);
        assertTrue(device.top() instanceof MainActivity);
        String saved = Accounts.send(me, "GET", "users/" + me.getUuid(), null);
        // The finished wizard leaves infoStatus 100 at the server, together with the name,
        // company, school and city typed here.
        assertTrue(saved, saved.contains("\"infoStatus\":100") && saved.contains("李四") && saved.contains("成都某某科技有限公司")
                && saved.contains("四川大学") && saved.contains("\"cityName\":\"成都\""));
    }

    @Test
    public void u2RecommendedJobsFollowDesireAreaFilterAndSort() throws Exception {
        openJobsTab(10);
        assertTrue(device.top() instanceof MainActivity);
        List<String> shown = titlesOnScreen("job_recyclerView");
        assertFalse(shown.isEmpty());
        // The on-screen rows must be the first rows of the full list, in the same order.
        assertEquals(jobs().subList(0, shown.size()), shown);
        // companyScale 2, sent when the company was made, shows as 20-99人.
        assertEquals("20-99人", ((TextView) device.find("job_company_scale")).getText().toString());
        assertEquals(2, jobs().size());
        // The desire tabs switch the list: Android leaves only Android开发, and Java brings back
        // both Java jobs.
        tap("Android");
        until(() -> jobs().size() == 1);
        assertEquals(Arrays.asList("Android开发"), jobs());
        tap("Java");
        until(() -> jobs().size() == 2);
        tap("tv_newest");
        device.waitFor(0.5);
        // Newest first puts Java架构师, posted after Java开发工程师, ahead of it.
        assertEquals(Arrays.asList("Java架构师", "Java开发工程师"), jobs());
        tap("tv_filter");
        // 30K以上 keeps only Java架构师, whose salaryDown is 30; Java开发工程师 starts at 15.
        tap("30K以上");
        tap("tv_save");
        until(() -> jobs().size() == 1);
        assertEquals(Arrays.asList("Java架构师"), jobs());
        tap("tv_filter");
        tap("tv_clear");
        tap("tv_save");
        until(() -> jobs().size() == 2);
        tap("tv_city");
        // Area row 3 is 武侯区, where Java开发工程师 is the only Java job.
        item("lv_area", 3);
        tap("确定");
        until(() -> jobs().size() == 1);
        assertEquals("武侯区", ((TextView) device.find("tv_city")).getText().toString());
        assertEquals(Arrays.asList("Java开发工程师"), jobs());
        // nearby: the phone stands in the high-tech zone, and its user lets the app locate it
        System.setProperty("amap.location", "30.54,104.06");
        try {
            tap("tv_city");
            item("lv_type", 1);
            // Type row 1 is the nearby choice; the 3km radius is tapped only once tv_location has
            // text.
            until(() -> ((TextView) device.find("tv_location")).getText().length() > 0);
            tap("3km");
            until(() -> jobs().size() == 1 && jobs().get(0).equals("Java架构师"));
        } finally {
            System.clearProperty("amap.location");
        }
        assertEquals("附近 • 3km", ((TextView) device.find("tv_city")).getText().toString());
        assertEquals(Arrays.asList("Java架构师"), jobs());
    }

    @Test
    public void u3SearchJobsAndCompaniesByKeyword() throws Exception {
        LoginResponse me = openJobsTab(20);
        tap("tv_position_search");
        assertTrue(device.top() instanceof JobCompanySearchActivity);
        device.enter("actv_msg");
        // Enter with the box empty is refused with a toast.
        assertEquals("搜索内容不能为空", toast());
        device.type("actv_msg", "Java");
        // Typing brings suggestions into lv_keyword before enter runs the search.
        until(() -> ((ListView) device.find("lv_keyword")).getAdapter().getCount() > 0);
        assertTrue(((ListView) device.find("lv_keyword")).getAdapter().getCount() > 0);
        device.enter("actv_msg");
        until(() -> rows("rv_position") == 2);
        assertFalse(titlesOnScreen("rv_position").isEmpty());
        assertEquals(2, texts("rv_position", R.id.job_title_name).size());
        // The keyword is kept in this seeker's job search history.
        assertTrue(SharedPreUtil.getSearchHistory(context, SearchType.JOB, 1, me.getUuid()).contains("Java"));
        tap("tv_search_company");
        // The company search for 云端 finds the one company, whose short name is 云端科技.
        device.type("actv_msg", "云端");
        device.enter("actv_msg");
        until(() -> rows("rv_company") == 1);
        assertEquals(1, rows("rv_company"));
        // a tap on a search history tag searches it again
        device.type("actv_msg", "");
        // Clearing the box shows the history tags, 云端 among them; the tap fills the box and
        // searches again.
        until(() -> device.find("云端") != null);
        tap("云端");
        until(() -> rows("rv_company") == 1);
        assertEquals("云端", ((EditText) device.find("actv_msg")).getText().toString());
        assertEquals(1, rows("rv_company"));
    }

    @Test
    public void u4RecommendedCompaniesOpenTheirPage() throws Exception {
        int companyId = recruiterWithJobs("13800004001");
        Accounts.storeLogin(context, seeker("13800004002"), 1);
        device.launch();
        until(() -> device.find("以后再说") != null);
        tap("以后再说");
        tap("rb_company");
        until(() -> rows("find_company_recyclerView") == 1);
        assertEquals(1, rows("find_company_recyclerView"));
        // The card names the first hot job and counts the three posted positions.
        assertNotNull(device.find("热招：Java开发工程师 等3个职位"));
        item("find_company_recyclerView", 0);
        assertTrue(device.top() instanceof CompanyViewActivity);
        // The company page gets the id that recruiterWithJobs returned.
        assertEquals(companyId, device.top().getIntent().getIntExtra("companyId", 0));
    }

    @Test
    public void u5JobDetailFavouriteShareReportMapRecruiterAndCompany() throws Exception {
        LoginResponse me = openJobsTab(30);
        // the list and the detail name the experience asked alike (code 3: 1年以内)
        assertNotNull(device.find("1年以内"));
        item("job_recyclerView", 1);
        // Opening one detail page adds one view, so the summed count reaches 1 once it has loaded.
        until(() -> lookOverSum() == 1 && device.find("collect_position") != null);
        assertTrue(device.top() instanceof JobDetailPagerActivity);
        assertEquals("1年以内", ((TextView) device.find("tv_exp")).getText().toString());
        tap("collect_position");
        until(() -> "收藏成功".equals(toast()));
        assertEquals("收藏成功", toast());
        // The favourite shows in the seeker's list at the server under its title.
        assertTrue(Accounts.send(me, "GET", "user/" + me.getUuid() + "/favorite-position", null).contains("Java开发工程师"));
        tap("iv_share");
        tap("shareCopy");
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied share text holds the job-detail route.
        assertTrue(String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()).contains("#/job/detail/"));
        tap("report");
        assertTrue(device.top() instanceof ReportActivity);
        // A report from a job is type 1; the company page sends type 2.
        assertEquals(1, device.top().getIntent().getIntExtra("type", 0));
        device.back();
        tap("job_detail_map");
        assertTrue(device.top() instanceof JobAddressPathActivity);
        device.back();
        tap("ll_boss");
        // The recruiter's page lists all three of their positions.
        until(() -> device.find("lv_positions") != null && ((ListView) device.find("lv_positions")).getAdapter().getCount() == 3);
        assertTrue(device.top() instanceof BossPageActivity);
        assertEquals(3, ((ListView) device.find("lv_positions")).getAdapter().getCount());
        assertFalse(rowsOnScreen("lv_positions").isEmpty());
        device.back();
        tap("ll_company");
        assertTrue(device.top() instanceof CompanyViewActivity);
        device.back();
        // the second job of the list was opened: a swipe back to the first loads that one
        device.swipe("view_pager", "right");
        until(() -> lookOverSum() == 2);
        assertEquals(1, lookOver(0));
        assertEquals(1, lookOver(1));
        // leaving the pager ends its pages too
        android.app.Activity page = ((JobDetailPagerActivity) device.top()).manager.getActivity(JobDetailPagerActivity.PREFIX + 0);
        device.back();
        device.waitFor(1.2);
        assertTrue(page.isDestroyed());
    }

    @Test
    public void u6CompanyPageFollowJobsFilterAddressReportAndShield() throws Exception {
        LoginResponse me = openJobsTab(40);
        tap("rb_company");
        until(() -> rows("find_company_recyclerView") == 1);
        item("find_company_recyclerView", 0);
        // The company page lists its three positions once they are loaded.
        until(() -> rows("mRecyclerView") == 3);
        int companyId = device.top().getIntent().getIntExtra("companyId", 0);
        tap("collect");
        // Following is checked at the server by the company's id in the favourite list.
        until(() -> read(me, "user/" + me.getUuid() + "/favorite-company").contains("\"id\":" + companyId));
        assertTrue(read(me, "user/" + me.getUuid() + "/favorite-company").contains("\"id\":" + companyId));
        assertEquals(3, rows("mRecyclerView"));
        tap("展开职位");
        assertFalse(titlesOnScreen("mRecyclerView").isEmpty());
        tap("Android");
        // The Android filter of the company's jobs leaves one position.
        until(() -> rows("mRecyclerView") == 1);
        assertEquals(1, rows("mRecyclerView"));
        tap("go_address");
        assertTrue(device.top() instanceof AddressPathActivity);
        device.back();
        tap("tip");
        assertTrue(device.top() instanceof ReportActivity);
        // The company's report is type 2.
        assertEquals(2, device.top().getIntent().getIntExtra("type", 0));
        device.back();
        tap("privacy");
        tap("btn_ok");
        assertTrue(device.top() instanceof SearchPrivacyCompanyActivity);
        // the company comes up picked: add it to the shielded ones
        until(() -> device.find("privacy_company_list") != null
                && ((ListView) device.find("privacy_company_list")).getAdapter() != null
                && ((ListView) device.find("privacy_company_list")).getAdapter().getCount() > 0);
        tap("bt_add_privacy_companies");
        String shielded = "user/" + me.getUuid() + "/privacy-company";
        // The shield list at the server must come to hold the company's id.
        until(() -> read(me, shielded).contains("\"companyId\":" + companyId));
        assertTrue(read(me, shielded).contains("\"companyId\":" + companyId));
    }

    /** A recruiter of an approved company with open positions in Chengdu; returns the company id. */
    private int recruiterWithJobs(String mobile) throws Exception {
        LoginResponse boss = Accounts.newAccount(context, server, mobile);
        String uuid = boss.getUuid();
        Accounts.send(boss, "GET", "recruiter/" + uuid + "?type=login", null);
        // The company name gets the mobile appended, so each test's company is its own.
        String company = Accounts.send(boss, "POST", "company", "{\"basicInfo\":{\"name\":\"成都云端科技有限公司" + mobile + "\","
                + "\"shortName\":\"云端科技\",\"industryId\":103,\"companyScale\":2,\"financing\":1}}");
        int companyId = new JsonParser().parse(company).getAsJsonObject()
                .getAsJsonObject("data").get("id").getAsInt();
        Accounts.send(boss, "POST", "recruiter/" + uuid + "/basic-info",
                "{\"name\":\"王经理\",\"duty\":\"HR\",\"companyId\":" + companyId + "}");
        // Three positions: two of type 10101, matching the Java desire, and one of type 10201,
        // matching Android. Their salaries, areas and coordinates are what u2's filters split on.
        post(boss, "Java开发工程师", 10101, 15, 25, "武侯区", 510107, "科华北路", 5101071, "30.63", "104.08");
        post(boss, "Java架构师", 10101, 30, 50, "高新区", 510109, "天府软件园", 5101091, "30.54", "104.06");
        post(boss, "Android开发", 10201, 12, 20, "高新区", 510109, "金融城", 5101092, "30.58", "104.07");
        Accounts.send(boss, "GET", "recruiter/" + uuid, null);
        Accounts.send(boss, "GET", "recruiter/" + uuid + "?type=login", null);
        return companyId;
    }

    private void post(LoginResponse boss, String name, int type, int down, int up, String area, int areaId,
                      String business, int businessId, String lat, String lng) throws Exception {
        // Every position gets education 5 and experience 3, which u5 sees shown as 1年以内. areaId
        // and businessAreaId go as strings, while the type and salaries go as numbers.
        String answer = Accounts.send(boss, "POST", "position", "{\"positionName\":\"" + name + "\",\"positionType\":" + type
                + ",\"salaryDown\":" + down + ",\"salaryUp\":" + up + ",\"education\":5,\"workExperience\":3,"
                + "\"workNature\":\"全职\",\"positionTags\":\"Spring\",\"description\":\"负责开发\","
                + "\"address\":{\"city\":\"成都\",\"area\":\"" + area + "\",\"areaId\":\"" + areaId
                + "\",\"businessArea\":\"" + business + "\",\"businessAreaId\":\"" + businessId
                + "\",\"companyAddr\":\"" + business + "1号\",\"latitude\":\"" + lat + "\",\"longitude\":\"" + lng + "\"}}");
        int id = new JsonParser().parse(answer).getAsJsonObject().getAsJsonObject("data").get("id").getAsInt();
        // The new id is kept with its recruiter for lookOver and for the deletes in tearDown.
        posted.add(new Object[]{boss, id});
    }

    /** A seeker with a complete profile and two job desires in Chengdu: Java, then Android. */
    private LoginResponse seeker(String mobile) throws Exception {
        LoginResponse seeker = Accounts.newAccount(context, server, mobile);
        String uuid = seeker.getUuid();
        // Read as a login first, then basic info, school and two desires in Chengdu (cityId
        // 510100). The first desire, Java, is the list the jobs tab opens on.
        Accounts.send(seeker, "GET", "users/" + uuid + "?type=login", null);
        Accounts.send(seeker, "POST", "users/" + uuid + "/basic-info",
                "{\"name\":\"张三\",\"workYear\":\"无工作经历\",\"identity\":2,\"birthday\":\"2001.01\",\"eduDegree\":5}");
        Accounts.send(seeker, "POST", "users/" + uuid + "/educate-experience", "{\"schoolName\":\"四川大学\",\"eduDegree\":5}");
        Accounts.send(seeker, "POST", "users/" + uuid + "/desires",
                "{\"positionName\":\"Java\",\"positionType\":10101,\"cityName\":\"成都\",\"cityId\":510100}");
        Accounts.send(seeker, "POST", "users/" + uuid + "/desires",
                "{\"positionName\":\"Android\",\"positionType\":10201,\"cityName\":\"成都\",\"cityId\":510100}");
        return seeker;
    }
}
