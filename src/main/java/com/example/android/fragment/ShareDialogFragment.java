/*
 * Shows a dialog anchored to the bottom of the screen for sharing one link to QQ, a WeChat chat,
 * the WeChat timeline, or the clipboard. The caller supplies url, image, title, salay, address and
 * share_app as fragment arguments, and onCreateDialog copies them into fields that every share
 * method reads. onCreate runs before the dialog exists and builds the Tencent and WeChat API
 * clients that the share methods use. Each WeChat path runs on a new thread, loads the image,
 * scales it to a 150x150 thumbnail and shrinks it with bmpToByteArray before sending. QQ results
 * come back through onActivityResult and are reported by MyIUiListener toasts.
 */
package com.example.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.utils.ImageLoaderUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class ShareDialogFragment extends DialogFragment {
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    /**
     * Edge length in pixels of the square WeChat thumbnail; source images are scaled to it
     * whatever their aspect ratio.
     */
    public static final int THUMB_SIZE = 150;
    /**
     * Filled from the arguments bundle in onCreateDialog. They stay null when no arguments were
     * given, and string concatenation then puts the word "null" into the share texts.
     */
    public String url, image, title, salay, address;
    /**
     * Built and shown in onCreateDialog; every share action and cancel closes it through this
     * field.
     */
    public AlertDialog dialog;
    public Tencent mTencent;
    public IWXAPI wxApi;
    /**
     * This instance is handed to Tencent.onActivityResultData; shareQQ and the 10100 branch create
     * their own instances instead.
     */
    public MyIUiListener myIUiListener;
    /**
     * Rebuilt on each QQ share. onCreateDialog declares a local variable with the same name for
     * the window layout, and that local does not touch this field.
     */
    public Bundle params;
    /**
     * When true, the details prompt is left out of the QQ summary and the WeChat chat description,
     * and the timeline title drops the address.
     */
    public boolean share_app;

    /**
     * Compresses bmp to JPEG, starting at quality 80 and dropping 10 per pass until the result is
     * at most 30 KB counted in whole kilobytes. When needRecycle is true it recycles bmp
     * afterwards, so the caller must not use bmp again.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        int level = 80;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, level, output);
        while (true) {
            // Integer division means up to 31,743 bytes still counts as 30 KB and passes, while
            // 31,744 bytes gives 31 and triggers another pass. Example: if quality 80 gives 45 KB,
            // the stream is cleared and quality 70 is tried.
            if (output.toByteArray().length / 1024 > 30) {    //循环判断如果压缩后图片是否大于30kb,大于继续压缩
                output.reset();//重置output即清空输出流
                level -= 10;
                bmp.compress(Bitmap.CompressFormat.JPEG, level, output);//这里压缩quality%
            } else {
                break;
            }
        }
        // Recycling comes after the last compress, because compress needs the pixel data.
        if (needRecycle) {
            bmp.recycle();
        }
        // toByteArray returns a copy of the buffer, so closing the stream next does not affect the
        // returned array.
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Tencent.onActivityResultData(requestCode, resultCode, data, myIUiListener);
        if (requestCode == 10100) {
            if (resultCode == 10103 || resultCode == 10104 || resultCode == 11103) {
                Tencent.handleResultData(data, new MyIUiListener());
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myIUiListener = new MyIUiListener();
        // The Tencent client is created with the activity and kept for shareQQ.
        mTencent = Tencent.createInstance(QQ_APP_ID, getActivity());

        // The WeChat API object is created and registered under WX_APP_ID before any share method
        // calls sendReq.
        wxApi = WXAPIFactory.createWXAPI(getActivity(), WX_APP_ID, true);
        wxApi.registerApp(WX_APP_ID);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialog_view = inflater.inflate(R.layout.fragment_share, null);
        // Arguments are read before the click listeners are attached, so the fields are set before
        // any share can run.
        Bundle args = getArguments();
        if (args != null) {
            url = args.getString("url");
            image = args.getString("image");
            title = args.getString("title");
            salay = args.getString("salay");
            address = args.getString("address");
            share_app = args.getBoolean("share_app");
        }
        //创建一个dialog对象
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        TextView cancel = dialog_view.findViewById(R.id.cancel);

        builder.setView(dialog_view);
        dialog = builder.create();

        //用来设置dialog的位置、宽高和背景等属性的
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.white);
        WindowManager.LayoutParams params = window.getAttributes();
        //位置设为底部居中
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        //宽度占满，高度自适应
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //设置窗口动画
        params.windowAnimations = R.style.bottomSheet_animation;
        window.setAttributes(params);
        dialog.show();

        dialog_view.findViewById(R.id.shareQQ).setOnClickListener(view -> shareQQ());
        // Each tap starts a new thread, which keeps the ImageLoaderUtils bitmap load inside the
        // WeChat methods off the UI thread.
        dialog_view.findViewById(R.id.shareWeChat).setOnClickListener(view -> new Thread(new Runnable() {
            @Override
            public void run() {
                shareWeChat();
            }
        }).start());
        dialog_view.findViewById(R.id.shareFriends).setOnClickListener(view -> new Thread(new Runnable() {
            @Override
            public void run() {
                shareFriends();
            }
        }).start());
        dialog_view.findViewById(R.id.shareCopy).setOnClickListener(view -> copy());
        cancel.setOnClickListener(view -> dialog.dismiss());

        return dialog;
    }

    /**
     * Puts url on the clipboard as plain text labelled "url", shows a centred toast, and closes
     * the dialog.
     */
    private void copy() {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("url", url);
        clipboard.setPrimaryClip(clip);
        Utility.showToastMsgCenter("链接已复制 ", getActivity());
        dialog.dismiss();
    }

    /**
     * Builds the QQ share bundle from the fields, sends it with a fresh MyIUiListener, and closes
     * the dialog straight away without waiting for the result. Example with salay "8k" and address
     * "Beijing": the summary is "8k，Beijing" when share_app is true, and otherwise the same text
     * followed by the details prompt.
     */
    private void shareQQ() {
        params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", share_app ? (salay + "，" + address) : (salay + "，" + address + "。点击查看职位详情～"));
        params.putString("targetUrl", url);
        params.putString("imageUrl", image);
        params.putString("cflag", "其它附加功能");
        mTencent.shareToQQ(getActivity(), params, new MyIUiListener());
        dialog.dismiss();
    }

    /**
     * 判断 用户是否安装微信客户端
     */
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends url as a web page to a WeChat chat (WXSceneSession), with title, a description of
     * salay and address on separate lines, and a compressed thumbnail. When WeChat is missing it
     * shows a toast and returns without closing the dialog. Any exception while building or
     * sending is printed, and the dialog still closes.
     */
    final void shareWeChat() {
        if (!isWeixinAvilible(getDialog().getContext())) {
            Utility.showToastMsgCenter("您还未安装微信客户端", getActivity());
            return;
        }

        try {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = share_app ? (salay + "\n" + address) : (salay + "\n" + address + "\n点击查看职位详情～");
            Bitmap bmp = ImageLoaderUtils.loadImageBitmap(image);
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
            // The full-size source, when it is a separate bitmap, is recycled as soon as the
            // 150x150 copy exists, which frees memory before compression.
            if (thumbBmp != bmp) {
                bmp.recycle();
            }
            // Passing true makes bmpToByteArray recycle thumbBmp once its bytes exist.
            msg.thumbData = bmpToByteArray(thumbBmp, true);  // 设置缩略图
            SendMessageToWX.Req req = new SendMessageToWX.Req();

            // The current time in milliseconds becomes the transaction id, so two requests made in
            // the same millisecond share one id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            wxApi.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }

    /**
     * 分享到朋友圈
     */
    final void shareFriends() {
        if (!isWeixinAvilible(getDialog().getContext())) {
            Utility.showToastMsgCenter("您还未安装微信客户端", getActivity());
            return;
        }
        try {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = share_app ? (title + "，" + salay) : (title + "，" + salay + "," + address + "～");
            msg.description = (salay + "，" + address);
            System.out.println("iamge:" + image);
            // As in shareWeChat, a separate source bitmap is freed once the 150x150 copy exists,
            // and bmpToByteArray recycles the thumbnail.
            Bitmap bmp = ImageLoaderUtils.loadImageBitmap(image);
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
            if (thumbBmp != bmp) {
                bmp.recycle();
            }
            msg.thumbData = bmpToByteArray(thumbBmp, true);  // 设置缩略图
            SendMessageToWX.Req req = new SendMessageToWX.Req();

            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            wxApi.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // 显示dialog时宽度全屏
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
    }

    /**
     * Reports QQ share outcomes as centred toasts plus a console line; onWarning is ignored. As an
     * inner class it calls the enclosing fragment's getActivity.
     */
    public class MyIUiListener implements IUiListener {
        @Override
        public void onCancel() {
            Utility.showToastMsgCenter("onCancel: ", getActivity());
            System.out.println("QQ onCancel");
        }

        @Override
        public void onComplete(Object arg0) {
            Utility.showToastMsgCenter("onComplete: ", getActivity());
            System.out.println("QQ onComplete");
        }

        @Override
        public void onError(UiError e) {
            // The toast includes the SDK's errorMessage text.
            Utility.showToastMsgCenter("onError: " + e.errorMessage, getActivity());
            System.out.println("QQ onError");
        }

        @Override
        public void onWarning(int arg0) {
        }

    }
}
