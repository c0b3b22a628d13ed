/*
 * Holds a display string for a link together with an ActionData carrying a target URI and a data
 * map, via public fields, getters and setters.
 */
package com.hyphenate.common.model;

public class EpinNotificationAction {
    public String linkDisplay;
    public ActionData android;

    public ActionData getAndroid() {
        return android;
    }

    public String getLinkDisplay() {
        return linkDisplay;
    }

    public void setAndroid(ActionData android) {
        this.android = android;
    }

    public void setLinkDisplay(String linkDisplay) {
        this.linkDisplay = linkDisplay;
    }

}
