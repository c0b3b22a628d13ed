/*
 * Fetches the app's preset reference lists, such as cities, industries, filters and company
 * presets, and posts mail requests over HTTP. Every method follows one path: build a URL from
 * PREFIX (or PREFIX_V2 for cities), call the shared RestfulClient (GET, or POST for sendMail), and
 * hand a null or non-200 response to faultResponse. Otherwise it reads the body once as a string
 * and parses it with JsonUtil into a ResponseBody typed by that endpoint's model. Any exception
 * while reading or parsing goes to the exception overload of faultResponse instead of reaching the
 * caller. The class has no instance fields, so calls do not depend on one another or on the order
 * they are made.
 */
package com.hyphenate.common.api;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.hyphenate.common.RestfulClient;
import com.hyphenate.common.model.AdvItem;
import com.hyphenate.common.model.GenericType;
import com.hyphenate.common.model.GreetingItem;
import com.hyphenate.common.model.InformItem;
import com.hyphenate.common.model.Item;
import com.hyphenate.common.model.ItemWithAlias;
import com.hyphenate.common.model.MailRequest;
import com.hyphenate.common.model.MarketStatus;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.city.CityResponse;
import com.hyphenate.common.model.company.Welfare;
import com.hyphenate.common.model.user.EduItem;
import com.hyphenate.common.utils.JsonUtil;

import java.util.List;

import okhttp3.Response;

/**
 * Implementation of StaticDataApi with no instance fields, so each call builds everything it needs
 * from its own arguments.
 */
public class StaticDataApiImpl implements StaticDataApi {

    /**
     * Log tag for all messages here; some methods log the Response object before the status check,
     * and others log the body text after reading it.
     */
    public static final String TAG = "StaticDataApi";


    /**
     * Created eagerly when the class is initialised; callers share this one object through
     * getInstance.
     */
    public static final StaticDataApi INSTANCE = new StaticDataApiImpl();

    /**
     * Returns the shared INSTANCE typed as the interface, so callers depend only on StaticDataApi.
     */
    public static StaticDataApi getInstance(){
        return INSTANCE;
    }


    /**
     * 获取招呼语静态样本
    * */
    @Override
    public ResponseBody<List<GreetingItem>> getGreetingItem(String token, int role) {
        // Base greeting URL; the role filter is added only for positive values.
        String url = PREFIX + "greeting";
        // Example: role 2 gives PREFIX + "greeting?role=2", while role 0 or a negative role
        // requests the unfiltered list.
        if (role > 0) {
            url += "?role=" + role;
        }
        // The token is passed through to the client; a null Response is handled by the check below
        // rather than by an exception.
        Response response = RestfulClient.getInstance().sendGetRequest(token, url);
        Log.i(TAG, "查询招呼语：" + response);
        // A missing response and any status other than exactly 200, including other 2xx codes such
        // as 204, both go to the Response overload of faultResponse, so only a 200 body is parsed.
        if(response == null || response.code() != 200){
            return  faultResponse(response);
        }
        try {
            // An OkHttp body can be read only once, so the text is kept in resStr for both logging
            // and parsing; a failure while reading falls to the catch below.
            String resStr = response.body().string();
            Log.i(TAG, "查询招呼语：" + resStr);
            // The anonymous TypeToken subclass keeps the full generic type
            // ResponseBody<List<GreetingItem>>, which erasure would otherwise lose, so Gson builds
            // the list elements as GreetingItem.
            return JsonUtil.getEntity(resStr, new TypeToken<ResponseBody<List<GreetingItem>>>(){}.getType());
        } catch (Exception e) {
            // An I/O error from string() or a parsing failure becomes a fault result here instead
            // of propagating to the caller.
            return faultResponse(e);
        }
    }

    /**
     * 获取当前城市下的所有商圈
     * */
    @Override
    public ResponseBody<List<GenericType>> getAreasByCityCode(String cityCode, String token) {
        // cityCode is appended without encoding, so cityCode "110" gives PREFIX +
        // "city/business-area?cityCode=110", and a null cityCode becomes the literal text null in
        // the query.
        String url = PREFIX + "city/business-area" + "?cityCode="+cityCode;
        Response response = RestfulClient.getInstance().sendGetRequest(token, url);
        Log.d(TAG, "获取城市商圈信息：" + response);
        if(response == null || response.code() != 200){
            return faultResponse(response);
        }
        try {
            String resStr = response.body().string();
            ResponseBody<List<GenericType>> responseBody =
                    JsonUtil.getEntity(resStr, new TypeToken<ResponseBody<List<GenericType>>>(){}.getType());
            return responseBody;
        } catch (Exception e) {
            return faultResponse(e);
        }
    }

    /**
     * 获取所有城市的信息
     * */
    @Override
    public ResponseBody<List<CityResponse>> getCities(String token) {

        // Cities use the PREFIX_V2 base rather than PREFIX, and the body is parsed into
        // CityResponse entries.
        String url = PREFIX_V2 + "city";
        Response response = RestfulClient.getInstance().sendGetRequest(token, url);
        Log.d(TAG, "获取城市信息：" + response);
        if(response == null || response.code() != 200){
            return faultResponse(response);
        }
        try {
            String resStr = response.body().string();
            ResponseBody<List<CityResponse>> responseBody =
                    JsonUtil.getEntity(resStr, new TypeToken<ResponseBody<List<CityResponse>>>(){}.getType());
            return responseBody;
        } catch (Exception e) {
            return faultResponse(e);
        }
    }

    /**
     * 获取字典表的所有类目
     * */
    @Override
    public ResponseBody<List<GenericType>> getIndustries() {
        String url = PREFIX + "industry";
        // No token is sent for industries; null is passed straight to RestfulClient.
        Response response = RestfulClient.getInstance().sendGetRequest(null, url);
        Log.d(TAG, "查询行业信息：" + response);
        if(response == null || response.code() != 200){
            return faultResponse(response);
        }
        try {
            String resStr = response.body().string();
            // Prints the raw body to standard output in addition to the Log call above.
            System.out.println(resStr);
            ResponseBody<List<GenericType>> responseBody =
                    JsonUtil.getEntity(resStr, new TypeToken<ResponseBody<List<GenericType>>>(){}.getType());
            return responseBody;
        } catch (Exception e) {
            return faultResponse(e);
        }
    }

    /**
     * 获取全部证书信息列表
     * */
    @Override
    public ResponseBody<List<GenericType>> getCertificates() {
        String url = PREFIX + "certification";
        // Requested without a token, like the other dictionary lists that pass null.
        Response response = RestfulClient.getInstance().sendGetRequest(null, url);
        Log.d(TAG, "查询证书列表：" + response);
        if(response == null || response.code() != 200){
            return faultResponse(response);
        }
        try {
            String resStr = response.body().string();
            ResponseBody<List<GenericType>> responseBody =
                    JsonUtil.getEntity(resStr, new TypeToken<ResponseBody<List<GenericType>>>(){}.getType());
            return responseBody;
        } catch (Exception e) {
            return faultResponse(e);
        }
    }

    /**
     * 获取某一职位的所有关联技能表
     * */
    @Override
    public ResponseBody<List<Item>> getPositionTagByJobId(int jobId, String token) {
        // jobId becomes a path segment, for example jobId 12 gives PREFIX + "position-skill/12";
        // nothing checks that it is positive.
        String url = PREFIX + "position-skill/" + jobId;
        Response response = RestfulClient.getInstance().sendGetRequest(token, url);
        Log.d(TAG, "查询职位标签：" + response);
        if(response == null || response.code() != 200){
            return faultResponse(response);
        }
        try {
            String resStr = response.body().string();
            ResponseBody<List<Item>> responseBody =
                    JsonUtil.getEntity(resStr, new TypeToken<ResponseBody<List<Item>>>(){}.getType());
            return responseBody;
        } catch (Exception e) {
            return faultResponse(e);
        }
    }

    /***
     * 获取所有职位信息
     */
    @Override
    public ResponseBody<List<GenericType>> getJobType(){
        String url = PREFIX + "position-type";
        // Requested without a token; the result has the same ResponseBody<List<GenericType>> shape
        // used for industries, areas and certificates.
        Response response = RestfulClient.getInstance().sendGetRequest(null, url);
        Log.d(TAG, "查询职位信息：" + response);
        if(response == null || response.code() != 200){
            return faultResponse(response);
        }
        try {
            String resStr = response.body().string();
            ResponseBody<List<GenericType>> responseBody =
                    JsonUtil.getEntity(resStr, new TypeToken<ResponseBody<List<GenericType>>>(){}.getType());
            return responseBody;
        } catch (Exception e) {
            return faultResponse(e);
        }
    }

    /***
     * 获取工作经验列表
     */
    @Override
    public ResponseBody<List<Item>> getExpList(String token){
        // Work-experience options come from the common/ group of preset endpoints and are parsed
        // as plain Item entries.
        String url = PREFIX + "common/work-experience";
        Response response = RestfulClient.getInstance().sendGetRequest(token, url);
        Log.d(TAG, "查询工作经验列表：" + response);
        if(response == null || response.code() != 200){
            return faultResponse(response);
        }
        try {
            String resStr = response.body().string();
            ResponseBody<List<Item>> responseBody =
                    JsonUtil.getEntity(resStr, new TypeToken<ResponseBody<List<Item>>>(){}.getType());
            return responseBody;
        } catch (Exception e) {
            return faultResponse(e);
        }
    }

    /***
     * 获取学历列表
     */
    @Override
    public ResponseBody<List<EduItem>> getEduDegreeList(String token){
        // Education degrees use their own EduItem element type rather than Item.
        String url = PREFIX + "common/education";
        Response response = RestfulClient.getInstance().sendGetRequest(token, url);
        Log.d(TAG, "查询学历列表：" + response);
        if(response == null || response.code() != 200){
            return faultResponse(response);
        }
        try {
            String resStr = response.body().string();
            ResponseBody<List<EduItem>> responseBody =
                    JsonUtil.getEntity(resStr, new TypeToken<ResponseBody<List<EduItem>>>(){}.getType());
            return responseBody;
        } catch (Exception e) {
            return faultResponse(e);
        }
    }

    /***
     * 获取工作状态列表
     */
    @Override
    public ResponseBody<List<Item>> getWorkStatus(String token){
        String url = PREFIX + "common/work-status";
        Response response = RestfulClient.getInstance().sendGetRequest(token, url);
        Log.d(TAG, "查询工作状态列表：" + response);
        if(response == null || response.code() != 200){
            return faultResponse(response);
        }
        try {
            String resStr = response.body().string();
            ResponseBody<List<Item>> responseBody =
                    JsonUtil.getEntity(resStr, new TypeToken<ResponseBody<List<Item>>>(){}.getType());
            return responseBody;
        } catch (Exception e) {
            return faultResponse(e);
        }
    }


    /***
     * 获取所有筛选器中预置的筛选行业
     */
    @Override
    public ResponseBody<List<Item>> getIndustryFilterList(){
        // Unlike getIndustries, this reads the filter list from common/industry and yields Item
        // entries rather than GenericType.
        String url = PREFIX + "common/industry";
        Response response = RestfulClient.getInstance().sendGetRequest(null, url);
        Log.d(TAG, "查询行业过滤列表：" + response);
        if(response == null || response.code() != 200){
            return faultResponse(response);
        }
        try {
            String resStr = response.body().string();
            ResponseBody<List<Item>> responseBody =
                    JsonUtil.getEntity(resStr, new TypeToken<ResponseBody<List<Item>>>(){}.getType());
            return responseBody;
        } catch (Exception e) {
            return faultResponse(e);
        }
    }

    /***
     * 获取所有筛选器中预置的筛选薪资范围
     */
    @Override
    public ResponseBody<List<ItemWithAlias>> getSalaryFilterList(String token){
        String url = PREFIX + "common/salary";
        Response response = RestfulClient.getInstance().sendGetRequest(token, url);
        if(response == null || response.code() != 200){
            return faultResponse(response);
        }
        try {
            String resStr = response.body().string();
            // Only the body text is logged, after the status check, so a failed request leaves no
            // log line from this method.
            Log.d(TAG, "查询薪资过滤列表：" + resStr);
            ResponseBody<List<ItemWithAlias>> responseBody =
                    JsonUtil.getEntity(resStr, new TypeToken<ResponseBody<List<ItemWithAlias>>>(){}.getType());
            return responseBody;
        } catch (Exception e) {
            return faultResponse(e);
        }
    }

    /***
     * 获取公司信息中预置的信息
     */
    // 公司融资情况预置信息查询
    @Override
    public ResponseBody<List<Item>> getCompanyStage(String token){
        String url = PREFIX + "common/financing";
        Response response = RestfulClient.getInstance().sendGetRequest(token, url);
        Log.d(TAG, "查询公司融资状况：" + response);
        if(response == null || response.code() != 200){
            return faultResponse(response);
        }
        try {
            String resStr = response.body().string();
            ResponseBody<List<Item>> responseBody =
                    JsonUtil.getEntity(resStr, new TypeToken<ResponseBody<List<Item>>>(){}.getType());
            return responseBody;
        } catch (Exception e) {
            return faultResponse(e);
        }
    }

    // 获取公司规模预置列表
    @Override
    public ResponseBody<List<Item>> getCompanyScale(String token){
        String url = PREFIX + "common/company-scale";
        Response response = RestfulClient.getInstance().sendGetRequest(token, url);
        Log.d(TAG, "查询公司规模：" + response);
        if(response == null || response.code() != 200){
            return faultResponse(response);
        }
        try {
            String resStr = response.body().string();
            ResponseBody<List<Item>> responseBody =
                    JsonUtil.getEntity(resStr, new TypeToken<ResponseBody<List<Item>>>(){}.getType());
            return responseBody;
        } catch (Exception e) {
            return faultResponse(e);
        }
    }

    /**
     * type is always appended, so 0 is sent as type=0 rather than omitted, unlike the role check
     * in getGreetingItem.
     */
    @Override
    public ResponseBody<List<InformItem>> getInformCategory(String token, int type) {
        String url = PREFIX + "inform/category?type=" + type;
        Response response = RestfulClient.getInstance().sendGetRequest(token, url);
        Log.i(TAG, "获取举报类型：" + response);
        if (response == null || response.code() != 200) {
            return faultResponse(response);
        }
        try {
            String resStr = response.body().string();
            Log.i(TAG, "获取举报类型：" + resStr);
            ResponseBody<List<InformItem>> responseBody =
                    JsonUtil.getEntity(resStr, new TypeToken<ResponseBody<List<InformItem>>>(){}.getType());
            return responseBody;
        } catch (Exception e) {
            return faultResponse(e);
        }
    }

    /**
     * Fetches company welfare presets without a token and parses them as Welfare entries.
     */
    @Override
    public ResponseBody<List<Welfare>> getCompanyWelfare() {
        String url = PREFIX + "common/welfare";
        Response response = RestfulClient.getInstance().sendGetRequest(null, url);
        Log.d(TAG, "查询公司福利静态数据：" + response);
        if(response == null || response.code() != 200){
            return faultResponse(response);
        }
        try {
            String resStr = response.body().string();
            ResponseBody<List<Welfare>> responseBody =
                    JsonUtil.getEntity(resStr, new TypeToken<ResponseBody<List<Welfare>>>(){}.getType());
            return responseBody;
        } catch (Exception e){
            return faultResponse(e);
        }
    }

    /**
     * Fetches advantage templates without a token; this method writes no log lines on success or
     * on failure.
     */
    @Override
    public ResponseBody<List<AdvItem>> getAdvSamples() {
        String url = PREFIX + "common/advantage-template";
        Response response = RestfulClient.getInstance().sendGetRequest(null, url);
        if(response == null || response.code() != 200){
            return faultResponse(response);
        }
        try{
            String resStr = response.body().string();
            ResponseBody<List<AdvItem>> responseBody =
                    JsonUtil.getEntity(resStr, new TypeToken<ResponseBody<List<AdvItem>>>(){}.getType());
            return responseBody;
        }catch (Exception  e){
            return faultResponse(e);
        }
    }

    /***
     * 获取所有筛选器中预置的筛选职位状态
     */
    @Override
    public ResponseBody<List<ItemWithAlias>> getPositionStatus(){
        String url = PREFIX + "common/position-status";
        Response response = RestfulClient.getInstance().sendGetRequest(null, url);
        if(response == null || response.code() != 200){
            return faultResponse(response);
        }
        try{
            String resStr = response.body().string();
            Log.d(TAG, "查询职位状态：" + resStr);
            ResponseBody<List<ItemWithAlias>> responseBody =
                    JsonUtil.getEntity(resStr, new TypeToken<ResponseBody<List<ItemWithAlias>>>(){}.getType());
            return responseBody;
        }catch (Exception  e){
            return faultResponse(e);
        }
    }


    /**
     * 查询应用商店信息
     */
    @Override
    public ResponseBody<List<MarketStatus>> getMarketStatus() {
        // Requested without a token; the body is parsed into MarketStatus entries and logged at
        // info level.
        String url = PREFIX + "app-store/status";
        Response response = RestfulClient.getInstance().sendGetRequest(null, url);
        if(response == null || response.code() != 200) return faultResponse(response);
        try {
            String resStr = response.body().string();
            Log.i(TAG, "获取应用商店信息：" + resStr);
            ResponseBody<List<MarketStatus>> responseBody =
                    JsonUtil.getEntity(resStr, new TypeToken<ResponseBody<List<MarketStatus>>>(){}.getType());
            return responseBody;
        } catch (Exception e) {
            return faultResponse(e);
        }
    }



    /**
     * 发送邮件请求
     */
    @Override
    public ResponseBody sendMail(RequestInfo<MailRequest> requestInfo) {
        String url = PREFIX + "email";
        // Unlike the GET methods, the whole RequestInfo goes to sendPostRequest with the URL, and
        // no token is passed as a separate argument.
        Response response = RestfulClient.getInstance().sendPostRequest(requestInfo, url);
        Log.i(TAG, "发送邮件返回：" + response);
        if(response == null || response.code() != 200) return faultResponse(response);
        try {
            String resStr = response.body().string();
            // Parsed with the raw ResponseBody type, so the data part is not bound to a specific
            // model class.
            ResponseBody responseBody =
                    JsonUtil.getEntity(resStr, new TypeToken<ResponseBody>(){}.getType());
            return responseBody;
        } catch (Exception e) {
            return faultResponse(e);
        }
    }


}
