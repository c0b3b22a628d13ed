/*
 * Adapts broadcast delivery to a typed callback: the final onReceive hands the subclass's
 * handleResult whatever a_2.a builds from the incoming Intent.
 */
package com.huawei.updatesdk.a.b.c;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import f.s.e.b.b.c.a_2;

public abstract class BaseResultReceiver extends BroadcastReceiver {
    public abstract void handleResult(Context context, a_2 result);

    @Override
    public final void onReceive(Context context, Intent intent) {
        handleResult(context, a_2.a(intent));
    }
}
