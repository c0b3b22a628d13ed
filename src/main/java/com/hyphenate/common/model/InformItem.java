/*
 * Report category with an id, a type number and a display title, read through getters only.
 */
package com.hyphenate.common.model;

import java.io.Serializable;

/**
 * 帖子的举报分类
 */
public class InformItem implements Serializable {
    public int id;
    public int type;
    public String title;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }
}
