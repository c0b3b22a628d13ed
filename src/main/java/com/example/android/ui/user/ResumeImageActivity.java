/*
 * Shows a resume image from the URL in the "resumeUrl" extra. onCreate sets up the layout, the
 * return button (RESULT_OK) and the progress bar, then calls CommonUtil.initImageLoader with the
 * application context. It then passes the URL, the ImageView, getOptions() and two listeners to
 * d_2.c().a. The first listener either hides the bar and sets the bitmap, or logs the failure and
 * toasts a message. The second listener turns current/total counts into a percentage on the bar.
 */
package com.example.android.ui.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.CommonUtil;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;

import f.d0.a.b.c_2;
import f.d0.a.b.d_2;
import f.d0.a.b.j.b_2;
import f.d0.a.b.o.a_2;

import java.net.SocketException;
import java.net.UnknownHostException;

// 查看网络图片
public class ResumeImageActivity extends EpinBaseActivity {
    public static final String TAG = "ResumeImageActivity";
    public ProgressBar progressBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isResuming is set, none of the views or the request below are set up.
        if(isResuming.get()) {
            return;
        }
        setContentView(R.layout.activity_show_image);
        ImageView imageView = (ImageView) findViewById(R.id.image_detail);
        Button button_return = (Button) findViewById(R.id.bt_return);
        progressBar = (ProgressBar) findViewById(R.id.show_image_loading);
        // The bar starts at 0 before progress updates arrive.
        progressBar.setProgress(0);
        button_return.setOnClickListener(v -> {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        });
        progressBar.setVisibility(View.VISIBLE);
        String imageUri = getIntent().getStringExtra("resumeUrl");
        System.out.println("预览图片地址---" + imageUri);
        // Runs each time the screen opens, before the d_2.c().a call that follows.
        CommonUtil.initImageLoader(this.getApplicationContext());
        d_2.c().a(imageUri, imageView, getOptions(), new a_2() {

                        // Shared by onLoadingFailed to show a message and end the loading
                        // indicator.
                        private void showToast(String msg) {
                            runOnUiThread(() -> Utility.showToastMsg(msg, ResumeImageActivity.this));
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, b_2 failReason) {
                            System.out.println("loading failed "+ s + ", reason: " + failReason);
                            // failReason.a() is both logged as the throwable and checked below for
                            // network exception types.
                            Log.e(TAG, "图片简历加载失败: " + failReason.b(), failReason.a());
                            String toastMsg = "附件简历加载失败，请稍后重试";
                            // UnknownHostException or SocketException gives the no-network
                            // message; any other reason keeps the generic retry message.
                            if(failReason.a() instanceof UnknownHostException || failReason.a() instanceof SocketException) {
                                toastMsg = "没有网络连接，请稍后重试";
                            }
                            showToast(toastMsg);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            progressBar.setVisibility(View.GONE);
                            imageView.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    }, new f.d0.a.b.o.b_2() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current, int total) {
                            // When current equals total the bar is hidden; this includes 0 of 0.
                            // Otherwise the percentage is set, e.g. 300 of 1200 gives 0.25 × 100 =
                            // 25.
                            if(current == total) {
                                progressBar.setVisibility(View.GONE);
                            } else {
                                progressBar.setProgress((int)(current * 1.0f/total * 100));
                            }
                        }
                    }
                );
    }

    /**
     * Builds a new c_2 on each call through the nested c_2.b_2 builder, with b(true) and a(true)
     * set. ResumeImagePreviewActivity builds the same options in its own copy.
     */
    public static c_2 getOptions() {
        c_2.b_2 builder = new c_2.b_2();
        builder.b(true);
        builder.a(true);
        return builder.a();
    }
}
