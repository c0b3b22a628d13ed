// Stand-in for the Xiaomi push SDK's MiPushClient under a renamed name (f.o0.c.a.l_2). No Xiaomi push service runs
// here: registering reaches no server, so no registration id is ever handed out.
package f.o0.c.a;

import android.content.Context;

public class l_2 {
    /** registerPush */
    public static void c(Context context, String appId, String appKey) {
        f_2.log("registerPush: no Xiaomi push service on this device");
    }

    /** getRegId: null until registered */
    public static String p(Context context) {
        return null;
    }
}
