/*
 * Serializable work summary for a user: company and position names, start and end times as
 * strings, a salary range as two ints, and an id with a desired position name. Its getters and
 * setters only read and write the public fields. getPositionDisplay is the one derived value,
 * joining company and position into one label.
 */
package com.hyphenate.common.model.user;

import android.text.TextUtils;

import java.io.Serializable;

public class UserShortWorkInfo implements Serializable {

    public String companyName;
    public int desireId;
    public String desiresPositionName;
    public int eduDegree;

    public String endAt;
    public int endSalary;

    public String positionName;
    public String startAt;
    public int startSalary;

    public String getCompanyName() {
        return companyName;
    }


    public int getDesireId() {
        return desireId;
    }


    public String getDesiresPositionName() {
        return desiresPositionName;
    }

    public int getEduDegree() {
        return eduDegree;
    }

    public String getEndAt() {
        return endAt;
    }

    public int getEndSalary() {
        return endSalary;
    }

    /**
     * Needs both names: if either is null or empty, the result is the empty string, never half a
     * label. Otherwise company comes first, e.g. companyName "ABC" and positionName "Designer"
     * give "ABC • Designer".
     */
    public String getPositionDisplay() {
        if (TextUtils.isEmpty(positionName) || TextUtils.isEmpty(companyName)) {
            return "";
        }
        return companyName + " • " + positionName;
    }

    public String getPositionName() {
        return positionName;
    }

    public String getStartAt() {
        return startAt;
    }

    public int getStartSalary() {
        return startSalary;
    }


    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setDesireId(int desireId) {
        this.desireId = desireId;
    }

    public void setDesiresPositionName(String desiresPositionName) {
        this.desiresPositionName = desiresPositionName;
    }

    public void setEduDegree(int eduDegree) {
        this.eduDegree = eduDegree;
    }

    public void setEndAt(String endAt) {
        this.endAt = endAt;
    }

    public void setEndSalary(int endSalary) {
        this.endSalary = endSalary;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public void setStartAt(String startAt) {
        this.startAt = startAt;
    }

    public void setStartSalary(int startSalary) {
        this.startSalary = startSalary;
    }
}
