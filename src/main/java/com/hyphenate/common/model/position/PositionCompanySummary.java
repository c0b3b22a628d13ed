/*
 * Read-only company summary attached to a position. It uses the same integer codes for industry,
 * scale and financing as the editable company profile, but its id field is called id where that
 * profile uses fullId.
 */
package com.hyphenate.common.model.position;

import java.io.Serializable;

/**
 * 职位所属公司的概要
 */
public class PositionCompanySummary implements Serializable {
    public int id;
    public String name;
    public String shortName;
    public String logo;
    public int industryId;
    public int companyScale;
    public int financing;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public String getLogo() {
        return logo;
    }

    public int getIndustryId() {
        return industryId;
    }

    public int getCompanyScale() {
        return companyScale;
    }

    public int getFinancing() {
        return financing;
    }
}
