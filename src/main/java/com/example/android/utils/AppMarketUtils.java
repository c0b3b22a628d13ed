package com.example.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.hyphenate.common.RemoteLocationHolder;
import com.hyphenate.common.Rom;
import com.hyphenate.common.RomType;
import com.hyphenate.common.data.holder.MarketStatusDataHolder;
import com.hyphenate.common.utils.SharedPreUtil;
import com.vivo.push.R;

import java.util.List;

public class AppMarketUtils {

    public static final String TAG = "AppMarketUtils";
    public final static String PACKAGE_HUAWEI_MARKET = "com.huawei.appmarket";
    public final static String PACKAGE_VIVO_MARKET = "com.bbk.appstore";
    public final static String PACKAGE_MI_MARKET = "com.xiaomi.market";
    public final static String PACKAGE_OPPO2_MARKET = "com.heytap.market";
    public final static String PACKAGE_OPPO_MARKET = "com.oppo.market";
    public final static String PACKAGE_TENCENT_MARKET = "com.tencent.android.qqdownloader";

    public static boolean gotoMarket(Context context) {
        // The mode preference defaults to RemoteLocationHolder's default environment for the app
        // name. A stored "dev" turns off store redirection, so AppVersionUtil falls back to a
        // direct download.
        if("dev".equals(SharedPreUtil.getString(context,"tiaotiao_mode", RemoteLocationHolder.getDefaultEnv(context.getString(R.string.app_name)))))
            return false;
        // A null key means no permitted, installed store exists, so no intent is built.
        String marketPackage = getKey(context);
        if (marketPackage == null) return false;
        Intent goToMarket = new Intent(Intent.ACTION_VIEW);
        goToMarket.setData(Uri.parse("market://details?id=" + context.getString(com.example.jobAndroid.R.string.app_package)));
        // Restricting the intent to the chosen package means only that store can handle the
        // details URI.
        goToMarket.setPackage(marketPackage);
        // The check comes first because startActivity throws ActivityNotFoundException when
        // nothing resolves the intent.
        if (isIntentAvailable(context, goToMarket)) {
            context.startActivity(goToMarket);
            return true;
        }
        return false;
    }


    @SuppressLint("WrongConstant")
    public static boolean isIntentAvailable(Context context, Intent intent) {
        // True when the query returns at least one activity; the flag value 1 is passed as it
        // stands.
        return context.getPackageManager()
                .queryIntentActivities(intent, 1).size()
                > 0;
    }

    public static String getKey(Context context){
        // The ROM type picks the store to try first. OTHERS leaves the result null, so only the
        // fallback below can apply.
        RomType type =Rom.getRomType();
        String marketPackage = null;
        switch (type) {
            case HUAWEI:
                // 获取华为应用市场是否安装
                if (AppMarketUtils.isPackageExist(context, PACKAGE_HUAWEI_MARKET))
                    marketPackage = PACKAGE_HUAWEI_MARKET;
                break;
            case XIAOMI:
                // 获取小米应用市场是否安装
                if (AppMarketUtils.isPackageExist(context, PACKAGE_MI_MARKET))
                    marketPackage = PACKAGE_MI_MARKET;
                break;
            case OPPO:
                // 获取OPPO应用市场是否安装
                if (AppMarketUtils.isPackageExist(context, PACKAGE_OPPO_MARKET)) {
                    marketPackage = PACKAGE_OPPO_MARKET;
                } else if (AppMarketUtils.isPackageExist(context, PACKAGE_OPPO2_MARKET)) {
                    marketPackage = PACKAGE_OPPO2_MARKET;
                }
                break;
            case VIVO:
                // 获取vivo应用市场是否安装
                if (AppMarketUtils.isPackageExist(context, PACKAGE_VIVO_MARKET))
                    marketPackage = PACKAGE_VIVO_MARKET;
                break;
            case OTHERS:
                break;
        }
        // The status map is keyed by type.value(), and this gate applies even when the store is
        // installed. A store that is present but has status -1 or no entry ends as null.
        Integer integer_status = MarketStatusDataHolder.INSTANCE.getMarketStatusMap().get(type.value());
        //不为 null 且 >= 0 可用，null 不可用 < 0 不可用
        if (integer_status==null||integer_status < 0){
            marketPackage =null;
        }
        // The fallback is tried only when nothing was chosen and its package is installed. It is
        // used only if its own map entry exists and is 0 or more.
        if (marketPackage == null&&isPackageExist(context, PACKAGE_TENCENT_MARKET)) {
            Integer tencent_status  =MarketStatusDataHolder.INSTANCE.getMarketStatusMap().get("TENCENT");
            if(tencent_status!=null&&tencent_status>=0)
                marketPackage =PACKAGE_TENCENT_MARKET;
        }
        return marketPackage;
    }

    // 判断market是否存在的方法
    public static boolean isPackageExist(Context context, String packageName) {
        Intent intent = new Intent().setPackage(packageName);
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 32);
        // A null or empty result counts as not installed.
        if (infos != null && infos.size() >= 1) {
            return true;
        }
        return false;
    }
}
