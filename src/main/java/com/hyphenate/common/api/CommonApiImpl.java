/*
 * Sends the common requests to the REST backend and turns the replies into typed ResponseBody
 * objects. Each method builds a URL from PREFIX and its arguments and sends it through the shared
 * RestfulClient, as a GET with the operator uuid or as a POST with the RequestInfo. On a 200 reply
 * it reads the body once and parses it with JsonUtil and a Gson TypeToken. A null reply, another
 * status, or an exception while reading or parsing is handed to faultResponse, and only
 * getAndResumeConversation can return null.
 */
package com.hyphenate.common.api;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.hyphenate.common.RestfulClient;
import com.hyphenate.common.model.Customer;
import com.hyphenate.common.model.Device;
import com.hyphenate.common.model.Report;
import com.hyphenate.common.model.ReportCategory;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.ResponseId;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.easeui.model.chat.chat.Conversation;

import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Response;

public class CommonApiImpl implements CommonApi {

    public final String TAG = "CommonApi";
    /**
     * Shared instance returned by getInstance. The constructor stays public, so extra instances
     * can be made, and they behave alike because the class has no mutable fields.
     */
    public static final CommonApi INSTANCE = new CommonApiImpl();

    public CommonApiImpl() {

    }

    public static CommonApi getInstance() {
        return INSTANCE;
    }

    @Override
    public ResponseBody<ResponseId> postReport(RequestInfo<Report> requestInfo, Integer type) {
        String reporterUuid = requestInfo.getUuid();
        // An empty uuid would produce a path like user//inform/position, so null or empty gets a
        // fault result without any request being sent.
        if (reporterUuid == null || reporterUuid.isEmpty()) {
            return faultResponse(new Exception("访问异常，请稍后重试"));
        }

        String url;
        // type is unboxed for the comparison, so a null type throws NullPointerException here,
        // outside the try. Example: type 2 with uuid u1 gives PREFIX + user/u1/inform/company, and
        // any value other than 1 or 2 goes to the recruiter path.
        if (type == 1) {
            url = PREFIX + "user/" + reporterUuid + "/inform/position";
        } else if (type == 2){
            url = PREFIX + "user/" + reporterUuid + "/inform/company";
        } else {
            url = PREFIX + "recruiter/" + reporterUuid + "/inform/user";
        }
        Response response = RestfulClient.getInstance().sendPostRequest(requestInfo, url);
        if (response != null && response.code() == 200) {
            try {
                String res = response.body().string();
                Log.i(TAG, "用户基本信息返回信息：" + res);
                // The typed ResponseBody token parses the data field as the ResponseId payload.
                Type type1 = new TypeToken<ResponseBody<ResponseId>>(){}.getType();
                ResponseBody res1 = JsonUtil.getEntity(res, type1);
                return res1;
            } catch (Exception e) {
                return faultResponse(e);
            }
        }
        // Reached for a null response or any status other than exactly 200. faultResponse receives
        // the response itself, which may be null.
        return faultResponse(response);
    }

    @Override
    public ResponseBody<ResponseId> postCustomer(RequestInfo<Customer> requestInfo) {
        String url = PREFIX + "feedback";
        Response response = RestfulClient.getInstance().sendPostRequest(requestInfo, url);
        if (response != null && response.code() == 200) {
            try {
                String res = response.body().string();
                Log.i(TAG, "反馈返回信息：" + res);
                Type type1 = new TypeToken<ResponseBody<ResponseId>>() {}.getType();
                ResponseBody res1 = JsonUtil.getEntity(res, type1);
                return res1;
            } catch(Exception e) {
                return faultResponse(e);
            }
        }

        return faultResponse(response);
    }

    @Override
    public ResponseBody<Conversation> getAndResumeConversation(String operatorUuid, String statId) {
        // Unlike the other methods, a null or empty statId returns null rather than a fault
        // result, so callers must null-check before using the reply.
        if (statId == null || statId.isEmpty()) {
            return null;
        }

        String url = PREFIX + "conversation/missing/" + statId;

        Response response = RestfulClient.getInstance().sendGetRequest(operatorUuid, url);
        if (response != null && response.code() == 200) {
            try {
                Type type = new TypeToken<ResponseBody<Conversation>>(){}.getType();
                ResponseBody<Conversation> res = JsonUtil.getEntity(response.body().string(), type);
                return res;
            } catch (Exception e) {
                return faultResponse(e);
            }
        }
        return faultResponse(response);
    }

    @Override
    public ResponseBody<List<Report>> getReportLists(String tenantUuid, String operatorUuid, Integer type) {
        if (tenantUuid == null || tenantUuid.isEmpty()) {
            return faultResponse(new Exception("访问异常，请稍后重试"));
        }

        String url;
        // This uses the same unboxing rule as postReport. Type 1 selects user/{tenantUuid}/inform,
        // and every other non-null value selects the recruiter path.
        if (type == 1) {
            url = PREFIX + "user/" + tenantUuid + "/inform";
        } else {
            url = PREFIX + "recruiter/" + tenantUuid + "/inform/user";
        }
        Response response = RestfulClient.getInstance().sendGetRequest(operatorUuid, url);
        // This logs the Response object's string form, not its body, so the body is still unread
        // when it is parsed below.
        Log.i(TAG, "获取到的举报列表：" + response);
        if (response != null && response.code() == 200) {
            try {
                Type type1 = new TypeToken<ResponseBody<List<Report>>>(){}.getType();
                ResponseBody res = JsonUtil.getEntity(response.body().string(), type1);
                return res;
            } catch (Exception e) {
                return faultResponse(e);
            }
        }
        return faultResponse(response);
    }

    @Override
    public ResponseBody<List<ReportCategory>> getUserReportCategory(String tenantUuid, String operatorUuid, Integer type) {
        // type is concatenated into the query rather than compared, so a null Integer becomes
        // type=null instead of throwing as in the other typed methods.
        String url = PREFIX + "inform/category?type=" + type;
        Response response = RestfulClient.getInstance().sendGetRequest(operatorUuid, url);
        Log.i(TAG, "获取到的举报理由分类列表：" + response);
        if (response != null && response.code() == 200) {
            try {
                // The body is read into a string once so the same text can be both logged and
                // parsed, because an OkHttp body can be consumed only once.
                String string = response.body().string();
                Log.i(TAG, "详细列表信息：" + string);
                Type type1 = new TypeToken<ResponseBody<List<ReportCategory>>>(){}.getType();
                ResponseBody res = JsonUtil.getEntity(string, type1);
                return res;
            } catch (Exception e) {
                return faultResponse(e);
            }
        }
        return faultResponse(response);
    }

    @Override
    public ResponseBody postDeviceInfo(RequestInfo<Device> requestInfo) {
        String url = PREFIX + "file/ad-callback";
        Response response = RestfulClient.getInstance().sendPostRequest(requestInfo, url);
        if (response != null && response.code() == 200) {
            try {
                String res = response.body().string();
                Log.i(TAG, "发送设备信息返回" + res);
                // The raw ResponseBody token supplies no type argument, so only the wrapper's own
                // declared field types guide the parse.
                Type type1 = new TypeToken<ResponseBody>() {}.getType();
                ResponseBody res1 = JsonUtil.getEntity(res, type1);
                return res1;
            } catch(Exception e) {
                return faultResponse(e);
            }
        }
        return faultResponse(response);
    }
}
