/*
 * Keeps two registries of data holder singletons, filled once in the static initializer when the
 * class is first used. One list holds data shared by all users and the other holds data tied to
 * the signed-in user. init walks both lists, common holders first, and asks each holder to load
 * from the server. clearCache drops only the in-memory data of the user-specific list.
 */
package com.hyphenate.common.data.holder;

import android.content.Context;

import com.hyphenate.common.data.holder.recruiter.RecruiterFavoriteUserIdHolder;
import com.hyphenate.common.data.holder.user.UserAdvantageSampleHolder;
import com.hyphenate.common.data.holder.user.UserFavoritePositionIdHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据管理器，统一初始化以及清理数据
 * 用于缓存一系列的DataHolder
 */
public class DataHolderManager {
    /**
     * These are public mutable lists, so a holder added later also takes part in init, and in
     * clearCache too if it is added to USER_SPEC_DATA_HOLDERS.
     */
    public static final List<BasicDataHolder> COMMON_DATA_HOLDERS = new ArrayList<>();
    public static final List<BasicDataHolder> USER_SPEC_DATA_HOLDERS = new ArrayList<>();

    static {
        // 所有不变的数据
        COMMON_DATA_HOLDERS.add(CertificateDataHolder.INSTANCE);
        COMMON_DATA_HOLDERS.add(CityDataHolder.INSTANCE);
        COMMON_DATA_HOLDERS.add(CompanyScaleItemHolder.INSTANCE);
        COMMON_DATA_HOLDERS.add(CompanyStageItemHolder.INSTANCE);
        COMMON_DATA_HOLDERS.add(CompanyWelfareItemHolder.INSTANCE);
        COMMON_DATA_HOLDERS.add(EduItemHolder.INSTANCE);
        COMMON_DATA_HOLDERS.add(IndustryDataHolder.INSTANCE);
        COMMON_DATA_HOLDERS.add(IndustryFilterHolder.INSTANCE);
        COMMON_DATA_HOLDERS.add(JobDataHolder.INSTANCE);
        COMMON_DATA_HOLDERS.add(PositionStatusItemHolder.INSTANCE);
        COMMON_DATA_HOLDERS.add(SalaryFilterHolder.INSTANCE);
        COMMON_DATA_HOLDERS.add(WorkExpItemHolder.INSTANCE);
        COMMON_DATA_HOLDERS.add(WorkStatusItemHolder.INSTANCE);
        COMMON_DATA_HOLDERS.add(MarketStatusDataHolder.INSTANCE);
        // Goes through the per-type cache, so this is the same holder any other caller gets from
        // InformItemHolder.getInstance(5).
        COMMON_DATA_HOLDERS.add(InformItemHolder.getInstance(5));

        // 与用户相关的数据
        USER_SPEC_DATA_HOLDERS.add(GreetingItemHolder.USER_INSTANCE);
        // Both role instances are registered, so clearCache clears greeting data for both roles at
        // once.
        USER_SPEC_DATA_HOLDERS.add(GreetingItemHolder.BOSS_INSTANCE);
        USER_SPEC_DATA_HOLDERS.add(UserAdvantageSampleHolder.INSTANCE);
        USER_SPEC_DATA_HOLDERS.add(UserFavoritePositionIdHolder.getInstance());
        USER_SPEC_DATA_HOLDERS.add(RecruiterFavoriteUserIdHolder.getInstance());
    }

    // 清理与用户相关数据的内存缓存
    public static final void clearCache() {
        for (BasicDataHolder holder : USER_SPEC_DATA_HOLDERS) {
            // clearDataInDisk is not called here, and holders in COMMON_DATA_HOLDERS are left
            // untouched.
            holder.clearDataInMemory();
        }
    }

    public static final void init(Context context) {
        for (BasicDataHolder holder : COMMON_DATA_HOLDERS) {
            // Requests start in list order, and init reads no result back from the holders.
            holder.loadDataFromServerAsync(context, null);
        }
        for (BasicDataHolder holder : USER_SPEC_DATA_HOLDERS) {
            holder.loadDataFromServerAsync(context, null);
        }
    }
}
