/*
 * Stores a per-user flag in shared preferences recording whether the account switched role. The
 * key is a constant prefix plus the uuid from IdentityCache. Setting the flag also clears the
 * common filter cache and marks a positive recommend filter count as reset.
 */
package com.example.android.data;

import android.content.Context;

import com.hyphenate.common.cache.CommonFilterCache;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.utils.SharedPreUtil;

public class UserRoleSwitch {
    public static final String USER_ROLE_SWITCHED = "user_role_switched-";
    public static final String MY_DESIRE_CLICKED = "desire_checked-";

    public static void setUserRoleSwitchHappen(Context context, boolean isSwitched) {
        String uid = IdentityCache.INSTANCE.getUuid(context);
        SharedPreUtil.putBoolean(context, USER_ROLE_SWITCHED + uid, isSwitched);
        // A switch also resets this user's desire-clicked flag to false; clearing the switch
        // leaves that flag as it was.
        if (isSwitched) {
            SharedPreUtil.putBoolean(context, MY_DESIRE_CLICKED + uid, false);
        }
        CommonFilterCache.clearAllCache();
        // Only a positive count becomes -1. A count of 0 or one already negative is left alone.
        if (JobDetailDataCache.RECOMMEND_INSTANCE.getFilterCount() > 0) {
            JobDetailDataCache.RECOMMEND_INSTANCE.setFilterCount(-1);
        }
    }

    public static boolean isUserRoleSwitchHappen(Context context) {
        String uid = IdentityCache.INSTANCE.getUuid(context);
        return SharedPreUtil.getBoolean(context, USER_ROLE_SWITCHED + uid);
    }
}
