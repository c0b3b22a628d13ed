/*
 * Pairs an education level's id with its name, read through two getters.
 */
package com.hyphenate.common.model.user;

import java.io.Serializable;

/**
 * 学历
 */
public class EduItem implements Serializable {
    public int id;
    public String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
