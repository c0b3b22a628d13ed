/*
 * Implements the recruiter-side REST calls. Each method builds a URL from PREFIX plus "recruiter/"
 * and the recruiter uuid (one uses "order/" instead) and sends it through the shared RestfulClient
 * singleton with either a token or a RequestInfo. A 200 body is parsed by JsonUtil into a typed
 * ResponseBody. A null response, a non-200 code, or any exception while reading or parsing is
 * passed to faultResponse rather than thrown. Several calls also write their results into local
 * SQLite through SQLiteConversationHelper or SQLiteRecruiterHelper, keyed by the uuid, but only
 * after a successful parse. The class keeps no mutable state and is reached through INSTANCE.
 */
package com.hyphenate.common.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.hyphenate.common.RestfulClient;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.data.sqlite.SQLiteConversationHelper;
import com.hyphenate.common.data.sqlite.SQLiteRecruiterHelper;
import com.hyphenate.common.model.ConversationResponse;
import com.hyphenate.common.model.NotifyResponse;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.ResponseId;
import com.hyphenate.common.model.interview.Interview;
import com.hyphenate.common.model.recruiter.Recruiter;
import com.hyphenate.common.model.recruiter.RecruiterInfo;
import com.hyphenate.common.model.user.SummaryUserData;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.easeui.model.chat.chat.Conversation;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.Response;

public class RecruiterApiImpl implements RecruiterApi {
    /**
     * Log tag used by every Log call in this class.
     */
    public static final String TAG = "RecruiterApi";
    /**
     * Eager singleton created when the class loads; getInstance hands back this same object.
     */
    public static final RecruiterApi INSTANCE = new RecruiterApiImpl();

    public static RecruiterApi getInstance() {
        return INSTANCE;
    }

    /**
     * Posts the request body to recruiter/{uuid}/favorite-user. Only a null uuid is rejected
     * before the network call; unlike postRecruiterInfo, an empty uuid is not checked here.
     */
    @Override
    public ResponseBody<ResponseId> addFavoriteUser(RequestInfo<RequestBody> request) {
        String uuid = request.getUuid();
        if (uuid == null) {
            return faultResponse(new Exception("访问异常，请稍后重试"));
        }
        String url = PREFIX + "recruiter/" + uuid + "/favorite-user";
        Response response = RestfulClient.getInstance().sendPostRequest(request, url);
        Log.i(TAG, "关注人才返回：" + response);
        // Only status 200 counts as success. Any other code, including other 2xx codes, goes to
        // faultResponse(response) with the raw response.
        if (response != null && response.code() == 200) {
            try {
                String responseBody = response.body().string();
                return JsonUtil.getEntity(responseBody,new TypeToken<ResponseBody>() {
                }.getType());
            } catch (Exception exc) {
                return faultResponse(exc);
            }
        }
        return faultResponse(response);
    }

    /**
     * Fetches the recruiter's conversation list and writes all of them locally under the owner key
     * "r" + uuid. For example, uuid abc is stored as "rabc", the same key that postConversation
     * uses.
     */
    @Override
    public ResponseBody<List<Conversation>> getConversations(String uuid, String token) {
        String url = PREFIX + "recruiter/" + uuid + "/conversation";
        Response response = RestfulClient.getInstance().sendGetRequest(token, url);
        Log.i(TAG, "通过uuid获取招聘官会话列表：" + response);
        if (response != null && response.code() == 200) {
            try {
                // string() consumes the body stream, so it is read once into this variable and
                // that one string is both logged and parsed.
                String responseBody = response.body().string();
                Log.i(TAG, "通过uuid获取招聘官会话列表：" + responseBody);
                ResponseBody<List<Conversation>> responseEntity =
                        JsonUtil.getEntity(responseBody,new TypeToken<ResponseBody<List<Conversation>>>() {
                        }.getType());
                // The cache write runs after the parse and before the return. If it throws, the
                // fetched list is dropped and faultResponse(exc) is returned instead.
                SQLiteConversationHelper.getInstance()
                        .batchInsertOrReplace(responseEntity.getData(), "r" + uuid);
                return responseEntity;
            } catch (Exception exc) {
                return faultResponse(exc);
            }
        }
        return faultResponse(response);
    }

    /**
     * Plain GET of recruiter/{uuid}/notify. The uuid is not validated and nothing is cached
     * locally.
     */
    @Override
    public ResponseBody<List<NotifyResponse>> getSystemNotifications(String uuid, String token) {
        String url = PREFIX + "recruiter/" + uuid + "/notify";
        Response response = RestfulClient.getInstance().sendGetRequest(token, url);
        if (response != null && response.code() == 200) {
            try {
                String responseBody = response.body().string();
                Log.i(TAG, "获取系统通知列表信息：" + responseBody);
                return JsonUtil.getEntity(responseBody,new TypeToken<ResponseBody<List<NotifyResponse>>>() {
                }.getType());
            } catch (Exception exc) {
                return faultResponse(exc);
            }
        }
        return faultResponse(response);
    }

    /**
     * Rejects a null or empty uuid before any request is sent. On 200, the local Recruiter loaded
     * from RecruiterData for this context receives the RecruiterInfo that was submitted, not data
     * from the server reply. It is then saved to SQLite under uuid, so the local copy mirrors what
     * was sent.
     */
    @Override
    public ResponseBody<ResponseId> postRecruiterInfo(RequestInfo<RecruiterInfo> request, Context context) {
        String uuid = request.getUuid();
        if (uuid == null || uuid.isEmpty()) {
            return faultResponse(new Exception("访问异常，请稍后重试"));
        }
        String url = PREFIX + "recruiter/" + uuid + "/basic-info";
        Response response = RestfulClient.getInstance().sendPostRequest(request, url);
        Log.i(TAG, "招聘官基本信息返回信息：" + response);
        if (response != null && response.code() == 200) {
            try {
                String responseBody = response.body().string();
                ResponseBody<ResponseId> responseResult = JsonUtil.getEntity(responseBody,
                        new TypeToken<ResponseBody>() {
                        }.getType());
                //更新本地数据
                Recruiter recruiter = RecruiterData.INSTANCE.getRecruiter(context);
                // Assumes RecruiterData returned a Recruiter. If it is null, the exception is
                // caught below and the request still reports a fault even though the server
                // accepted it.
                recruiter.setRecruiterInfo(request.getRequestBody());
                SQLiteRecruiterHelper.getInstance().insertOrUpdate(recruiter, uuid);
                return responseResult;
            } catch (Exception exc) {
                // This is the only method here that logs the exception at error level before
                // converting it.
                Log.e(TAG, exc.getMessage(), exc);
                return faultResponse(exc);
            }
        }
        return faultResponse(response);
    }

    /**
     * Delegates with isLogin set to false, so no type query parameter is added.
     */
    @Override
    public ResponseBody<Recruiter> getRecruiter(String uuid, String token) {
        return getRecruiter(uuid, token,false);
    }

    /**
     * When isLogin is true, "?type=login" is appended; for example, uuid abc gives
     * recruiter/abc?type=login. The parsed Recruiter is returned without being cached locally.
     */
    @Override
    public ResponseBody<Recruiter> getRecruiter(String uuid, String token, boolean isLogin) {
        String url = PREFIX + "recruiter/" + uuid;
        if (isLogin) {
            url = url + "?type=login";
        }
        Response response = RestfulClient.getInstance().sendGetRequest(token, url);
        Log.i(TAG, "通过uuid获取招聘官返回信息：" + response);
        if (response != null && response.code() == 200) {
            try {
                String responseBody = response.body().string();
                Log.i(TAG, "通过uuid获取招聘官返回信息：" + responseBody);
                ResponseBody<Recruiter> responseEntity =
                        JsonUtil.getEntity(responseBody,new TypeToken<ResponseBody<Recruiter>>() {
                        }.getType());
                return responseEntity;
            } catch (Exception exc) {
                return faultResponse(exc);
            }
        }
        return faultResponse(response);
    }

    /**
     * Passes positionId 0, which the five-argument overload reads as "no position filter".
     */
    @Override
    public ResponseBody<SummaryUserData> getFollowMeUserData(String uuid, String token, int page, int pageSize) {
        return getFollowMeUserData(uuid, token, page, pageSize, 0);
    }

    @Override
    public ResponseBody<SummaryUserData> getFollowMeUserData(
            String uuid, String token, int page, int pageSize, int positionId) {
        // page and pageSize are always sent. For example, page 2, pageSize 20 and positionId 7
        // give follow-user?page=2&pageSize=20&positionId=7.
        String url = PREFIX + "recruiter/" + uuid + "/follow-user?page=" + page + "&pageSize=" + pageSize;
        // A positionId of zero or less leaves out the filter parameter entirely.
        if (positionId > 0) {
            url += "&positionId=" + positionId;
        }
        Response response = RestfulClient.getInstance().sendGetRequest(token, url);
        if (response != null && response.code() == 200) {
            try {
                String responseBody = response.body().string();
                Log.i(TAG, "对我感兴趣的人才：" + responseBody);
                return JsonUtil.getEntity(responseBody,new TypeToken<ResponseBody<SummaryUserData>>() {
                }.getType());
            } catch (Exception exc) {
                return faultResponse(exc);
            }
        }
        return faultResponse(response);
    }

    @Override
    public ResponseBody<SummaryUserData> getInChatUserData(String uuid, String token, int page, int pageSize) {
        // Passes positionId 0, so the list is not filtered by position.
        return getInChatUserData(uuid, token, page, pageSize, 0);
    }

    /**
     * Uses the same paging and filter rules as getFollowMeUserData. On success it also stores the
     * pagination totalCount as the recruiter's in-chat count. When a positionId filter is applied,
     * the stored count is the filtered total.
     */
    @Override
    public ResponseBody<SummaryUserData> getInChatUserData(
            String uuid, String token, int page, int pageSize, int positionId) {
        String url = PREFIX + "recruiter/" + uuid + "/chat-user?page=" + page + "&pageSize=" + pageSize;
        if (positionId > 0) {
            url += "&positionId=" + positionId;
        }
        Response response = RestfulClient.getInstance().sendGetRequest(token, url);
        if (response != null && response.code() == 200) {
            try {
                String responseBody = response.body().string();
                Log.i(TAG, "获取到沟通中的人才：" + responseBody);
                ResponseBody<SummaryUserData> responseResult =
                        JsonUtil.getEntity(responseBody,new TypeToken<ResponseBody<SummaryUserData>>() {
                        }.getType());
                // If the body has no data or no pagination, the dereference throws inside the try.
                // The count is then left unchanged and faultResponse(exc) is returned.
                SQLiteRecruiterHelper.getInstance()
                    .updateInChatNum(uuid, responseResult.getData().getPagination().getTotalCount());
                return responseResult;
            } catch (Exception exc) {
                return faultResponse(exc);
            }
        }
        return faultResponse(response);
    }

    @Override
    public ResponseBody<SummaryUserData> getPeepUserData(String uuid, String token, int page, int pageSize) {
        // Passes positionId 0, so no position filter is sent.
        return getPeepUserData(uuid, token, page, pageSize, 0);
    }

    @Override
    public ResponseBody<SummaryUserData> getPeepUserData(
            String uuid, String token, int page, int pageSize, int positionId) {
        // Builds the URL the same way as the other paged lists, against the peep-user endpoint.
        // Nothing from this response is cached locally.
        String url = PREFIX + "recruiter/" + uuid + "/peep-user?page=" + page + "&pageSize=" + pageSize;
        if (positionId > 0) {
            url += "&positionId=" + positionId;
        }
        Response response = RestfulClient.getInstance().sendGetRequest(token, url);
        if (response != null && response.code() == 200) {
            try {
                String responseBody = response.body().string();
                Log.i(TAG, "看过我的人才：" + responseBody);
                return JsonUtil.getEntity(responseBody,new TypeToken<ResponseBody<SummaryUserData>>() {
                }.getType());
            } catch (Exception exc) {
                return faultResponse(exc);
            }
        }
        return faultResponse(response);
    }

    /**
     * Unpaged GET. Its totalCount is saved as the favourite count through updateFavorNum,
     * mirroring how getInChatUserData saves the in-chat count.
     */
    @Override
    public ResponseBody<SummaryUserData> getFavoriteUserData(String uuid, String token) {
        String url = PREFIX + "recruiter/" + uuid + "/favorite-user";
        Response response = RestfulClient.getInstance().sendGetRequest(token, url);
        if (response != null && response.code() == 200) {
            try {
                String responseBody = response.body().string();
                Log.i(TAG, "获取收藏人才列表信息：" + responseBody);
                ResponseBody<SummaryUserData> responseResult =
                        JsonUtil.getEntity(responseBody,new TypeToken<ResponseBody<SummaryUserData>>() {
                        }.getType());
                // A missing data or pagination object throws here and becomes faultResponse(exc),
                // and the favourite count is not updated.
                SQLiteRecruiterHelper.getInstance()
                    .updateFavorNum(uuid, responseResult.getData().getPagination().getTotalCount());
                return responseResult;
            } catch (Exception exc) {
                return faultResponse(exc);
            }
        }
        return faultResponse(response);
    }

    /**
     * Sends DELETE to recruiter/{uuid}/favorite-user/{favoriteUuid}. The locally stored favourite
     * count is not changed here; it only changes on the next getFavoriteUserData call.
     */
    @Override
    public ResponseBody<ResponseId> deleteFavoriteUser(String uuid, String token, String favoriteUuid) {
        String url = PREFIX + "recruiter/" + uuid + "/favorite-user/" + favoriteUuid;
        Response response = RestfulClient.getInstance().sendDeleteRequest(token, url);
        Log.i(TAG, "取消收藏人才返回：" + response);
        if (response != null && response.code() == 200) {
            try {
                String responseBody = response.body().string();
                return JsonUtil.getEntity(responseBody,new TypeToken<ResponseBody>() {
                }.getType());
            } catch (Exception exc) {
                return faultResponse(exc);
            }
        }
        return faultResponse(response);
    }

    /**
     * Changes the caller's Conversation object directly. Its exchangeStatus is cleared before
     * sending, and after a 200 reply it receives the server's id and timestamps before being saved
     * locally under "r" + uuid.
     */
    @Override
    @Deprecated
    public ResponseBody<ConversationResponse> postConversation(RequestInfo<Conversation> request) {
        String uuid = request.getUuid();
        if (uuid == null) {
            return faultResponse(new Exception("访问异常，请稍后重试"));
        }
        String url = PREFIX + "recruiter/" + uuid + "/conversation";
        // 发起会话时不携带交换状态
        request.getRequestBody().setExchangeStatus(null);
        Response response = RestfulClient.getInstance().sendPostRequest(request, url);
        Log.i(TAG, "POST会话返回信息：" + response);
        if (response != null && response.code() == 200) {
            try {
                String responseBody = response.body().string();
                ResponseBody<ConversationResponse> responseEntity =
                    JsonUtil.getEntity(responseBody,new TypeToken<ResponseBody<ConversationResponse>>() {
                    }.getType());
                ConversationResponse conversationResponse = responseEntity.getData();
                Conversation conversation = request.getRequestBody();
                // The server-assigned id, created time and update time are copied onto the
                // request's own Conversation so the local row matches the server record.
                conversation.setId(conversationResponse.getId());
                conversation.setCreatedTime(conversationResponse.getCreatedTime());
                conversation.setUpdatedTime(conversationResponse.getUpdateTime());
                SQLiteConversationHelper.getInstance()
                    .insertOrReplace(conversation, "r" + uuid);
                return responseEntity;
            } catch (Exception exc) {
                return faultResponse(exc);
            }
        }
        return faultResponse(response);
    }

    /**
     * GET of recruiter/{uuid}/interview. The parsed list is returned as is, without local caching.
     */
    @Override
    public ResponseBody<List<Interview>> getInterviews(String uuid, String token) {
        String url = PREFIX + "recruiter/" + uuid + "/interview";
        Response response = RestfulClient.getInstance().sendGetRequest(token, url);
        Log.i(TAG, "获取到面试记录列表：" + response);
        if (response != null && response.code() == 200) {
            try {
                String responseBody = response.body().string();
                Log.i(TAG, "获取到面试记录列表：" + responseBody);
                return JsonUtil.getEntity(responseBody,new TypeToken<ResponseBody<List<Interview>>>() {
                }.getType());
            } catch (Exception exc) {
                return faultResponse(exc);
            }
        }
        return faultResponse(response);
    }

    /**
     * Deletes on the server first. The local conversation is removed only after a 200 reply
     * parses, and it is looked up by userUuid alone, without the "r" + uuid owner key.
     */
    @Override
    public ResponseBody deleteConversation(String uuid, String token, String userUuid) {
        String url = PREFIX + "recruiter/" + uuid + "/conversation/" + userUuid;
        Response response = RestfulClient.getInstance().sendDeleteRequest(token, url);
        Log.i(TAG, "删除会话：" + response);
        if (response != null && response.code() == 200) {
            try {
                String responseBody = response.body().string();
                ResponseBody<?> responseEntity =
                    JsonUtil.getEntity(responseBody,new TypeToken<ResponseBody>() {
                    }.getType());
                // 删除本地对应的会话
                SQLiteConversationHelper.getInstance().delete(userUuid);
                return responseEntity;
            } catch (Exception exc) {
                return faultResponse(exc);
            }
        }
        return faultResponse(response);
    }

    /**
     * PATCHes a raw String body to basic-info. Unlike postRecruiterInfo, it leaves the local
     * Recruiter record unchanged.
     */
    @Override
    public ResponseBody patchRecruiterInfo(RequestInfo<String> request) {
        String uuid = request.getUuid();
        if (uuid == null) {
            return faultResponse(new Exception("访问异常，请稍后重试"));
        }
        String url = PREFIX + "recruiter/" + uuid + "/basic-info";
        Response response = RestfulClient.getInstance().sendPatchRequest(request, url);
        Log.i(TAG, "更改用户信息：" + response);
        if (response != null && response.code() == 200) {
            try {
                String responseBody = response.body().string();
                Log.i(TAG, "更改用户信息：" + responseBody);
                return JsonUtil.getEntity(responseBody,new TypeToken<ResponseBody<Object>>() {
                }.getType());
            } catch (Exception exc) {
                return faultResponse(exc);
            }
        }
        return faultResponse(response);
    }

    @Override
    public ResponseBody<List<String>> getOppositeConversationUuids(String uuid, String token) {
        // TextUtils.isEmpty catches both a null and an empty uuid, so no request is sent for
        // either.
        if (TextUtils.isEmpty(uuid)) {
            return faultResponse(new Exception("访问异常，请稍后重试"));
        }
        String url = PREFIX + "recruiter/" + uuid + "/conversation/opposite-uuids";
        Response response = RestfulClient.getInstance().sendGetRequest(token, url);
        if (response != null && response.code() == 200) {
            try {
                String responseBody = response.body().string();
                Log.i(TAG, "获取正在聊天的对方UUID列表：" + responseBody);
                return JsonUtil.getEntity(responseBody,new TypeToken<ResponseBody<List<String>>>() {
                }.getType());
            } catch (Exception exc) {
                return faultResponse(exc);
            }
        }
        return faultResponse(response);
    }

    @Override
    public ResponseBody notifyOrderSuccess(String uuid, String token, String method) {
        // Uses the order/{uuid}/{method} path instead of recruiter/. For example, uuid 42 and
        // method pay give order/42/pay.
        String url = PREFIX + "order/" + uuid + "/" + method;
        Response response = RestfulClient.getInstance().sendGetRequest(token, url);
        // 只记录响应内容，直接返回成功信息
        if (response != null && response.code() == 200) {
            try {
                String responseBody = response.body().string();
                Log.i(TAG, "订单通知：" + responseBody);
                // A new ResponseBody is created with code 200 and no data, so nothing from the
                // server body reaches the caller.
                ResponseBody unknownData = new ResponseBody<>();
                unknownData.setCode(200);
                return unknownData;
            } catch (Exception exc) {
                return faultResponse(exc);
            }
        }
        return faultResponse(response);
    }

    /**
     * Hands recruiter uuid's company admin role to newAdmin by posting to recruiter/{uuid}/leave
     * with a body built by hand.
     */
    @Override
    public ResponseBody leaveCompany(String uuid, String newAdmin, String token) {
        String url = PREFIX + "recruiter/" + uuid + "/leave";
        // For example, newAdmin u2 gives the body {"inheritorId": "u2"}. The uuid goes only into
        // the URL, and the RequestInfo carries just this body and the token.
        String localRequestBody = "{\"inheritorId\": \"" + newAdmin + "\"}";
        RequestInfo<String> request = new RequestInfo<>();
        request.setRequestBody(localRequestBody);
        request.setToken(token);
        Response response = RestfulClient.getInstance().sendPostRequest(request, url);
        Log.i(TAG, "离开公司返回：" + response);
        if (response != null && response.code() == 200) {
            try {
                String responseBody = response.body().string();
                return JsonUtil.getEntity(responseBody,new TypeToken<ResponseBody<Object>>() {
                }.getType());
            } catch (Exception exc) {
                return faultResponse(exc);
            }
        }
        return faultResponse(response);
    }
}
