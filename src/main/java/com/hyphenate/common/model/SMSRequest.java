/*
 * Serializable request carrying a mobile number, a signature, a long timestamp and a token, all as
 * public fields with plain getters and setters. No field is computed or validated here.
 */
package com.hyphenate.common.model;

import java.io.Serializable;

public class SMSRequest implements Serializable {
    /**
     * Public static constant exposed on the class; none of the shown methods read it.
     */
    public static final String CLIENT = "diordna";
    public String mobile;
    public String signature;
    public long timestamp;
    public String token;

    public String getMobile() {
        return mobile;
    }

    public String getSignature() {
        return signature;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getToken() {
        return token;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
