/*
 * Declares the client calls for device reporting, user reports and their reason categories, user
 * feedback, and fetching a chat conversation by its statId. Each call returns its result inside a
 * ResponseBody wrapper.
 */
package com.hyphenate.common.api;

import com.hyphenate.common.model.Customer;
import com.hyphenate.common.model.Device;
import com.hyphenate.common.model.Report;
import com.hyphenate.common.model.ReportCategory;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.ResponseId;
import com.hyphenate.easeui.model.chat.chat.Conversation;

import java.util.List;

/**
 * Extending RestfulApi gives implementations the PREFIX base path and the faultResponse helpers
 * they use to build every URL and failure result.
 */
public interface CommonApi extends RestfulApi {

    /**
     * 发送设备信息
     */
    ResponseBody postDeviceInfo(RequestInfo<Device> requestInfo);

    /**
     * GET当前用户的举报列表
     * @param type 1为用户端,其他为招聘端
     */
    ResponseBody<List<Report>> getReportLists(String userUuid, String token, Integer type);

    /**
     * POST发送举报信息
     * @param type 1举报职位,2举报公司,其他举报用户
     */
    ResponseBody<ResponseId> postReport(RequestInfo<Report> requestInfo, Integer type);

    /**
     * POST发送用户反馈
     */
    ResponseBody<ResponseId> postCustomer(RequestInfo<Customer> requestInfo);

    /**
     * GET聊天用户statId获取详情
     */
    ResponseBody<Conversation> getAndResumeConversation(String operatorUuid, String statId);

    /**
     * GET举报理由分类列表
     */
    ResponseBody<List<ReportCategory>> getUserReportCategory(String tenantUuid, String token, Integer type);

}
