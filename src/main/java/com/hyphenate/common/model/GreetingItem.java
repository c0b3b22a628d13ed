/*
 * Numbered greeting text with read-only getters; newInstance builds one from an id and content in
 * a single call without checking either value.
 */
package com.hyphenate.common.model;

import java.io.Serializable;

/**
 * 打招呼语
 */
public class GreetingItem implements Serializable {
    public int id;
    public String content;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public static GreetingItem newInstance(int id, String content) {
        GreetingItem greetingItem = new GreetingItem();
        greetingItem.id = id;
        greetingItem.content = content;
        return greetingItem;
    }
}
