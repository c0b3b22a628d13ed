package com.example.android.utils;

import android.content.Context;

import n.a.a.BadgeCounter;

public class EpinShortBadger {

    /**
     * Sets the app icon badge number.
     */
    public static void applyCount(Context context, int count){
        BadgeCounter.setCount(context, count);
    }
}
