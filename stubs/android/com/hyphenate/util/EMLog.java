// Stand-in for the chat SDK's local store, written from the app's callers: its logger, handing on
// to android.util.Log.
package com.hyphenate.util;

import android.util.Log;

public class EMLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
