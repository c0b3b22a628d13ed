/*
 * Wraps the user-facing REST endpoints behind the UserApi interface and returns each server reply
 * as a ResponseBody parsed by JsonUtil. Almost every method builds a URL from RestfulApi.PREFIX
 * plus "users/" or "user/" and the uuid, then sends it through the shared RestfulClient singleton;
 * file upload uses RestfulClientWithSlowServer and the search call uses RestfulApi.PREFIX_V2. Only
 * an exact HTTP 200 is parsed. A null or non-200 response, and any exception caught while reading
 * or parsing, goes to faultResponse instead. After a successful write, several methods save the
 * user held by UserData to SQLiteUserHelper, and the conversation calls mirror their results into
 * SQLiteConversationHelper.
 */
package com.hyphenate.common.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.hyphenate.common.RestfulClient;
import com.hyphenate.common.RestfulClientWithSlowServer;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.data.sqlite.SQLiteConversationHelper;
import com.hyphenate.common.data.sqlite.SQLiteUserHelper;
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
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.easeui.model.chat.chat.Conversation;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Holds no fields of its own beyond the tag and the singleton, so every call depends only on its
 * arguments, the client singletons and the local SQLite helpers.
 */
public class UserApiImpl implements UserApi {
    /**
     * Returns the one eagerly built instance; it already exists once the class is initialized, so
     * no lazy check or lock is needed here.
     */
    public static UserApiImpl getInstance() {
        return INSTANCE;
    }

    /**
     * Log tag shared by every Log.i and Log.e call in this class.
     */
    public static final String TAG = "UserAPI";

    /**
     * using eager way to init instance
     */
    public static final UserApiImpl INSTANCE = new UserApiImpl();

    /**
     *  通过uuid获取对应的用户信息
     * @param uuid 用户uuid
     * @param token 用户token
     * @return 用户信息响应体
     */
    @Override
    public ResponseBody<User> getUser(String uuid, String token){
        // Delegates with login set to false, so no type query is appended and the URL is just
        // PREFIX + "users/" + uuid.
        return getUser(uuid, token, false);
    }


    @Override
    public ResponseBody<User> getUserWithDesireId(String uuid, String token,int desireId,int companyId){
        // Builds the query by hand: desireId and companyId are appended only when they are greater
        // than zero. For example, uuid "abc" with desireId 3 and companyId 7 gives
        // "users/abc?desireId=3&positionId=7", while desireId 0 and companyId 7 gives
        // "users/abc?positionId=7".
        StringBuilder stringBuilder = new StringBuilder(RestfulApi.PREFIX);
        stringBuilder.append("users/");
        stringBuilder.append(uuid);
        if (desireId > 0){
            stringBuilder.append("?desireId=");
            stringBuilder.append(desireId);
        }
        if (companyId > 0){
            // Picks the separator from the same desireId test as above, so the URL carries at most
            // one question mark and positionId follows desireId with an ampersand.
            stringBuilder.append(desireId > 0? "&": "?");
            // The value sent as positionId is the companyId argument.
            stringBuilder.append("positionId=");
            stringBuilder.append(companyId);
        }
        String requestUrl = stringBuilder.toString();
        // The token is handed to the client together with the URL; the returned Response may be
        // null, which the next check handles.
        Response response = RestfulClient.getInstance().sendGetRequest(token, requestUrl);
        Log.i(TAG, "getUserWithDesireId：" + response);
        // Only status 200 counts as success; any other status, including other 2xx codes, falls to
        // faultResponse with the response object.
        if (response != null && response.code() == 200) {
            try {
                // OkHttp lets a response body be read only once, so the text is kept in a local
                // and reused for logging and parsing.
                String responseString = response.body().string();
                Log.i(TAG, "getUserWithDesireId：" + responseString);
                // The anonymous TypeToken subclass keeps the full generic type ResponseBody<User>,
                // so Gson can fill the data field as a User instead of a generic map.
                return JsonUtil.getEntity(responseString, new TypeToken<ResponseBody<User>>(){}.getType());
            } catch (Exception e) {
                // Catching Exception also covers a null body or malformed JSON, so those cases
                // become a failure result instead of reaching the caller.
                return faultResponse(e);
            }
        } else {
            // Reached both when no response came back (null) and when the status is not 200;
            // faultResponse receives whichever of the two it is.
            return faultResponse(response);
        }
    }

    @Override
    public ResponseBody<User> getUser(String uuid, String token,String key,int companyId){
        // Same path as the other getUser overloads, with an optional key and an optional
        // positionId.
        StringBuilder stringBuilder = new StringBuilder(RestfulApi.PREFIX);
        stringBuilder.append("users/");
        stringBuilder.append(uuid);
        // TextUtils.isEmpty treats both null and "" as absent, so the key is appended only when it
        // has text. The key is appended as given.
        if(!TextUtils.isEmpty(key)){
            stringBuilder.append("?key=");
            stringBuilder.append(key);
        }
        if (companyId > 0){
            // Chooses "?" when no key was written and "&" otherwise. For example, key null and
            // companyId 5 gives "users/abc?positionId=5", while key "k" and companyId 5 gives
            // "users/abc?key=k&positionId=5".
            stringBuilder.append(TextUtils.isEmpty(key)? "?": "&");
            stringBuilder.append("positionId=");
            stringBuilder.append(companyId);
        }
        String requestUrl = stringBuilder.toString();
        Response response = RestfulClient.getInstance().sendGetRequest(token, requestUrl);
        Log.i(TAG, "通过uuid获取用户返回信息：" + response);
        if (response != null && response.code() == 200) {
            try {
                String responseString = response.body().string();
                // Unlike the other overloads, the raw body is not logged before parsing here.
                return JsonUtil.getEntity(responseString, new TypeToken<ResponseBody<User>>(){}.getType());
            } catch (Exception e) {
                return faultResponse(e);
            }
        } else {
            return faultResponse(response);
        }
    }

    @Override
    public ResponseBody<User> getUser(String uuid, String token, int companyId){
        // The only query parameter is positionId, added when companyId is greater than zero; zero
        // or a negative id requests the plain user path.
        String requestUrl = RestfulApi.PREFIX + "users/" + uuid;
        if(companyId > 0){
            requestUrl = requestUrl + "?positionId=" + companyId;
        }
        Response response = RestfulClient.getInstance().sendGetRequest(token, requestUrl);
        Log.i(TAG, "通过uuid获取用户返回信息：" + response);
        if (response != null && response.code() == 200) {
            try {
                String responseString = response.body().string();
                Log.i(TAG, "通过uuid获取用户返回的详细信息：" + responseString);
                return JsonUtil.getEntity(responseString, new TypeToken<ResponseBody<User>>(){}.getType());
            } catch (Exception e) {
                return faultResponse(e);
            }
        } else {
            return faultResponse(response);
        }
    }

    @Override
    public ResponseBody<User> getUser(String uuid, String token,boolean login){
        // Adds "?type=login" only when login is true; the one-argument-shorter getUser overload
        // always passes false.
        String requestUrl = RestfulApi.PREFIX + "users/" + uuid;
        if(login){
            requestUrl = requestUrl + "?type=login";
        }
        Response response = RestfulClient.getInstance().sendGetRequest(token, requestUrl);
        Log.i(TAG, "通过uuid获取用户返回信息：" + response);
        if (response != null && response.code() == 200) {
            try {
                String responseString = response.body().string();
                Log.i(TAG, "通过uuid获取用户返回的详细信息：" + responseString);
                return JsonUtil.getEntity(responseString, new TypeToken<ResponseBody<User>>(){}.getType());
            } catch (Exception e) {
                return faultResponse(e);
            }
        } else {
            return faultResponse(response);
        }
    }

    /**
     *  修改用户基本信息
     * @param requestInfo 修改用户信息的请求
     * @return 响应体
     */
    @Override
    public ResponseBody patchUserInfo(RequestInfo<String> requestInfo, Context context) {
        // Only a null uuid is rejected here; an empty uuid passes and produces the path
        // "users//basic-info".
        String uuid = requestInfo.getUuid();
        if(uuid == null){
            // The failure result is built from a locally made exception, so no request is sent
            // when the uuid is null.
            return faultResponse(new Exception("访问异常，请稍后重试"));
        }
        String requestUrl = RestfulApi.PREFIX + "users/" + uuid + "/basic-info";
        // Sent as PATCH, with the token and the JSON string both carried inside requestInfo rather
        // than passed separately.
        Response response = RestfulClient.getInstance().sendPatchRequest(requestInfo, requestUrl);
        Log.i(TAG, "更改用户信息：" + response);
        if (response != null && response.code() == 200) {
            try {
                String responseString = response.body().string();
                Log.i(TAG, "更改用户信息：" + responseString);
                // Parsed with the raw ResponseBody type, since no data payload is read from this
                // reply; the local SQLite copy of the user is not refreshed by this method.
                return JsonUtil.getEntity(responseString, new TypeToken<ResponseBody>(){}.getType());
            } catch (Exception e) {
                return faultResponse(e);
            }
        } else {
            return faultResponse(response);
        }
    }

    /**
     * 对应用户生成自定义证书
     * @param certificationNamesRequestInfo 请求体
     * @return 响应体
     */
    @Override
    public ResponseBody<List<Certification>> postNewCustomCertificates(RequestInfo<CertificationNames> certificationNamesRequestInfo, Context context) {
        // Declared up front so the try block can assign it before the local save runs and then
        // return it.
        ResponseBody<List<Certification>> responseBody;
        String uuid = certificationNamesRequestInfo.getUuid();
        // Rejects both null and empty uuids before any network call, so the URL always has a user
        // segment.
        if (uuid != null && !uuid.isEmpty()) {
            String requestUrl = RestfulApi.PREFIX + "users/" + uuid + "/certification/customer";
            // POSTs the list of custom certificate names; the server's reply carries the created
            // Certification records.
            Response response = RestfulClient.getInstance().sendPostRequest(certificationNamesRequestInfo, requestUrl);
            if (response != null && response.code() == 200) {
                try {
                    String responseContent = response.body().string();
                    Log.i(TAG, "post自定义证书信息回复：" + responseContent);
                    responseBody =  JsonUtil.getEntity(responseContent, new TypeToken<ResponseBody<List<Certification>>>(){}.getType());
                    // Runs only after parsing succeeded, so a malformed reply leaves the local
                    // table untouched. It saves the user object currently held by UserData for
                    // this context, not data taken from the reply.
                    SQLiteUserHelper.getInstance().insertOrUpdate(UserData.INSTANCE.getUser(context), uuid);
                    return responseBody;
                } catch (Exception e) {
                    // Logs the stack trace before converting it, so a failure in either parsing or
                    // the local save still shows up in logcat.
                    Log.e(TAG, e.getMessage(), e);
                    return faultResponse(e);
                }
            } else {
                return faultResponse(response);
            }
        } else {
            // Same guard message as the other write methods; the caller gets a failure result
            // without any request being made.
            return faultResponse(new Exception("访问异常，请稍后重试"));
        }
    }

    /**
     * 对应用户生成教育经历
     * @param educateExperienceRequestInfo 请求体
     * @return 响应体
     */
    @Override
    public ResponseBody<ResponseId> postEducateExperience(RequestInfo<EducateExperience> educateExperienceRequestInfo, Context context) {
        ResponseBody<ResponseId> responseBody;
        // The uuid comes from the request wrapper; the experience itself travels as the request
        // body.
        String uuid = educateExperienceRequestInfo.getUuid();
        if (uuid != null && !uuid.isEmpty()){
            // POST to "users/{uuid}/educate-experience"; the returned ResponseId identifies the
            // new record.
            String requestUrl = RestfulApi.PREFIX + "users/" + uuid + "/educate-experience";
            Response response = RestfulClient.getInstance().sendPostRequest(educateExperienceRequestInfo, requestUrl);
            // Logs the Response object itself (status line and URL) before the status check, so
            // failed calls are also visible.
            Log.i(TAG, "用户教育信息返回：" + response);
            if (response != null && response.code() == 200) {
                try {
                    String responseContent = response.body().string();
                    Log.i(TAG, "用户教育信息返回：" + responseContent);
                    responseBody = JsonUtil.getEntity(responseContent, new TypeToken<ResponseBody<ResponseId>>(){}.getType());
                    // Saves the in-memory user from UserData under the same uuid only after the
                    // reply was parsed; if the save throws, the catch below turns it into a
                    // failure result.
                    SQLiteUserHelper.getInstance().insertOrUpdate(UserData.INSTANCE.getUser(context), uuid);
                    return responseBody;
                } catch (Exception e) {
                    // No Log.e here, unlike the work and project variants, so this failure path is
                    // only visible through the returned result.
                    return faultResponse(e);
                }
            } else {
                return faultResponse(response);
            }
        } else {
            return faultResponse(new Exception("访问异常，请稍后重试"));
        }
    }

    /**
     * 对应用户生成工作经历
     * @param workExperienceRequestInfo 请求体
     * @return 响应体
     */
    @Override
    public ResponseBody<ResponseId> postWorkExperience(RequestInfo<WorkExperience> workExperienceRequestInfo, Context context) {
        ResponseBody<ResponseId> responseBody;
        // Same sequence as the education variant: check the uuid, POST, parse a ResponseId, then
        // save the in-memory user.
        String uuid = workExperienceRequestInfo.getUuid();
        if (uuid != null && !uuid.isEmpty()) {
            // Endpoint for a new work experience entry under the user.
            String requestUrl = RestfulApi.PREFIX + "users/" + uuid + "/work-experience";
            Response response = RestfulClient.getInstance().sendPostRequest(workExperienceRequestInfo, requestUrl);
            if (response != null && response.code() == 200) {
                try {
                    String responseContent = response.body().string();
                    Log.i(TAG, "用户工作经验返回信息：" + responseContent);
                    responseBody = JsonUtil.getEntity(responseContent, new TypeToken<ResponseBody<ResponseId>>(){}.getType());
                    // The local save uses UserData.INSTANCE.getUser(context), so a valid Context
                    // must be passed even though the network call does not need it.
                    SQLiteUserHelper.getInstance().insertOrUpdate(UserData.INSTANCE.getUser(context), uuid);
                    return responseBody;
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                    return faultResponse(e);
                }
            } else {
                return faultResponse(response);
            }
        } else {
            return faultResponse(new Exception("访问异常，请稍后重试"));
        }
    }

    /**
     * 对应用户生成项目经历
     * @param projectExperienceRequestInfo 请求体
     * @return 响应体
     */
    @Override
    public ResponseBody<ResponseId> postProjectExperience(RequestInfo<ProjectExperience> projectExperienceRequestInfo, Context context) {
        ResponseBody<ResponseId> responseBody;
        // Same guard and save sequence as the other experience posts, without logging the raw
        // reply text.
        String uuid = projectExperienceRequestInfo.getUuid();
        if (uuid != null && !uuid.isEmpty()) {
            // Endpoint for a new project experience entry under the user.
            String requestUrl = RestfulApi.PREFIX + "users/" + uuid + "/project-experience";
            Response response = RestfulClient.getInstance().sendPostRequest(projectExperienceRequestInfo, requestUrl);
            if (response != null && response.code() == 200) {
                try {
                    String responseContent = response.body().string();
                    responseBody = JsonUtil.getEntity(responseContent, new TypeToken<ResponseBody<ResponseId>>(){}.getType());
                    // The local save happens after parsing; a failure in it is logged and reported
                    // like a parse failure.
                    SQLiteUserHelper.getInstance().insertOrUpdate(UserData.INSTANCE.getUser(context), uuid);
                    return responseBody;
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                    return faultResponse(e);
                }
            } else {
                return faultResponse(response);
            }
        } else {
            return faultResponse(new Exception("访问异常，请稍后重试"));
        }
    }

    /**
     * 对应用户生成求职期望岗位
     * @param jobDesireRequestInfo 请求体
     * @return 产生的岗位id
     */
    @Override
    public ResponseBody<ResponseId> postJobDesire(RequestInfo<JobDesire> jobDesireRequestInfo, Context context) {
        ResponseBody<ResponseId> responseBody;
        // Adds a job desire for the user; per the Javadoc the ResponseId in the reply is the new
        // desire's id.
        String uuid = jobDesireRequestInfo.getUuid();
        if (uuid != null && !uuid.isEmpty()) {
            // The "desires" path is also the base that deleteJobDesire extends with the id.
            String requestUrl = RestfulApi.PREFIX + "users/" + uuid + "/desires";
            Response response = RestfulClient.getInstance().sendPostRequest(jobDesireRequestInfo, requestUrl);
            if (response != null && response.code() == 200) {
                try {
                    String responseContent = response.body().string();
                    responseBody = JsonUtil.getEntity(responseContent, new TypeToken<ResponseBody<ResponseId>>() {
                    }.getType());
                    // Runs after the reply has been parsed into a ResponseId, so a bad reply
                    // leaves SQLite as it was.
                    SQLiteUserHelper.getInstance().insertOrUpdate(UserData.INSTANCE.getUser(context), uuid);
                    return responseBody;
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                    return faultResponse(e);
                }
            } else {
                return faultResponse(response);
            }
        } else {
            return faultResponse(new Exception("访问异常，请稍后重试"));
        }
    }

    /**
     * 对应用户生成基本信息
     * @param userInfoRequestInfo 请求体
     * @return 求职者头像标识
     */
    @Override
    public ResponseBody<UserHead> postUserInfo(RequestInfo<UserInfo> userInfoRequestInfo, Context context) {
        ResponseBody<UserHead> responseBody;
        // Unlike the other posts, this one edits the cached user itself before saving it, so it
        // takes the request body and the returned head image into account.
        String uuid = userInfoRequestInfo.getUuid();
        if (uuid != null && !uuid.isEmpty()) {
            String requestUrl = RestfulApi.PREFIX + "users/" + uuid + "/basic-info";
            // POST to the same "basic-info" path that patchUserInfo sends a PATCH to.
            Response response = RestfulClient.getInstance().sendPostRequest(userInfoRequestInfo, requestUrl);
            if (response != null && response.code() == 200) {
                try {
                    String responseString = response.body().string();
                    Log.i(TAG, "用户基本信息返回信息：" + responseString);
                    // The user object to update comes from UserData, not from the server reply.
                    User user = UserData.INSTANCE.getUser(context);
                    // setUserInfo runs before the reply is parsed, so it has already happened even
                    // if parsing or the data lookup below fails.
                    user.setUserInfo(userInfoRequestInfo.getRequestBody());
                    responseBody = JsonUtil.getEntity(responseString, new TypeToken<ResponseBody<UserHead>>() {
                    }.getType());
                    // A reply with no data makes getData() return null and throw here; the catch
                    // turns that into a failure result after setUserInfo has already run.
                    String headImg = responseBody.getData().getHeadImg();
                    // The head image is replaced only when the server returned a non-empty value
                    // that differs from the current one. A null head image already on the user
                    // counts as different.
                    if (!TextUtils.isEmpty(headImg)&&!headImg.equals(user.getUserInfo().getHeadImg())) {
                        // 更新头像
                        user.getUserInfo().setHeadImg(responseBody.getData().getHeadImg());
                    }
                    // Saves the user with the request's info and, when changed, the new head
                    // image; this is the only write method that alters the user before saving.
                    SQLiteUserHelper.getInstance().insertOrUpdate(user, uuid);
                    return responseBody;
                } catch (Exception e) {
                    return faultResponse(e);
                }
            } else {
                return faultResponse(response);
            }
        } else {
            return faultResponse(new Exception("访问异常，请稍后重试"));
        }
    }

    /**
     * 修改用户作为求职者的简历状态
     * @param uuid  用户uuid
     * @param token 用户 token
     * @param resumeStatus 是否可见
     * @param context 上下文
     * @return 响应报文
     */
    @Override
    public ResponseBody<ResponseId> setUserInvisible(String uuid, String token, Integer resumeStatus, Context context) {
        // The uuid is used as given; there is no null or empty check before the PATCH.
        String requestUrl = RestfulApi.PREFIX + "users/" + uuid;
        // The JSON body is built by string concatenation; resumeStatus 1 gives {"invisible": 1},
        // and a null Integer gives {"invisible": null}.
        String requestString = "{\"invisible\": " + resumeStatus + "}";
        // A raw RequestInfo is built here because the body is a hand-made string and the token is
        // set directly instead of coming from a caller's wrapper.
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.setRequestBody(requestString);
        requestInfo.setToken(token);
        // PATCH to the user's own path rather than to a sub-resource.
        Response response = RestfulClient.getInstance().sendPatchRequest(requestInfo, requestUrl);
        Log.i(TAG, "修改求职者简历状态：" + response);
        if (response != null && response.code() == 200) {
            try {
                String responseString = response.body().string();
                // The local SQLite copy is not updated, so the visibility flag changes only on the
                // server through this method.
                return JsonUtil.getEntity(responseString, new TypeToken<ResponseBody>() {
                }.getType());
            } catch (Exception e) {
                return faultResponse(e);
            }
        } else {
            return faultResponse(response);
        }
    }


    /**
     * 删除用户对应的教育经历id
     * @param uuid 用户id
     * @param token 签名
     * @param experienceId 教育经历id
     * @param context 上下文
     * @return true删除成功，false删除失败
     */
    @Override
    public boolean deleteEduExp(String uuid, String token, int experienceId, Context context){
        // Example: uuid "abc" and experienceId 12 give PREFIX + "users/abc/educate-experience/12".
        String requestUrl = RestfulApi.PREFIX + "users/" + uuid + "/educate-experience/" + experienceId;
        Response response = RestfulClient.getInstance().sendDeleteRequest(token, requestUrl);
        // The body is never read, so the response is closed at once; the status code is still
        // available on the Response object after closing.
        if (response != null) {
            response.close();
        }
        // The boolean result carries no error detail: a null response and every non-200 status
        // both give false.
        if (response != null && response.code() == 200) {
            // On success the in-memory user is saved again under the uuid, as after the post
            // methods.
            SQLiteUserHelper.getInstance().insertOrUpdate(UserData.INSTANCE.getUser(context), uuid);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 删除用户对应的工作经历id
     * @param uuid 用户id
     * @param token 签名
     * @param workId 工作经历id
     * @param context 上下文
     * @return true删除成功，false删除失败
     */
    @Override
    public boolean deleteWorkExp(String uuid, String token, int workId, Context context) {
        // Path mirrors the one postWorkExperience uses, with the work id appended.
        String requestUrl = RestfulApi.PREFIX + "users/" + uuid + "/work-experience/" + workId;
        Response response = RestfulClient.getInstance().sendDeleteRequest(token,requestUrl);
        if (response != null) {
            // Closed before the status check because only the status code is needed.
            response.close();
        }
        if(response != null && response.code() == 200){
            // On success, saves the user from UserData for this context into SQLite.
            SQLiteUserHelper.getInstance().insertOrUpdate(UserData.INSTANCE.getUser(context), uuid);
            return true;
        }else {
            return false;
        }
    }

    /**
     * 删除用户对应的项目经历
     * @param uuid 用户id
     * @param token 签名
     * @param projectId 项目经历id
     * @param context 上下文
     * @return true删除完成，false删除失败
     */
    @Override
    public boolean deleteProjectExp(String uuid, String token, int projectId, Context context) {
        // Path mirrors the one postProjectExperience uses, with the project id appended.
        String requestUrl = RestfulApi.PREFIX + "users/" + uuid + "/project-experience/" + projectId;
        Response response = RestfulClient.getInstance().sendDeleteRequest(token,requestUrl);
        if (response != null) {
            // Releases the response before reading its status, the same as the other boolean
            // deletes.
            response.close();
        }
        if(response != null && response.code() == 200){
            // On success, saves the user from UserData for this context into SQLite.
            SQLiteUserHelper.getInstance().insertOrUpdate(UserData.INSTANCE.getUser(context), uuid);
            return true;
        }else {
            return false;
        }
    }

    /**
     * 删除用户对应求职期望
     * @param uuid 用户id
     * @param token 签名
     * @param desireId 求职期望id
     * @param context 上下文
     * @return true删除完成，false删除失败
     */
    @Override
    public boolean deleteJobDesire(String uuid, String token, int desireId, Context context) {
        // Path mirrors the one postJobDesire uses, with the desire id appended.
        String requestUrl = RestfulApi.PREFIX + "users/" + uuid + "/desires/" + desireId;
        Response response = RestfulClient.getInstance().sendDeleteRequest(token,requestUrl);
        if (response != null) {
            // Releases the response before reading its status, the same as the other boolean
            // deletes.
            response.close();
        }
        if(response != null && response.code() == 200){
            // On success, saves the user from UserData for this context into SQLite.
            SQLiteUserHelper.getInstance().insertOrUpdate(UserData.INSTANCE.getUser(context), uuid);
            return true;
        }else {
            return false;
        }
    }

    /**
     * 批量插入证书信息，用于用户完善简历
     * @param certificationIdsRequestInfo 通过CertificationId生成的request对象
     * @return 响应信息
     */
    @Override
    public ResponseBody<ResponseId> postCertificates(RequestInfo<CertificationIds> certificationIdsRequestInfo,Context context) {
        ResponseBody<ResponseId> responseBody;
        // Links existing certificates by id, while postNewCustomCertificates creates certificates
        // from names.
        String uuid = certificationIdsRequestInfo.getUuid();
        if (uuid != null && !uuid.isEmpty()) {
            // Endpoint for linking certificates by id.
            String requestUrl = RestfulApi.PREFIX + "users/" + uuid + "/certification";
            Response response = RestfulClient.getInstance().sendPostRequest(certificationIdsRequestInfo, requestUrl);
            if (response != null && response.code() == 200) {
                try {
                    String responseContent = response.body().string();
                    Log.i(TAG, "post证书信息回复：" + responseContent);
                    // The reply is parsed with the raw ResponseBody type token.
                    responseBody = JsonUtil.getEntity(responseContent, new TypeToken<ResponseBody>(){}.getType());
                    // The local save runs only after parsing succeeds; if it throws, the catch
                    // logs the exception and returns a failure result.
                    SQLiteUserHelper.getInstance().insertOrUpdate(UserData.INSTANCE.getUser(context), uuid);
                    return responseBody;
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                    return faultResponse(e);
                }
            } else {
                return faultResponse(response);
            }
        } else {
            return faultResponse(new Exception("访问异常，请稍后重试"));
        }
    }

    /**
     * 为用户生成新的会话
     * @param createConversationRequest 创建会话请求
     * @return 创建会话响应
     */
    @Deprecated
    @Override
    public ResponseBody<ConversationResponse> postConversation(RequestInfo<Conversation> createConversationRequest) {
        // Marked deprecated; it still posts the conversation and mirrors the result into the local
        // conversation table.
        ResponseBody<ConversationResponse> responseBody;
        String uuid = createConversationRequest.getUuid();
        // Conversation endpoints use the singular "user/" segment, while profile endpoints use
        // "users/".
        String requestUrl = RestfulApi.PREFIX + "user/" + uuid + "/conversation";
        // Clears exchangeStatus on the caller's Conversation before it is sent, so the caller's
        // object is changed even if the request fails.
        createConversationRequest.getRequestBody().setExchangeStatus(null);
        Response response = RestfulClient.getInstance().sendPostRequest(createConversationRequest, requestUrl);
        if(response != null && response.code() == 200){
            try {
                String contentString = response.body().string();
                Log.i(TAG, "POST会话返回信息：" + contentString);
                // The reply's data holds the server-assigned id and timestamps for the new
                // conversation.
                responseBody = JsonUtil.getEntity(contentString, new TypeToken<ResponseBody<ConversationResponse>>() {}.getType());
                // 历史会话存储到本地
                ConversationResponse conversationId = responseBody.getData();
                // The request's own Conversation is reused as the local record, filled with the
                // id, created time and updated time from the reply.
                Conversation conversation = createConversationRequest.getRequestBody();
                conversation.setId(conversationId.getId());
                conversation.setCreatedTime(conversationId.getCreatedTime());
                conversation.setUpdatedTime(conversationId.getUpdateTime());
                // The owner key is "u" followed by the uuid; getConversations stores its results
                // under the same key, so both write to the same owner.
                SQLiteConversationHelper.getInstance().insertOrReplace(conversation, "u" + uuid);
                return responseBody;
            } catch (Exception e) {
                return faultResponse(e);
            }
        } else {
            // Logs the response at error level before converting it; a null response is logged as
            // "null".
            Log.e(TAG, "POST会话失败：" + response);
            return faultResponse(response);
        }
    }

    /**
     * 获取用户会话
     * @param uuid 用户uuid
     * @param Authorization 签名
     * @return 会话列表
     */
    @Override
    public ResponseBody<List<Conversation>> getConversations(String uuid, String Authorization){
        ResponseBody<List<Conversation>> responseBody;
        // GET on the same singular "user/{uuid}/conversation" path that postConversation writes
        // to.
        String requestUrl = RestfulApi.PREFIX + "user/" + uuid + "/conversation";
        Response response = RestfulClient.getInstance().sendGetRequest(Authorization, requestUrl);
        Log.i(TAG, "通过uuid获取用户会话列表：" + response);
        if (response != null && response.code() == 200) {
            try {
                String responseString = response.body().string();
                Log.i(TAG, "通过uuid获取用户会话列表：" + responseString);
                responseBody = JsonUtil.getEntity(responseString, new TypeToken<ResponseBody<List<Conversation>>>(){}.getType());
                // The fetched list replaces or adds rows under the "u" + uuid owner key; this runs
                // only after parsing succeeds.
                SQLiteConversationHelper.getInstance().batchInsertOrReplace(responseBody.getData(), "u" + uuid);
                return responseBody;
            } catch (Exception e) {
                return faultResponse(e);
            }
        } else {
            Log.e(TAG, "GET会话记录失败：" + response);
            return faultResponse(response);
        }
    }

    /**
     * 删除会话
     * @param userId 用户uuid
     * @param Authorization 签名
     * @param conversationId 会话id
     * @return 响应体
     */
    @Override
    public ResponseBody deleteConversation(String userId, String Authorization, String conversationId){
        ResponseBody responseBody;
        // Example: userId "abc" and conversationId "c9" give PREFIX + "user/abc/conversation/c9".
        String requestUrl = RestfulApi.PREFIX + "user/" + userId + "/conversation/" + conversationId;
        Response response = RestfulClient.getInstance().sendDeleteRequest(Authorization, requestUrl);
        Log.i(TAG, "删除会话：" + response);
        if (response != null && response.code() == 200) {
            try {
                String responseString = response.body().string();
                responseBody = JsonUtil.getEntity(responseString, new TypeToken<ResponseBody>() {}.getType());
                // The local row is deleted by conversation id alone, and only after the server
                // returned 200 and the reply parsed.
                SQLiteConversationHelper.getInstance().delete(conversationId);
                return responseBody;
            } catch (Exception e) {
                return faultResponse(e);
            }
        } else {
            return faultResponse(response);
        }
    }

    /**
     * 获取用户沟通中的岗位
     * @param uuid 用户id
     * @param Authorization 签名
     * @param page 页码信息
     * @param pageSize 每页数量
     * @return 返回求职岗位沟通信息
     */
    @Override
    public ResponseBody<PositionSummaryData> getInChatPositions(String uuid, String Authorization, int page, int pageSize) {
        ResponseBody<PositionSummaryData> responseBody;
        // Example: page 1 and pageSize 20 give "user/abc/chat-position?page=1&pageSize=20"; the
        // values are sent as given, with no range check.
        String requestUrl = RestfulApi.PREFIX + "user/" + uuid +
                "/chat-position?page=" + page +
                "&pageSize=" + pageSize;
        Response response = RestfulClient.getInstance().sendGetRequest(Authorization, requestUrl);
        if (response != null && response.code() == 200) {
            try {
                String responseString = response.body().string();
                Log.i(TAG, "获取到沟通中职位：" + responseString);
                responseBody = JsonUtil.getEntity(responseString, new TypeToken<ResponseBody<PositionSummaryData>>(){}.getType());
                PositionSummaryData positionSummary = responseBody.getData();
                // Stores the pagination total as the user's in-chat count; a reply without data or
                // pagination throws here and becomes a failure result.
                SQLiteUserHelper.getInstance().updateInChatNum(uuid, positionSummary.getPagination().getTotalCount());
                return responseBody;
            } catch (Exception e) {
                return faultResponse(e);
            }
        } else {
            return faultResponse(response);
        }
    }

    /**
     * 获取用户投简历岗位
     * @param uuid 用户id
     * @param Authorization 签名
     * @param page 请求页码
     * @param pageSize 每页数量
     * @return 返回求职岗位简历投递信息
     */
    @Override
    public ResponseBody<PositionSummaryData> getResumePostPositions(String uuid, String Authorization, int page, int pageSize) {
        // Same paging query as getInChatPositions, on the deliver-position path.
        String requestUrl = RestfulApi.PREFIX + "user/" + uuid +
                "/deliver-position?page=" + page +
                "&pageSize=" + pageSize;
        Response response = RestfulClient.getInstance().sendGetRequest(Authorization, requestUrl);
        if (response != null && response.code() == 200) {
            try {
                String responseString = response.body().string();
                Log.i(TAG, "获取到已投简历职位：" + responseString);
                ResponseBody<PositionSummaryData> responseBody = JsonUtil.getEntity(responseString, new TypeToken<ResponseBody<PositionSummaryData>>(){}.getType());
                PositionSummaryData positionSummary = responseBody.getData();
                // Saves the pagination total as the user's resume-posted count in SQLite; a
                // missing pagination throws and is returned as a failure.
                SQLiteUserHelper.getInstance().updateResumePostNumNum(uuid, positionSummary.getPagination().getTotalCount());
                return responseBody;
            } catch (Exception e) {
                return faultResponse(e);
            }
        } else {
            return faultResponse(response);
        }
    }

    /**
     * 获取收藏岗位信息
     * @param uuid 用户uuid
     * @param Authorization 签名
     * @return 收藏岗位信息列表
     */
    @Override
    public ResponseBody<PositionSummaryData> getFavoritePositionData(String uuid, String Authorization) {
        // Takes no paging parameters, so the query string is empty and whatever the server returns
        // for this path is passed through.
        String requestUrl = RestfulApi.PREFIX + "user/" + uuid + "/favorite-position";
        Response response = RestfulClient.getInstance().sendGetRequest(Authorization, requestUrl);
        Log.i(TAG, "获取收藏职位列表信息：" + response);
        if (response != null && response.code() == 200) {
            try {
                String responseString = response.body().string();
                Log.i(TAG, "获取收藏职位列表信息：" + responseString);
                // Nothing is cached locally; the parsed reply goes straight back to the caller.
                return JsonUtil.getEntity(responseString, new TypeToken<ResponseBody<PositionSummaryData>>(){}.getType());
            } catch (Exception e) {
                return faultResponse(e);
            }
        } else {
            return faultResponse(response);
        }
    }

    @Override
    public ResponseBody<PositionSummaryData> getFollowPositions(String uuid, String Authorization, int pageNum, int pageSize) {
        // Paging uses pageNum in the "page" parameter, the same query shape as the chat and
        // deliver lists.
        String requestUrl = RestfulApi.PREFIX + "user/" + uuid + "/follow-position?page=" + pageNum + "&pageSize=" + pageSize;
        Response response = RestfulClient.getInstance().sendGetRequest(Authorization, requestUrl);
        if (response != null && response.code() == 200) {
            try {
                String responseString = response.body().string();
                Log.i(TAG, "获取到对我感兴趣的招聘官职位：" + responseString);
                // The parsed reply is returned without updating any local count.
                return JsonUtil.getEntity(responseString, new TypeToken<ResponseBody<PositionSummaryData>>(){}.getType());
            } catch (Exception e) {
                return faultResponse(e);
            }
        } else {
            return faultResponse(response);
        }
    }

    /**
     * 获取看过信息
     */
    @Override
    public ResponseBody<PositionSummaryData> getPeepPositions(String uuid, String Authorization, int pageNum, int pageSize) {
        // Same paging shape as getFollowPositions, on the peep-position path.
        String requestUrl = RestfulApi.PREFIX + "user/" + uuid + "/peep-position?page=" + pageNum + "&pageSize=" + pageSize;
        Response response = RestfulClient.getInstance().sendGetRequest(Authorization, requestUrl);
        if (response != null && response.code() == 200) {
            try {
                String responseString = response.body().string();
                Log.i(TAG, "获取看过我的招聘官职位：" + responseString);
                // The parsed reply is returned without updating any local count.
                return JsonUtil.getEntity(responseString, new TypeToken<ResponseBody<PositionSummaryData>>(){}.getType());
            } catch (Exception e) {
                return faultResponse(e);
            }
        } else {
            return faultResponse(response);
        }
    }

    /**
     * 获取收藏的公司信息
     * @param uuid 用户uuid
     * @param Authorization 签名
     * @return 收藏的相关的公司
     */
    @Override
    public ResponseBody<CompanyFavoriteData> getFavoriteCompanyData(String uuid, String Authorization) {
        // Favorite companies come back as CompanyFavoriteData rather than a plain list.
        String requestUrl = RestfulApi.PREFIX + "user/" + uuid + "/favorite-company";
        Response response = RestfulClient.getInstance().sendGetRequest(Authorization, requestUrl);
        if (response != null && response.code() == 200) {
            try {
                String responseString = response.body().string();
                Log.i(TAG, "获取关注公司公司列表及职位信息："  + responseString);
                return JsonUtil.getEntity(responseString, new TypeToken<ResponseBody<CompanyFavoriteData>>(){}.getType());
            } catch (Exception e) {
                return faultResponse(e);
            }
        } else {
            return faultResponse(response);
        }
    }

    /**
     * 获取系统通知信息
     * @param uuid 用户uuid
     * @param Authorization 签名
     * @return 系统通知信息列表
     */
    @Override
    public ResponseBody<List<NotifyResponse>> getSystemNotifications(String uuid, String Authorization) {
        // Notifications are fetched in one unpaged GET and parsed as a list.
        String requestUrl = RestfulApi.PREFIX + "user/" + uuid + "/notify";
        Response response = RestfulClient.getInstance().sendGetRequest(Authorization, requestUrl);
        if (response != null && response.code() == 200) {
            try {
                String responseString = response.body().string();
                Log.i(TAG, "获取系统通知列表信息："  + responseString);
                return JsonUtil.getEntity(responseString, new TypeToken<ResponseBody<List<NotifyResponse>>>(){}.getType());
            } catch (Exception e) {
                return faultResponse(e);
            }
        } else {
            return faultResponse(response);
        }
    }

    /**
     * 获取面试记录列表
     * @param uuid 用户的uuid
     * @param Authorization 签名
     * @return 面试记录列表信息
     */
    @Override
    public ResponseBody<List<Interview>> getInterviews(String uuid, String Authorization) {
        // Interviews are fetched in one unpaged GET and parsed as a list.
        String requestUrl = RestfulApi.PREFIX + "user/" + uuid + "/interview";
        Response response = RestfulClient.getInstance().sendGetRequest(Authorization, requestUrl);
        if (response != null && response.code() == 200) {
            try {
                String responseString = response.body().string();
                Log.i(TAG, "获取到面试记录列表：" + responseString);
                return JsonUtil.getEntity(responseString, new TypeToken<ResponseBody<List<Interview>>>(){}.getType());
            } catch (Exception e) {
                return faultResponse(e);
            }
        } else {
            return faultResponse(response);
        }
    }

    /**
     * @param record 附件简历记录请求
     * @return 附件简历信息
     */
    @Override
    public ResponseBody<Resume> updateUserResumeRecord(RequestInfo<ResumeRecord> record) {
        // There is no uuid check; a null uuid becomes the text "null" in the path through string
        // concatenation.
        String uuid = record.getUuid();
        String requestUrl = RestfulApi.PREFIX + "users/" + uuid + "/file-resume";
        // POST to the same "file-resume" path and method that uploadUserResumeRecord uses.
        Response response = RestfulClient.getInstance().sendPostRequest(record, requestUrl);
        if (response != null && response.code() == 200) {
            try {
                String responseString = response.body().string();
                Log.i(TAG, "修改附件简历信息返回信息：" + responseString);
                return JsonUtil.getEntity(responseString, new TypeToken<ResponseBody<Resume>>() {}.getType());
            } catch (Exception e) {
                return faultResponse(e);
            }
        } else {
            return faultResponse(response);
        }
    }

    /**
     * @param userResumeRequestInfo 附件上传请求
     * @return 附件简历信息，token为空时返回null
     */
    @Override
    public ResponseBody<Resume> uploadUserResume(RequestInfo<RequestBody> userResumeRequestInfo) {
        // This is the only method here that checks the token before sending.
        String token = userResumeRequestInfo.getToken();
        if (token != null && !token.isEmpty()){
            // The upload path has no user segment; the user is not part of this URL.
            String requestUrl = RestfulApi.PREFIX + "file/files";
            // Uses the slow-server client for the file body instead of the shared RestfulClient.
            Response response = RestfulClientWithSlowServer.getInstance().sendPostRequest(userResumeRequestInfo, requestUrl);
            if (response != null && response.code() == 200) {
                try {
                    String responseString = response.body().string();
                    Log.i(TAG, "附件上传信息返回：" + responseString);
                    return JsonUtil.getEntity(responseString, new TypeToken<ResponseBody<Resume>>(){}.getType());
                } catch (Exception e) {
                    return faultResponse(e);
                }
            } else {
                return faultResponse(response);
            }
        } else {
            // Returns null instead of a failure result when the token is null or empty, so callers
            // must check for null before reading the result.
            return null;
        }
    }

    /**
     * @param recordIdRequestInfo 附件简历记录请求
     * @return 获取简历记录
     */
    @Override
    public ResponseBody<Resume> uploadUserResumeRecord(RequestInfo<ResumeRecord> recordIdRequestInfo,Context context) {
        // The uuid is put into the path without a null or empty check.
        String uuid = recordIdRequestInfo.getUuid();
        String requestUrl = RestfulApi.PREFIX + "users/" + uuid + "/file-resume";
        // POSTs the ResumeRecord to "users/{uuid}/file-resume", the same request
        // updateUserResumeRecord sends.
        Response response = RestfulClient.getInstance().sendPostRequest(recordIdRequestInfo, requestUrl);
        if (response != null && response.code() == 200) {
            try {
                String responseString = response.body().string();
                Log.i(TAG, "保存附件到用户关联成功：" + responseString);
                return JsonUtil.getEntity(responseString, new TypeToken<ResponseBody<Resume>>() {}.getType());
            } catch (Exception e) {
                return faultResponse(e);
            }
        } else {
            return faultResponse(response);
        }
    }

    /**
     * 获取用户附件简历列表
     * @param uuid 用户id
     * @param Authorization 用户签名
     * @return 用户附件简历列表
     */
    @Override
    public ResponseBody<List<Resume>> getUserResume(String uuid, String Authorization) {
        // The GET on the file-resume path returns the list of resume records.
        String requestUrl = RestfulApi.PREFIX + "users/" + uuid + "/file-resume";
        Response response = RestfulClient.getInstance().sendGetRequest(Authorization, requestUrl);
        if(response != null && response.code() == 200){
            try {
                String responseString = response.body().string();
                Log.i(TAG, "通过uuid获取用户附件列表返回信息：" + responseString);
                return JsonUtil.getEntity(responseString, new TypeToken<ResponseBody<List<Resume>>>() {}.getType());
            } catch (Exception e) {
                return faultResponse(e);
            }
        } else {
            return faultResponse(response);
        }
    }

    /**
     * 删除用户附件简历
     * @param uuid 用户id
     * @param Authorization 签名
     * @param recordId 简历文件id
     * @param context 上下文
     * @return 响应信息
     */
    @Override
    public ResponseBody<ResponseId> deleteUserResumeRecord(String uuid, String Authorization, int recordId,Context context) {
        // Example: recordId 5 gives "users/abc/file-resume/5".
        String requestUrl = RestfulApi.PREFIX + "users/" + uuid + "/file-resume/" + recordId;
        Response response = RestfulClient.getInstance().sendDeleteRequest(Authorization, requestUrl);
        if (response != null && response.code() == 200) {
            try {
                String responseString = response.body().string();
                System.out.println("用户删除附件简历返回信息：" + responseString);
                // Parsed with the ResponseBody class literal instead of a TypeToken, so no generic
                // data type is passed to the parser.
                return JsonUtil.getEntity(responseString, ResponseBody.class);
            } catch (IOException e) {
                return faultResponse(e);
            }
        } else {
            return faultResponse(response);
        }
    }

    @Override
    public ResponseBody sendOnlineResumeToEmail(RequestInfo<String> mailRequest, Context context) {
        // A null uuid is rejected, although the uuid does not appear in the export URL.
        String uuid = mailRequest.getUuid();
        if(uuid == null){
            return faultResponse(new Exception("访问异常，请稍后重试"));
        }
        // Fixed export path with no user segment; the mail request's body and token are what the
        // client sends.
        String requestUrl = RestfulApi.PREFIX + "resume/export";
        Response response = RestfulClient.getInstance().sendPostRequest(mailRequest, requestUrl);
        Log.i(TAG, "在线简历导出并发邮件：" + response);
        if (response != null && response.code() == 200) {
            try {
                String responseString = response.body().string();
                Log.i(TAG, "在线简历导出并发邮件：" + responseString);
                return JsonUtil.getEntity(responseString, new TypeToken<ResponseBody>(){}.getType());
            } catch (Exception e) {
                return faultResponse(e);
            }
        } else {
            return faultResponse(response);
        }
    }

    /**
     * 删除用户收藏的公司
     * @param uuid 用户id
     * @param Authorization 签名
     * @param companyId 公司id
     * @return 删除函数状态
     */
    @Override
    public ResponseBody<ResponseId> deleteFavoriteCompany(String uuid, String Authorization, Integer companyId) {
        // An Integer id is placed directly into the path, so a null companyId appears as "null".
        String requestUrl = RestfulApi.PREFIX + "user/" + uuid + "/favorite-company/" + companyId;
        Response response = RestfulClient.getInstance().sendDeleteRequest(Authorization, requestUrl);
        Log.i(TAG, "取消关注公司返回：" + response);
        if (response != null && response.code() == 200) {
            try {
                String responseString = response.body().string();
                // The reply is parsed with the raw ResponseBody type token.
                return JsonUtil.getEntity(responseString, new TypeToken<ResponseBody>() {}.getType());
            } catch (Exception e) {
                return faultResponse(e);
            }
        } else {
            return  faultResponse(response);
        }
    }

    /**
     * 取消收藏职位
     * @param uuid 用户uuid
     * @param Authorization 签名
     * @param positionId 职位id
     * @return 响应报文
     */
    @Override
    public ResponseBody<ResponseId> deleteFavoritePosition(String uuid, String Authorization, Integer positionId) {
        // Same path style as deleteFavoriteCompany, on the favorite-position collection.
        String requestUrl = RestfulApi.PREFIX + "user/" + uuid + "/favorite-position/" + positionId;
        Response response = RestfulClient.getInstance().sendDeleteRequest(Authorization, requestUrl);
        Log.i(TAG, "取消收藏职位返回：" + response);
        if (response != null && response.code() == 200) {
            try {
                String responseString = response.body().string();
                // The reply is parsed with the raw ResponseBody type token.
                return JsonUtil.getEntity(responseString, new TypeToken<ResponseBody>() {}.getType());
            } catch (Exception e) {
                return faultResponse(e);
            }
        } else {
            return  faultResponse(response);
        }
    }

    /**
     * 关注公司提交接口
     * @param companyIds 关注公司请求
     * @return 响应报文
     */
    @Override
    public ResponseBody<ResponseId> addFavoriteCompany(RequestInfo<RequestBody> companyIds) {
        // The payload is an OkHttp RequestBody carried inside RequestInfo, so the client sends it
        // as given.
        String uuid = companyIds.getUuid();
        // POST to the favorite-company collection that deleteFavoriteCompany removes entries from.
        String requestUrl = RestfulApi.PREFIX + "user/" + uuid + "/favorite-company";
        Response response = RestfulClient.getInstance().sendPostRequest(companyIds, requestUrl);
        Log.i(TAG, "关注公司返回：" + response);
        if (response != null && response.code() == 200) {
            try {
                String responseString = response.body().string();
                return JsonUtil.getEntity(responseString, new TypeToken<ResponseBody>() {
                }.getType());
            } catch (Exception e) {
                return faultResponse(e);
            }
        } else {
            return faultResponse(response);
        }
    }

    @Override
    public ResponseBody<ResponseId> addFavoritePosition(RequestInfo<RequestBody> requestBodyRequestInfo) {
        // Same shape as addFavoriteCompany, on the favorite-position collection.
        String uuid = requestBodyRequestInfo.getUuid();
        String requestUrl = RestfulApi.PREFIX + "user/" + uuid + "/favorite-position";
        // The RequestInfo carries both the token and the prebuilt body.
        Response response = RestfulClient.getInstance().sendPostRequest(requestBodyRequestInfo, requestUrl);
        Log.i(TAG, "关注职位返回：" + response);
        if (response != null && response.code() == 200) {
            try {
                String responseString = response.body().string();
                return JsonUtil.getEntity(responseString, new TypeToken<ResponseBody>() {
                }.getType());
            } catch (Exception e) {
                return faultResponse(e);
            }
        } else {
            return faultResponse(response);
        }
    }

    @Override
    public ResponseBody<UserSummaryData> postUserRecommend(RequestInfo<UserRecommendRequest> recommendRequestInfo) {
        // The recommend path has no user segment; the filter travels in the UserRecommendRequest
        // body.
        String requestUrl = RestfulApi.PREFIX + "user/_recommend";
        Response response = RestfulClient.getInstance().sendPostRequest(recommendRequestInfo, requestUrl);
        if (response != null && response.code() == 200) {
            try {
                String responseString = response.body().string();
                Log.i(TAG, "获取求职者推荐列表:" + responseString);
                return JsonUtil.getEntity(responseString, new TypeToken<ResponseBody<UserSummaryData>>(){}.getType());
            } catch (Exception e) {
                // Logs the exception before converting it, so parse failures of the recommendation
                // list appear in logcat.
                Log.e(TAG, e.getMessage(), e);
                return faultResponse(e);
            }
        } else {
            return faultResponse(response);
        }
    }

    @Override
    public ResponseBody<UserSummaryData> postUserSearch(RequestInfo<UserSearchRequest> searchRequestInfo) {
        // The only call in this class that uses RestfulApi.PREFIX_V2 instead of PREFIX.
        String requestUrl = RestfulApi.PREFIX_V2 + "user/_search";
        Response response = RestfulClient.getInstance().sendPostRequest(searchRequestInfo, requestUrl);
        if (response != null && response.code() == 200) {
            try {
                String responseString = response.body().string();
                Log.i(TAG, "获取求职者搜索结果:" + responseString);
                // The result uses the same UserSummaryData type as postUserRecommend, so both
                // lists can share one handler.
                return JsonUtil.getEntity(responseString, new TypeToken<ResponseBody<UserSummaryData>>(){}.getType());
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                return faultResponse(e);
            }
        } else {
            return faultResponse(response);
        }
    }

}
