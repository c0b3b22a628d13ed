/*
 * Bundles three identifier strings, imei, oaid and androidid, into one object with getters and
 * setters.
 */
package com.hyphenate.common.model;

public class Device {
    public String imei;
    public String oaid;
    public String androidid;

    /**
     * Builds a Device by passing each argument to its setter, so any of them may be null.
     */
    public static Device newInstance(String imei, String oaid, String androidid) {
        Device device = new Device();
        device.setImei(imei);
        device.setOaid(oaid);
        device.setAndroidid(androidid);
        return device;
    }

    public String getAndroidid() {
        return androidid;
    }

    public String getImei() {
        return imei;
    }

    public String getOaid() {
        return oaid;
    }

    public void setAndroidid(String androidid) {
        this.androidid = androidid;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }
}
