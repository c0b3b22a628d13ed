/*
 * Row for image messages. It reuses the generic sent or received layout and reveals the image view
 * in it. getImageUri picks the picture source: a local file that still exists wins, otherwise the
 * remote URL. A bubble click that the list listener does not consume opens a full-screen dialog
 * with the same source; tapping the picture dismisses it.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.common.utils.ImageLoaderUtils;
import com.hyphenate.easeui.R;

import java.io.File;

/**
 * 图片消息：有本地文件时显示本地文件，否则显示远程图片；点击查看大图
 */
public class EaseChatRowImage extends EaseChatRow {

    public ImageView imageView;

    public EaseChatRowImage(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    public void onInflateView() {
        // Any direction other than RECEIVE, including SEND, takes the sent layout.
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE
                ? R.layout.ease_row_received_message : R.layout.ease_row_sent_message, this);
    }

    @Override
    public void onFindViewById() {
        imageView = findViewById(R.id.image);
        imageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSetUpView() {
        ImageLoaderUtils.loadImage(getImageUri(message), imageView);
    }

    @Override
    public void onViewUpdate(EMMessage msg) {
    }

    @Override
    protected void onBubbleClick() {
        // The full-screen theme plus MATCH_PARENT params make the picture fill the screen, scaled
        // with FIT_CENTER so it is not cropped.
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView bigImage = new ImageView(context);
        bigImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        bigImage.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(bigImage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ImageLoaderUtils.loadImage(getImageUri(message), bigImage);
        dialog.show();
    }

    private static String getImageUri(EMMessage message) {
        // The cast assumes an image body; any other body type throws ClassCastException.
        EMImageMessageBody body = (EMImageMessageBody) message.getBody();
        if (body == null) {
            return null;
        }
        String localUrl = body.getLocalUrl();
        if (!TextUtils.isEmpty(localUrl) && new File(localUrl).exists()) {
            return "file://" + localUrl;
        }
        // May be null or empty; it is handed to the loader unchanged.
        return body.getRemoteUrl();
    }
}
