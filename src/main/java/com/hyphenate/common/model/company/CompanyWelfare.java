/*
 * Read-only welfare item filled in by a company, with category, title and description strings and
 * no logic.
 */
package com.hyphenate.common.model.company;

import java.io.Serializable;

/**
 * 公司填写的一项福利
 */
public class CompanyWelfare implements Serializable {
    public String category;
    public String title;
    public String description;

    public String getCategory() {
        return category;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
