/*
 * Editable company profile made of names, a logo, a website and three integer codes: industryId,
 * companyScale and financing. Only the industry code is resolved here, by getIndustry through the
 * shared IndustryDataHolder.INSTANCE, which needs a Context. The other codes are left as raw ints.
 */
package com.hyphenate.common.model.company;

import android.content.Context;

import com.hyphenate.common.data.holder.IndustryDataHolder;

import java.io.Serializable;

/**
 * 公司基本信息
 */
public class CompanyBasicInfo implements Serializable {
    /**
     * Has no setter, unlike the other fields, so it is filled only by direct field access.
     */
    public int fullId; // 公司 id
    public String name; // 公司全称
    public String shortName; // 公司简称
    public String logo;
    public int industryId;
    public int companyScale; // 公司规模编码
    public int financing; // 融资阶段编码
    public String websiteUrl;

    public int getFullId() {
        return fullId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getIndustryId() {
        return industryId;
    }

    public void setIndustryId(int industryId) {
        this.industryId = industryId;
    }

    public int getCompanyScale() {
        return companyScale;
    }

    public void setCompanyScale(int companyScale) {
        this.companyScale = companyScale;
    }

    public int getFinancing() {
        return financing;
    }

    public void setFinancing(int financing) {
        this.financing = financing;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }

    /**
     * 按 industryId 查行业名称，查不到时返回空字符串
     */
    public String getIndustry(Context context) {
        // industryId is boxed to an Integer key for the map lookup; a code with no entry gives
        // null, which the next line turns into an empty string.
        String industry = IndustryDataHolder.INSTANCE.getIndustryMap(context).get(industryId);
        return industry == null ? "" : industry;
    }
}
