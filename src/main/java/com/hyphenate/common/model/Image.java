/*
 * Holds the single url field returned after an upload.
 */
package com.hyphenate.common.model;

import java.io.Serializable;

/**
 * 上传图片后返回的地址
 */
public class Image implements Serializable {
    public String url;

    public String getUrl() {
        return url;
    }
}
