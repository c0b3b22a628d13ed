/*
 * Sends the login and account requests (SMS codes, phone and password login, password state,
 * reset, password change and mobile change) to the backend and turns each reply into a
 * ResponseBody. Every method follows the same path: it forwards a RequestInfo or token to the
 * shared RestfulClient with a path under RestfulApi.PREFIX (PREFIX_V2 for the login code). A null
 * or non-200 Response then goes to faultResponse. Otherwise the body text is read once and parsed
 * by JsonUtil, and any read or parse exception also goes to faultResponse. The class has no
 * instance fields, so the shared INSTANCE can serve any caller.
 */
package com.hyphenate.common.api;

import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.hyphenate.common.RestfulClient;
import com.hyphenate.common.model.LoginResponse;
import com.hyphenate.common.model.PasswordState;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.SMSRequest;
import com.hyphenate.common.utils.CommonUtils;
import com.hyphenate.common.utils.JsonUtil;

import okhttp3.Response;

/**
 * faultResponse, which every method uses for failures, is inherited through LoginApi.
 */
public class LoginApiImpl implements LoginApi {
    /**
     * Shared instance handed out by getInstance; the constructor stays public, so callers can also
     * make their own, and those behave the same because the class keeps no state.
     */
    public static final LoginApi INSTANCE = new LoginApiImpl();

    /**
     * Log tag for every Log call in this class, so filtering logcat on LOGIN shows all of these
     * requests together.
     */
    public static final String TAG = "LOGIN";

    public LoginApiImpl() {
    }

    /**
     * Returns the shared INSTANCE typed as the LoginApi interface.
     */
    public static LoginApi getInstance() {
        return INSTANCE;
    }

    /**
     * 向手机发送登录验证码
     */
    @Override
    public ResponseBody<LoginResponse> postSMSCode(RequestInfo<SMSRequest> smsRequestRequestBody, Context context) {
        // Unlike most calls here, this one uses the PREFIX_V2 path and passes two extra arguments:
        // the platform string "android" and the Android ID read from the given Context.
        Response response = RestfulClient.getInstance().sendPostRequest(smsRequestRequestBody,
                RestfulApi.PREFIX_V2 + "sms/login-code", "android", CommonUtils.getAndroidId(context));
        // Logs the Response object itself, not its body; the body text is logged after it has been
        // read below.
        Log.i(TAG, "给手机发送验证码返回信息：" + response);

        // Only status 200 counts as success; any other code, including other 2xx codes, and a null
        // Response are handed to faultResponse as they are, and the body is never parsed.
        if (response == null || response.code() != 200) {
            return faultResponse(response);
        }

        try {
            // A response body can be read only once, so it is kept in a string that is both logged
            // and parsed.
            String responseJson = response.body().string();
            Log.i(TAG, "给手机发送验证码返回信息：" + responseJson);
            // The anonymous TypeToken subclass keeps the full type ResponseBody<LoginResponse> at
            // runtime; a plain class literal would lose the LoginResponse argument to erasure.
            return JsonUtil.getEntity(responseJson, new TypeToken<ResponseBody<LoginResponse>>() {
            }.getType());
        } catch (Exception e) {
            Log.e(TAG, "解析出错", e);
            // Catches both a failed body read and a JSON parse error, so the caller gets a fault
            // ResponseBody built from the exception rather than the exception itself.
            return faultResponse(e);
        }
    }

    /**
     * 用户手机登录
     */
    @Override
    public ResponseBody<LoginResponse> postSMSCodeLogin(RequestInfo<String> smsRequestRequestBody) {
        // Posts to PREFIX + login/phone without the device arguments; the RequestInfo carries a
        // prebuilt string body.
        Response response = RestfulClient.getInstance().sendPostRequest(smsRequestRequestBody,
                RestfulApi.PREFIX + "login/phone");
        Log.i(TAG, "用户短信验证码登录返回信息：" + response);

        if (response == null || response.code() != 200) {
            return faultResponse(response);
        }

        try {
            String responseJson = response.body().string();
            return JsonUtil.getEntity(responseJson, new TypeToken<ResponseBody<LoginResponse>>() {
            }.getType());
        } catch (Exception e) {
            return faultResponse(e);
        }
    }

    /**
     * 获取用户是否存在密码信息
     */
    @Override
    public ResponseBody<PasswordState> getPasswordState(String accessToken) {
        String url = RestfulApi.PREFIX + "password";

        // The token goes in as a separate argument of the GET call rather than inside a
        // RequestInfo, since this request sends no body.
        Response response = RestfulClient.getInstance().sendGetRequest(accessToken, url);
        if (response == null || response.code() != 200) {
            return faultResponse(response);
        }

        try {
            String responseStr = response.body().string();
            Log.i(TAG, "获取密码存在状态：" + responseStr);
            return JsonUtil.getEntity(responseStr, new TypeToken<ResponseBody<PasswordState>>() {
            }.getType());
        } catch (Exception e) {
            return faultResponse(e);
        }
    }

    /**
     * 用户账号密码登录
     */
    @Override
    public ResponseBody<LoginResponse> postPasswordLogin(RequestInfo<String> accountRequestBody) {
        Response response = RestfulClient.getInstance().sendPostRequest(accountRequestBody,
                RestfulApi.PREFIX + "login/account");
        Log.i(TAG, "用户账号密码登录返回信息：" + response);

        if (response == null || response.code() != 200) {
            return faultResponse(response);
        }

        try {
            String responseJson = response.body().string();
            return JsonUtil.getEntity(responseJson, new TypeToken<ResponseBody<LoginResponse>>() {
            }.getType());
        } catch (Exception e) {
            return faultResponse(e);
        }
    }

    /**
     * 登录时重置密码
     */
    @Override
    public ResponseBody postResetPWD(RequestInfo<String> setPWDRequestBody) {
        Response response = RestfulClient.getInstance().sendPostRequest(setPWDRequestBody,
                RestfulApi.PREFIX + "login/reset-password");
        Log.i(TAG, "重置密码返回信息：" + response);
        if (response == null || response.code() != 200) {
            return faultResponse(response);
        }
        try {
            String responseStr = response.body().string();
            // No payload type is given, so any data in the reply stays untyped and only the
            // wrapper's own fields are filled.
            return JsonUtil.getEntity(responseStr, new TypeToken<ResponseBody>() {
            }.getType());
        } catch (Exception e) {
            return faultResponse(e);
        }
    }


    /**
     * 向手机发送更换手机号验证码
     */
    @Override
    public ResponseBody postSMSCodeChangeMobile(RequestInfo<SMSRequest> requestRequestBody, Context context) {
        // Sends the same platform string and Android ID as the login code request, but under
        // PREFIX rather than PREFIX_V2.
        Response response = RestfulClient.getInstance().sendPostRequest(requestRequestBody,
                RestfulApi.PREFIX + "sms/change-mobile", "android", CommonUtils.getAndroidId(context));
        Log.i(TAG, "更换手机号发送验证码返回信息：" + response);

        if (response == null || response.code() != 200) {
            return faultResponse(response);
        }

        try {
            String responseJson = response.body().string();
            // A raw class literal gives the same target as the TypeToken<ResponseBody> used
            // elsewhere, because ResponseBody carries no type argument in either form.
            return JsonUtil.getEntity(responseJson, ResponseBody.class);
        } catch (Exception e) {
            return faultResponse(e);
        }
    }

    /**
     * 向手机发送重置密码验证码
     */
    @Override
    public ResponseBody postSMSCodeForResetPWD(RequestInfo<SMSRequest> requestRequestBody, Context context) {
        Response response = RestfulClient.getInstance().sendPostRequest(requestRequestBody,
                RestfulApi.PREFIX + "sms/reset-password", "android", CommonUtils.getAndroidId(context));
        Log.i(TAG, "重置密码时，给手机发送验证码返回信息：" + response);

        if (response == null || response.code() != 200) {
            return faultResponse(response);
        }

        try {
            String responseJson = response.body().string();
            return JsonUtil.getEntity(responseJson, ResponseBody.class);
        } catch (Exception e) {
            return faultResponse(e);
        }
    }

    /**
     * 修改密码
     */
    @Override
    public ResponseBody postChangePWD(RequestInfo<String> accountRequestBody) {
        // Same password path that getPasswordState reads with GET; here a POST sends the change.
        Response response = RestfulClient.getInstance().sendPostRequest(accountRequestBody, RestfulApi.PREFIX + "password");
        Log.i(TAG, "修改密码返回信息：" + response);
        if (response == null || response.code() != 200) {
            return faultResponse(response);
        }
        try {
            String responseStr = response.body().string();
            return JsonUtil.getEntity(responseStr, new TypeToken<ResponseBody>() {
            }.getType());
        } catch (Exception e) {
            return faultResponse(e);
        }
    }

    /**
     * 修改手机号
     */
    @Override
    public ResponseBody postChangeMobile(RequestInfo<String> smsRequestRequestBody) {
        // Goes to common/change-mobile, a different path from the sms/change-mobile request that
        // sends the code.
        Response response = RestfulClient.getInstance().sendPostRequest(smsRequestRequestBody,
                RestfulApi.PREFIX + "common/change-mobile");
        Log.i(TAG, "修改手机号返回信息：" + response);

        if (response == null || response.code() != 200) {
            return faultResponse(response);
        }

        try {
            String responseJson = response.body().string();
            return JsonUtil.getEntity(responseJson, new TypeToken<ResponseBody>() {
            }.getType());
        } catch (Exception e) {
            return faultResponse(e);
        }
    }
}
