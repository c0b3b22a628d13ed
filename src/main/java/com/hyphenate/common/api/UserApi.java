/*
 * Declares the user-side server calls: user and resume details, user search and recommendation,
 * conversations, interviews and notifications, resume sections and certificates, resume files and
 * records, and favourite or followed positions and companies. Most calls return a ResponseBody
 * whose type parameter names the expected payload. The four delete methods for job desire, work,
 * education and project experience return only a boolean. Requests that carry a body take a
 * RequestInfo typed by that body, while lookups take the token and user id directly, and several
 * methods also take an Android Context.
 */
package com.hyphenate.common.api;

import android.content.Context;

import com.hyphenate.common.model.ConversationResponse;
import com.hyphenate.common.model.NotifyResponse;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.ResponseId;
import com.hyphenate.common.model.UserHead;
import com.hyphenate.common.model.company.CompanyFavoriteData;
import com.hyphenate.common.model.company.WorkExperience;
import com.hyphenate.common.model.interview.Interview;
import com.hyphenate.common.model.position.JobDesire;
import com.hyphenate.common.model.position.PositionSummaryData;
import com.hyphenate.common.model.user.Certification;
import com.hyphenate.common.model.user.CertificationIds;
import com.hyphenate.common.model.user.CertificationNames;
import com.hyphenate.common.model.user.EducateExperience;
import com.hyphenate.common.model.user.ProjectExperience;
import com.hyphenate.common.model.user.Resume;
import com.hyphenate.common.model.user.ResumeRecord;
import com.hyphenate.common.model.user.User;
import com.hyphenate.common.model.user.UserInfo;
import com.hyphenate.common.model.user.UserRecommendRequest;
import com.hyphenate.common.model.user.UserSearchRequest;
import com.hyphenate.common.model.user.UserSummaryData;
import com.hyphenate.easeui.model.chat.chat.Conversation;

import java.util.List;

import okhttp3.RequestBody;

/**
 * Most lookups take the token first and the user id second; the paged queries add page and size
 * after them.
 */
public interface UserApi extends RestfulApi{

    /**
     * 获取用户人员详细信息，根据HR端或者求职端需要，信息会有差距;
     * <p> 当isHr是true的时候，返回带详细用户信息的Response </p>
     */
    ResponseBody<User> getUser(String token, String userId, boolean isHr);

    /**
     * The overload is chosen by the third argument's type: getUser(token, id, 3) binds here,
     * getUser(token, id, true) binds to the boolean form above, and an Integer argument is unboxed
     * to reach this one.
     */
    ResponseBody<User> getUser(String token, String userId, int resumeId);
    /**
     * Two-argument form that carries neither the HR flag nor a resume id.
     */
    ResponseBody<User> getUser(String token, String userId);

    /**
     * 此方法用来获取用户的简历信息
     */
    ResponseBody<User> getUserWithDesireId(String token, String userId, int applyId, int resumeId);

    /**
     * 获取用户勾选不同意投递的投递中的职位信息
     */
    ResponseBody<User> getUser(String token, String userId, String originUserId, int originUserType);

    /**
     * Takes the patch body as a prepared String inside RequestInfo rather than as a typed model,
     * and returns an untyped ResponseBody.
     */
    ResponseBody patchUserInfo(RequestInfo<String> requestInfo, Context context);

    /**
     * Search and the recommend call below both return UserSummaryData; they differ only in the
     * request model they send.
     */
    ResponseBody<UserSummaryData> postUserSearch(RequestInfo<UserSearchRequest> requestInfo);

    ResponseBody<UserSummaryData> postUserRecommend(RequestInfo<UserRecommendRequest> requestInfo);

    //---------------------------------绑定账号前的聊天列表功能--------------------------------------------------

    /**
     * 获取可聊天的会话列表
     */
    ResponseBody<List<Conversation>> getConversations(String token, String userId);

    /***
     * 单会话可以进行临时置顶
     */
    ResponseBody<ConversationResponse> postConversation(RequestInfo<Conversation> requestInfo);


    /**
     * 返回求职端面试模块所需数据
     *
     * @param token  用户token
     * @param userId 用户id
     * @return 求职端面试模块所需数据 {@link com.hyphenate.common.model.interview.Interview}
     */
    ResponseBody<List<Interview>> getInterviews(String token, String userId);

    /**
     * 返回系统通知的list
    */
    ResponseBody<List<NotifyResponse>> getSystemNotifications(String token, String userId);


    //----------------------------------更新信息开始-----------------------------------------------------

    /**
     * 新增投递意向
     */
    ResponseBody<ResponseId> postJobDesire(RequestInfo<JobDesire> requestInfo, Context context);

    /***
     * 删除投递意向
     */
    boolean deleteJobDesire(String token, String userId, int position, Context context);

    /***
     * 删除工作经历
     */
    boolean deleteWorkExp(String token, String userId, int workExperienceId, Context context);

    /***
     * 删除教育经历
     */
    boolean deleteEduExp(String token, String userId, int educateExperienceId, Context context);

    /***
     * 删除项目经历
     */
    boolean deleteProjectExp(String token, String userId, int projectExperienceId, Context context);

    //---------------------------------------更新信息结束----------------------------------------------------


    //-------简历整合开始--

    ResponseBody<ResponseId> postWorkExperience(RequestInfo<WorkExperience> requestInfo, Context context);

    /**
     * Returns a ResponseId rather than the full saved ProjectExperience.
     */
    ResponseBody<ResponseId> postProjectExperience(RequestInfo<ProjectExperience> requestInfo, Context context);

    /**
     * Education counterpart of postProjectExperience, with the same ResponseId result.
     */
    ResponseBody<ResponseId> postEducateExperience(RequestInfo<EducateExperience> requestInfo, Context context);

    /**
     * Sends existing certificate ids; postNewCustomCertificates below sends names instead and gets
     * back a list of Certification objects.
     */
    ResponseBody<ResponseId> postCertificates(RequestInfo<CertificationIds> requestInfo, Context context);

    /**
     * 发送自定义证书
     */
    ResponseBody<List<Certification>> postNewCustomCertificates(RequestInfo<CertificationNames> requestInfo, Context context);

    //-------简历整合结束--

    //---------------------------------求职端记录功能开始------------------------------------------------------
    @Deprecated
    ResponseBody deleteConversation(String token, String userId, String chatId);

    /**
     * chatId is a boxed Integer here, so null can be passed, whereas the deprecated
     * deleteConversation takes chatId as a String.
     */
    ResponseBody<ResponseId> setUserInvisible(String token, String userId, Integer chatId, Context context);

    /**
     * 获取当前用户已上传的简历
     */
    ResponseBody<List<Resume>> getUserResume(String token, String userId);

    //----------------------------------求职端记录功能结束-----------------------------------------------------

    /*****
     *上传头像，这是一个非json的类型请求
     */
    ResponseBody<UserHead> postUserInfo(RequestInfo<UserInfo> requestInfo, Context context);

    /**
     * 发送简历至对应的邮箱
     * */
    ResponseBody sendOnlineResumeToEmail(RequestInfo<String> requestInfo, Context context);

    /**
     * 上传用户简历文件
     */
    ResponseBody<Resume> uploadUserResume(RequestInfo<RequestBody> requestInfo);

    /**
     * 上传简历时同时上传简历记录本地的json String
     */
    ResponseBody<Resume> uploadUserResumeRecord(RequestInfo<ResumeRecord> requestInfo, Context context);

    /**
     * 更新用户简历
     * */
    ResponseBody updateUserResumeRecord(RequestInfo<ResumeRecord> requestInfo);
    /**
     * 删除用户简历
     * */
    ResponseBody deleteUserResumeRecord(String token, String userId, int resumeId, Context context);

    /***
     * 职位收藏的收藏功能
     */
    ResponseBody<ResponseId> addFavoritePosition(RequestInfo<RequestBody> requestInfo);

    /***
     * 职位收藏的取消收藏功能
     */
    ResponseBody<ResponseId> deleteFavoritePosition(String token, String userId, Integer positionId);

    /***
     * 职位收藏的列表展示
     */
    ResponseBody<PositionSummaryData> getFavoritePositionData(String token, String userId);

    /***
     * 公司收藏的收藏功能；
     * 求职端的公司收藏功能
     */
    ResponseBody<ResponseId> addFavoriteCompany(RequestInfo<RequestBody> requestInfo);

    /***
     * 收藏的取消收藏功能
     */
    ResponseBody<ResponseId> deleteFavoriteCompany(String token, String userId, Integer companyId);

    /***
     * 公司收藏的列表展示
     */
    ResponseBody<CompanyFavoriteData> getFavoriteCompanyData(String token, String userId);

    /***
     * 查询“我关注的”职位
     * @param token 用户token
     * @param userId 用户id
     * @param page 分页序号
     * @param size 每页数量
     */
    ResponseBody<PositionSummaryData> getFollowPositions(String token, String userId, int page, int size);

    /***
     * 查询“关注我的”职位
     * @param token 用户token
     * @param userId 用户id
     * @param page 分页序号
     * @param size 每页数量
     */
    ResponseBody<PositionSummaryData> getPeepPositions(String token, String userId, int page, int size);

    /***
     * 查询“我投递的”职位
     * @param token 用户token
     * @param userId 用户id
     * @param page 分页序号
     * @param size 每页数量
     */
    ResponseBody<PositionSummaryData> getResumePostPositions(String token, String userId, int page, int size);

    /***
    * 查询“沟通中”的职位
    * @param token 用户token
    * @param userId 用户id
    * @param page 分页序号
    * @param size 每页数量
    */
    ResponseBody<PositionSummaryData> getInChatPositions(String token, String userId, int page, int size);
}
