/*
 * Holds the state of one job listing so a job detail page can reuse it: the position summaries,
 * their pagination, city code, area selections, chosen job desire, filter count, find-tab type and
 * search key. Two shared static instances exist, one for recommended listings and one for search
 * results. getInstanceByType picks between them, and clearCache replaces both. Fields are public
 * and also reachable through getters and setters, so every caller of an instance shares the same
 * object.
 */
package com.example.android.data;

import com.example.android.fragment.Find_Fragment;
import com.hyphenate.common.model.Pagination;
import com.hyphenate.common.model.city.AreaSelections;
import com.hyphenate.common.model.position.JobDesire;
import com.hyphenate.common.model.position.PositionSummaryInfo;

import java.util.List;

/**
 * 职位详情页面-缓存类
 */
public class JobDetailDataCache {
    public static final int TYPE_RECOMMEND = 1;
    public static final int TYPE_SEARCH = 2;
    /**
     * Not final, so clearCache can swap in a new object. A reference fetched before the swap keeps
     * pointing at the old data.
     */
    public static JobDetailDataCache RECOMMEND_INSTANCE = new JobDetailDataCache(TYPE_RECOMMEND);
    public static JobDetailDataCache SEARCH_INSTANCE = new JobDetailDataCache(TYPE_SEARCH);

    /**
     * The initializer is always overwritten by the constructor, so an instance's type is whatever
     * was passed in.
     */
    public int cacheType = TYPE_RECOMMEND;
    /**
     * UserRoleSwitch resets this to -1 when it is above zero, so a caller may see a negative value
     * as well as a count.
     */
    public int filterCount;
    public String cityCode;
    public AreaSelections areaSelections;
    public List<PositionSummaryInfo> jobList;
    public Pagination pagination;
    public JobDesire selectedJobDesire;
    public Find_Fragment.Type recommendType = Find_Fragment.Type.RECOMMEND; // find tab data
    public String searchKey;

    public JobDetailDataCache(int type) {
        this.cacheType = type;
    }

    /**
     * Builds fresh instances rather than clearing fields. Any list, pagination or key set before
     * the call is dropped only for code that looks the instances up again.
     */
    public static void clearCache() {
        RECOMMEND_INSTANCE = new JobDetailDataCache(TYPE_RECOMMEND);
        SEARCH_INSTANCE = new JobDetailDataCache(TYPE_SEARCH);
    }

    /**
     * Only TYPE_SEARCH selects the search cache. Any other value falls back to the recommend
     * cache, so 0 or 3 return RECOMMEND_INSTANCE just like 1.
     */
    public static final JobDetailDataCache getInstanceByType(int type) {
        switch (type) {
            case TYPE_SEARCH:
                return SEARCH_INSTANCE;
            case TYPE_RECOMMEND:
                return RECOMMEND_INSTANCE;
            default:
                return RECOMMEND_INSTANCE;
        }
    }

    public void setFilterCount(int filterCount) {
        this.filterCount = filterCount;
    }

    public int getFilterCount() {
        return filterCount;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public AreaSelections getAreaSelections() {
        return areaSelections;
    }

    public void setAreaSelections(AreaSelections areaSelections) {
        this.areaSelections = areaSelections;
    }

    public List<PositionSummaryInfo> getJobList() {
        return jobList;
    }

    public void setJobList(List<PositionSummaryInfo> jobList) {
        this.jobList = jobList;
    }

    public final int getCacheType() {
        return cacheType;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }

    public JobDesire getSelectedJobDesire() {
        return selectedJobDesire;
    }

    public void setSelectedJobDesire(JobDesire selectedJobDesire) {
        this.selectedJobDesire = selectedJobDesire;
    }

    public Find_Fragment.Type getRecommendType() {
        return recommendType;
    }

    public void setRecommendType(Find_Fragment.Type recommendType) {
        this.recommendType = recommendType;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }
}
