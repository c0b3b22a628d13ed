/*
 * Mirrors the shared REST client but uses its own OkHttp instance, whose read timeout is 30
 * seconds instead of 10. Unlike the other client, it adds no vendor header. It adds a client
 * header only in the four-argument POST, taken from the caller's clientType. Each send method
 * blocks on the calling thread and returns null when the transport throws IOException.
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

public class RestfulClientWithSlowServer {
    public final static String TAG = "RESTFUL";

    public final static MediaType JSON = MediaType.parse("application/json;charset=utf-8");

    /**
     * Eagerly built singleton; getInstance always returns this same object.
     */
    public final static RestfulClientWithSlowServer RESTFUL_CLIENT = new RestfulClientWithSlowServer();

    public OkHttpClient client = null;

    public RestfulClientWithSlowServer() {
        init();
    }

    public static RestfulClientWithSlowServer getInstance() {
        return RESTFUL_CLIENT;
    }

    private void init() {
        try {
            // The 30-second read timeout lets a response take three times as long as in
            // RestfulClient before the call fails with an IOException, which the send methods turn
            // into null.
            client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).retryOnConnectionFailure(true).build();
        }catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public <T> Response sendDeleteRequest(String token, String url) {
        Request.Builder builder = new Request.Builder().url(url);
        // Only the access-token header is added here; DELETE, GET and PATCH send no client or
        // vendor headers.
        if(null != token) {
            builder.addHeader("access-token", token);
        }
        Request request = builder.delete().build();
        try {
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
        // Body handling matches RestfulClient: a String is sent as raw JSON, a RequestBody goes
        // through untouched and is logged as empty, and other objects are serialized through
        // JsonUtil.toJson.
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
        Request request = builder.patch(body).build();
        try {
            return client.newCall(request).execute();
        }catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    public <T> Response sendPostRequest(RequestInfo<T> requestInfo, String url) {
        // With both extra arguments null, neither the client header nor the deviceId header is
        // added.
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

        // Each optional header is added only when its argument is non-null; passing "android" here
        // reproduces the client header RestfulClient always sends.
        if (null != clientType) {
            builder.addHeader("client", clientType);
        }
        if (null != deviceId) {
            builder.addHeader("deviceId", deviceId);
        }
        Request request = builder.post(body).build();
        // Logs just the deviceId header, printing null when it was not supplied.
        Log.i(TAG, "request:" + request.header("deviceId"));
        try {
            return client.newCall(request).execute();
        }catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            // Returning null here means callers cannot tell a timeout from other I/O errors
            // without reading the log.
            return null;
        }
    }
}
