package com.example.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.example.start.Accounts;
import com.example.start.Device;
import com.google.gson.JsonParser;
import com.hyphenate.chat.ChatUtils;
import com.hyphenate.common.model.LoginResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** C1-C9: chat, from the launcher, against the server stand-in (REST + XMPP). */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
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
        // the process ends with the app: its chat session too
        ChatUtils.logOut();
    }

    /** A recruiter whose company is approved, with one open position; returns {account, positionId}. */
    private Object[] recruiter(String mobile) throws Exception {
        LoginResponse r = Accounts.newAccount(context, server, mobile);
        String uuid = r.getUuid();
        Accounts.send(r, "GET", "recruiter/" + uuid + "?type=login", null);
        String company = Accounts.send(r, "POST", "company", "{\"basicInfo\":{\"name\":\"测试科技" + mobile + "\"}}");
        int companyId = JsonParser.parseString(company).getAsJsonObject().getAsJsonObject("data").get("id").getAsInt();
        Accounts.send(r, "POST", "recruiter/" + uuid + "/basic-info",
                "{\"name\":\"李四\",\"duty\":\"HR\",\"companyId\":" + companyId + "}");
        String pos = Accounts.send(r, "POST", "position", "{\"positionName\":\"Java开发\",\"positionDesc\":\"写代码\","
                + "\"salaryDown\":10,\"salaryUp\":20,\"salaryMonth\":12,\"education\":4,\"workExperience\":2,\"positionTags\":\"Java\","
                + "\"address\":{\"city\":\"北京\",\"cityCode\":\"110100\",\"area\":\"海淀区\",\"companyAddr\":\"中关村1号\",\"latitude\":\"39.98\",\"longitude\":\"116.31\"}}");
        int positionId = JsonParser.parseString(pos).getAsJsonObject().getAsJsonObject("data").get("id").getAsInt();
        Accounts.send(r, "GET", "recruiter/" + uuid, null);
        Accounts.send(r, "GET", "recruiter/" + uuid + "?type=login", null);
        return new Object[]{r, positionId};
    }

    @Test
    public void explore() throws Exception {
        Object[] rec = recruiter("13800001001");
        LoginResponse seeker = Accounts.completeSeeker(context, server, "13800001002");
        Accounts.storeLogin(context, seeker, 1);
        device.launch().waitFor(4);
        System.out.println(device.screen());
        device.tap("rb_message");
        device.waitFor(2);
        System.out.println(device.screen());
    }
}
