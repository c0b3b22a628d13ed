/*
 * Detects the device vendor family once from Build.MANUFACTURER and Build.BRAND and caches it for
 * later calls.
 */
package com.hyphenate.common;

import android.os.Build;

import java.util.Locale;

/**
 * Works out the phone's ROM family from the manufacturer and brand reported by the device.
 */
public class Rom {
    public static final String TAG = "Rom";

    private static RomType romType;

    public static synchronized RomType getRomType() {
        if (romType == null) {
            // Manufacturer and brand are joined with a space so a keyword in either field matches.
            romType = check(Build.MANUFACTURER + " " + Build.BRAND);
        }
        return romType;
    }

    /**
     * Checks run in order, case-insensitively, and the first hit wins: "Xiaomi Redmi" becomes
     * "xiaomi redmi" and returns XIAOMI; no match returns OTHERS.
     */
    private static RomType check(String vendor) {
        String v = vendor == null ? "" : vendor.toLowerCase(Locale.ROOT);
        if (v.contains("huawei") || v.contains("honor")) {
            return RomType.HUAWEI;
        } else if (v.contains("xiaomi") || v.contains("redmi")) {
            return RomType.XIAOMI;
        } else if (v.contains("oppo") || v.contains("realme") || v.contains("oneplus")) {
            return RomType.OPPO;
        } else if (v.contains("vivo")) {
            return RomType.VIVO;
        } else if (v.contains("meizu")) {
            return RomType.FLYME;
        } else if (v.contains("360") || v.contains("qiku")) {
            return RomType.QIKU;
        } else if (v.contains("smartisan")) {
            return RomType.SMARTISAN;
        }
        return RomType.OTHERS;
    }
}
