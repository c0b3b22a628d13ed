/*
 * Uploads image and voice files by posting an OkHttp RequestBody wrapped in a RequestInfo. Each
 * method first checks the token, then posts through the shared RestfulClient. A null or non-200
 * response, or any exception while reading or parsing, goes to faultResponse; otherwise the body
 * is parsed into ResponseBody<Image>.
 */
package com.hyphenate.common.api;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.hyphenate.common.RestfulClient;
import com.hyphenate.common.model.Image;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.utils.JsonUtil;

import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadFileApiImpl implements UploadFileApi {

    public static final String TAG = "UserAPI";

    /**
     * Single shared instance, returned as the UploadFileApi interface by getInstance.
     */
    public static final UploadFileApi INSTANCE = new UploadFileApiImpl();

    public static UploadFileApi getInstance(){

        return INSTANCE;
    }


    @Override
    public ResponseBody<Image> uploadImage(RequestInfo<RequestBody> requestInfo) {
        String token = requestInfo.getToken();
        // A null or empty token returns null before any request is made, not a fault result, so
        // callers must check for null as well as for a failed ResponseBody.
        if (token == null || token.isEmpty()) {
            return null;
        }

        String url = PREFIX + "files/images";
        Response response = RestfulClient.getInstance().sendPostRequest(requestInfo, url);
        if(response == null || response.code() != 200){
            return faultResponse(response);
        }
        try {
            String resStr = response.body().string();
            Log.i(TAG, "图片上传成功信息返回：" + resStr);
            ResponseBody<Image> responseBody =
                    JsonUtil.getEntity(resStr, new TypeToken<ResponseBody<Image>>(){}.getType());
            return responseBody;
        } catch (Exception e){
            return faultResponse(e);
        }
    }

    @Override
    public ResponseBody<Image> uploadVoice(RequestInfo<RequestBody> requestInfo) {
        String token = requestInfo.getToken();
        if (token == null || token.isEmpty()) {
            return null;
        }

        // Voice uploads post to file/voices, a separate path from files/images above, but the
        // reply is still parsed as ResponseBody<Image>.
        String url = PREFIX + "file/voices";
        Response response = RestfulClient.getInstance().sendPostRequest(requestInfo, url);
        if(response == null || response.code() != 200){
            return faultResponse(response);
        }
        try {
            String resStr = response.body().string();
            Log.i(TAG, "语音上传成功信息返回：" + resStr);
            ResponseBody<Image> responseBody =
                    JsonUtil.getEntity(resStr, new TypeToken<ResponseBody<Image>>(){}.getType());
            return responseBody;
        } catch (Exception e){
            return faultResponse(e);
        }
    }
}
