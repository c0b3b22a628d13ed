/*
 * Holds the signed-in user's state in memory as one shared instance: the User object, the current
 * city code and two counters. getUser reads from memory and falls back to the SQLite user table by
 * uuid, but only when the role is 1. setUser writes through to that table before it updates
 * memory. The counters use -1 to mean not loaded, and their getters can query SQLite when asked.
 * clear resets all of this and also empties the system notification holder's memory.
 */
package com.hyphenate.common.data.holder.user;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.common.constants.Constants;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.SystemNotificationHolder;
import com.hyphenate.common.data.sqlite.SQLiteUserHelper;
import com.hyphenate.common.model.user.User;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 用于缓存用户信息的类
 * getUser优先使用内存中的数据
 * 如果内存中的数据为空，从本地数据库读取
 */

public class UserData {
    public static final UserData INSTANCE = new UserData();
    public User user;
    public String currentCityCode;
    /**
     * Any negative value is treated as not yet known by the getters below.
     */
    public AtomicInteger inChatPositionNumber = new AtomicInteger(-1);
    public AtomicInteger resumePostNumber = new AtomicInteger(-1);

    /**
     * Clears memory only. setUser(null) skips the database write, so stored rows remain.
     */
    public void clear() {
        setUser(null);
        setCurrentCityCode("");
        SystemNotificationHolder.INSTANCE.clearDataInMemory();
        setInChatPositionNumber(-1);
        setResumePostNumber(-1);
    }

    public String getCurrentCityCode() {
        // Null, empty and "0" all map to the Chengdu default. For example, after clear sets "",
        // the getter returns Constants.CHENGDU_CODE.
        if (TextUtils.isEmpty(currentCityCode) || "0".equals(currentCityCode)) {
            return Constants.CHENGDU_CODE;
        }
        return currentCityCode;
    }

    /**
     * When fromSharedPre is true and the cached value is negative, the count is read from SQLite
     * for the current uuid. The result is not stored back into the counter, so each such call
     * queries again.
     */
    public int getInChatPositionNumber(boolean fromSharedPre, Context context) {
        int value = inChatPositionNumber.get();
        String uuid = IdentityCache.INSTANCE.getUuid(context);
        // getUuid's result is dereferenced without a null check, so it must return a non-null
        // string.
        if (!uuid.isEmpty() && value < 0 && fromSharedPre) {
            value = SQLiteUserHelper.getInstance().queryInChatNum(uuid);
        }
        return value;
    }

    public int getResumePostNumber(boolean fromSharedPre, Context context) {
        int value = resumePostNumber.get();
        String uuid;
        // Returns early, so the uuid is only read when a SQLite lookup may be needed.
        if (value >= 0 || !fromSharedPre) {
            return value;
        }
        uuid = IdentityCache.INSTANCE.getUuid(context);
        if (!uuid.isEmpty()) {
            value = SQLiteUserHelper.getInstance().queryResumePostNumNum(uuid);
        }
        return value;
    }

    public User getUser(Context context) {
        int role = IdentityCache.INSTANCE.getRole(context);
        // Only role 1 gets a user. Any other role returns null, even when the field is set.
        if (role == 1) {
            // The loaded user is cached in the field, so later calls skip the database.
            if (user == null && context != null) {
                String uuid = IdentityCache.INSTANCE.getUuid(context);
                if (!TextUtils.isEmpty(uuid)) {
                    user = SQLiteUserHelper.getInstance().queryInfo(uuid);
                }
            }
            return user;
        } else {
            return null;
        }
    }

    public User getUserInMemory() {
        return user;
    }

    public void setCurrentCityCode(String currentCityCode) {
        this.currentCityCode = currentCityCode;
    }

    public void setInChatPositionNumber(int value) {
        inChatPositionNumber.set(value);
    }

    public void setResumePostNumber(int value) {
        resumePostNumber.set(value);
    }

    public void setUser(User user) {
        // getUserInfo() and its uuid must be non-null here. A user with an empty uuid is kept in
        // memory only.
        if (user != null && !user.getUserInfo().getUuid().isEmpty()) {
            SQLiteUserHelper.getInstance().insertOrUpdate(user, user.getUserInfo().getUuid());
        }
        this.user = user;
    }
}
