/*
 * Caches system notifications separately for each account. The shared-preferences key is the
 * SYSTEM_NOTIFICATIONS name followed by the prefixed uuid from IdentityCache, so reads, writes and
 * clears all touch the entry of whoever is signed in at call time. Server fetches choose the user
 * or recruiter API by role and pass the plain uuid and the token. No strategy is set here, so the
 * inherited default applies.
 */
package com.hyphenate.common.data.holder;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.common.api.RecruiterApiImpl;
import com.hyphenate.common.api.UserApiImpl;
import com.hyphenate.common.data.CommonDataType;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.model.NotifyResponse;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.common.utils.SharedPreUtil;

import java.util.ArrayList;
import java.util.List;

public class SystemNotificationHolder extends BasicDataHolder<List<NotifyResponse>> {

    public static final SystemNotificationHolder INSTANCE = new SystemNotificationHolder();

    @Override
    public List<NotifyResponse> getDataFromDisk(Context context) {
        String uuid = IdentityCache.INSTANCE.getUuidWithPrefix(context);
        // Because the key includes the uuid, signing in as another account changes the key, and
        // one account's stored list is never read for another.
        String dataInDisk = SharedPreUtil.getString(context, CommonDataType.SYSTEM_NOTIFICATIONS.name() + uuid);
        return TextUtils.isEmpty(dataInDisk) ? null : JsonUtil.getEntityList(dataInDisk, NotifyResponse.class);
    }

    @Override
    public List<NotifyResponse> getDataFromServer(Context context) {
        ResponseBody<List<NotifyResponse>> systemNotificationResponse;
        // role 1 is the job seeker side, everything else goes through the recruiter API
        if (IdentityCache.INSTANCE.getRole(context) == 1) {
            systemNotificationResponse = UserApiImpl.getInstance().getSystemNotifications(IdentityCache.INSTANCE.getUuid(context), IdentityCache.INSTANCE.getToken(context));
        } else {
            systemNotificationResponse = RecruiterApiImpl.getInstance().getSystemNotifications(IdentityCache.INSTANCE.getUuid(context), IdentityCache.INSTANCE.getToken(context));
        }
        // Only a non-null response with code 200 yields the list; otherwise the result is null.
        return systemNotificationResponse != null && systemNotificationResponse.getCode() == 200
                ? systemNotificationResponse.getData()
                : null;
    }

    @Override
    public List<NotifyResponse> getDataNonNull(Context context) {
        List<NotifyResponse> data = getData(context);
        // Replaces a null result with a new empty list.
        return data == null ? new ArrayList<NotifyResponse>() : data;
    }

    @Override
    public void loadDataInDisk(List<NotifyResponse> data, Context context) {
        String uuid = IdentityCache.INSTANCE.getUuidWithPrefix(context);
        // Must use the same key built in getDataFromDisk, or a later read would miss what is
        // written here.
        SharedPreUtil.putString(context, CommonDataType.SYSTEM_NOTIFICATIONS.name() + uuid, JsonUtil.toJson(data));
    }

    @Override
    public void clearDataInDisk(Context context) {
        String uuid = IdentityCache.INSTANCE.getUuidWithPrefix(context);
        // Writes an empty string instead of removing the key. getDataFromDisk treats that value as
        // empty and returns null.
        SharedPreUtil.putString(context, CommonDataType.SYSTEM_NOTIFICATIONS.name() + uuid, "");
    }
}
