package com.example.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.example.android.ui.CommonWebActivity;
import com.example.android.ui.IntroActivity;
import com.example.android.ui.SplashActivity;
import com.example.android.ui.boss.BossInfoActivity;
import com.example.android.ui.user.LoginActivity;
import com.example.android.ui.user.MainActivity;
import com.example.android.ui.user.UserInfoActivity;
import com.example.android.utils.CommonUtil;
import com.example.start.Device;
import com.hyphenate.common.RemoteLocationHolder;
import com.hyphenate.common.api.LoginApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.model.LoginResponse;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.SMSRequest;
import com.hyphenate.common.utils.CommonUtils;
import com.hyphenate.common.utils.SharedPreUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import server.StubServer;

/** S1-S3: the app from its launcher, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private Device device;

    @Before
    public void setUp() {
        server = Device.startServer();
        // the app keeps the last login in memory too: start each case as a fresh install would
        CommonUtil.clearCachedData(context);
        IdentityCache.INSTANCE.setUuid("", context);
        device = new Device();
    }

    @After
    public void tearDown() {
        device.close();
    }

    private void pastIntroAndPrivacy() {
        SharedPreUtil.putBoolean(context, "first_open", true);
        SharedPreUtil.putBoolean(context, "privacy_agreed", true);
    }

    /** A new account through the app's own SMS login API; returns uuid and token. */
    private LoginResponse newAccount(String mobile) {
        RequestInfo<SMSRequest> sms = new RequestInfo<>();
        SMSRequest body = new SMSRequest();
        body.setMobile(mobile);
        body.setTimestamp(System.currentTimeMillis());
        body.setSignature(CommonUtils.md5(SMSRequest.CLIENT + body.getTimestamp()));
        sms.setRequestBody(body);
        LoginApiImpl.getInstance().postSMSCode(sms, context);
        RequestInfo<String> login = new RequestInfo<>();
        login.setRequestBody("{\"mobile\":\"" + mobile + "\",\"verifyCode\":\"" + server.lastSmsCode(mobile) + "\"}");
        return LoginApiImpl.getInstance().postSMSCodeLogin(login).getData();
    }

    private void storeLogin(LoginResponse account, int role) {
        CommonUtil.clearCachedData(context);
        IdentityCache.INSTANCE.setUuid(account.getUuid(), context);
        IdentityCache.INSTANCE.setToken(account.getToken(), context);
        IdentityCache.INSTANCE.setRole(role, context);
    }

    private static void post(LoginResponse account, String path, String json) throws Exception {
        Request request = new Request.Builder().url(RemoteLocationHolder.RESTFUL_URL + "api/" + path)
                .header("access-token", account.getToken())
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals(200, response.code());
        }
    }

    private Activity launched(double seconds) {
        device.close();
        device.launch().waitFor(seconds);
        return device.top();
    }

    @Test
    public void firstRunShowsTheIntroThenComesBackToTheSplash() {
        device.launch();
        assertTrue(device.top() instanceof IntroActivity);
        device.tap("跳过");
        assertTrue(device.top() instanceof SplashActivity);
        assertTrue(SharedPreUtil.getBoolean(context, "first_open"));
    }

    @Test
    public void acceptingThePrivacyAgreementStoresItAndGoesOnToLogin() {
        SharedPreUtil.putBoolean(context, "first_open", true);
        device.launch();
        assertNotNull(device.find("同意"));
        device.tap("同意");
        assertTrue(SharedPreUtil.getBoolean(context, "privacy_agreed", false));
        device.waitFor(3);
        assertTrue(device.top() instanceof LoginActivity);
    }

    @Test
    public void agreementLinksOpenTheirPages() {
        SharedPreUtil.putBoolean(context, "first_open", true);
        device.launch();
        TextView message = (TextView) device.find("alert_message");
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(message);
        device.settle();
        assertTrue(device.top() instanceof CommonWebActivity);
        assertTrue(device.top().getIntent().getStringExtra("url").endsWith("#/agreement/user"));
        device.back();
        device.waitFor(0.6); // the app's click guard lets one click through each 500 ms
        links[1].onClick(message);
        device.settle();
        assertTrue(device.top().getIntent().getStringExtra("url").endsWith("#/agreement/privacy"));
    }

    @Test
    public void decliningThePrivacyAgreementEndsTheApp() {
        SharedPreUtil.putBoolean(context, "first_open", true);
        device.launch();
        Activity splash = device.top();
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            device.tap("不同意并退出");
            fail("the app did not exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(splash.isFinishing());
        assertFalse(SharedPreUtil.getBoolean(context, "privacy_agreed", false));
    }

    @Test
    public void withoutAStoredLoginTheAppOpensTheLoginScreen() {
        pastIntroAndPrivacy();
        assertTrue(launched(3) instanceof LoginActivity);
    }

    @Test
    public void aStoredLoginIsRoutedByRoleAndProfileState() throws Exception {
        pastIntroAndPrivacy();
        LoginResponse seeker = newAccount("13800000021");
        storeLogin(seeker, 1);
        assertTrue(launched(3) instanceof UserInfoActivity);

        String uuid = seeker.getUuid();
        post(seeker, "users/" + uuid + "/basic-info", "{\"name\":\"张三\",\"workYear\":\"无工作经历\",\"identity\":2}");
        post(seeker, "users/" + uuid + "/educate-experience", "{\"school\":\"北京大学\",\"degree\":\"本科\"}");
        post(seeker, "users/" + uuid + "/desires", "{\"jobName\":\"Java\",\"city\":\"北京\"}");
        assertTrue(launched(3) instanceof MainActivity);

        LoginResponse recruiter = newAccount("13800000022");
        storeLogin(recruiter, 2);
        assertTrue(launched(3) instanceof BossInfoActivity);
    }
}
