/*
 * Plain serializable holder of five job-posting choices, with getters, setters and a toString that
 * lists every field.
 */
package com.example.android.listener;

import java.io.Serializable;

/**
 * 发布职位时选择的薪资范围（K）、薪资月数、学历和工作经验代码
 */
public class ValueItem implements Serializable {

    /**
     * All fields are ints and stay 0 until they are set.
     */
    public int salaryStart;
    public int salaryEnd;
    public int month;
    public int edu;
    public int workExp;

    public int getSalaryStart() {
        return salaryStart;
    }

    public void setSalaryStart(int salaryStart) {
        this.salaryStart = salaryStart;
    }

    public int getSalaryEnd() {
        return salaryEnd;
    }

    public void setSalaryEnd(int salaryEnd) {
        this.salaryEnd = salaryEnd;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getEdu() {
        return edu;
    }

    public void setEdu(int edu) {
        this.edu = edu;
    }

    public int getWorkExp() {
        return workExp;
    }

    public void setWorkExp(int workExp) {
        this.workExp = workExp;
    }

    /**
     * Prints the five fields by name in declaration order.
     */
    @Override
    public String toString() {
        return "ValueItem{salaryStart=" + salaryStart + ", salaryEnd=" + salaryEnd + ", month=" + month
                + ", edu=" + edu + ", workExp=" + workExp + "}";
    }
}
