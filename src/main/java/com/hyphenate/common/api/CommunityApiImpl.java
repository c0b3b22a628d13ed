/*
 * Talks to the community endpoints of the REST backend. Every method builds a URL under PREFIX and
 * sends it through the shared RestfulClient as a GET, POST or DELETE, then parses a 200 reply into
 * a ResponseBody with JsonUtil and a Gson TypeToken. GET and DELETE calls pass only operatorUuid
 * to the client, while POST calls pass the whole RequestInfo. Null responses, other status codes,
 * and exceptions while reading or parsing are all turned into results by faultResponse.
 */
package com.hyphenate.common.api;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.hyphenate.common.RestfulClient;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.ResponseId;
import com.hyphenate.common.model.StatusRequest;
import com.hyphenate.common.model.community.Post;
import com.hyphenate.common.model.community.PostFollowResponse;
import com.hyphenate.common.model.community.PostInformRequest;
import com.hyphenate.common.model.community.PostSummaryInfo;
import com.hyphenate.common.model.community.TargetPostSummaryInfo;
import com.hyphenate.common.utils.JsonUtil;

import java.lang.reflect.Type;

import okhttp3.Response;

public class CommunityApiImpl implements CommunityApi {
    public final String TAG = "CommunityApi";
    /**
     * Shared instance with no getInstance accessor, so callers use this field. The public
     * constructor still allows extra instances, which are equivalent because the only instance
     * field is the log tag.
     */
    public static final CommunityApi INSTANCE = new CommunityApiImpl();

    public CommunityApiImpl() {

    }

    @Override
    public ResponseBody<TargetPostSummaryInfo> getComments(String operatorUuid, String postUuid, int page) {
        // Only null is rejected. An empty postUuid still sends a request to posts//comment.
        if (postUuid == null) {
            return faultResponse(new Exception("访问异常，请稍后重试"));
        }
        // Example: postUuid p9 and page 2 give PREFIX + posts/p9/comment?page=2.
        String url = PREFIX + "posts/" + postUuid + "/comment" + "?page=" + page;
        Response response = RestfulClient.getInstance().sendGetRequest(operatorUuid, url);
        Log.i(TAG, "收到的评论详情返回信息：" + response);
        if (response != null && response.code() == 200) {
            try {
                Type type = new TypeToken<ResponseBody<TargetPostSummaryInfo>>(){}.getType();
                // The body is parsed without being logged, and any read or parse exception is
                // caught below and returned through faultResponse.
                ResponseBody<TargetPostSummaryInfo> res = JsonUtil.getEntity(response.body().string(), type);
                return res;
            } catch (Exception e) {
                return faultResponse(e);
            }
        }
        // Reached for a null response or any non-200 status. The response itself, possibly null,
        // goes to faultResponse.
        return faultResponse(response);
    }

    @Override
    public ResponseBody<PostSummaryInfo> getPosts(String operatorUuid, int page, String postType, String statId) {
        // The query is built in the order page, keyword, uuid. Example: page 1, postType "a b" and
        // statId s1 give posts?page=1&keyword=a%20b&uuid=s1, because Uri.encode escapes the
        // keyword while statId is appended as given.
        String url = PREFIX + "posts?page=" + page;
        // TextUtils.isEmpty treats null and the empty string alike, so either one leaves that
        // filter out.
        if (!TextUtils.isEmpty(postType)) {
            url = url + "&keyword=" + Uri.encode(postType);
        }
        if (!TextUtils.isEmpty(statId)) {
            url = url + "&uuid=" + statId;
        }
        Response response = RestfulClient.getInstance().sendGetRequest(operatorUuid, url);
        Log.i(TAG, "GET帖子列表返回信息：" + response);
        if (response != null && response.code() == 200) {
            try {
                // The body is read once into a string so the same text can be logged and parsed,
                // because an OkHttp body can be consumed only once.
                String data = response.body().string();
                Log.i(TAG, "GET帖子列表返回信息：" + data);
                Type type = new TypeToken<ResponseBody<PostSummaryInfo>>(){}.getType();
                ResponseBody<PostSummaryInfo> res = JsonUtil.getEntity(data, type);
                return res;
            } catch (Exception e) {
                return faultResponse(e);
            }
        }
        return faultResponse(response);
    }

    @Override
    public ResponseBody<ResponseId> postPost(RequestInfo<Post> requestInfo) {
        String url = PREFIX + "posts";
        Response response = RestfulClient.getInstance().sendPostRequest(requestInfo, url);
        Log.i(TAG, "发布帖子返回信息：" + response);
        if (response != null && response.code() == 200) {
            try {
                String res = response.body().string();
                Log.i(TAG, "发布帖子返回信息：" + res);
                Type type = new TypeToken<ResponseBody<ResponseId>>(){}.getType();
                ResponseBody<ResponseId> res1 = JsonUtil.getEntity(res, type);
                return res1;
            } catch (Exception e) {
                // Each POST method in this class also logs the exception with its stack trace
                // before converting it, which the GET and DELETE methods do not.
                Log.e(TAG, e.getMessage(), e);
                return faultResponse(e);
            }
        }
        return faultResponse(response);
    }

    @Override
    public ResponseBody<Post> getPostById(int postId, String operatorUuid) {
        // The int id is written in decimal into the path, so 42 gives posts/42. deletePost sends
        // its DELETE to this same path.
        String url = PREFIX + "posts/" + postId;
        Response response = RestfulClient.getInstance().sendGetRequest(operatorUuid, url);
        Log.i(TAG, "通过uuid获取帖子详情返回信息：" + response);
        if (response != null && response.code() == 200) {
            try {
                String res = response.body().string();
                Log.i(TAG, "通过uuid获取帖子详情返回信息：" + res);
                Type type = new TypeToken<ResponseBody<Post>>(){}.getType();
                // The payload is typed as a single Post, rather than the PostSummaryInfo page used
                // by the list calls.
                ResponseBody<Post> res1 = JsonUtil.getEntity(res, type);
                return res1;
            } catch (Exception e) {
                return faultResponse(e);
            }
        }
        return faultResponse(response);
    }

    @Override
    public ResponseBody<PostFollowResponse> getPostFollowStatistic(String statId, String operatorUuid) {
        // Follow statistics sit under posts/{statId}/follow, alongside the favorite and praise
        // listings that use the same statId segment.
        String url = PREFIX + "posts/" + statId + "/follow";
        Response response = RestfulClient.getInstance().sendGetRequest(operatorUuid, url);
        Log.i(TAG, "通过uuid获取自身数据返回信息：" + response);
        if (response != null && response.code() == 200) {
            try {
                String res = response.body().string();
                Log.i(TAG, "通过uuid获取自身数据返回信息：" + res);
                Type type = new TypeToken<ResponseBody<PostFollowResponse>>(){}.getType();
                ResponseBody<PostFollowResponse> res1 = JsonUtil.getEntity(res, type);
                return res1;
            } catch (Exception e) {
                return faultResponse(e);
            }
        }
        return faultResponse(response);
    }

    @Override
    public ResponseBody<PostSummaryInfo> getFavoritePosts(String operatorUuid, String statId, int page) {
        // A null statId is refused before any request, but an empty one is not.
        if (statId == null) {
            return faultResponse(new Exception("访问异常，请稍后重试"));
        }
        String url = PREFIX + "posts/" + statId + "/favorite" + "?page=" + page;
        Response response = RestfulClient.getInstance().sendGetRequest(operatorUuid, url);
        Log.i(TAG, "返回收藏的帖子详情返回信息：" + response);
        if (response != null && response.code() == 200) {
            try {
                Type type = new TypeToken<ResponseBody<PostSummaryInfo>>(){}.getType();
                ResponseBody<PostSummaryInfo> res = JsonUtil.getEntity(response.body().string(), type);
                return res;
            } catch (Exception e) {
                return faultResponse(e);
            }
        }
        return faultResponse(response);
    }

    @Override
    public ResponseBody postFavorite(int postId, RequestInfo<StatusRequest> requestInfo) {
        // Favoriting is keyed by the numeric post id in the path, and the StatusRequest inside
        // RequestInfo is what gets posted.
        String url = PREFIX + "posts/" + postId + "/favorite";
        Response response = RestfulClient.getInstance().sendPostRequest(requestInfo, url);
        Log.i(TAG, "收藏帖子返回信息：" + response);
        if (response != null && response.code() == 200) {
            try {
                String res = response.body().string();
                Log.i(TAG, "收藏帖子返回信息：" + res);
                // No type argument is given, so only the wrapper's own declared field types guide
                // the parse, and callers should not expect a typed payload.
                Type type = new TypeToken<ResponseBody>(){}.getType();
                ResponseBody res1 = JsonUtil.getEntity(res, type);
                return res1;
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                return faultResponse(e);
            }
        }
        return faultResponse(response);
    }

    @Override
    public ResponseBody postInform(RequestInfo<PostInformRequest> requestInfo) {
        // getRequestBody().getPostsId() is read before anything is sent. A null RequestInfo or
        // request body therefore throws NullPointerException here, outside the try.
        String url = PREFIX + "posts/" + requestInfo.getRequestBody().getPostsId() + "/inform";
        Response response = RestfulClient.getInstance().sendPostRequest(requestInfo, url);
        Log.i(TAG, "举报帖子返回信息：" + response);
        if (response != null && response.code() == 200) {
            try {
                String res = response.body().string();
                Log.i(TAG, "举报帖子返回信息：" + res);
                Type type = new TypeToken<ResponseBody>(){}.getType();
                ResponseBody res1 = JsonUtil.getEntity(res, type);
                return res1;
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                return faultResponse(e);
            }
        }
        return faultResponse(response);
    }

    @Override
    public ResponseBody postPraise(int postId, RequestInfo<StatusRequest> requestInfo) {
        // This has the same shape as postFavorite, except the path ends in praise.
        String url = PREFIX + "posts/" + postId + "/praise";
        Response response = RestfulClient.getInstance().sendPostRequest(requestInfo, url);
        Log.i(TAG, "收藏帖子返回信息：" + response);
        if (response != null && response.code() == 200) {
            try {
                String res = response.body().string();
                Log.i(TAG, "点赞帖子返回信息：" + res);
                Type type = new TypeToken<ResponseBody>(){}.getType();
                ResponseBody res1 = JsonUtil.getEntity(res, type);
                return res1;
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                return faultResponse(e);
            }
        }
        return faultResponse(response);
    }

    @Override
    public ResponseBody<TargetPostSummaryInfo> getPraisedPosts(String operatorUuid, String statId, int page) {
        // As in getFavoritePosts, only a null statId is refused. The reply is parsed as
        // TargetPostSummaryInfo, the same type getComments uses.
        if (statId == null) {
            return faultResponse(new Exception("访问异常，请稍后重试"));
        }
        // Example: statId s1 and page 3 give posts/s1/praise?page=3.
        String url = PREFIX + "posts/" + statId + "/praise" + "?page=" + page;
        Response response = RestfulClient.getInstance().sendGetRequest(operatorUuid, url);
        Log.i(TAG, "获赞的帖子详情返回信息：" + response);
        if (response != null && response.code() == 200) {
            try {
                String string = response.body().string();
                Log.i(TAG, "获赞的帖子详情返回信息：" + string);
                Type type = new TypeToken<ResponseBody<TargetPostSummaryInfo>>(){}.getType();
                ResponseBody<TargetPostSummaryInfo> res = JsonUtil.getEntity(string, type);
                return res;
            } catch (Exception e) {
                return faultResponse(e);
            }
        }
        return faultResponse(response);
    }

    @Override
    public ResponseBody<PostSummaryInfo> getPosts(String operatorUuid, int page) {

        // Empty strings make both filters skip, so this requests posts?page={page} with no keyword
        // or uuid.
        return getPosts(operatorUuid, page, "", "");
    }

    @Override
    public ResponseBody deletePost(String operatorUuid, int postId) {
        String url = PREFIX + "posts/" + postId;
        // The DELETE carries no body. Only operatorUuid goes to the client, and the post id
        // travels in the path.
        Response response = RestfulClient.getInstance().sendDeleteRequest(operatorUuid, url);
        Log.i(TAG, "删除帖子返回信息：" + response);
        if (response != null && response.code() == 200) {
            try {
                Type type = new TypeToken<ResponseBody>(){}.getType();
                ResponseBody res = JsonUtil.getEntity(response.body().string(), type);
                return res;
            } catch (Exception e) {
                return faultResponse(e);
            }
        }
        return faultResponse(response);
    }
}
