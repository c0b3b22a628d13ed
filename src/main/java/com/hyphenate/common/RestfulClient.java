/*
 * Sends synchronous HTTP requests through one shared OkHttp client and attaches a common set of
 * headers: an access-token when a token is given, client set to android, and a vendor header
 * naming the device ROM unless it is RomType.OTHERS. PATCH and POST take a RequestInfo whose body
 * may be a String, a ready RequestBody, or any object serialized to JSON. Each call blocks until
 * the response arrives and returns null instead of throwing when the transport fails. Callers must
 * therefore check for null and close the returned Response.
 */
package com.hyphenate.common;

import android.util.Log;

import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.utils.JsonUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RestfulClient {

    public final static String CLIENT = "client";

    public final static String VENDOR = "vendor";

    public final static String DEVICE_TYPE = "android";

    public final static  String TAG = "RESTFUL";

    public final static MediaType JSON = MediaType.parse("application/json;charset=utf-8");

    /**
     * Built eagerly when the class loads and returned by getInstance. The constructor stays
     * public, so other instances with their own OkHttpClient can still exist.
     */
    public final static RestfulClient RESTFUL_CLIENT = new RestfulClient();

    /**
     * Left null if building it throws; the exception is only logged, and later send calls then
     * fail when they dereference it.
     */
    public OkHttpClient client = null;

    public RestfulClient() {
        init();
    }

    public static RestfulClient getInstance() {
        return RESTFUL_CLIENT;
    }

    private void init() {
        try {
            // Connect and read give up after 10 seconds each and writing after 60.
            // retryOnConnectionFailure lets OkHttp retry certain connection-level failures on its
            // own.
            client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).retryOnConnectionFailure(true).build();
        }catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public <T> Response sendDeleteRequest(String token, String url) {
        Request.Builder builder = new Request.Builder().url(url);
        if(null != token) {
            builder.addHeader("access-token", token);
        }
        builder.addHeader(CLIENT, DEVICE_TYPE);
        // The vendor header carries the enum's uppercase label, for example HUAWEI; devices mapped
        // to OTHERS send no vendor header.
        RomType romType = Rom.getRomType();
        if (romType != RomType.OTHERS) {
            builder.addHeader(VENDOR, romType.value());
        }
        Request request = builder.delete().build();
        try {
            // execute runs on the calling thread, so on Android this must be called off the main
            // thread.
            return client.newCall(request).execute();
        }catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    public <T> Response sendGetRequest(String token, String url) {
        Request.Builder builder = new Request.Builder().url(url);
        if(null != token) {
            builder.addHeader("access-token", token);
        }
        builder.addHeader(CLIENT, DEVICE_TYPE);
        RomType romType = Rom.getRomType();
        if (romType != RomType.OTHERS) {
            builder.addHeader(VENDOR, romType.value());
        }
        Request request = builder.build();
        Log.i(TAG, "get url:" + url);
        try {
            return client.newCall(request).execute();
        }catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    public <T> Response sendPatchRequest(RequestInfo<T> requestInfo, String url) {
        RequestBody body = null;
        String bodyString = null;
        // A String is sent verbatim as JSON, a RequestBody is passed through unchanged and logged
        // as an empty string, and anything else is converted with JsonUtil.toJson first.
        if(requestInfo.getRequestBody() instanceof String) {
            bodyString = (String)requestInfo.getRequestBody();
            body = RequestBody.create(JSON, bodyString);
        }else if (requestInfo.getRequestBody() instanceof RequestBody) {
            body = (RequestBody)requestInfo.getRequestBody();
            bodyString = "";
        } else {
            bodyString = JsonUtil.toJson(requestInfo.getRequestBody());
            body = RequestBody.create(JSON, bodyString);
        }
        Log.i(TAG, "patch body:" + bodyString);

        Request.Builder builder = new Request.Builder().url(url);
        if(null != requestInfo.getToken()) {
            builder.addHeader("access-token", requestInfo.getToken());
        }
        builder.addHeader(CLIENT, DEVICE_TYPE);
        RomType romType = Rom.getRomType();
        if (romType != RomType.OTHERS) {
            builder.addHeader(VENDOR, romType.value());
        }
        Request request = builder.patch(body).build();
        try {
            return client.newCall(request).execute();
        }catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    public <T> Response sendPostRequest(RequestInfo<T> requestInfo, String url) {
        // Delegates with no clientType or deviceId, so no deviceId header is added.
        return sendPostRequest(requestInfo, url, null, null);
    }

    public <T> Response sendPostRequest(RequestInfo<T> requestInfo, String url, String clientType, String deviceId) {
        RequestBody body = null;
        String bodyString = null;
        if(requestInfo.getRequestBody() instanceof String) {
            bodyString = (String)requestInfo.getRequestBody();
            body = RequestBody.create(JSON, bodyString);
        }else if (requestInfo.getRequestBody() instanceof RequestBody) {
            body = (RequestBody)requestInfo.getRequestBody();
            bodyString = "";
        } else {
            bodyString = JsonUtil.toJson(requestInfo.getRequestBody());
            body = RequestBody.create(JSON, bodyString);
        }
        Log.i(TAG, "post body:" + bodyString);

        Request.Builder builder = new Request.Builder().url(url);
        if(null != requestInfo.getToken()) {
            builder.addHeader("access-token", requestInfo.getToken());
        }
        builder.addHeader(CLIENT, DEVICE_TYPE);
        RomType romType = Rom.getRomType();
        if (romType != RomType.OTHERS) {
            builder.addHeader(VENDOR, romType.value());
        }
        // deviceId is sent only when non-null; otherwise the following log line prints null.
        if (null != deviceId) {
            builder.addHeader("deviceId", deviceId);
        }
        Request request = builder.post(body).build();
        Log.i(TAG, "request:" + request.header("deviceId"));
        try {
            return client.newCall(request).execute();
        }catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }
}
