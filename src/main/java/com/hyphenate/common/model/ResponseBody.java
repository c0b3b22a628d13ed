/*
 * Generic reply envelope whose fields are read through getters. Only code and message have
 * setters, so data is filled only by direct field access.
 */
package com.hyphenate.common.model;

import java.io.Serializable;

/**
 * 服务端统一返回体：code 为 200 时成功，data 为具体数据，message 为提示信息。
 */
public class ResponseBody<T> implements Serializable {
    public int code;
    public String message;
    public T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ResponseBody{code=" + code + ", message=" + message + ", data=" + data + "}";
    }
}
