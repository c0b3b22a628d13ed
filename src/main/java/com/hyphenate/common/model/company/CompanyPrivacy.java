/*
 * Read-only entry with two distinct ids, the record's own and the company's, plus the company
 * name.
 */
package com.hyphenate.common.model.company;

import java.io.Serializable;

/**
 * 已屏蔽的公司
 */
public class CompanyPrivacy implements Serializable {
    public int id; // 屏蔽记录 id
    public int companyId;
    public String name;

    public int getId() {
        return id;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getName() {
        return name;
    }
}
