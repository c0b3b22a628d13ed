/*
 * A serializable summary of a user, used in list views, with public fields and plain accessors.
 * `getCreatedTimeStamp` parses `createdAt` through `DateUtil` using `TIME_FORMAT`.
 * `getGraduateYear` returns the sentinel -2 for the business-man identity instead of the stored
 * year. `getPositionDisplay` joins company and position into one label only when both are present.
 */
package com.hyphenate.common.model.user;

import android.text.TextUtils;

import com.hyphenate.common.constants.UserRole;
import com.hyphenate.common.utils.DateUtil;

import java.io.Serializable;

public class SummaryUserInfo implements Serializable {

    /**
     * The same pattern `PositionShortInfo` uses; `createdAt` must match it for
     * `getCreatedTimeStamp`.
     */
    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";

    /**
     * 用户创建时间
     */
    public String createdAt;
    /**
     * buisness_man string 投递记录时公司+岗位
     * contacts string 刷到职业人列表 工作单位 展示
     */
    public String workPositionName;
    /**
     * 学历
     */
    public String eduDegree;
    /**
     * 身份
     */
    public int identity;
    /**
     * 性别：1.男，2.女
     */
    public int gender;

    /**
     * 员工职位收藏用，投递记录，事业人列表,显示职位名称
     */
    public String positionName;

    /**
     * 月薪区间
     */
    public int endSalary;

    /**
     * 毕业年份
     */
    public int graduateYear;
    /**
     * Position id linked to this summary; a plain int, so 0 when unset.
     */
    public int positionId;
    /**
     * Lower bound of the salary range whose upper bound is `endSalary`; neither value checks that
     * the lower bound stays at or below the upper one.
     */
    public int startSalary;
    public String advantage;
    public String uuid;
    /**
     * 姓名
     */
    public String name;

    /**
     * 工作公司名称
     */
    public String workCompany;
    /**
     * 工作几年
     */
    public String workYear;
    public String headImg;

    /**
     * 投递记录，事业人列表 马甲名
     */
    public String relationPositionName;

    public String getAdvantage() {
        return advantage;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * Delegates to `DateUtil`, so the result depends on `createdAt` following `TIME_FORMAT`.
     */
    public long getCreatedTimeStamp() {
        return DateUtil.date2TimeStamp(createdAt, TIME_FORMAT);
    }

    public String getEduDegree() {
        return eduDegree;
    }

    public int getEndSalary() {
        return endSalary;
    }

    public int getGender() {
        return gender;
    }

    /**
     * When `identity` equals `UserRole.BUSINESS_MAN`'s code, -2 is returned whatever
     * `graduateYear` holds, so callers must treat -2 as a marker and not as a year.
     * `User.getGraduatedYear` uses the same -2 marker.
     */
    public int getGraduateYear() {
        if (identity == UserRole.BUSINESS_MAN.getCode()) {
            return -2;
        }

        return graduateYear;
    }

    public String getHeadImg() {
        return headImg;
    }

    public int getIdentity() {
        return identity;
    }

    public String getName() {
        return name;
    }

    /**
     * Gives an empty string if either part is null or empty; otherwise "company • position". For
     * example, `workCompany` C with `positionName` P gives "C • P", while a missing company gives
     * "" even when a position name exists.
     */
    public String getPositionDisplay() {
        if (TextUtils.isEmpty(positionName) || TextUtils.isEmpty(workCompany)) {
            return "";
        }
        final StringBuilder sb = new StringBuilder()
                .append(workCompany)
                .append(" • ")
                .append(positionName);
        return sb.toString();
    }

    public int getPositionId() {
        return positionId;
    }

    public String getPositionName() {
        return positionName;
    }

    public String getRelationPositionName() {
        return relationPositionName;
    }

    public int getStartSalary() {
        return startSalary;
    }

    public String getUuid() {
        return uuid;
    }


    public String getWorkCompany() {
        return workCompany;
    }

    public String getWorkPositionName() {
        return workPositionName;
    }

    public String getWorkYear() {
        return workYear;
    }


    public void setAdvantage(String advantage) {
        this.advantage = advantage;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setEduDegree(String eduDegree) {
        this.eduDegree = eduDegree;
    }

    public void setEndSalary(int endSalary) {
        this.endSalary = endSalary;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setGraduateYear(int graduateYear) {
        this.graduateYear = graduateYear;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPositionId(int positionId) {
        this.positionId = positionId;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public void setRelationPositionName(String relationPositionName) {
        this.relationPositionName = relationPositionName;
    }

    public void setStartSalary(int startSalary) {
        this.startSalary = startSalary;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setWorkCompany(String workCompany) {
        this.workCompany = workCompany;
    }

    public void setWorkPositionName(String workPositionName) {
        this.workPositionName = workPositionName;
    }

    public void setWorkYear(String workYear) {
        this.workYear = workYear;
    }
}
