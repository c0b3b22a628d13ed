/*
 * Holds one report category as a numeric id and a display title, read through plain getters; there
 * are no setters.
 */
package com.hyphenate.common.model;

import java.io.Serializable;

/**
 * 举报分类
 */
public class ReportCategory implements Serializable {
    public int id;
    public String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
