/*
 * Full company profile: basic info, description, images, recruiter count, work time, welfare list,
 * an id and a join flag. Every object field starts non-null, so triggerIntegrityAlert and value
 * can dereference them on a freshly built instance. The setters store any value given, null
 * included, and replace these defaults. triggerIntegrityAlert decides whether the profile counts
 * as incomplete. value builds a display label from the short name and an industry string resolved
 * through an Android Context.
 */
package com.hyphenate.common.model.company;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Company implements Serializable {
    public CompanyBasicInfo basicInfo = new CompanyBasicInfo();

    public int completionRate; // 企业信息完整度提示
    public String description;     //企业介绍
    public List<String> images = new ArrayList<>();      //企业图片
    public int recruiterCount;     //公司的招聘者数量
    public CompanyWorkTime workTime = new CompanyWorkTime();
    public List<CompanyWelfare> welfare = new ArrayList<>();
    public int id;
    public boolean joinCompany;

    /**
     * Builds a company with every default sub-object in place and only the name set in its basic
     * info.
     */
    public static Company newInstance(String name) {
        Company company = new Company();
        company.getBasicInfo().setName(name);
        return company;
    }

    public CompanyBasicInfo getBasicInfo() {
        return basicInfo;
    }

    public int getCompletionRate() {
        return completionRate;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public List<String> getImages() {
        return images;
    }

    public int getRecruiterCount() {
        return recruiterCount;
    }

    public List<CompanyWelfare> getWelfare() {
        return welfare;
    }

    public CompanyWorkTime getWorkTime() {
        return workTime;
    }

    public boolean isJoinCompany() {
        return joinCompany;
    }

    public void setBasicInfo(CompanyBasicInfo basicInfo) {
        this.basicInfo = basicInfo;
    }

    public void setCompletionRate(int completionRate) {
        this.completionRate = completionRate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public void setJoinCompany(boolean joinCompany) {
        this.joinCompany = joinCompany;
    }

    public void setRecruiterCount(int recruiterCount) {
        this.recruiterCount = recruiterCount;
    }

    public void setWelfare(List<CompanyWelfare> welfare) {
        this.welfare = welfare;
    }

    public void setWorkTime(CompanyWorkTime workTime) {
        this.workTime = workTime;
    }

    /**
     * Checks six items in order and returns true at the first one that fails. A profile is flagged
     * for an empty logo or one ending in "/logo.png", financing of zero or less, an empty
     * description, empty work time, no welfare entries, or no images. For example, a custom logo,
     * financing 2, a description, work time and welfare but no images returns true only at the
     * last check. False is returned only when all six pass.
     */
    public boolean triggerIntegrityAlert() {
        if (TextUtils.isEmpty(basicInfo.getLogo()) || basicInfo.getLogo().endsWith("/logo.png")) {
            return true;
        }
        if (basicInfo.getFinancing() <= 0) {
            return true;
        }
        if (TextUtils.isEmpty(description)) {
            return true;
        }
        if (workTime.isEmpty()) {
            return true;
        }
        if (welfare.isEmpty()) {
            return true;
        }
        if (images.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Example: short name "Acme" with industry "Software" gives "Acme(Software)", and an empty
     * industry gives just "Acme". The industry must not be null, since isEmpty is called on it
     * directly.
     */
    public String value(Context context) {
        String industry = basicInfo.getIndustry(context);
        if (!industry.isEmpty()) {
            industry = "(" + industry + ")";
        }
        return basicInfo.getShortName() + industry;
    }
}
