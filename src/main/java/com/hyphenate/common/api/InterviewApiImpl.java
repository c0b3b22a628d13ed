/*
 * Two blocking GETs, interview details and the video room, each sent with the caller's token
 * through RestfulClient. Each reply is parsed with a TypeToken for its model and mapped to a
 * RestfulApi fault body when missing, not 200, or unreadable.
 */
package com.hyphenate.common.api;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.hyphenate.common.RestfulClient;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.interview.Interview;
import com.hyphenate.common.model.interview.InterviewRoomResponse;
import com.hyphenate.common.utils.JsonUtil;

import okhttp3.Response;

/**
 * 面试相关接口：面试详情与视频面试房间。面试状态的变更走聊天消息，不在这里。
 */
public class InterviewApiImpl implements RestfulApi {

    public static final String TAG = "InterviewApi";

    public static final InterviewApiImpl INSTANCE = new InterviewApiImpl();

    public InterviewApiImpl() {
    }

    public static InterviewApiImpl getInstance() {
        return INSTANCE;
    }

    /**
     * 面试详情
     */
    public ResponseBody<Interview> getInterview(int id, String token) {
        // The id is an int, so the path needs no encoding; id 12 gives a path ending interview/12.
        Response response = RestfulClient.getInstance().sendGetRequest(token, PREFIX + "interview/" + id);
        Log.i(TAG, "获取面试详情返回：" + response);
        if (response == null || response.code() != 200) {
            return faultResponse(response);
        }
        try {
            String responseJson = response.body().string();
            Log.i(TAG, "获取面试详情返回信息：" + responseJson);
            return JsonUtil.getEntity(responseJson, new TypeToken<ResponseBody<Interview>>() {
            }.getType());
        } catch (Exception e) {
            return faultResponse(e);
        }
    }

    /**
     * 视频面试房间号与令牌；返回码 201 表示面试已变更
     */
    public ResponseBody<InterviewRoomResponse> getInterviewRoom(int id, String token) {
        Response response = RestfulClient.getInstance().sendGetRequest(token, PREFIX + "interview/" + id + "/room");
        Log.i(TAG, "获取视频面试房间返回：" + response);
        // Only 200 is parsed, so a 201 reply reaches the caller as a fault body with code 201 and
        // a message from the body's message field or the fallback text.
        if (response == null || response.code() != 200) {
            return faultResponse(response);
        }
        try {
            // Reading the body consumes it, so the logged string is the one that gets parsed.
            String responseJson = response.body().string();
            Log.i(TAG, "获取视频面试房间返回信息：" + responseJson);
            return JsonUtil.getEntity(responseJson, new TypeToken<ResponseBody<InterviewRoomResponse>>() {
            }.getType());
        } catch (Exception e) {
            return faultResponse(e);
        }
    }
}
