/*
 * Declares the position calls, from publishing and status changes to lists, detail, search,
 * recommendation and business areas, each returning a ResponseBody envelope. Extending RestfulApi
 * gives implementations PREFIX and the two faultResponse helpers. Calls typed as a raw
 * ResponseBody declare no payload type, so only the envelope fields are typed.
 */
package com.hyphenate.common.api;

import com.hyphenate.common.model.BusinessArea;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.position.Position;
import com.hyphenate.common.model.position.PositionDetail;
import com.hyphenate.common.model.position.PositionRequest;
import com.hyphenate.common.model.position.PositionShortData;
import com.hyphenate.common.model.position.PositionSummaryData;

import java.util.List;

/**
 * 职位相关接口
 */
public interface PositionApi extends RestfulApi {
    /**
     * 发布或修改职位
     */
    ResponseBody postPosition(RequestInfo<Position> requestBody);

    /**
     * 修改职位状态
     */
    ResponseBody patchPositionStatus(int positionId, int status, String accessToken);

    /**
     * 刷新职位
     */
    ResponseBody refreshPosition(int positionId, String accessToken);

    /**
     * 删除职位
     */
    ResponseBody deletePosition(int positionId, String accessToken);

    /**
     * 招聘者的职位列表
     */
    ResponseBody<PositionShortData> getPositionSummaryList(String uuid, String accessToken);

    /**
     * Overload of the two-argument list that adds a status filter and a page size.
     */
    ResponseBody<PositionShortData> getPositionSummaryList(String uuid, String accessToken, int status, int pageSize);

    /**
     * Adds a page number to the status and page-size overload, so later pages can be fetched.
     */
    ResponseBody<PositionShortData> getPositionSummaryList(String uuid, String accessToken, int status, int pageSize, int page);

    /**
     * 公司的在招职位
     */
    ResponseBody<PositionSummaryData> getPositionSummaryListFromCompany(int companyId, String accessToken, int page, int pageSize, int salary, int workExperience, int positionType, int cityId);

    /**
     * 职位详情
     */
    ResponseBody<PositionDetail> getPositionDetailById(int positionId, String accessToken);

    /**
     * 职位搜索
     */
    ResponseBody<PositionSummaryData> getPositionSearchResult(RequestInfo<PositionRequest> requestBody);

    /**
     * 职位推荐
     */
    ResponseBody<PositionSummaryData> getPositionRecommendResult(RequestInfo<PositionRequest> requestBody);

    /**
     * 地址所在的商圈列表
     */
    ResponseBody<List<BusinessArea>> getAddressBusinessAreaList(String accessToken, Integer areaCode, String longitude, String latitude);
}
