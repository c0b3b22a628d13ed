/*
 * Bundles a person's name with a current position and company, built through the static build
 * factory and turned into one display line by getPositionDisplay.
 */
package com.hyphenate.common.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 用户姓名以及当前公司、职位的展示信息
 */
public class UserBasicDisplay implements Serializable {
    public String name;
    public String positionName;
    public String companyName;

    public String getName() {
        return name;
    }

    /**
     * Copies the three arguments as given, so null or empty values are kept and later treated as
     * missing by getPositionDisplay.
     */
    public static UserBasicDisplay build(String name, String positionName, String companyName) {
        UserBasicDisplay display = new UserBasicDisplay();
        display.name = name;
        display.positionName = positionName;
        display.companyName = companyName;
        return display;
    }

    /**
     * 公司与职位都有时返回 "公司 • 职位"，否则返回有的那个，都没有时返回空字符串
     */
    public String getPositionDisplay() {
        // TextUtils.isEmpty counts both null and "" as missing; for example, a null company with
        // position "Engineer" yields "Engineer".
        if (TextUtils.isEmpty(companyName)) {
            return TextUtils.isEmpty(positionName) ? "" : positionName;
        }
        if (TextUtils.isEmpty(positionName)) {
            return companyName;
        }
        return companyName + " • " + positionName;
    }
}
