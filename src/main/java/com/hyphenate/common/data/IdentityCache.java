/*
 * Keeps the current role, token and uuid in one shared instance, loading each lazily from
 * SharedPreferences on first read and writing through on set. Getters reload only while the
 * in-memory value is unset (role ≤ 0 or an empty string) and a Context is given; with a null
 * Context they return memory alone. The connection time lives only in memory and is never
 * persisted.
 */
package com.hyphenate.common.data;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.common.utils.SharedPreUtil;

public class IdentityCache {
    public static final String LATEST_IDENTITY = "latestIdentity";
    public static final String LATEST_TOKEN = "latestToken";
    public static final String LATEST_UUID = "latestUuid";
    public static final IdentityCache INSTANCE = new IdentityCache();

    public String token;
    public String uuid;
    public int role;
    public long latestConnTime;

    public long getLatestConnTime() {
        return latestConnTime;
    }

    public int getRole(Context c) {
        // A stored role of 0, the default when nothing was saved, keeps this lookup repeating on
        // every call that passes a Context.
        if (role <= 0 && c != null) {
            role = SharedPreUtil.getInt(c, LATEST_IDENTITY, 0);
        }
        return role;
    }

    public int getRoleInMemory() {
        return role;
    }

    public String getToken(Context c) {
        if (TextUtils.isEmpty(token) && c != null) {
            token = SharedPreUtil.getString(c, LATEST_TOKEN, "");
        }
        // Never returns null; an absent value reads as "".
        return token == null ? "" : token;
    }

    public String getUuid(Context c) {
        if (TextUtils.isEmpty(uuid) && c != null) {
            uuid = SharedPreUtil.getString(c, LATEST_UUID, "");
        }
        return uuid == null ? "" : uuid;
    }

    public String getUuidWithPrefix(Context c) {
        // 1 为求职者，其余为招聘者
        String prefix = getRole(c) == 1 ? "u" : "r";
        String uuid = getUuid(c);
        // An empty uuid is returned without a prefix. For uuid "abc", role 1 gives "uabc" and role
        // 2 gives "rabc".
        return TextUtils.isEmpty(uuid) ? uuid : prefix + uuid;
    }

    public void setLatestConnTime(long latestConnTime) {
        this.latestConnTime = latestConnTime;
    }

    public void setRole(int role, Context c) {
        this.role = role;
        if (c != null) SharedPreUtil.putInt(c, LATEST_IDENTITY, role);
    }

    public void setToken(String token, Context c) {
        this.token = token;
        if (c != null) SharedPreUtil.putString(c, LATEST_TOKEN, token);
    }

    public void setUuid(String uuid, Context c) {
        this.uuid = uuid;
        if (c != null) SharedPreUtil.putString(c, LATEST_UUID, uuid);
    }

}
