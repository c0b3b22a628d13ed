/*
 * Read-only reference entry for one welfare kind, with two separate icon strings, icon and
 * icon_white, each with its own getter.
 */
package com.hyphenate.common.model.company;

import java.io.Serializable;

/**
 * 福利基础数据：分类、名称与图标
 */
public class Welfare implements Serializable {
    public String category;
    public String title;
    public String icon;
    public String icon_white;

    public String getCategory() {
        return category;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getIcon_white() {
        return icon_white;
    }
}
