/*
 * Holds a pending payment's prepay id and a uuid, plus a success flag. The flag starts false and
 * is set to true by WXPayEntryActivity after a successful pay response, before the order is stored
 * again as JSON.
 */
package com.example.jobAndroid.wxapi;

public class WXPayOrder {
    public String prepayId;
    public String uuid;
    // 表示是否支付成功
    public boolean success;

    public WXPayOrder() {}
    public WXPayOrder(String prepayId, String uuid) {
        this.prepayId = prepayId;
        this.uuid = uuid;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
