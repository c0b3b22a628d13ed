/*
 * Carries a candidate search: keyword, city, position type and the same education, experience,
 * status, salary, age and gender filters as the recommendation request, each stored by a setter
 * with no checks.
 */
package com.hyphenate.common.model.user;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索人才请求
 */
public class UserSearchRequest implements Serializable {
    public int page;
    public String key;
    /**
     * Boxed, so null means no city was set, while positionType, being an int, reads 0 when unset.
     */
    public Integer cityId;
    public int positionType;
    public String education; // 学历编码，多个以逗号分隔
    public String workExperience;
    public String workStatus;
    public String salary;
    public List<Integer> age;
    /**
     * Null leaves gender unset; any Integer value is stored as given.
     */
    public Integer gender;

    public void setPage(int page) {
        this.page = page;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public void setPositionType(int positionType) {
        this.positionType = positionType;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public void setWorkExperience(String workExperience) {
        this.workExperience = workExperience;
    }

    public void setWorkStatus(String workStatus) {
        this.workStatus = workStatus;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public void setAge(List<Integer> age) {
        this.age = age;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }
}
