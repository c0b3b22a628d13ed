/*
 * Forwards an app icon badge count to ShortcutBadger for the given context.
 */
package com.example.android.utils;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

public class EpinShortBadger {

    public static void applyCount(Context context, int count){
        ShortcutBadger.applyCount(context, count);
    }
}
