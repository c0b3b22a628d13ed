/*
 * Mutable record of a company administrator's name, duty and mobile number, each a plain string
 * with a getter and a setter and no validation.
 */
package com.hyphenate.common.model.company;

import java.io.Serializable;

/**
 * 公司管理员
 */
public class CompanyAdmin implements Serializable {
    public String name;
    public String duty;
    public String mobile;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDuty() {
        return duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
