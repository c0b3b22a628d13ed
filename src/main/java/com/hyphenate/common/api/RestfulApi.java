/*
 * Gives each API class its URL prefixes, built from RemoteLocationHolder's REST address, and two
 * default faultResponse overloads. These turn a failed call into a ResponseBody with a code and a
 * user-facing message rather than an exception.
 */
package com.hyphenate.common.api;

import android.util.Log;

import com.hyphenate.common.RemoteLocationHolder;
import com.hyphenate.common.model.ResponseBody;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Response;

/**
 * 所有接口的基础：服务地址前缀，以及把失败的请求转换成 ResponseBody 的方法。
 * 失败时 code 取 HTTP 状态码；没有响应（网络不通）或读取失败时 code 为 0。
 */
public interface RestfulApi {
    String TAG_FAULT = "RestfulApi";

    /**
     * 接口前缀，建立在 RemoteLocationHolder 的服务地址上（类加载时取值）
     */
    String PREFIX = RemoteLocationHolder.getRestfulUrl() + "api/";

    /**
     * Same root as PREFIX with the api/v2/ path, for endpoints under version 2.
     */
    String PREFIX_V2 = RemoteLocationHolder.getRestfulUrl() + "api/v2/";

    /**
     * 请求失败（无响应或状态码不是 200）时生成的响应体
     */
    default <T> ResponseBody<T> faultResponse(Response response) {
        ResponseBody<T> responseBody = new ResponseBody<>();
        if (response == null) {
            responseBody.setCode(0);
            responseBody.setMessage("网络连接失败，请检查网络");
            return responseBody;
        }
        responseBody.setCode(response.code());
        String message = null;
        try {
            if (response.body() != null) {
                String raw = response.body().string();
                Log.i(TAG_FAULT, "请求失败 " + response.code() + "：" + raw);
                // 服务端错误信息一般在 message 字段里
                JSONObject json = new JSONObject(raw);
                // optString with a null fallback gives null when the field is absent; a body that
                // is not a JSON object throws and is only logged.
                message = json.optString("message", null);
            }
        } catch (Exception e) {
            Log.e(TAG_FAULT, "读取失败信息出错", e);
        } finally {
            // Closes the response even when reading or parsing throws, releasing its connection.
            response.close();
        }
        if (message == null || message.isEmpty()) {
            // Fallback when the server sent no message: 503 gives the server-error text, while 404
            // gives the generic text with (404) in it.
            message = response.code() >= 500 ? "服务器异常，请稍后再试" : "请求失败(" + response.code() + ")";
        }
        responseBody.setMessage(message);
        return responseBody;
    }

    /**
     * 读取或解析响应时出错生成的响应体
     */
    default <T> ResponseBody<T> faultResponse(Exception e) {
        Log.e(TAG_FAULT, "请求出错", e);
        ResponseBody<T> responseBody = new ResponseBody<>();
        // IOException maps to code 0, the same as no reply, so both read as a network failure; any
        // other error, such as a parse failure, gives -1.
        if (e instanceof IOException) {
            responseBody.setCode(0);
            responseBody.setMessage("网络连接失败，请检查网络");
        } else {
            responseBody.setCode(-1);
            responseBody.setMessage("数据解析出错");
        }
        return responseBody;
    }
}
