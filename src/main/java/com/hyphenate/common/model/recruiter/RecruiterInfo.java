/*
 * A serializable recruiter profile holding identity, contact, location, greeting and VIP data as
 * public fields with plain accessors. `copy()` builds an independent duplicate field by field
 * through the setters. `isValidVip` treats the VIP as active only when both the status and the
 * remaining time are positive. Because `inheritorName` is transient, standard Java serialization
 * drops it, while `copy()` keeps it.
 */
package com.hyphenate.common.model.recruiter;

import java.io.Serializable;

public class RecruiterInfo implements Serializable {

    /**
     * 生日
     */
    public String birthday;

    /**
     * Identifier text that `copy()` carries over; no format is checked here.
     */
    public String uuid;

    /**
     * 城市
     */
    public int city;

    /**
     * 城市名称
     */
    public String cityName;

    /**
     * user表主键,）即businessId
     */
    public int companyId;

    /**
     * 岗位：
     */
    public String duty;

    /**
     * 邮箱：
     */
    public String email;

    /**
     * 性别：1.男，2.女
     */
    public int gender;
    /**
     * 头像
     */
    public String headImg;

    /**
     * 是否隐藏个人姓名：1.是，0.否；默认
     */
    public int hideName;
    /**
     * 姓名：
     */
    public String name;

    /**
     * 该公司HR角色：1主账号，2子账号，3对公营业执照账号
     */
    public int owner;

    /**
     * 省份
     */
    public int province;

    /**
     * 省份名称
     */
    public String provinceName;

    /**
     * 电话号码
     */
    public String mobile;

    /**
     * 微信
     */
    public String wechat;

    /**
     * hr id
     */
    public String inheritorId;

    /**
     * hr名字
     */
    public transient String inheritorName;

    /**
     * A plain int that `copy()` carries over; it is 0 when unset.
     */
    public int individuation;

    /**
     * vip开通状态
     */
    public int vipStatus;

    /**
     * VIP 剩余时长
     */
    public long restTime;

    /**
     * 自定义招呼 语 内容
     */
    public String greetingContent;
    /**
     * 是否开启自定义招呼语 0 否 1 是
     */
    public int greetingStatus;
    /**
     * 0 选择的为自定义招呼语 大于0 ：选择系统招呼 语 ；
     */
    public int greetingId;

    /**
     * Copies all 24 fields one by one from the getters into a new instance through the setters.
     * Every field is a primitive or an immutable `String`, so the result shares no changeable
     * state with the source. Any field added to the class must also be added here, or copies will
     * silently lose it.
     */
    public RecruiterInfo copy() {
        RecruiterInfo recruiterInfo = new RecruiterInfo();
        recruiterInfo.setBirthday(this.getBirthday());
        recruiterInfo.setCity(this.getCity());
        recruiterInfo.setCityName(this.getCityName());
        recruiterInfo.setCompanyId(this.getCompanyId());
        recruiterInfo.setDuty(this.getDuty());
        recruiterInfo.setEmail(this.getEmail());
        recruiterInfo.setGender(this.getGender());
        recruiterInfo.setHeadImg(this.getHeadImg());
        recruiterInfo.setHideName(this.getHideName());
        recruiterInfo.setMobile(this.getMobile());
        recruiterInfo.setName(this.getName());
        recruiterInfo.setOwner(this.getOwner());
        recruiterInfo.setProvince(this.getProvince());
        recruiterInfo.setUuid(this.getUuid());
        recruiterInfo.setWechat(this.getWechat());
        recruiterInfo.setProvinceName(this.getProvinceName());
        recruiterInfo.setGreetingContent(this.getGreetingContent());
        recruiterInfo.setGreetingId(this.getGreetingId());
        recruiterInfo.setGreetingStatus(this.getGreetingStatus());
        recruiterInfo.setInheritorId(this.getInheritorId());
        // `inheritorName` is transient, but this assignment carries it into the copy, unlike a
        // serialization round trip.
        recruiterInfo.setInheritorName(this.getInheritorName());
        recruiterInfo.setIndividuation(this.getIndividuation());
        recruiterInfo.setVipStatus(this.getVipStatus());
        recruiterInfo.setRestTime(this.getRestTime());

        // The new object is detached, so changing it never affects the instance it was copied
        // from.
        return recruiterInfo;
    }

    /**
     * The accessors below only read or write the public fields, so writing a field directly and
     * calling its setter have the same effect.
     */
    public String getBirthday() {
        return birthday;
    }

    public int getCity() {
        return city;
    }

    public String getCityName() {
        return cityName;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getDuty() {
        return duty;
    }

    public String getEmail() {
        return email;
    }

    public int getGender() {
        return gender;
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

    public int getHideName() {
        return hideName;
    }

    public int getIndividuation() {
        return individuation;
    }

    public String getInheritorId() {
        return inheritorId;
    }

    public String getInheritorName() {
        return inheritorName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public int getOwner() {
        return owner;
    }

    public int getProvince() {
        return province;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public long getRestTime() {
        return restTime;
    }

    public String getUuid() {
        return uuid;
    }


    public int getVipStatus() {
        return vipStatus;
    }

    public String getWechat() {
        return wechat;
    }

    /**
     * Both conditions must hold. For example, `vipStatus` 1 with `restTime` 0 gives false,
     * `vipStatus` 0 with `restTime` 500 gives false, and 1 with 500 gives true.
     */
    public boolean isValidVip() {
        return vipStatus > 0 && restTime > 0;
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

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGender(int gender) {
        this.gender = gender;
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

    public void setHideName(int hideName) {
        this.hideName = hideName;
    }

    public void setIndividuation(int individuation) {
        this.individuation = individuation;
    }

    public void setInheritorId(String inheritorId) {
        this.inheritorId = inheritorId;
    }

    public void setInheritorName(String inheritorName) {
        this.inheritorName = inheritorName;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwner(int owner) {
        this.owner = owner;
    }

    public void setProvince(int province) {
        this.province = province;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    /**
     * No range check is done, so a zero or negative value makes `isValidVip` return false whatever
     * `vipStatus` holds.
     */
    public void setRestTime(long restTime) {
        this.restTime = restTime;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setVipStatus(int vipStatus) {
        this.vipStatus = vipStatus;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

}
