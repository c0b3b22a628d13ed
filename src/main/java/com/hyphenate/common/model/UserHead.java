/*
 * Read-only holder for one headImg string, exposed through a single getter.
 */
package com.hyphenate.common.model;

import java.io.Serializable;

/**
 * 保存基本信息后返回的头像地址
 */
public class UserHead implements Serializable {
    public String headImg;

    public String getHeadImg() {
        return headImg;
    }
}
