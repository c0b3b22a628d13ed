/*
 * Holds two process-wide flags for whether red-dot prompts have been seen; volatile makes a write
 * on one thread visible to readers on others, and clear resets both.
 */
package com.hyphenate.common.cache;

/**
 * 红点提示是否已查看（仅内存，本次运行有效）
 */
public class RedPotNoticeData {

    private static volatile boolean positionChecked = false;

    private static volatile boolean companyHomeChecked = false;

    public static boolean isPositionChecked() {
        return positionChecked;
    }

    public static void setPositionChecked(boolean checked) {
        positionChecked = checked;
    }

    public static void setCompanyHomeChecked(boolean checked) {
        companyHomeChecked = checked;
    }

    public static void clear() {
        positionChecked = false;
        companyHomeChecked = false;
    }
}
