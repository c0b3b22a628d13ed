/*
 * A serializable resume that groups `UserInfo` with lists of education, file resumes, job desires,
 * projects, work history and certificates. Each list has a raw getter that returns the stored list
 * itself and an "InCopy" getter that returns a fresh list, empty when the field is null.
 * `getGraduatedYear` derives a graduation year: it sorts the education list in place, then picks
 * an entry according to the user's identity.
 */
package com.hyphenate.common.model.user;

import com.hyphenate.common.constants.UserRole;
import com.hyphenate.common.model.company.WorkExperience;
import com.hyphenate.common.model.position.JobDesire;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 简历
 */
public class User implements Serializable {

    /**
     * 用户信息
     */
    public UserInfo userInfo;
    /**
     * 教育经历
     */
    public List<EducateExperience> educateExperience;
    /**
     * 文件简历
     */
    public List<Resume> fileResume;
    /**
     * 求职意向
     */
    public List<JobDesire> jobDesire;
    /**
     * 项目经验
     */
    public List<ProjectExperience> projectExperience;
    /**
     * 工作经验
     */
    public List<WorkExperience> workExperience;

    /**
     * 证书
     */
    public List<Certification> certification;

    /**
     * 简历状态
     */
    public int infoStatus;

    /**
     * Walks the list in its current order and returns the end year of the first full-time entry.
     * If there is none, it returns the end year of the last entry, and it returns 0 for an empty
     * list. It dereferences the list directly, so it must only be reached after the null and empty
     * checks in `getGraduatedYear`.
     */
    private int getBusinessManGraduatedByEdu() {
        int gradYear = 0;
        for (EducateExperience e : educateExperience) {
            if (e.isFullTime()) {
                return e.getEndYear();
            }
            gradYear = e.getEndYear();
        }
        return gradYear;
    }

    public List<Certification> getCertification() {
        return certification;
    }

    /**
     * A new list holding the same element objects, so adding or removing items does not touch the
     * field, but changes made to a `Certification` inside it do. The other "InCopy" getters behave
     * the same way.
     */
    public List<Certification> getCertificationInCopy() {
        return certification == null ? new ArrayList<>() : new ArrayList<>(certification);
    }

    public List<EducateExperience> getEducateExperience() {
        return educateExperience;
    }

    public List<EducateExperience> getEducateExperienceInCopy() {
        return educateExperience == null ? new ArrayList<>() :
                new ArrayList<>(educateExperience);
    }

    public List<Resume> getFileResume() {
        return fileResume;
    }

    /**
     * Uses the default where a business-man identity yields -2.
     */
    public int getGraduatedYear() {
        return getGraduatedYear(false);
    }

    /**
     * `userInfo` is dereferenced without a check, so it must be set. With the flag false and a
     * business-man identity, the result is -2. With no education entries, it is 2019. Otherwise
     * business men go through `getBusinessManGraduatedByEdu` and everyone else gets the end year
     * of the first entry after sorting.
     */
    public int getGraduatedYear(boolean acceptBusinessManInfo) {
        if (!acceptBusinessManInfo &&
                userInfo.getIdentity() == UserRole.BUSINESS_MAN.getCode()) {
            return -2;
        }
        int gradYear = 2019;
        if (educateExperience != null && !educateExperience.isEmpty()) {
            // Sorts the stored list itself using `EducateExperience`'s natural order, so
            // `getEducateExperience` returns the reordered list afterwards.
            // `getBusinessManGraduatedByEdu` depends on this order when it scans.
            Collections.sort(educateExperience);
            EducateExperience education = educateExperience.get(0);
            // Reached for a business-man identity only when `acceptBusinessManInfo` is true; the
            // `education` entry read above goes unused on this path.
            if (userInfo.getIdentity() == UserRole.BUSINESS_MAN.getCode()) { // 对于商务客
                return getBusinessManGraduatedByEdu();
            }
            // For non-business-man identities, the first entry in sorted order supplies the year.
            gradYear = education.getEndYear();
        }
        return gradYear;
    }

    public int getInfoStatus() {
        return infoStatus;
    }

    public List<JobDesire> getJobDesire() {
        return jobDesire;
    }

    public List<JobDesire> getJobDesireInCopy() {
        return jobDesire == null ? new ArrayList<>() :
                new ArrayList<>(jobDesire);
    }

    public List<ProjectExperience> getProjectExperience() {
        return projectExperience;
    }

    public List<ProjectExperience> getProjectExperienceInCopy() {
        return projectExperience == null ? new ArrayList<>() :
                new ArrayList<>(projectExperience);
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public List<WorkExperience> getWorkExperience() {
        return workExperience;
    }

    public List<WorkExperience> getWorkExperienceInCopy() {
        return workExperience == null ? new ArrayList<>() :
                new ArrayList<>(workExperience);
    }

    public void setCertification(List<Certification> certification) {
        this.certification = certification;
    }

    public void setEducateExperience(List<EducateExperience> educateExperience) {
        this.educateExperience = educateExperience;
    }

    public void setFileResume(List<Resume> fileResume) {
        this.fileResume = fileResume;
    }

    public void setInfoStatus(int infoStatus) {
        this.infoStatus = infoStatus;
    }

    public void setJobDesire(List<JobDesire> jobDesire) {
        this.jobDesire = jobDesire;
    }

    public void setProjectExperience(List<ProjectExperience> projectExperience) {
        this.projectExperience = projectExperience;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setWorkExperience(List<WorkExperience> workExperience) {
        this.workExperience = workExperience;
    }

}
