/*
 * Serializable candidate profile holding personal fields, skills, and lists of education and work
 * entries. Most accessors return the stored field unchanged. getLatestCompany, getLatestPosition
 * and getLatestRole all read only the first entry of workItems and return "" when that list is
 * null or empty. The role line also checks whether that entry's duration ends with "至今" (to
 * present), which decides its prefix.
 */
package com.hyphenate.common.model;

import java.io.Serializable;
import java.util.List;

public class CardUser implements Serializable {

    public String advantage;
    public String age;
    public String degree;
    public int gender;
    public String header;
    public String name;
    public String status;
    public String uuid;
    public String workYear;
    public List<CardEduItem> eduItems;
    public String expectSalary;
    public List<String> skills;
    public List<CardWorkItem> workItems;

    public String getAdvantage() {
        return advantage;
    }

    public String getAge() {
        return age;
    }

    public String getDegree() {
        return degree;
    }

    public List<CardEduItem> getEduItems() {
        return eduItems;
    }

    public String getExpectSalary() {
        return expectSalary;
    }

    public int getGender() {
        return gender;
    }

    public String getHeader() {
        return header;
    }

    public String getLatestCompany() {
        // Only index 0 is read; the rest of workItems is ignored. A null or empty list yields ""
        // rather than null.
        if (workItems != null && !workItems.isEmpty()) {
            return workItems.get(0).getCompany();
        }
        return "";
    }

    public String getLatestPosition() {
        if (workItems != null && !workItems.isEmpty()) {
            return workItems.get(0).getTitle();
        }
        return "";
    }

    /**
     * Builds "company | title" from the first work entry. When that entry's duration does not end
     * with "至今", the prefix "曾任  " (formerly), with two spaces, is added first. For example,
     * duration "2019-2021", company "Acme" and title "Engineer" give "曾任  Acme | Engineer".
     */
    public String getLatestRole() {
        if (workItems != null && !workItems.isEmpty()) {
            CardWorkItem cardWorkItem = workItems.get(0);
            StringBuilder sb = new StringBuilder();
            String duration = cardWorkItem.getDuration();
            // getDuration must return a non-null string here, because endsWith is called on it
            // directly.
            if (!duration.endsWith("至今")) {
                sb.append("曾任  ");
            }
            sb.append(cardWorkItem.getCompany()).append(" | ").append(cardWorkItem.getTitle());
            return sb.toString();
        }
        return "";
    }

    public String getName() {
        return name;
    }

    public List<String> getSkills() {
        return skills;
    }

    public String getStatus() {
        return status;
    }

    public String getUuid() {
        return uuid;
    }

    public List<CardWorkItem> getWorkItems() {
        return workItems;
    }

    public String getWorkYear() {
        return workYear;
    }

    public void setAdvantage(String advantage) {
        this.advantage = advantage;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public void setEduItems(List<CardEduItem> eduItems) {
        this.eduItems = eduItems;
    }

    public void setExpectSalary(String expectSalary) {
        this.expectSalary = expectSalary;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSkills(List<String> skills) {
        this.skills = skills;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setWorkItems(List<CardWorkItem> workItems) {
        this.workItems = workItems;
    }

    public void setWorkYear(String workYear) {
        this.workYear = workYear;
    }
}
