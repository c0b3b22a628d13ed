/*
 * Serializable value object for a job posting: company, address, degree, salary, skills and
 * related fields are set through public setters and read back unchanged, except getPositionInfo,
 * which joins degree, work experience and salary into one summary line. The only input check is in
 * that method, where TextUtils.isEmpty treats both null and "" as absent; every other accessor
 * returns its field as stored, so skills may be null.
 */
package com.hyphenate.common.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class CardPosition implements Serializable {
    public String address;
    public String company;
    public String degree;
    public String desc;
    public String finance;
    public int id;
    public String name;
    public String salary;
    public List<String> skills;
    public String workExp;

    public String getAddress() {
        return address;
    }

    public String getCompany() {
        return company;
    }

    public String getDegree() {
        return degree;
    }

    public String getDesc() {
        return desc;
    }

    public String getFinance() {
        return finance;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Appends each non-empty part in the fixed order degree, workExp, salary. For example, degree
     * "Bachelor", empty workExp and salary "10k" give "Bachelor • 10k". If all three are empty,
     * the result is "".
     */
    public String getPositionInfo() {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(degree)) {
            sb.append(degree);
        }
        if (!TextUtils.isEmpty(workExp)) {
            // The separator goes in only once the builder already holds text, so the result never
            // starts or ends with " • ".
            if (sb.length() > 0) {
                sb.append(" • ");
            }
            sb.append(workExp);
        }
        if (!TextUtils.isEmpty(salary)) {
            if (sb.length() > 0) {
                sb.append(" • ");
            }
            sb.append(salary);
        }
        return sb.toString();
    }

    public String getSalary() {
        return salary;
    }

    public List<String> getSkills() {
        return skills;
    }

    public String getWorkExp() {
        return workExp;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setFinance(String finance) {
        this.finance = finance;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public void setSkills(List<String> skills) {
        this.skills = skills;
    }

    public void setWorkExp(String workExp) {
        this.workExp = workExp;
    }

}
