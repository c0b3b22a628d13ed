/*
 * Maps the device RomType to its singleton binder. HUAWEI, XIAOMI, OPPO and VIVO get their own
 * binder, and every other value falls back to JiguangPushBinder.
 */
package com.example.push;

import com.hyphenate.common.RomType;

public class PushBinderFactory {
    public static PushBinder getPushBinderByRomType(RomType romType) {
        switch (romType) {
            case HUAWEI:
                return HuaweiPushBinder.INSTANCE;
            case XIAOMI:
                return XiaoMiPushBinder.INSTANCE;
            case OPPO:
                return OppoPushBinder.INSTANCE;
            case VIVO:
                return VivoPushBinder.INSTANCE;
            default:
                return JiguangPushBinder.INSTANCE;
        }
    }
}
