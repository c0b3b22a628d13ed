package com.example.start;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.example.android.utils.CommonUtil;
import com.hyphenate.common.RemoteLocationHolder;
import com.hyphenate.common.api.LoginApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.model.LoginResponse;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.SMSRequest;
import com.hyphenate.common.utils.CommonUtils;
import com.hyphenate.common.utils.SharedPreUtil;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import server.StubServer;

/** Test setup: accounts made through the app's own login API and requests to the server stand-in. */
public class Accounts {
    /** As a fresh install that has seen the intro and accepted the privacy agreement. */
    public static void pastIntroAndPrivacy(Context context) {
        SharedPreUtil.putBoolean(context, "first_open", true);
        SharedPreUtil.putBoolean(context, "privacy_agreed", true);
    }

    /** A new account through the app's SMS login; returns its uuid and token. */
    public static LoginResponse newAccount(Context context, StubServer server, String mobile) {
        RequestInfo<SMSRequest> sms = new RequestInfo<>();
        SMSRequest body = new SMSRequest();
        body.setMobile(mobile);
        body.setTimestamp(System.currentTimeMillis());
        body.setSignature(CommonUtils.md5(SMSRequest.CLIENT + body.getTimestamp()));
        sms.setRequestBody(body);
        LoginApiImpl.getInstance().postSMSCode(sms, context);
        RequestInfo<String> login = new RequestInfo<>();
        login.setRequestBody("{\"mobile\":\"" + mobile + "\",\"verifyCode\":\"" + server.lastSmsCode(mobile) + "\"}");
        return LoginApiImpl.getInstance().postSMSCodeLogin(login).getData();
    }

    /** Stores the login as the app does after a login (role 1 seeker, 2 recruiter). */
    public static void storeLogin(Context context, LoginResponse account, int role) {
        CommonUtil.clearCachedData(context);
        IdentityCache.INSTANCE.setUuid(account.getUuid(), context);
        IdentityCache.INSTANCE.setToken(account.getToken(), context);
        IdentityCache.INSTANCE.setRole(role, context);
    }

    /** Forgets any login kept in memory, as a fresh start of the app would. */
    public static void forgetLogin(Context context) {
        CommonUtil.clearCachedData(context);
        IdentityCache.INSTANCE.setUuid("", context);
    }

    /** Sends a JSON request to the server stand-in (path after PREFIX) and returns its body. */
    public static String send(LoginResponse account, String method, String path, String json) throws Exception {
        Request.Builder builder = new Request.Builder().url(RemoteLocationHolder.RESTFUL_URL + "api/" + path)
                .header("access-token", account.getToken());
        builder.method(method, json == null ? null : RequestBody.create(MediaType.parse("application/json"), json));
        try (Response response = new OkHttpClient().newCall(builder.build()).execute()) {
            assertEquals(path, 200, response.code());
            return response.body().string();
        }
    }

    /** A seeker whose profile is complete (basic info, education, one job desire). */
    public static LoginResponse completeSeeker(Context context, StubServer server, String mobile) throws Exception {
        LoginResponse seeker = newAccount(context, server, mobile);
        String uuid = seeker.getUuid();
        send(seeker, "GET", "users/" + uuid + "?type=login", null);
        send(seeker, "POST", "users/" + uuid + "/basic-info", "{\"name\":\"张三\",\"workYear\":\"无工作经历\",\"identity\":2,\"birthday\":\"1998.05\",\"gender\":1}");
        send(seeker, "POST", "users/" + uuid + "/educate-experience", "{\"school\":\"北京大学\",\"degree\":\"本科\"}");
        send(seeker, "POST", "users/" + uuid + "/desires", "{\"positionName\":\"Java开发\",\"cityName\":\"北京\",\"cityId\":110100}");
        return seeker;
    }
}
