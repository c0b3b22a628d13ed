/*
 * Editable job intention with value-style helpers. valueCopy and valueEquals cover the same eight
 * fields, so a new field has to be added to both, or a copy will stop comparing equal to its
 * source. toString gives the two-line text described on it.
 */
package com.hyphenate.common.model.position;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 求职意向
 */
public class JobDesire implements Serializable {
    public int id;
    public String positionName;
    public int positionType;
    public int cityId;
    public String cityName;
    public int salaryDown;
    public int salaryUp;
    public String industry; // 期望行业 id，多个以逗号分隔

    public int getId() {
        return id;
    }

    public String getPositionName() {
        return positionName;
    }

    public int getPositionType() {
        return positionType;
    }

    public int getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public int getSalaryDown() {
        return salaryDown;
    }

    public int getSalaryUp() {
        return salaryUp;
    }

    public String getIndustry() {
        return industry;
    }

    /**
     * 两行展示：第一行职位名称，第二行城市 • 薪资（简历中的求职期望列表按换行拆分）
     */
    @Override
    public String toString() {
        // Any salaryDown of 0 or below shows the negotiable label whatever salaryUp is; otherwise
        // salaryDown 10 and salaryUp 20 give "10-20K".
        String salary = salaryDown <= 0 ? "薪资面议" : salaryDown + "-" + salaryUp + "K";
        // A null cityName drops both the city and the separator, while a null positionName prints
        // as the text null.
        return positionName + "\n" + (cityName == null ? "" : cityName + " • ") + salary;
    }

    /**
     * 复制全部字段得到一个新对象
     */
    public JobDesire valueCopy() {
        JobDesire desire = new JobDesire();
        desire.id = id;
        desire.positionName = positionName;
        desire.positionType = positionType;
        desire.cityId = cityId;
        desire.cityName = cityName;
        desire.salaryDown = salaryDown;
        desire.salaryUp = salaryUp;
        // The strings are shared rather than copied, which is enough because Java strings are
        // immutable.
        desire.industry = industry;
        return desire;
    }

    /**
     * 比较全部字段，另一方为 null 时返回 false
     */
    public boolean valueEquals(JobDesire other) {
        if (other == null) {
            return false;
        }
        // TextUtils.equals treats two nulls as equal, so strings left unset on both sides still
        // compare equal.
        return id == other.id
                && positionType == other.positionType
                && cityId == other.cityId
                && salaryDown == other.salaryDown
                && salaryUp == other.salaryUp
                && TextUtils.equals(positionName, other.positionName)
                && TextUtils.equals(cityName, other.cityName)
                && TextUtils.equals(industry, other.industry);
    }
}
