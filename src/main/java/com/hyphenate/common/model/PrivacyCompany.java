/*
 * Company found by a name search, with display fields from the server and two flags. check follows
 * the on-screen selection and privacied whether the company is already blocked; only these two
 * flags have setters, so the other fields stay as received.
 */
package com.hyphenate.common.model;

import java.io.Serializable;

/**
 * 按名称查到的公司
 */
public class PrivacyCompany implements Serializable {
    public int id;
    public String name;
    public String shortName;
    /**
     * Number of recruiters at the company, read-only like the other server fields.
     */
    public int recruiterCount;
    public String industry;
    public String logo;
    public boolean check; // 界面上是否勾选
    public boolean privacied; // 是否已屏蔽

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public int getRecruiterCount() {
        return recruiterCount;
    }

    public String getIndustry() {
        return industry;
    }

    public String getLogo() {
        return logo;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public boolean isPrivacied() {
        return privacied;
    }

    public void setPrivacied(boolean privacied) {
        this.privacied = privacied;
    }
}
