/*
 * Declares lookups for shared reference data plus one mail-sending call. The data covers cities,
 * industries, salary, education, experience and work-status filters, company stage, scale and
 * welfare, certificates, job types, position tags, greetings and report categories. Every method
 * returns a ResponseBody, and every one except sendMail wraps a typed list. Some take a token and
 * some do not, and a few take an extra key argument.
 */
package com.hyphenate.common.api;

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

import java.util.List;

/**
 * getCities takes a range string, getAreasByCityCode takes a city code, getPositionTagByJobId
 * takes an int job id, getGreetingItem takes a positionId, and getInformCategory takes an int
 * type, each passed alongside the token where one is declared.
 */
public interface StaticDataApi extends RestfulApi {
    /**
     * 获取城市列表
     */
    ResponseBody<List<CityResponse>> getCities(String range);

    /**
     * 获取示例条目
     */
    ResponseBody<List<AdvItem>> getAdvSamples();
    /**
     * 获取市场状态列表
     */
    ResponseBody<List<MarketStatus>> getMarketStatus();
    /**
     * 发送邮件
     */
    ResponseBody sendMail(RequestInfo<MailRequest> request);
    /**
     * 获取行业筛选列表
     */
    ResponseBody<List<Item>> getIndustryFilterList();
    /**
     * 获取岗位状态
     */
    ResponseBody<List<ItemWithAlias>> getPositionStatus();
    /**
     * 获取月薪要求列表
     */
    ResponseBody<List<ItemWithAlias>> getSalaryFilterList(String token);
    /**
     * 获取教育程度列表
     */
    ResponseBody<List<EduItem>> getEduDegreeList(String token);
    /**
     * 获取工作状态列表
     */
    ResponseBody<List<Item>> getWorkStatus(String token);
    /**
     * 获取工作经验要求列表
     */
    ResponseBody<List<Item>> getExpList(String token);
    /**
     * 获取公司融资阶段
     */
    ResponseBody<List<Item>> getCompanyStage(String token);
    /**
     * 获取公司规模
     */
    ResponseBody<List<Item>> getCompanyScale(String token);
    /**
     * 获取公司福利
     */
    ResponseBody<List<Welfare>> getCompanyWelfare();
    /**
     * 获取证件信息
     */
    ResponseBody<List<GenericType>> getCertificates();
    /**
     * 获取工作类型
     */
    ResponseBody<List<GenericType>> getJobType();
    /**
     * 获取行业列表
     */
    ResponseBody<List<GenericType>> getIndustries();
    /**
     * 根据城市代码获取地区
     */
    ResponseBody<List<GenericType>> getAreasByCityCode(String Code, String token);
    /**
     * 根据职位ID获取职位标签
     */
    ResponseBody<List<Item>> getPositionTagByJobId(int jobId, String token);
    /**
     * 获取打招呼选项
     */
    ResponseBody<List<GreetingItem>> getGreetingItem(String token, int positionId);
    /**
     * 获取求职人才举报类别
     */
    ResponseBody<List<InformItem>> getInformCategory(String token,int type);
}
