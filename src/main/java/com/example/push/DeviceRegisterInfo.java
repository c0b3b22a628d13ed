/*
 * Request body for the device registration call made by PushBinder.post. It carries the push
 * registration id, the account username, the device type, a display name and the app version.
 * Every binder builds it through create, which stores the RomType as the string its value method
 * returns rather than the enum itself.
 */
package com.example.push;

import com.hyphenate.common.RomType;

public class DeviceRegisterInfo {
    public String regId;
    public String username;
    public String deviceType;
    public String displayName;
    public String appVersion;
    public DeviceRegisterInfo(String regId, String username, String deviceType, String displayName, String appVersion) {
        this.regId = regId;
        this.username = username;
        this.deviceType = deviceType;
        this.displayName = displayName;
        this.appVersion = appVersion;
    }

    public static DeviceRegisterInfo create(String regId, String username, RomType romType, String displayName, String appVersion) {
        return new DeviceRegisterInfo(regId, username, romType.value(), displayName, appVersion);
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getRegId() {
        return regId;
    }

    public String getUsername() {
        return username;
    }
}
