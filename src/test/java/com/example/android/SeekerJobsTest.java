package com.example.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.android.ui.user.MainActivity;
import com.example.jobAndroid.R;

import com.example.start.Accounts;
import com.google.gson.JsonParser;
import com.example.start.Device;
import com.hyphenate.common.model.LoginResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SeekerJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private Device device;
    private final List<Object[]> posted = new ArrayList<>();

    @Before
    public void setUp() {
        server = Device.startServer();
        Accounts.forgetLogin(context);
        Accounts.pastIntroAndPrivacy(context);
        device = new Device();
        // the host's part: Robolectric's package manager can't answer the SDK sandbox check that
        // LocalActivityManager (the swipeable job detail) runs when it launches a page; this
        // device has no SDK sandbox
        try {
            Class<?> flags = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
            ReflectionHelpers.setStaticField(Class.forName("com.android.sdksandbox.flags.Flags"), "FEATURE_FLAGS",
                    Proxy.newProxyInstance(flags.getClassLoader(), new Class<?>[]{flags}, (proxy, method, args) -> false));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void tearDown() throws Exception {
        device.close();
        // the stand-in lives on for the next test: take this test's positions down
        for (Object[] p : posted) {
            Accounts.send((LoginResponse) p[0], "DELETE", "position/" + p[1], null);
        }
    }

    private void show(String what) {
        System.out.println("#### " + what + "\n" + device.screen());
    }

    private void tap(String v) {
        device.waitFor(0.6);
        device.tap(v);
    }

    private List<String> texts(String listId, int textId) {
        RecyclerView list = (RecyclerView) device.find(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null) {
                out.add(text.getText().toString());
            }
        }
        return out;
    }

    private List<String> jobs() {
        return texts("job_recyclerView", R.id.job_title_name);
    }

    /** Opens the jobs tab of a seeker with two desires (Java, Android) in Chengdu. */
    private LoginResponse openJobsTab() throws Exception {
        recruiterWithJobs("138000020" + (10 + (int) (Math.random() * 80)));
        LoginResponse me = seeker("138000030" + (10 + (int) (Math.random() * 80)));
        Accounts.storeLogin(context, me, 1);
        device.launch().waitFor(3);
        tap("以后再说");
        return me;
    }

    @Test
    public void recommendedJobsFollowDesireAreaFilterAndSort() throws Exception {
        openJobsTab();
        assertTrue(device.top() instanceof MainActivity);
        assertEquals(2, jobs().size());
        tap("Android");
        device.waitFor(1);
        assertEquals(Arrays.asList("Android开发"), jobs());
        tap("Java");
        device.waitFor(1);
        tap("tv_newest");
        device.waitFor(1);
        assertEquals(Arrays.asList("Java架构师", "Java开发工程师"), jobs());
        tap("tv_filter");
        tap("30K以上");
        tap("tv_save");
        device.waitFor(1);
        assertEquals(Arrays.asList("Java架构师"), jobs());
        tap("tv_filter");
        tap("tv_clear");
        tap("tv_save");
        device.waitFor(1);
        tap("tv_city");
        device.item("lv_area", 3);
        tap("确定");
        device.waitFor(1);
        assertEquals("武侯区", ((TextView) device.find("tv_city")).getText().toString());
        assertEquals(Arrays.asList("Java开发工程师"), jobs());
    }

    @Test
    public void explore() throws Exception {
        openJobsTab();
        LoginResponse me = openJobsTab();
        device.item("job_recyclerView", 1);
        device.waitFor(2);
        tap("collect_position");
        device.waitFor(1);
        show("fav");
        System.out.println("FAV " + Accounts.send(me, "GET", "user/" + me.getUuid() + "/favorite-position", null));
        tap("iv_share");
        show("share");
        device.back();
        tap("report");
        show("report");
        device.back();
        tap("job_detail_map");
        show("map");
        device.back();
        tap("ll_boss");
        device.waitFor(1);
        show("boss");
        device.back();
        tap("ll_company");
        device.waitFor(1);
        show("company");
    }

    /** A recruiter of an approved company with open positions in Chengdu; returns the company id. */
    private int recruiterWithJobs(String mobile) throws Exception {
        LoginResponse boss = Accounts.newAccount(context, server, mobile);
        String uuid = boss.getUuid();
        Accounts.send(boss, "GET", "recruiter/" + uuid + "?type=login", null);
        String company = Accounts.send(boss, "POST", "company", "{\"basicInfo\":{\"name\":\"成都云端科技有限公司" + mobile + "\","
                + "\"shortName\":\"云端科技\",\"industryId\":103,\"companyScale\":2,\"financing\":1}}");
        int companyId = new JsonParser().parse(company).getAsJsonObject()
                .getAsJsonObject("data").get("id").getAsInt();
        Accounts.send(boss, "POST", "recruiter/" + uuid + "/basic-info",
                "{\"name\":\"王经理\",\"duty\":\"HR\",\"companyId\":" + companyId + "}");
        post(boss, "Java开发工程师", 10101, 15, 25, "武侯区", 510107, "科华北路", 5101071, "30.63", "104.08");
        post(boss, "Java架构师", 10101, 30, 50, "高新区", 510109, "天府软件园", 5101091, "30.54", "104.06");
        post(boss, "Android开发", 10201, 12, 20, "高新区", 510109, "金融城", 5101092, "30.58", "104.07");
        Accounts.send(boss, "GET", "recruiter/" + uuid, null);
        Accounts.send(boss, "GET", "recruiter/" + uuid + "?type=login", null);
        return companyId;
    }

    private int post(LoginResponse boss, String name, int type, int down, int up, String area, int areaId,
                      String business, int businessId, String lat, String lng) throws Exception {
        String answer = Accounts.send(boss, "POST", "position", "{\"positionName\":\"" + name + "\",\"positionType\":" + type
                + ",\"salaryDown\":" + down + ",\"salaryUp\":" + up + ",\"education\":5,\"workExperience\":3,"
                + "\"workNature\":\"全职\",\"positionTags\":\"Spring\",\"description\":\"负责开发\","
                + "\"address\":{\"city\":\"成都\",\"area\":\"" + area + "\",\"areaId\":\"" + areaId
                + "\",\"businessArea\":\"" + business + "\",\"businessAreaId\":\"" + businessId
                + "\",\"companyAddr\":\"" + business + "1号\",\"latitude\":\"" + lat + "\",\"longitude\":\"" + lng + "\"}}");
        int id = new JsonParser().parse(answer).getAsJsonObject().getAsJsonObject("data").get("id").getAsInt();
        posted.add(new Object[]{boss, id});
        return id;
    }

    /** A seeker with a complete profile and two job desires in Chengdu: Java, then Android. */
    private LoginResponse seeker(String mobile) throws Exception {
        LoginResponse seeker = Accounts.newAccount(context, server, mobile);
        String uuid = seeker.getUuid();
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
