/*
 * Holds a mobile string and an int password value with plain getters and setters.
 */
package com.hyphenate.common.model;

public class PasswordState {
    public String mobile;
    public int password;

    public String getMobile() {
        return mobile;
    }

    public int getPassword() {
        return password;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPassword(int password) {
        this.password = password;
    }
}
