package com.example.android;

import android.content.Context;
import com.example.start.Accounts;
import com.example.start.Device;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SeekerMoreJobsScratch {
    private final Context context = RuntimeEnvironment.getApplication();
    @Test
    public void explore() throws Exception {
        StubServer server = Device.startServer();
        Accounts.forgetLogin(context);
        Accounts.pastIntroAndPrivacy(context);
        Accounts.storeLogin(context, Accounts.completeSeeker(context, server, "13800000501"), 1);
        Device d = new Device();
        d.launch().waitFor(3);
        String[] cmds = "tap 我的;wait 2".split(";");
        for (String c : cmds) {
            System.out.println(">>> " + c);
            try { d.command(c); } catch (Throwable t) { t.printStackTrace(System.out); }
            System.out.println(d.screen());
        }
        d.close();
    }
}
