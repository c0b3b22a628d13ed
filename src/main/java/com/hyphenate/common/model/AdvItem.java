/*
 * A named sample text for the personal-strengths section; newInstance fills both public fields in
 * one call without checking either value.
 */
package com.hyphenate.common.model;

import java.io.Serializable;

/**
 * 个人优势示例
 */
public class AdvItem implements Serializable {
    public String name;
    public String content;

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public static AdvItem newInstance(String name, String content) {
        AdvItem advItem = new AdvItem();
        advItem.name = name;
        advItem.content = content;
        return advItem;
    }
}
