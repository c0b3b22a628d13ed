/*
 * Read-only id and name pair for a business district, exposed through public fields and getters.
 */
package com.hyphenate.common.model;

import java.io.Serializable;

/**
 * 商圈
 */
public class BusinessArea implements Serializable {
    public int id;
    public String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
