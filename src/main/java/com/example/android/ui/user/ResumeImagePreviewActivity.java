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
import f.m.c.a.a.c.a_2;

// 查看本地图片
public class ResumeImagePreviewActivity extends EpinBaseActivity {
    public static final String TAG = "ResumeImagePreview";
    public ProgressBar progressBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isResuming is set, none of the views or the load below are set up.
        if(isResuming.get()) {
            return;
        }
        setContentView(R.layout.activity_show_image);
        ImageView imageView = (ImageView) findViewById(R.id.image_detail);
        Button button_return = (Button) findViewById(R.id.bt_return);
        Button button_confirm_add_resume = (Button) findViewById(R.id.bt_confirm_add_resume);
        progressBar = (ProgressBar) findViewById(R.id.show_image_loading);
        a_2 solidShapeLoadingDrawable = new a_2();
        progressBar.setIndeterminateDrawable(solidShapeLoadingDrawable);
        progressBar.setVisibility(View.VISIBLE);
        String imagePath = getIntent().getStringExtra("resumeFullPath");
        System.out.println("预览图片地址---" + imagePath);
        button_return.setOnClickListener(v -> {
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
        });
        button_confirm_add_resume.setVisibility(View.VISIBLE);
        // The confirm result hands back the original path, not the URI built below.
        button_confirm_add_resume.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("resumeFullPath", imagePath);
            setResult(RESULT_OK, intent);
            finish();
        });
        CommonUtil.initImageLoader(this.getApplicationContext());
        d_2.c().a("file://" + imagePath, imageView, getOptions(), new f.d0.a.b.o.a_2() {

                    private void showToast(String msg) {
                        runOnUiThread(() -> Utility.showToastMsg(msg, ResumeImagePreviewActivity.this));
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, b_2 failReason) {
                        System.out.println("loading failed "+ imageUri + ", reason: " + failReason);
                        Log.e(TAG, "图片简历加载失败: " + failReason.b(), failReason.a());
                        // The source is local, so no network case is split out, and every failure
                        // gets the same message.
                        showToast("附件简历加载失败，请稍后重试");
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        progressBar.setVisibility(View.GONE);
                        imageView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                }
        );
    }

    /**
     * Builds a new c_2 on each call with b(true) and a(true), the same as
     * ResumeImageActivity.getOptions.
     */
    public static c_2 getOptions() {
        c_2.b_2 builder = new c_2.b_2();
        builder.b(true);
        builder.a(true);
        return builder.a();
    }
}
