// Stand-in for the Xiaomi push SDK's Logger under a renamed name (f.o0.c.a.f_2): keeps the app's logger.
package f.o0.c.a;

import android.content.Context;

import f.o0.a.a.a.a_2;

public class f_2 {
    private static a_2 logger;

    /** setLogger */
    public static void a(Context context, a_2 newLogger) {
        logger = newLogger;
    }

    static void log(String content) {
        if (logger != null) {
            logger.log(content);
        }
    }
}
