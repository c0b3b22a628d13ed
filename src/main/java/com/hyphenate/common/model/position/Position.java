/*
 * Editable position record with a getter and a setter for every field except status, which has
 * only a getter. Education, experience, type and status are integer codes, the tags are one
 * comma-joined string, and the salary is two ints plus a month count.
 */
package com.hyphenate.common.model.position;

import com.hyphenate.common.model.Address;

import java.io.Serializable;

/**
 * 职位详情
 */
public class Position implements Serializable {
    public int id;
    public String positionName;
    public int positionType;
    public String positionDesc;
    public String positionTags; // 以逗号分隔
    public int education;
    public int workExperience;
    /**
     * salaryDown and salaryUp are plain ints, and nothing here checks that the lower bound stays
     * below the upper one.
     */
    public int salaryDown;
    public int salaryUp;
    /**
     * Starts at 12, so a newly built Position counts twelve salary months until it is set
     * otherwise.
     */
    public int salaryMonth = 12;
    public String workNature; // 全职、兼职、实习
    public Address address;
    public int status; // 见 PositionStatus

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public int getPositionType() {
        return positionType;
    }

    public void setPositionType(int positionType) {
        this.positionType = positionType;
    }

    public String getPositionDesc() {
        return positionDesc;
    }

    public void setPositionDesc(String positionDesc) {
        this.positionDesc = positionDesc;
    }

    public String getPositionTags() {
        return positionTags;
    }

    public void setPositionTags(String positionTags) {
        this.positionTags = positionTags;
    }

    public int getEducation() {
        return education;
    }

    public void setEducation(int education) {
        this.education = education;
    }

    public int getWorkExperience() {
        return workExperience;
    }

    public void setWorkExperience(int workExperience) {
        this.workExperience = workExperience;
    }

    public int getSalaryDown() {
        return salaryDown;
    }

    public void setSalaryDown(int salaryDown) {
        this.salaryDown = salaryDown;
    }

    public int getSalaryUp() {
        return salaryUp;
    }

    public void setSalaryUp(int salaryUp) {
        this.salaryUp = salaryUp;
    }

    public int getSalaryMonth() {
        return salaryMonth;
    }

    public void setSalaryMonth(int salaryMonth) {
        this.salaryMonth = salaryMonth;
    }

    public String getWorkNature() {
        return workNature;
    }

    public void setWorkNature(String workNature) {
        this.workNature = workNature;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        // Stores the given Address reference, so later edits to that object show through this
        // position.
        this.address = address;
    }

    public int getStatus() {
        return status;
    }
}
