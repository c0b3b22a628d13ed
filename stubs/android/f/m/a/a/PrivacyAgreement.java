// Stand-in for an app-start SDK's privacy gate under a renamed package (f.m.a.a, a vendor SDK not served by Maven
// Central): once the user agreed, start() starts the SDK (AppChannel.a(Application)).
package f.m.a.a;

import android.app.Application;

public class PrivacyAgreement {
    public static void start(Application application) {
        AppChannel.a(application);
    }
}
