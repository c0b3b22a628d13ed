/*
 * Wraps the backend's position endpoints as calls that each return a ResponseBody: publish, status
 * change, refresh, delete, summary lists by recruiter or by company, detail, search,
 * recommendation and business-area lookup. Query-style methods build their path and query string
 * by hand and pass the token to RestfulClient's GET, DELETE or PATCH call. Publish, search and
 * recommend post a RequestInfo instead. Every method then ends the same way: a null or non-200
 * Response goes to faultResponse. Otherwise the body is read once and parsed by JsonUtil into the
 * typed wrapper, with read or parse exceptions also going to faultResponse.
 */
package com.hyphenate.common.api;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.hyphenate.common.RestfulClient;
import com.hyphenate.common.model.BusinessArea;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.position.Position;
import com.hyphenate.common.model.position.PositionDetail;
import com.hyphenate.common.model.position.PositionRequest;
import com.hyphenate.common.model.position.PositionShortData;
import com.hyphenate.common.model.position.PositionSummaryData;
import com.hyphenate.common.utils.JsonUtil;

import java.util.List;

import okhttp3.Response;

/**
 * faultResponse is inherited through PositionApi; the class keeps no instance fields, so one
 * instance serves every caller.
 */
public class PositionApiImpl implements PositionApi {
    /**
     * Typed as the concrete class, unlike LoginApiImpl's INSTANCE, so callers of getInstance see
     * PositionApiImpl directly.
     */
    public static final PositionApiImpl INSTANCE = new PositionApiImpl();

    public static final String TAG = "PositionApi";

    public PositionApiImpl() {
    }

    public static PositionApiImpl getInstance() {
        return INSTANCE;
    }

    /**
     * 发布职位
     * @param requestBody 职位请求
     * @return 返回结果体
     */
    @Override
    public ResponseBody postPosition(RequestInfo<Position> requestBody) {
        // Posts the Position wrapped in RequestInfo to PREFIX + position; the reply is parsed
        // without a payload type.
        Response response = RestfulClient.getInstance().sendPostRequest(requestBody, RestfulApi.PREFIX + "position");
        Log.i(TAG, "添加职位返回信息：" + response);

        if (response == null || response.code() != 200) {
            return faultResponse(response);
        }

        try {
            String responseJson = response.body().string();
            return JsonUtil.getEntity(responseJson, new TypeToken<ResponseBody>() {}.getType());
        } catch (Exception e) {
            return faultResponse(e);
        }
    }

    /**
     * Changes a position's status with a PATCH to position/{id}, the same path that
     * getPositionDetailById reads with GET and deletePosition removes with DELETE.
     */
    @Override
    public ResponseBody patchPositionStatus(int positionId, int status, String accessToken) {
        String requestPath = RestfulApi.PREFIX + "position/" + positionId;
        // The JSON is built by concatenation: status 3 gives {"status": 3}. Because status is an
        // int, no quoting or escaping is needed.
        String requestJson = "{\"status\": " + status + "}";
        RequestInfo<String> request = new RequestInfo<>();
        request.setRequestBody(requestJson);
        // The token is set inside the RequestInfo here, whereas the GET and DELETE calls take it
        // as a separate argument.
        request.setToken(accessToken);

        Response response = RestfulClient.getInstance().sendPatchRequest(request, requestPath);
        Log.i(TAG, "修改职位状态：" + response);

        if (response == null || response.code() != 200) {
            return faultResponse(response);
        }

        try {
            String responseJson = response.body().string();
            return JsonUtil.getEntity(responseJson, new TypeToken<ResponseBody>() {}.getType());
        } catch (Exception e) {
            return faultResponse(e);
        }
    }

    /**
     * Refreshes by GET, not POST; for position 42 the path ends in position/refresh/42. Nothing is
     * logged before the status check.
     */
    @Override
    public ResponseBody refreshPosition(int positionId, String accessToken) {
        String requestPath = RestfulApi.PREFIX + "position/refresh/" + positionId;

        Response response = RestfulClient.getInstance().sendGetRequest(accessToken, requestPath);

        if (response == null || response.code() != 200) {
            return faultResponse(response);
        }

        try {
            String responseJson = response.body().string();
            return JsonUtil.getEntity(responseJson, new TypeToken<ResponseBody>() {}.getType());
        } catch (Exception e) {
            return faultResponse(e);
        }
    }

    /**
     * Sends a DELETE to position/{id}, the same path as the detail and status calls.
     */
    @Override
    public ResponseBody deletePosition(int positionId, String accessToken) {
        String requestPath = RestfulApi.PREFIX + "position/" + positionId;
        Response response = RestfulClient.getInstance().sendDeleteRequest(accessToken, requestPath);
        Log.i(TAG, "删除职位：" + response);
        if (response == null || response.code() != 200) {
            return faultResponse(response);
        }

        try {
            String responseJson = response.body().string();
            return JsonUtil.getEntity(responseJson, new TypeToken<ResponseBody>() {}.getType());
        } catch (Exception e) {
            return faultResponse(e);
        }
    }

    /**
     * Asks for every status (0 leaves the filter out) with a page size of 100, then goes through
     * the four-argument overload, which fixes page at 0.
     */
    @Override
    public ResponseBody<PositionShortData> getPositionSummaryList(String uuid, String accessToken) {
        return getPositionSummaryList(uuid, accessToken, 0, 100);
    }

    /**
     * Defaults page to 0 and delegates to the full overload, so all three forms build the path in
     * one place.
     */
    @Override
    public ResponseBody<PositionShortData> getPositionSummaryList(String uuid, String accessToken,
                                                                  int status, int pageSize) {
        return getPositionSummaryList(uuid, accessToken, status, pageSize, 0);
    }

    /**
     * Builds the recruiter's summary query. For uuid u1, status 0, pageSize 100 and page 0 the
     * path is PREFIX + position/summary?uuid=u1&pageSize=100&page=0.
     */
    @Override
    public ResponseBody<PositionShortData> getPositionSummaryList(String uuid, String accessToken,
                                                                  int status, int pageSize, int page) {
        StringBuilder requestPath = new StringBuilder(RestfulApi.PREFIX);
        requestPath.append("position/summary?");
        requestPath.append("uuid=").append(uuid).append("&");
        requestPath.append("pageSize=").append(pageSize).append("&");
        requestPath.append("page=").append(page);

        // Status 0 means no filter, so the parameter is left out rather than sent as 0; status 2
        // adds &status=2.
        if (status != 0) {
            requestPath.append("&").append("status=").append(status);
        }

        Response response = RestfulClient.getInstance().sendGetRequest(accessToken, requestPath.toString());
        Log.i(TAG, "通过招聘官uuid获取职位信息列表：" + response);
        if (response == null || response.code() != 200) {
            return faultResponse(response);
        }
        try {
            String responseStr = response.body().string();
            Log.i(TAG, "通过招聘官uuid获取职位信息：" + responseStr);
            return JsonUtil.getEntity(responseStr, new TypeToken<ResponseBody<PositionShortData>>() {}.getType());
        } catch (Exception e) {
            return faultResponse(e);
        }
    }

    /**
     * 通过公司id获取职位信息列表
     * @param companyId 公司id
     * @param accessToken 权限代码
     * @param page 页面信息
     * @param pageSize 页面大小
     * @param salary 薪资要求
     * @param workExperience 工作经验
     * @param positionType 职位类型
     * @param cityId 城市id
     * @return ResponseBody
     */
    @Override
    public ResponseBody<PositionSummaryData> getPositionSummaryListFromCompany(int companyId, String accessToken, int page, int pageSize, int salary, int workExperience, int positionType, int cityId) {

        // Unlike getPositionSummaryList, this query takes no status from the caller.
        StringBuilder requestPath = new StringBuilder(RestfulApi.PREFIX);
        requestPath.append("position/summary2?");
        requestPath.append("companyId=").append(companyId).append("&");
        requestPath.append("pageSize=").append(pageSize).append("&");
        // Status is always sent as 2 for this company list.
        requestPath.append("status=").append(2).append("&");
        requestPath.append("page=").append(page);



        // Salary, workExperience and positionType are skipped only when 0, so negative values are
        // still sent, while cityId uses > 0 and drops both 0 and negatives. Example: companyId 5,
        // pageSize 20, page 1, workExperience 3, other filters 0 and cityId -1 give
        // position/summary2?companyId=5&pageSize=20&status=2&page=1&workExperience=3.
        if (salary != 0) {
            requestPath.append("&").append("salary=" + salary);
        }

        if (workExperience != 0) {
            requestPath.append("&").append("workExperience=" + workExperience);
        }
        if (positionType != 0) {
            requestPath.append("&").append("positionType=" + positionType);
        }
        if (cityId > 0) {
            requestPath.append("&").append("cityId=" + cityId);
        }

        Response response = RestfulClient.getInstance().sendGetRequest(accessToken, requestPath.toString());
        Log.i(TAG, "通过公司ID获取职位信息列表：" + response);
        if (response == null || response.code() != 200) {
            return faultResponse(response);
        }
        try {
            String responseStr = response.body().string();
            return JsonUtil.getEntity(responseStr, new TypeToken<ResponseBody<PositionSummaryData>>() {}.getType());
        } catch (Exception e) {
            return faultResponse(e);
        }
    }

    /**
     * Reads one position by GET to position/{id}; the body text is logged before it is parsed into
     * PositionDetail.
     */
    @Override
    public ResponseBody<PositionDetail> getPositionDetailById(final int positionId, String accessToken) {
        String reqPath = RestfulApi.PREFIX + "position/" + positionId;
        Response response = RestfulClient.getInstance().sendGetRequest(accessToken, reqPath);
        Log.i(TAG, "通过ID获取职位详情：" + response);

        if (response == null || response.code() != 200) {
            return faultResponse(response);
        }
        try {
            String responseStr = response.body().string();
            Log.i(TAG, "通过ID获取职位详情：" + responseStr);
            return JsonUtil.getEntity(responseStr, new TypeToken<ResponseBody<PositionDetail>>() {}.getType());
        } catch (Exception e) {
            return faultResponse(e);
        }
    }

    /**
     * 获取职位搜索列表
     * @param requestBody 请求体
     * @return ResponseBody
     */
    @Override
    public ResponseBody<PositionSummaryData> getPositionSearchResult(RequestInfo<PositionRequest> requestBody) {
        // Posts the PositionRequest to position/_search; the body is read inline because it is
        // used only for parsing.
        Response response = RestfulClient.getInstance().sendPostRequest(requestBody, RestfulApi.PREFIX + "position/_search");
        Log.i(TAG, "获取职位搜索列表信息：" + response);

        if (response == null || response.code() != 200) {
            return faultResponse(response);
        }
        try {
            return JsonUtil.getEntity(response.body().string(), new TypeToken<ResponseBody<PositionSummaryData>>() {}.getType());
        } catch (Exception e) {
            return faultResponse(e);
        }
    }

    /**
     * 获取职位推荐列表
     * @param requestBody 请求
     * @return ResponseBody
     */
    @Override
    public ResponseBody<PositionSummaryData> getPositionRecommendResult(RequestInfo<PositionRequest> requestBody) {
        // Takes the same request type and returns the same reply type as search, differing only in
        // the position/_recommend path, so one PositionRequest can feed either call.
        Response response = RestfulClient.getInstance().sendPostRequest(requestBody, RestfulApi.PREFIX + "position/_recommend");
        Log.i(TAG, "获取职位推荐列表信息：" + response);
        if (response == null || response.code() != 200) {
            return faultResponse(response);
        }
        try {
            return JsonUtil.getEntity(response.body().string(), new TypeToken<ResponseBody<PositionSummaryData>>() {}.getType());
        } catch (Exception e) {
            return faultResponse(e);
        }
    }


    @Override
    public ResponseBody<List<BusinessArea>> getAddressBusinessAreaList(String accessToken, Integer areaCode, String longitude, String latitude) {
        // Built by concatenation, so a null areaCode appears as the text null, and longitude and
        // latitude go in exactly as given. Example: areaCode 7, longitude "116.4" and latitude
        // "39.9" give city/business-area?areaCode=7&longitude=116.4&latitude=39.9.
        String reqPath = RestfulApi.PREFIX + "city/business-area?"
                + "areaCode=" + areaCode + "&"
                + "longitude=" + longitude + "&"
                + "latitude=" + latitude;
        Response response = RestfulClient.getInstance().sendGetRequest(accessToken, reqPath);

        if (response == null || response.code() != 200) {
            return faultResponse(response);
        }
        try {
            String responseStr = response.body().string();
            Log.i(TAG, "发布职位获取商圈信息ApiImpl：" + responseStr);
            // The TypeToken keeps List<BusinessArea>, so each element is parsed as a BusinessArea
            // rather than left untyped.
            return JsonUtil.getEntity(responseStr, new TypeToken<ResponseBody<List<BusinessArea>>>() {}.getType());


        } catch (Exception e) {
            return faultResponse(e);
        }
    }
}
