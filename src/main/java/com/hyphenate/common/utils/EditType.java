/*
 * Lists the editable field kinds, each with a key string for passing between screens and a Chinese
 * label; fromValue turns a key back into a constant by scanning all constants, and
 * StringUtil.isValidType picks a check per constant.
 */
package com.hyphenate.common.utils;

/**
 * 通用编辑页的输入类型，value 通过 Intent 传递
 */
public enum EditType {
    NAME("name", "姓名"), WECHAT("wechat", "微信号"), COMPANY("company", "公司名称"), URL("url", "网址");

    private final String value;

    private final String chineseValue;

    EditType(String value, String chineseValue) {
        this.value = value;
        this.chineseValue = chineseValue;
    }

    public String value() {
        return value;
    }

    public String chineseValue() {
        return chineseValue;
    }

    /**
     * 未知或 null 时返回 null
     */
    public static EditType fromValue(String value) {
        if (value == null) {
            return null;
        }
        for (EditType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
