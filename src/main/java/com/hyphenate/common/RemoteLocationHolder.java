/*
 * Holds the server endpoints as mutable statics, each paired with fixed production and development
 * constants. switchToDev and switchToProd overwrite all five current values together, and the
 * getters return whatever was last assigned. Nothing synchronizes these fields, so what a getter
 * returns depends only on which switch method ran last.
 */
package com.hyphenate.common;

public class RemoteLocationHolder {
    public static final String RESTFUL_PROD = "https://api.prod-server.example/";
    public static final String RESTFUL_DEV = "http://dev.test-server.example/";
    public static String RESTFUL_URL = "http://dev.test-server.example/";

    public static final String XMPP_PROD = "xmpp.prod-server.example";

    public static final String XMPP_DEV = "xmpp.test-server.example";

    public static String XMPP = "xmpp.prod-server.example";

    public static final String XMPPADMIN_PROD = "xmppadmin.prod-server.example";

    public static final String XMPPADMIN_DEV = "xmppadmin.test-server.example";

    public static String XMPPADMIN = "xmppadmin.prod-server.example";

    public static final String JITSI_PROD = "https://jitsi.prod-server.example/";
    public static final String JITSI_DEV = "https://jitsi.test-server.example/";

    public static String JITSI = "https://jitsi.prod-server.example/";

    public static final String M_STATION_PROD = "https://m.prod-server.example/";
    public static final String M_STATION_DEV = "http://m.test-server.example/";

    /**
     * Set from the production constant, so isProvEnv reports true until switchToDev runs.
     */
    public static String M_STATION = M_STATION_PROD;

    public static String getRestfulUrl() {
        return RESTFUL_URL;
    }

    public static String getXMPP() {
        return XMPP;
    }

    public static String getXMPPADMIN() {
        return XMPPADMIN;
    }

    public static String getJITSI() {
        return JITSI;
    }
    public static String getmStation() {
        return M_STATION;
    }

    public static final boolean isProvEnv() {
        // Only M_STATION is compared, but both switch methods assign it along with the other four,
        // so it tracks the last switch call.
        return M_STATION.equals(M_STATION_PROD);
    }

    public static final String getDefaultEnv(String channel) {
        // Returns "prod" only for an exact match with the one literal channel name; any other
        // value, null included, yields "dev".
        return "跳跳招聘".equals(channel) ? "prod":"dev";
    }

    public static final void switchToDev() {
        RESTFUL_URL = RESTFUL_DEV;
        XMPP = XMPP_DEV;
        XMPPADMIN = XMPPADMIN_DEV;
        JITSI = JITSI_DEV;
        M_STATION = M_STATION_DEV;
    }

    public static final void switchToProd() {
        RESTFUL_URL = RESTFUL_PROD;
        XMPP = XMPP_PROD;
        XMPPADMIN = XMPPADMIN_PROD;
        JITSI = JITSI_PROD;
        M_STATION = M_STATION_PROD;
    }

}
