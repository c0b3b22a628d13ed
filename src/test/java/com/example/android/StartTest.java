/*
 * Robolectric tests that start the app from its launcher and check where its start screens lead,
 * with a Device playing the phone and the fingers and a StubServer answering the app's requests.
 * Each case starts the server, clears any login held in memory and takes a fresh Device; tearDown
 * closes every screen afterwards. Stored preferences such as first_open and privacy_agreed pick
 * which start screen shows, and a stored uuid, token and role pick where a login is routed.
 */
package com.example.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.example.android.ui.CommonWebActivity;
import com.example.android.ui.IntroActivity;
import com.example.android.ui.SplashActivity;
import com.example.android.ui.boss.BossInfoActivity;
import com.example.android.ui.user.LoginActivity;
import com.example.android.ui.user.MainActivity;
import com.example.android.ui.user.UserInfoActivity;
import com.example.start.Accounts;
import com.example.start.Device;
import com.hyphenate.common.utils.SharedPreUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;

import server.StubServer;

/** S1-S3: the app from its launcher, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept so that cases can create accounts through the app's login API against it.
     */
    private StubServer server;
    private Device device;

    @Before
    public void setUp() {
        server = Device.startServer();
        // the app keeps the last login in memory too: start each case as a fresh install would
        Accounts.forgetLogin(context);
        device = new Device();
    }

    @After
    public void tearDown() {
        device.close();
    }

    /**
     * Closes every screen first, so each launch starts from the launcher, then runs the looper for
     * about the given seconds before returning the foreground activity.
     */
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
        // Skipping the intro stores first_open as true, so a later launch goes straight to the
        // splash.
        assertTrue(SharedPreUtil.getBoolean(context, "first_open"));
    }

    @Test
    public void acceptingThePrivacyAgreementStoresItAndGoesOnToLogin() {
        // With first_open already true the intro is skipped and the splash shows the agreement
        // buttons.
        SharedPreUtil.putBoolean(context, "first_open", true);
        device.launch();
        assertNotNull(device.find("同意"));
        device.tap("同意");
        assertTrue(SharedPreUtil.getBoolean(context, "privacy_agreed", false));
        // Runs the looper for about three seconds, long enough for the splash to move on to the
        // login screen.
        device.waitFor(3);
        assertTrue(device.top() instanceof LoginActivity);
    }

    @Test
    public void agreementLinksOpenTheirPages() {
        SharedPreUtil.putBoolean(context, "first_open", true);
        device.launch();
        device.tap("《用户协议》");
        assertTrue(device.top() instanceof CommonWebActivity);
        // Each link is a clickable span inside one text, and Device.tap finds it by its own words.
        assertTrue(device.top().getIntent().getStringExtra("url").endsWith("#/agreement/user"));
        device.back();
        device.waitFor(0.6); // the app's click guard lets one click through each 500 ms
        device.tap("《隐私政策》");
        assertTrue(device.top().getIntent().getStringExtra("url").endsWith("#/agreement/privacy"));
    }

    @Test
    public void decliningThePrivacyAgreementEndsTheApp() {
        SharedPreUtil.putBoolean(context, "first_open", true);
        device.launch();
        Activity splash = device.top();
        SecurityManager before = System.getSecurityManager();
        // This manager permits everything but turns System.exit into a SecurityException carrying
        // the status, so the JVM keeps running and the test can check for exit status 0.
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
            // Restores the earlier manager even when the assertions fail, so later tests can exit
            // normally.
            System.setSecurityManager(before);
        }
        assertTrue(splash.isFinishing());
        // Declining stores nothing, so the next launch still shows the agreement.
        assertFalse(SharedPreUtil.getBoolean(context, "privacy_agreed", false));
    }

    @Test
    public void withoutAStoredLoginTheAppOpensTheLoginScreen() {
        Accounts.pastIntroAndPrivacy(context);
        assertTrue(launched(3) instanceof LoginActivity);
    }

    @Test
    public void aStoredLoginIsRoutedByRoleAndProfileState() throws Exception {
        Accounts.pastIntroAndPrivacy(context);
        // Routing by stored login: a new account with role 1 opens UserInfoActivity, a seeker with
        // a complete profile opens MainActivity, and a new account with role 2 opens
        // BossInfoActivity. Each storeLogin clears cached data first, so no earlier login carries
        // over.
        Accounts.storeLogin(context, Accounts.newAccount(context, server, "13800000021"), 1);
        assertTrue(launched(3) instanceof UserInfoActivity);

        Accounts.storeLogin(context, Accounts.completeSeeker(context, server, "13800000023"), 1);
        assertTrue(launched(3) instanceof MainActivity);

        Accounts.storeLogin(context, Accounts.newAccount(context, server, "13800000022"), 2);
        assertTrue(launched(3) instanceof BossInfoActivity);
    }
}
