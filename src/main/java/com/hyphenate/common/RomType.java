/*
 * Enumerates recognised ROM families, each carrying an uppercase label; OTHERS is labelled
 * ANDROID.
 */
package com.hyphenate.common;

import java.util.Locale;

public enum RomType {
    HUAWEI("HUAWEI"),XIAOMI("XIAOMI"),OPPO("OPPO"),VIVO("VIVO"), FLYME("FLYME"), QIKU("QIKU"),SMARTISAN("SMARTISAN"), OTHERS("ANDROID");

    public String value;

    RomType(String value){
        this.value = value;
    }

    public String value(){
        return value;
    }

    /**
     * toLowerCase uses the root locale.
     */
    public String valueLowerCase() {
        // The root locale keeps the mapping fixed, so HUAWEI becomes huawei even on a
        // Turkish-locale device.
        return value.toLowerCase(Locale.ROOT);
    }
}
