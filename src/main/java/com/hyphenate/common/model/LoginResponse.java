/*
 * Identity returned at login: the user's uuid, an auth token and the current role code, read
 * through getters.
 */
package com.hyphenate.common.model;

import java.io.Serializable;

/**
 * 登录成功后返回的身份信息
 */
public class LoginResponse implements Serializable {
    public String uuid;
    public String token;
    public int currentRole; // 当前身份：1 求职者，2 招聘者

    public String getUuid() {
        return uuid;
    }

    public String getToken() {
        return token;
    }

    public int getCurrentRole() {
        return currentRole;
    }
}
