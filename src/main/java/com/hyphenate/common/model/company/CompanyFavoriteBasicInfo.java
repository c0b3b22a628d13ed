/*
 * Read-only summary of a followed company: id, logo and short name, exposed through getters only.
 */
package com.hyphenate.common.model.company;

import java.io.Serializable;

/**
 * 关注的公司
 */
public class CompanyFavoriteBasicInfo implements Serializable {
    public int id;
    public String logo;
    public String shortName;

    public int getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public String getShortName() {
        return shortName;
    }
}
