/*
 * Carries the single integer id returned after a record is created.
 */
package com.hyphenate.common.model;

import java.io.Serializable;

/**
 * 新建记录后服务端返回的 id
 */
public class ResponseId implements Serializable {
    public int id;

    public int getId() {
        return id;
    }
}
