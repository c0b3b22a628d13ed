// Stand-in for Huawei HMS push's HmsInstanceId (not served by Maven Central). No HMS Core runs on this device, so
// asking for a token fails as it does on a phone without it.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

public class HmsInstanceId {
    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) throws ApiException {
        throw new ApiException("HMS Core is not available on this device", 907135000);
    }
}
