package com.hyphenate.common.model;

import java.io.Serializable;

/**
 * 举报分类
 */
public class InformItem implements Serializable {
    public int id;
    public int type;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }
}
