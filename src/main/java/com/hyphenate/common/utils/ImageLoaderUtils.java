/*
 * Wraps image display calls on d_2.c() with option sets built from a c_2.b_2 builder.
 * generateCommonBuilder applies the shared settings, and each option method passes one R.mipmap
 * drawable to both b and a before building with a(). The load methods pick an option set and call
 * d_2.c().a, logging any exception with Log.w instead of throwing.
 */
package com.hyphenate.common.utils;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.hyphenate.easeui.R;

import f.d0.a.b.c_2;
import f.d0.a.b.d_2;
import f.d0.a.b.l.b_2;

public class ImageLoaderUtils {
    public static final String TAG = "ImageLoaderUtils";

    /**
     * Returns a fresh builder each time, so adding a drawable for one option set never affects
     * another. It sets two boolean flags, a b_2 instance and Bitmap.Config.RGB_565, which uses two
     * bytes per pixel and has no alpha channel.
     */
    public static final c_2.b_2 generateCommonBuilder() {
        c_2.b_2 builder = new c_2.b_2();
        builder.a(true);
        builder.b(true);
        builder.a(new b_2());
        builder.a(Bitmap.Config.RGB_565);
        return builder;
    }

    /**
     * The same drawable goes to both b and a; the other option methods follow this pattern with
     * their own drawable.
     */
    public static c_2 imgOption() {
        c_2.b_2 builder = generateCommonBuilder();
        builder.b(R.mipmap.load_failed);
        builder.a(R.mipmap.load_failed);
        return builder.a();
    }

    public static c_2 headOptionMale() {
        c_2.b_2 builder = generateCommonBuilder();
        builder.b(R.mipmap.default_head_male);
        builder.a(R.mipmap.default_head_male);
        return builder.a();
    }

    public static c_2 headOptionFemale() {
        c_2.b_2 builder = generateCommonBuilder();
        builder.b(R.mipmap.default_head_female);
        builder.a(R.mipmap.default_head_female);
        return builder.a();
    }

    public static c_2 headOptionBoss() {
        c_2.b_2 builder = generateCommonBuilder();
        builder.b(R.mipmap.default_head_boss);
        builder.a(R.mipmap.default_head_boss);
        return builder.a();
    }

    public static c_2 companyLogoOption() {
        c_2.b_2 builder = generateCommonBuilder();
        builder.b(R.mipmap.new_company);
        builder.a(R.mipmap.new_company);
        return builder.a();
    }

    public static void loadImage(String uri, ImageView imageView) {
        try {
            d_2.c().a(uri, imageView, imgOption());
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    }

    /**
     * Returns null when the call throws.
     */
    public static Bitmap loadImageBitmap(String uri) {
        try {
            return d_2.c().a(uri);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
            return null;
        }
    }

    public static void loadHeadBoss(String uri, ImageView imageView) {
        try {
            d_2.c().a(uri, imageView, headOptionBoss());
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    }

    public static void loadHeadUser(String uri, ImageView imageView,int gender) {
        try {
            // Only gender 2 selects the female default; every other value, 0 included, uses the
            // male one.
            if (gender == 2) {
                d_2.c().a(uri, imageView, headOptionFemale());
            }else {
                d_2.c().a(uri, imageView, headOptionMale());
            }
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    }

    public static void loadLogo(String url, ImageView imageView) {
        try {
            d_2.c().a(url, imageView, companyLogoOption());
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    }
}
