package com.example.android;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.example.android.utils.EpinToastStrategy;
import com.example.android.utils.HookUtil;
import com.hyphenate.common.data.sqlite.EpinSQLiteHelper;
import com.hyphenate.common.utils.SharedPreUtil;

import f.d0.a.a.a.c.DefaultNameGenerator;
import f.d0.a.a.b.d.SizeLimitedMemoryCache;
import f.d0.a.b.ImageLoader;
import f.d0.a.b.ImageLoaderConfig;
import f.d0.a.b.ImageOptions;
import f.d0.a.b.j.QueueOrder;
import f.d0.a.b.m.TimeoutDownloader;
import f.m.a.a.PrivacyAgreement;
import f.q.a.AppSdk;
import f.q.a.m.ApplicationCallback;

import java.util.concurrent.atomic.AtomicBoolean;

public class EpinApplication extends Application {
    /**
     * Starts false and is only ever set to true here; nothing in this class resets it.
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
        // Any failure in HookUtil.attachContext is logged and swallowed so the base context is
        // still attached.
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
        AppSdk.init(this);
        AppSdk.configure(17, 0, 0);
        AppSdk.register(new ApplicationCallback(this));
        AppSdk.register(new EpinToastStrategy());

        crashInstall();

        // 配置 imageloader
        ImageOptions.Builder optionsBuilder = new ImageOptions.Builder();
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        optionsBuilder.considerExifParams(false);
        optionsBuilder.resetViewBeforeLoading(true);
        ImageOptions options = optionsBuilder.build();
        ImageLoaderConfig.Builder configBuilder = new ImageLoaderConfig.Builder(this);
        // Decoded images are capped at 480x800.
        configBuilder.setMaxImageSize(480, 800);
        configBuilder.setThreadPoolSize(3);
        configBuilder.setThreadPriority(3);
        configBuilder.useDefaults();
        configBuilder.setDiskCacheFileNameGenerator(new DefaultNameGenerator());
        // Memory cache limit and size are both 2 MB (2*1024*1024 = 2,097,152 bytes); disk cache is
        // 50 MB.
        configBuilder.setMemoryCache(new SizeLimitedMemoryCache(2 * 1024 * 1024));
        configBuilder.setMemoryCacheSize(2 * 1024 * 1024);
        configBuilder.setDiskCacheSize(50 * 1024 * 1024);
        // LIFO loads the most recently requested images first.
        configBuilder.setTasksProcessingOrder(QueueOrder.LIFO);
        configBuilder.setDefaultDisplayImageOptions(options);
        // Timeouts of 5,000 ms and 30,000 ms.
        configBuilder.setDownloader(new TimeoutDownloader(this, 5 * 1000, 30 * 1000));
        configBuilder.enableLogging();
        ImageLoaderConfig config = configBuilder.build();
        // The loader must be initialised before any screen displays images.
        ImageLoader.getInstance().init(config);

        //  初始化数据库
        EpinSQLiteHelper.init(getApplicationContext());

        // 初始化声明
        boolean privacyAgreed = SharedPreUtil.getBoolean(this, "privacy_agreed", false);
        // Runs only after the stored flag is true; a missing flag reads as false.
        if (privacyAgreed) {
            PrivacyAgreement.start(this);
        }

    }

    private void crashInstall() {
    }

}
