/*
 * Declares the recruiter-side operations: reading, editing and submitting the recruiter profile;
 * listing job seekers in chat, following, viewing or favorited; adding and removing favorites;
 * leaving a company; managing conversations; and fetching notifications, interviews and the
 * conversation IDs where the other party has sent messages. It also covers the notice that an
 * order succeeded. Each method returns its result directly in a ResponseBody, typed by its
 * payload, or raw when only the outcome is returned. Reads and deletes take the access token as a
 * plain string beside the IDs. Writes take a RequestInfo, the wrapper that carries body and token
 * in the PositionApiImpl calls.
 */
package com.hyphenate.common.api;

import android.content.Context;

import com.hyphenate.common.model.ConversationResponse;
import com.hyphenate.common.model.NotifyResponse;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.ResponseId;
import com.hyphenate.common.model.interview.Interview;
import com.hyphenate.common.model.recruiter.Recruiter;
import com.hyphenate.common.model.recruiter.RecruiterInfo;
import com.hyphenate.common.model.user.SummaryUserData;
import com.hyphenate.easeui.model.chat.chat.Conversation;

import java.util.List;

import okhttp3.RequestBody;

/**
 * Extends RestfulApi, whose PREFIX and PREFIX_V2 constants the implementations build request paths
 * from. The shorter overloads of getRecruiter, getInChatUserData, getFollowMeUserData and
 * getPeepUserData leave out needPosition or status, so an implementing class chooses those
 * defaults. postRecruiterInfo takes a Context, as LoginApiImpl's SMS methods do to read the
 * Android ID. addFavoriteUser takes an okhttp3 RequestBody inside its RequestInfo rather than a
 * model object.
 */
public interface RecruiterApi extends RestfulApi {

    /**
     * 获取招聘官信息
     */
    ResponseBody<Recruiter> getRecruiter(String accessToken,
                                         String uuid);

    /**
     * 获取招聘官信息
     */
    ResponseBody<Recruiter> getRecruiter(String accessToken,
                                         String uuid,
                                         boolean needPosition);
    /**
     * 修改招聘官信息
     */
    ResponseBody patchRecruiterInfo(RequestInfo<String> companyInfoRequestBody);

    /**
     * 提交招聘官信息
     */
    ResponseBody<ResponseId> postRecruiterInfo(RequestInfo<RecruiterInfo> companyInfoRequestBody, Context context);

    /**
     * 获取招聘官可chat的列表
     */
    ResponseBody<SummaryUserData> getInChatUserData(String accessToken,
                                                    String uuid,
                                                    int page,
                                                    int pageSize);

    /**
     * 获取招聘官可chat的列表
     */
    ResponseBody<SummaryUserData> getInChatUserData(String accessToken,
                                                    String uuid,
                                                    int page,
                                                    int pageSize,
                                                    int status);

    /**
     * 获取关注招聘官的求职者列表
     */
    ResponseBody<SummaryUserData> getFollowMeUserData(String accessToken,
                                                      String uuid,
                                                      int page,
                                                      int pageSize);

    /**
     * 获取关注招聘官的求职者列表
     */
    ResponseBody<SummaryUserData> getFollowMeUserData(String accessToken,
                                                      String uuid,
                                                      int page,
                                                      int pageSize,
                                                      int status);

    /**
     * 获取看过招聘官的求职者列表
     */
    ResponseBody<SummaryUserData> getPeepUserData(String accessToken,
                                                  String uuid,
                                                  int page,
                                                  int pageSize);

    /**
     * 获取看过招聘官的求职者列表
     */
    ResponseBody<SummaryUserData> getPeepUserData(String accessToken,
                                                  String uuid,
                                                  int page,
                                                  int pageSize,
                                                  int status);

    /**
     * 获取招聘官收藏的求职者列表
     */
    ResponseBody<SummaryUserData> getFavoriteUserData(String accessToken,
                                                      String uuid);

    /**
     * 招聘官添加收藏求职者
     */
    ResponseBody<ResponseId> addFavoriteUser(RequestInfo<RequestBody> requestBody);

    /**
     * 招聘官取消收藏求职者
     */
    ResponseBody<ResponseId> deleteFavoriteUser(String accessToken,
                                                String uuid,
                                                String userUuid);

    /**
     * 招聘官离职
     */
    ResponseBody leaveCompany(String accessToken,
                              String uuid,
                              String userUuid);

    /**
     * 获取对话列表
     */
    ResponseBody<List<Conversation>> getConversations(String accessToken,
                                                      String uuid);

    /**
     * 增加对话列表
     */
    ResponseBody<ConversationResponse> postConversation(RequestInfo<Conversation> requestInfo);

    /**
     * 删除对话记录
     */
    ResponseBody deleteConversation(String accessToken, String uuid,
                                                   String eCID);

    /**
     * 获取聊天最新NotifyInfo
     */
    ResponseBody<List<NotifyResponse>> getSystemNotifications(String accessToken,
                                                              String uuid);


    /**
     * 通知后台发单成功
     */
    ResponseBody notifyOrderSuccess(String accessToken,
                                           String recruiterId,
                                           String orderId);

    /**
     * 获取面试列表
     */
    ResponseBody<List<Interview>> getInterviews(String accessToken,
                                                                   String recruiterUuid);

    /**
     * 获取对方向自己发送消息的会话IDs
     */
    ResponseBody<List<String>> getOppositeConversationUuids(String accessToken,
                                 String recruiterUuid);
}
