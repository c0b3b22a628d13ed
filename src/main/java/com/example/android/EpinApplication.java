/*
 * Application entry point that prepares process-wide services before any screen runs.
 * attachBaseContext hands the base context to HookUtil. onCreate then initializes and configures
 * AppSdk, registers its callbacks, sets up the global image loader and initializes the SQLite
 * helper with the application context. If the user has already agreed to the privacy terms, it
 * also starts PrivacyAgreement. The static NORMAL_START flag lets other code record and query
 * whether a normal start has taken place.
 */
package com.example.android;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.example.android.utils.EpinToastStrategy;
import com.example.android.utils.HookUtil;
import com.hyphenate.common.data.sqlite.EpinSQLiteHelper;
import com.hyphenate.common.utils.SharedPreUtil;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import f.m.a.a.PrivacyAgreement;
import f.q.a.AppSdk;
import f.q.a.m.ApplicationCallback;

import java.util.concurrent.atomic.AtomicBoolean;

public class EpinApplication extends Application {
    /**
     * Starts false and only setNormalStart sets it to true. Nothing here resets it, so once set it
     * stays set for the life of the process, and being atomic makes the change visible across
     * threads.
     */
    public static final AtomicBoolean NORMAL_START = new AtomicBoolean(false);

    public static final boolean isNormalStart() {
        return NORMAL_START.get();
    }

    public static final void setNormalStart() {
        NORMAL_START.set(true);
    }

    @Override
    public void attachBaseContext(Context base) {
        // HookUtil receives the context before super.attachBaseContext. Any exception is only
        // logged, so the application still attaches its context and starts.
        try {
            HookUtil.attachContext(base);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // AppSdk is initialized here, before it is configured and before any callback is
        // registered with it.
        AppSdk.init(this);
        AppSdk.configure(17, 0, 0);
        AppSdk.register(new ApplicationCallback(this));
        AppSdk.register(new EpinToastStrategy());

        crashInstall();

        // 配置 imageloader
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        // RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha, which halves the memory
        // needed for decoded images.
        optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        optionsBuilder.considerExifParams(false);
        optionsBuilder.resetViewBeforeLoading(true);
        DisplayImageOptions options = optionsBuilder.build();
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(this);
        // Decoded images kept in memory are limited to 480 by 800 pixels. The deny call below
        // keeps only one size per image in memory.
        configBuilder.memoryCacheExtraOptions(480, 800);
        configBuilder.threadPoolSize(3);
        configBuilder.threadPriority(3);
        configBuilder.denyCacheImageMultipleSizesInMemory();
        configBuilder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 2 * 1024 * 1024 gives a 2 MB LRU memory cache. The disk cache below allows 50 MB and
        // names its files by the MD5 of the image URI.
        configBuilder.memoryCache(new LruMemoryCache(2 * 1024 * 1024));
        configBuilder.memoryCacheSize(2 * 1024 * 1024);
        configBuilder.diskCacheSize(50 * 1024 * 1024);
        // LIFO handles the newest request first, so images for what was scrolled to last load
        // before older ones.
        configBuilder.tasksProcessingOrder(QueueProcessingType.LIFO);
        configBuilder.defaultDisplayImageOptions(options);
        // Downloads use a 5000 ms connection timeout and a 30000 ms read timeout.
        configBuilder.imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000));
        configBuilder.writeDebugLogs();
        ImageLoaderConfiguration config = configBuilder.build();
        // ImageLoader has to be initialized before its first display call; doing it in onCreate
        // puts it ahead of every activity.
        ImageLoader.getInstance().init(config);

        //  初始化数据库
        EpinSQLiteHelper.init(getApplicationContext());

        // 初始化声明
        boolean privacyAgreed = SharedPreUtil.getBoolean(this, "privacy_agreed", false);
        // The flag defaults to false, so on a first launch PrivacyAgreement is not started here.
        if (privacyAgreed) {
            PrivacyAgreement.start(this);
        }

    }

    private void crashInstall() {
    }

}
