/*
 * Base class for the per-vendor binders. Each subclass obtains a push registration id in bindPush
 * and then calls post. post sends a DeviceRegisterInfo with the user's token to the
 * device/register endpoint. Because post makes the HTTP call directly, every subclass runs it on
 * ThreadPoolUtil's network pool.
 */
package com.example.push;

import android.content.Context;
import android.util.Log;

import com.hyphenate.common.RestfulClient;
import com.hyphenate.common.api.RestfulApi;
import com.hyphenate.common.model.RequestInfo;

import java.io.IOException;

import okhttp3.Response;

public abstract class PushBinder {
    public static final String URL = RestfulApi.PREFIX + "device/register";
    public static final String TAG = PushBinder.class.getSimpleName();
    public abstract void bindPush(Context context, String username, String nickname, String token);

    /**
     * Failures are only logged and never reported to the caller. A null response, or any status
     * other than 200, yields a message such as "post push regId failed : Not Found".
     */
    public void post(String token, DeviceRegisterInfo body) {
        Log.i(TAG, "try post push token：" + body.getRegId() + " for uuid:" + body.getUsername());
        RequestInfo<DeviceRegisterInfo> requestInfo = new RequestInfo<>();
        requestInfo.setToken(token);
        requestInfo.setRequestBody(body);
        Response response = RestfulClient.getInstance().sendPostRequest(requestInfo, URL);
        String errMsg = "post push regId failed";
        if (response == null || response.code() != 200) {
            if (response != null) {
                errMsg += " : " + response.message();
                response.close();
            }
            Log.e(TAG, errMsg);
        } else {
            try {
                // On success the raw body is only logged; its content is not parsed.
                String raw = response.body().string();
                Log.i(TAG, "response：" + raw);
            } catch (IOException e) {
                Log.e(TAG, "post push regId failed", e);
            }
        }
    }
}
