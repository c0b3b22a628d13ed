package com.hyphenate.common.api;

import com.hyphenate.common.model.Image;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;

import okhttp3.RequestBody;

/**
 * 文件上传接口
 */
public interface UploadFileApi extends RestfulApi {
    /**
     * 上传图片
     */
    ResponseBody<Image> uploadImage(RequestInfo<RequestBody> requestInfo);

    /**
     * 上传语音
     */
    ResponseBody<Image> uploadVoice(RequestInfo<RequestBody> requestInfo);
}
