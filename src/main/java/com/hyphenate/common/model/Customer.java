/*
 * Feedback payload with text content and a list of image addresses, both set by the caller.
 */
package com.hyphenate.common.model;

import java.io.Serializable;
import java.util.List;

/**
 * 意见反馈
 */
public class Customer implements Serializable {
    public String content; // 反馈内容
    public List<String> images; // 反馈图片地址

    public void setContent(String content) {
        this.content = content;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }
}
