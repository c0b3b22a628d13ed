/*
 * A clickable text span that, once its click and network check pass, opens the user agreement in
 * CommonWebActivity. It passes a title and a URL made from the remote station base plus a fragment
 * route. The linked text is drawn green without an underline.
 */
package com.example.android.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.example.android.ui.CommonWebActivity;
import com.example.jobAndroid.R;
import com.hyphenate.common.RemoteLocationHolder;

public class ClickAgreement extends ClickableSpan {

    public Context context;

    public ClickAgreement(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // A rejected click opens nothing.
        if (!Utility.isValidClickWithNetWorkCheck(context))
            return;
        Intent protocol = new Intent(context, CommonWebActivity.class);
        protocol.putExtra("title", context.getString(R.string.protocol_user));
        protocol.putExtra("url", RemoteLocationHolder.getmStation() + "#/agreement/user");
        context.startActivity(protocol);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // This replaces the default link styling; dropping the underline call would bring back the
        // underline.
        ds.setColor(context.getResources().getColor(R.color.colorGreen));
        ds.setUnderlineText(false);
    }
}
