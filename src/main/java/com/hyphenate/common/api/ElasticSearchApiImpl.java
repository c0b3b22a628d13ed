/*
 * Builds a suggestion query from an index name and a keyword, sends it as a blocking GET without a
 * token, and parses the reply into a list of KeywordResponse, falling back to RestfulApi's fault
 * bodies on failure.
 */
package com.hyphenate.common.api;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.hyphenate.common.RestfulClient;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.es.KeywordResponse;
import com.hyphenate.common.utils.JsonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import okhttp3.Response;

/**
 * 搜索联想词：在指定的搜索索引中按关键词取联想结果，不需要登录令牌
 */
public class ElasticSearchApiImpl implements RestfulApi {

    public static final String TAG = "ElasticSearchApi";

    public static final ElasticSearchApiImpl INSTANCE = new ElasticSearchApiImpl();

    public ElasticSearchApiImpl() {
    }

    public static ElasticSearchApiImpl getInstance() {
        return INSTANCE;
    }

    /**
     * Null becomes an empty value; an encoding failure returns the raw text.
     */
    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public ResponseBody<List<KeywordResponse>> keywordSearch(String keyword, String esIndex) {
        // Both values are encoded, so index "a" and keyword "c b" give
        // es/keyword?index=a&keyword=c+b under PREFIX.
        String url = PREFIX + "es/keyword?index=" + encode(esIndex) + "&keyword=" + encode(keyword);
        // The token argument is null here, unlike the other API classes.
        Response response = RestfulClient.getInstance().sendGetRequest(null, url);
        Log.i(TAG, "获取联想词返回：" + response);
        if (response == null || response.code() != 200) {
            return faultResponse(response);
        }
        try {
            String responseJson = response.body().string();
            Log.i(TAG, "获取联想词返回信息：" + responseJson);
            return JsonUtil.getEntity(responseJson, new TypeToken<ResponseBody<List<KeywordResponse>>>() {
            }.getType());
        } catch (Exception e) {
            return faultResponse(e);
        }
    }
}
