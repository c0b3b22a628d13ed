/*
 * Declares the community calls for posts. They cover listing posts, paging comments, favorites and
 * praises, fetching one post or its follow statistics, and publishing, reporting, favoriting,
 * praising or deleting a post, each returning a ResponseBody.
 */
package com.hyphenate.common.api;

import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.ResponseId;
import com.hyphenate.common.model.StatusRequest;
import com.hyphenate.common.model.community.Post;
import com.hyphenate.common.model.community.PostFollowResponse;
import com.hyphenate.common.model.community.PostInformRequest;
import com.hyphenate.common.model.community.PostSummaryInfo;
import com.hyphenate.common.model.community.TargetPostSummaryInfo;

/**
 * PREFIX and faultResponse come from RestfulApi. Two getPosts overloads exist, and
 * CommunityApiImpl forwards the two-argument one to the four-argument form with empty filters.
 */
public interface CommunityApi extends RestfulApi {

    /**
     * page is sent into the query as given, with no offset applied, so the caller decides where
     * page numbering starts.
     */
    ResponseBody<TargetPostSummaryInfo> getComments(String operatorUuid, String postUuid, int page);

    /**
     * 获取帖子列表
     */
    ResponseBody<PostSummaryInfo> getPosts(String operatorUuid, int page, String postType, String statId);

    /**
     * 发布帖子
     * @param requestInfo Post.class
     */
    ResponseBody<ResponseId> postPost(RequestInfo<Post> requestInfo);

    /**
     * 通过id获取帖子详情信息
     */
    ResponseBody<Post> getPostById(int postId, String operatorUuid);

    /**
     * 通过uuid获取关注统计数据
     */
    ResponseBody<PostFollowResponse> getPostFollowStatistic(String statId, String operatorUuid);


    /**
     * 获取收藏的帖子
     */
    ResponseBody<PostSummaryInfo> getFavoritePosts(String operatorUuid, String statId, int page);


    /**
     * The target post id is read from the request body inside RequestInfo, unlike postFavorite and
     * postPraise, which take postId as a separate argument.
     */
    ResponseBody postInform(RequestInfo<PostInformRequest> requestInfo);

    /**
     * 收藏帖子
     */
    ResponseBody postFavorite(int postId, RequestInfo<StatusRequest> requestInfo);

    /**
     * 点赞帖子
     */
    ResponseBody postPraise(int postId, RequestInfo<StatusRequest> requestInfo);

    /**
     * 获得帖子点赞
     */
    ResponseBody<TargetPostSummaryInfo> getPraisedPosts(String operatorUuid, String statId, int page);

    /**
     * GET帖子列表
     */
    ResponseBody<PostSummaryInfo> getPosts(String operatorUuid, int page);


    /**
     * DELETE删除帖子
     */
    ResponseBody deletePost(String operatorUuid, int postId);

}
