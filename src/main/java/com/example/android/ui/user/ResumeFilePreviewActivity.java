/*
 * Previews a resume document already on local storage, given as the "resumeFullPath" extra, in a
 * TbsReaderView, and lets the user accept or cancel it. onCreate wires the return button to
 * RESULT_CANCELED and the confirm button to RESULT_OK, which echoes the same path back. It then
 * embeds the reader view and calls initDoc, which opens the file through displayFile only if the
 * file exists. Nothing is downloaded here.
 */
package com.example.android.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.tencent.smtt.sdk.TbsReaderView;

import f.m.c.a.a.c.a_2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ResumeFilePreviewActivity extends EpinBaseActivity implements TbsReaderView.ReaderCallback {
    public TbsReaderView mTbsReaderView;
    public RelativeLayout mRelativeLayout;
    public String resumeFullPath;
    public ProgressBar progressBar;
    /**
     * Scratch directory handed to the reader as "tempPath"; displayFile creates it with a
     * single-level mkdir.
     */
    public String tbsReaderTemp =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/TbsReaderTemp/";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isResuming is set, onCreate stops here and mTbsReaderView stays null, which is why
        // onDestroy checks it.
        if(isResuming.get()) {
            return;
        }
        setContentView(R.layout.activity_resume_image);
        Button button_return = (Button) findViewById(R.id.bt_return);
        Button button_confirm_add_resume = (Button)findViewById(R.id.bt_confirm_add_resume);
        progressBar = (ProgressBar) findViewById(R.id.show_image_loading);
        a_2 solidShapeLoadingDrawable = new a_2();
        progressBar.setIndeterminateDrawable(solidShapeLoadingDrawable);
        resumeFullPath = getIntent().getStringExtra("resumeFullPath");
        mTbsReaderView = new TbsReaderView(this, this);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.tbsView);
        mRelativeLayout.addView(mTbsReaderView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        button_return.setOnClickListener(v -> {
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
        });
        button_confirm_add_resume.setVisibility(View.VISIBLE);
        // The confirm result carries the path unchanged, so the caller learns which file the user
        // accepted.
        button_confirm_add_resume.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("resumeFullPath", resumeFullPath);
            setResult(RESULT_OK, intent);
            finish();
        });
        initDoc();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.mTbsReaderView != null) {
            this.mTbsReaderView.onStop();
        }
    }

    @Override
    public void onCallBackAction(Integer integer, Object o, Object o1) {

    }

    private void displayFile(String filePath, String fileName) {
        File mFile = new File(tbsReaderTemp);
        if (!mFile.exists()) {
            Log.d("print", "准备创建/TbsReaderTemp！！");
            boolean mkdir = mFile.mkdir();
            if (!mkdir) {
                Log.d("print", "创建/TbsReaderTemp失败！！！！！");
            }
        }
        Bundle bundle = new Bundle();
        Log.i("print", "filePath:" + filePath);
        Log.i("print", "tempPath:" + tbsReaderTemp);
        bundle.putString("filePath", filePath);
        bundle.putString("tempPath", tbsReaderTemp);

        // The extension is taken from the name, so "/cv.docx" asks preOpen about "docx". A false
        // result is treated as the plugin still loading.
        boolean bool = mTbsReaderView.preOpen(getFileType(fileName), false);
        Log.i("print", "查看文档---" + bool);
        if (bool) {
            mTbsReaderView.openFile(bundle);
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            System.out.println(formatter.format(new Date()) + ", preOpen is false, 请稍等");
            runOnUiThread(() -> Utility.showToastMsg("插件正在加载中，请稍后重试", this));
        }
    }

    /**
     * Returns the text after the last '.', or "" when there is none. For example, "x.tar.pdf"
     * gives "pdf".
     */
    private String getFileType(String paramString) {

        Log.i("print", "paramString:" + paramString);
        String suffix = "";
        int i = paramString.lastIndexOf('.');
        if (i <= -1) {
            Log.i("print", "i <= -1");
            return suffix;
        }

        suffix = paramString.substring(i + 1);
        Log.i("print", "paramString.substring(i + 1)------>" + suffix);
        return suffix;

    }

    private void initDoc() {
        int index = resumeFullPath.lastIndexOf("/");
        // substring(index) keeps the leading slash, so "/sdcard/a/cv.docx" gives "/cv.docx". That
        // value is only used to find the extension; the file itself is opened from the full path.
        String fileName = resumeFullPath.substring(index);
        File resumeFullPathLocal = new File(resumeFullPath);
        System.out.println("resumeImageUrl:"+ resumeFullPathLocal.getPath());
        // There is no else branch. If the path does not exist, nothing is opened and the progress
        // bar stays visible.
        if(resumeFullPathLocal.exists()) {
            Log.i("print","本地存在");
            progressBar.setVisibility(View.GONE);
            displayFile(resumeFullPathLocal.toString(), fileName);
        }
    }
}
