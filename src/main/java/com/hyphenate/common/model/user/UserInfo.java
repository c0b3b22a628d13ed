/*
 * Serializable user profile record whose fields are public and also reachable through plain
 * getters and setters. copy() builds a separate instance by routing all 23 fields through their
 * getters and setters, so any getter logic also runs during a copy. The only getter with logic is
 * getIdentity. It turns an unset identity of 0 into 1 and stores that back, so reading or copying
 * the object can change the field. toString prints only part of the fields.
 */
package com.hyphenate.common.model.user;

import java.io.Serializable;

public class UserInfo implements Serializable {
    public String uuid;
    public String name;
    public String headImg; // 头像
    public String provinceName;  //省
    public String cityName; //市
    public int gender;
    /**
     * Starts as the empty string rather than null, so a fresh instance prints advantage='' in
     * toString. setAdvantage and copy() can still store null here, because copy passes the
     * source's value through unchanged.
     */
    public String advantage = ""; //自我评价
    public String wechat;
    public String mobile;  //手机号
    public String hobbies;
    public String birthday;
    public String workYear; //工作经验(开始工作时间)
    public String graduation; //毕业时间
    public int city;
    public int identity;
    public int workStatus; // 求职状态
    public int invisible;  //仅自己可见
    public int eduDegree; //学历

    public long onlineAt; // 在线时间

    public String greetingContent; //打招呼语

    public int greetingId;

    public int greetingStatus;

    public int individuation;

    /**
     * String fields end up pointing at the same immutable instances and primitives are copied by
     * value, so later setter calls on either object never show in the other. Identity is read
     * through getIdentity, so copying a source whose identity is 0 leaves 1 in both the source and
     * the copy.
     */
    public UserInfo copy() {
        UserInfo dest = new UserInfo();
        dest.setAdvantage(getAdvantage());
        dest.setBirthday(getBirthday());
        dest.setCity(getCity());
        dest.setCityName(getCityName());
        dest.setEduDegree(getEduDegree());
        dest.setGender(getGender());
        dest.setGraduation(getGraduation());
        dest.setHeadImg(getHeadImg());
        dest.setHobbies(getHobbies());
        dest.setIdentity(getIdentity());
        dest.setInvisible(getInvisible());
        dest.setMobile(getMobile());
        dest.setName(getName());
        dest.setProvinceName(getProvinceName());
        dest.setUuid(getUuid());
        dest.setWechat(getWechat());
        dest.setWorkStatus(getWorkStatus());
        dest.setWorkYear(getWorkYear());
        dest.setOnlineAt(getOnlineAt());
        dest.setGreetingContent(getGreetingContent());
        dest.setGreetingId(getGreetingId());
        dest.setGreetingStatus(getGreetingStatus());
        dest.setIndividuation(getIndividuation());
        return dest;
    }

    public String getAdvantage() {
        return advantage;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getCity() {
        return city;
    }

    public String getCityName() {
        return cityName;
    }

    public int getEduDegree() {
        return eduDegree;
    }

    public int getGender() {
        return gender;
    }

    public String getGraduation() {
        return graduation;
    }

    public String getGreetingContent() {
        return greetingContent;
    }

    public int getGreetingId() {
        return greetingId;
    }

    public int getGreetingStatus() {
        return greetingStatus;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getHobbies() {
        return hobbies;
    }

    /**
     * When identity is 0, as in any instance from the default constructor that was never set, the
     * field is rewritten to 1 before returning. Other values, negative ones included, pass through
     * unchanged, and setIdentity(0) is undone by the next read.
     */
    public int getIdentity() {
        if (identity == 0) {
            identity = 1;
        }
        return identity;
    }

    public int getIndividuation() {
        return individuation;
    }

    public int getInvisible() {
        return invisible;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public long getOnlineAt() {
        return onlineAt;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getUuid() {
        return uuid;
    }

    public String getWechat() {
        return wechat;
    }

    public int getWorkStatus() {
        return workStatus;
    }

    public String getWorkYear() {
        return workYear;
    }

    public void setAdvantage(String advantage) {
        this.advantage = advantage;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCity(int city) {
        this.city = city;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setEduDegree(int eduDegree) {
        this.eduDegree = eduDegree;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setGraduation(String graduation) {
        this.graduation = graduation;
    }

    public void setGreetingContent(String greetingContent) {
        this.greetingContent = greetingContent;
    }

    public void setGreetingId(int greetingId) {
        this.greetingId = greetingId;
    }

    public void setGreetingStatus(int greetingStatus) {
        this.greetingStatus = greetingStatus;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setHobbies(String hobbies) {
        this.hobbies = hobbies;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public void setIndividuation(int individuation) {
        this.individuation = individuation;
    }

    public void setInvisible(int invisible) {
        this.invisible = invisible;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnlineAt(long onlineAt) {
        this.onlineAt = onlineAt;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public void setWorkStatus(int workStatus) {
        this.workStatus = workStatus;
    }

    public void setWorkYear(String workYear) {
        this.workYear = workYear;
    }

    @Override
    public String toString() {
        // Leaves out mobile, identity, invisible, onlineAt, individuation and the three greeting
        // fields, so two objects that differ only there print the same. The ints eduDegree and
        // workStatus are quoted like the strings, and null strings appear as 'null'.
        return "UserInfo{" +
                "uuid='" + uuid + '\'' +
                ", name='" + name + '\'' +
                ", HeadImg='" + headImg + '\'' +
                ", gender=" + gender +
                ", wechat='" + wechat + '\'' +
                ", hobbies='" + hobbies + '\'' +
                ", birthday='" + birthday + '\'' +
                ", workYear='" + workYear + '\'' +
                ", eduDegree='" + eduDegree + '\'' +
                ", graduation='" + graduation + '\'' +
                ", city=" + city +
                ", provinceName='" + provinceName + '\'' +
                ", cityName='" + cityName + '\'' +
                ", advantage='" + advantage + '\'' +
                ", workStatus='" + workStatus + '\'' +
                '}';
    }
}
