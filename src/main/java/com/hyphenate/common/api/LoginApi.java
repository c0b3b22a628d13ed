package com.hyphenate.common.api;

import android.content.Context;

import com.hyphenate.common.model.LoginResponse;
import com.hyphenate.common.model.PasswordState;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.SMSRequest;

/**
 * 登录、验证码、密码与手机号相关接口
 */
public interface LoginApi extends RestfulApi {
    /**
     * 向手机发送登录验证码
     */
    ResponseBody<LoginResponse> postSMSCode(RequestInfo<SMSRequest> smsRequestRequestBody, Context context);

    /**
     * 用户手机登录
     */
    ResponseBody<LoginResponse> postSMSCodeLogin(RequestInfo<String> smsRequestRequestBody);

    /**
     * 获取用户是否存在密码信息
     */
    ResponseBody<PasswordState> getPasswordState(String accessToken);

    /**
     * 用户账号密码登录
     */
    ResponseBody<LoginResponse> postPasswordLogin(RequestInfo<String> accountRequestBody);

    /**
     * 登录时重置密码
     */
    ResponseBody postResetPWD(RequestInfo<String> setPWDRequestBody);

    /**
     * 向手机发送更换手机号验证码
     */
    ResponseBody postSMSCodeChangeMobile(RequestInfo<SMSRequest> requestRequestBody, Context context);

    /**
     * 向手机发送重置密码验证码
     */
    ResponseBody postSMSCodeForResetPWD(RequestInfo<SMSRequest> requestRequestBody, Context context);

    /**
     * 修改密码
     */
    ResponseBody postChangePWD(RequestInfo<String> accountRequestBody);

    /**
     * 修改手机号
     */
    ResponseBody postChangeMobile(RequestInfo<String> smsRequestRequestBody);
}
