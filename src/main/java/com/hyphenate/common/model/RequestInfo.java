/*
 * Wraps a request body of any type T together with the caller's uuid and token. Callers fill all
 * three through the setters, and nothing here checks that any of them is set before the object is
 * used.
 */
package com.hyphenate.common.model;

import java.io.Serializable;

/**
 * 请求信息：调用者的 uuid、访问令牌与请求体。
 */
public class RequestInfo<T> implements Serializable {
    public String uuid;
    public String token;
    public T requestBody;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public T getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(T requestBody) {
        this.requestBody = requestBody;
    }
}
