// Stand-in for Huawei HMS push's HmsMessaging (not served by Maven Central): keeps the auto-init setting.
package com.huawei.hms.push;

import android.content.Context;

public class HmsMessaging {
    private static boolean autoInitEnabled;

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging();
    }

    public void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }
}
