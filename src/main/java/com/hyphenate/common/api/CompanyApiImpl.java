/*
 * Wraps the company endpoints as blocking calls, each building a path under PREFIX and handing it
 * to one of two shared helpers. get sends a token-bearing GET and post sends a RequestInfo through
 * RestfulClient. Both accept only status 200, read the body as text and let JsonUtil.getEntity
 * build the result type captured by a Gson TypeToken. Query values go through encode first, while
 * path ids and uuids are spliced in as given.
 */
package com.hyphenate.common.api;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.hyphenate.common.RestfulClient;
import com.hyphenate.common.model.Address;
import com.hyphenate.common.model.PrivacyCompany;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.company.Company;
import com.hyphenate.common.model.company.CompanyAdmin;
import com.hyphenate.common.model.company.CompanyPrivacy;
import com.hyphenate.common.model.company.CompanyRecommendRequest;
import com.hyphenate.common.model.company.CompanyResponse;
import com.hyphenate.common.model.company.CompanySearchRequest;
import com.hyphenate.common.model.company.CompanySummaryData;
import com.hyphenate.common.model.es.KeywordResponse;
import com.hyphenate.common.model.recruiter.RecruiterSummary;
import com.hyphenate.common.utils.JsonUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 公司相关接口：创建与修改公司、公司详情与地址、公司搜索与推荐、公司联想词、屏蔽公司。
 * 每个方法发一次阻塞请求；无响应或状态码不是 200 时返回 faultResponse(response)，解析出错返回
 * faultResponse(e)，调用方总能拿到一个 ResponseBody。
 */
public class CompanyApiImpl implements RestfulApi {

    public static final String TAG = "CompanyApi";

    /**
     * Shared instance returned by getInstance; the class holds no per-call state, so one object
     * serves every caller.
     */
    public static final CompanyApiImpl INSTANCE = new CompanyApiImpl();

    public CompanyApiImpl() {
    }

    public static CompanyApiImpl getInstance() {
        return INSTANCE;
    }

    /**
     * URL-encodes a query value as UTF-8, so "a b&c" becomes "a+b%26c" and can't split the query;
     * null gives an empty value and an encoding failure returns the raw text.
     */
    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * A missing reply or any status other than 200 goes to faultResponse(response), and an
     * exception while reading or parsing the body goes to faultResponse(e); logName only labels
     * the two log lines.
     */
    private <T> ResponseBody<T> get(String token, String url, Type type, String logName) {
        Response response = RestfulClient.getInstance().sendGetRequest(token, url);
        Log.i(TAG, logName + "返回：" + response);
        if (response == null || response.code() != 200) {
            return faultResponse(response);
        }
        try {
            // string() reads the whole body in one go and can be called only once per response, so
            // the same string is logged and parsed.
            String responseJson = response.body().string();
            Log.i(TAG, logName + "返回信息：" + responseJson);
            return JsonUtil.getEntity(responseJson, type);
        } catch (Exception e) {
            return faultResponse(e);
        }
    }

    /**
     * Same status check, parsing and fault handling as get, with the request built by
     * RestfulClient from requestInfo.
     */
    private <T, R> ResponseBody<T> post(RequestInfo<R> requestInfo, String url, Type type, String logName) {
        Response response = RestfulClient.getInstance().sendPostRequest(requestInfo, url);
        Log.i(TAG, logName + "返回：" + response);
        if (response == null || response.code() != 200) {
            return faultResponse(response);
        }
        try {
            String responseJson = response.body().string();
            Log.i(TAG, logName + "返回信息：" + responseJson);
            return JsonUtil.getEntity(responseJson, type);
        } catch (Exception e) {
            return faultResponse(e);
        }
    }

    /**
     * 创建公司（id 为 0）或修改公司信息
     */
    public ResponseBody<CompanyResponse> postCompany(RequestInfo<Company> requestInfo) {
        // The anonymous TypeToken subclass keeps the full generic type, ResponseBody of
        // CompanyResponse, which erasure would otherwise drop before parsing.
        return post(requestInfo, PREFIX + "company",
                new TypeToken<ResponseBody<CompanyResponse>>() {
                }.getType(), "提交公司信息");
    }

    /**
     * 公司详情
     */
    public ResponseBody<Company> getCompany(int companyId, String token) {
        return get(token, PREFIX + "company/" + companyId,
                new TypeToken<ResponseBody<Company>>() {
                }.getType(), "获取公司详情");
    }

    /**
     * 招聘者发布职位时可选的公司地址
     */
    public ResponseBody<List<Address>> getCompanyAddresses(String token, int companyId) {
        return get(token, PREFIX + "company/" + companyId + "/address",
                new TypeToken<ResponseBody<List<Address>>>() {
                }.getType(), "获取公司地址");
    }

    /**
     * 求职者查看公司时，公司在招职位的工作地址
     */
    public ResponseBody<List<Address>> getCompanyAddressesByCompany(String token, int companyId) {
        // Differs from getCompanyAddresses only in the position-address path segment.
        return get(token, PREFIX + "company/" + companyId + "/position-address",
                new TypeToken<ResponseBody<List<Address>>>() {
                }.getType(), "获取公司职位地址");
    }

    /**
     * 公司管理员
     */
    public ResponseBody<CompanyAdmin> getCompanyAdmin(int companyId, String token) {
        return get(token, PREFIX + "company/" + companyId + "/admin",
                new TypeToken<ResponseBody<CompanyAdmin>>() {
                }.getType(), "获取公司管理员");
    }

    /**
     * 公司下的招聘者列表
     */
    public ResponseBody<List<RecruiterSummary>> getRecruiterList(int companyId, String uuid, String token) {
        // The uuid is encoded as a query value; a null uuid sends uuid with an empty value.
        return get(token, PREFIX + "company/" + companyId + "/recruiter?uuid=" + encode(uuid),
                new TypeToken<ResponseBody<List<RecruiterSummary>>>() {
                }.getType(), "获取公司招聘者列表");
    }

    /**
     * 按公司全称精确查找
     */
    public ResponseBody<List<PrivacyCompany>> getExactCompanyByFullName(String token, String name) {
        // The name is encoded, so a full name with spaces or symbols stays one query value.
        return get(token, PREFIX + "company/exact?name=" + encode(name),
                new TypeToken<ResponseBody<List<PrivacyCompany>>>() {
                }.getType(), "按全称查找公司");
    }

    /**
     * 公司名称联想词
     */
    public ResponseBody<List<KeywordResponse>> searchCompanyItem(String token, String keyword) {
        // Returns the same KeywordResponse model as ElasticSearchApiImpl.keywordSearch, but
        // through the company path and with the caller's token.
        return get(token, PREFIX + "company/keyword?keyword=" + encode(keyword),
                new TypeToken<ResponseBody<List<KeywordResponse>>>() {
                }.getType(), "获取公司联想词");
    }

    /**
     * 按关键词查找公司（屏蔽公司时使用）
     */
    public ResponseBody<List<PrivacyCompany>> getCompanies(String token, String keyword) {
        return get(token, PREFIX + "company?keyword=" + encode(keyword),
                new TypeToken<ResponseBody<List<PrivacyCompany>>>() {
                }.getType(), "按关键词查找公司");
    }

    /**
     * 按关键词联想公司名称（屏蔽公司时使用）
     */
    public ResponseBody<List<PrivacyCompany>> getCompanyNames(String token, String keyword) {
        return get(token, PREFIX + "company/names?keyword=" + encode(keyword),
                new TypeToken<ResponseBody<List<PrivacyCompany>>>() {
                }.getType(), "联想公司名称");
    }

    /**
     * 公司搜索
     */
    public ResponseBody<CompanySummaryData> postCompanySearch(RequestInfo<CompanySearchRequest> requestInfo) {
        // Search and recommend share the CompanySummaryData result and differ only in path and
        // request model.
        return post(requestInfo, PREFIX + "company/_search",
                new TypeToken<ResponseBody<CompanySummaryData>>() {
                }.getType(), "搜索公司");
    }

    /**
     * 公司推荐
     */
    public ResponseBody<CompanySummaryData> postCompanyRecommend(RequestInfo<CompanyRecommendRequest> requestInfo) {
        return post(requestInfo, PREFIX + "company/_recommend",
                new TypeToken<ResponseBody<CompanySummaryData>>() {
                }.getType(), "推荐公司");
    }

    /**
     * 用户屏蔽的公司
     */
    public ResponseBody<List<CompanyPrivacy>> getCompanyPrivacies(String uuid, String token) {
        // The uuid goes into the path as given, not through encode.
        return get(token, PREFIX + "user/" + uuid + "/privacy-company",
                new TypeToken<ResponseBody<List<CompanyPrivacy>>>() {
                }.getType(), "获取屏蔽公司");
    }

    /**
     * 屏蔽公司，表单字段 companyIds[]
     */
    public ResponseBody addPrivacyCompanies(RequestInfo<RequestBody> requestInfo) {
        // Raw ResponseBody type: only the envelope fields are parsed, since no payload type is
        // given; the path uuid comes from requestInfo.
        return post(requestInfo, PREFIX + "user/" + requestInfo.getUuid() + "/privacy-company",
                new TypeToken<ResponseBody>() {
                }.getType(), "屏蔽公司");
    }

    /**
     * 解除屏蔽公司，表单字段 companyIds[]
     */
    public ResponseBody deletePrivacyCompanies(RequestInfo<RequestBody> requestInfo) {
        // Same form as addPrivacyCompanies, posted to the _delete sub-path rather than sent as an
        // HTTP DELETE.
        return post(requestInfo, PREFIX + "user/" + requestInfo.getUuid() + "/privacy-company/_delete",
                new TypeToken<ResponseBody>() {
                }.getType(), "解除屏蔽公司");
    }
}
