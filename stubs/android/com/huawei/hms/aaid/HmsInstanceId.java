// Stand-in for Huawei HMS push's HmsInstanceId (not served by Maven Central). HMS Core on a Huawei phone hands the app
// its push token: here a token for this phone and app (from the device id and the package), the same on each ask.
package com.huawei.hms.aaid;

import android.content.Context;
import android.provider.Settings;

import com.huawei.hms.common.ApiException;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class HmsInstanceId {
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) throws ApiException {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return "HMS" + UUID.nameUUIDFromBytes((device + "/" + context.getPackageName() + "/" + scope).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
    }
}
