/*
 * Fetches one conversation record by id with a blocking, token-bearing GET and parses it into a
 * Conversation, using RestfulApi's fault handlers on failure.
 */
package com.hyphenate.common.api;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.hyphenate.common.RestfulClient;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.easeui.model.chat.chat.Conversation;

import okhttp3.Response;

/**
 * 按会话 id 获取服务端的会话信息（对方电话、状态等）
 */
public class ConversationApiImpl implements RestfulApi {

    public static final String TAG = "ConversationApi";

    public static final ConversationApiImpl INSTANCE = new ConversationApiImpl();

    public ConversationApiImpl() {
    }

    public static ConversationApiImpl getInstance() {
        return INSTANCE;
    }

    public ResponseBody<Conversation> getConversation(String conversationId, String token) {
        // The conversation id is spliced into the path as given, with no encoding.
        Response response = RestfulClient.getInstance().sendGetRequest(token, PREFIX + "conversation/" + conversationId);
        Log.i(TAG, "获取会话返回：" + response);
        // Only status 200 is parsed; anything else, or no reply, returns a fault body whose code
        // holds the status or 0.
        if (response == null || response.code() != 200) {
            return faultResponse(response);
        }
        try {
            String responseJson = response.body().string();
            Log.i(TAG, "获取会话返回信息：" + responseJson);
            return JsonUtil.getEntity(responseJson, new TypeToken<ResponseBody<Conversation>>() {
            }.getType());
        } catch (Exception e) {
            return faultResponse(e);
        }
    }
}
