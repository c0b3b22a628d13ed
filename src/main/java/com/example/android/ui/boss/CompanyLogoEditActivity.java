/*
 * Lets the user replace the company logo. initData shows the logo URL from RecruiterData. The
 * upload button checks camera and storage permissions and opens the gallery (request 103).
 * onActivityResult sends the picked URI to a crop intent (request 104) that writes a fixed cache
 * file, and that file's path becomes logoPath. On done, submit finishes at once if logoPath still
 * equals the logo it started with. Otherwise, on a network thread, it uploads the file from b_2,
 * writes the returned URL into the shared Company, posts the company, caches it and finishes with
 * RESULT_OK.
 */
package com.example.android.ui.boss;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.CompanyApiImpl;
import com.hyphenate.common.api.UploadFileApiImpl;
import com.hyphenate.common.constants.AppConstants;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.model.Image;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.company.Company;
import com.hyphenate.common.model.company.CompanyResponse;
import com.hyphenate.common.permission.UsesPermission;
import com.hyphenate.common.permission.com_hjq_permissions.Permission;
import com.hyphenate.common.utils.ImageLoaderUtils;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import f.c0.a.b_2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class CompanyLogoEditActivity extends EpinBaseActivity {
    public Button bt_back;
    public Button bt_upload;
    public RoundedImageView iv_logo;
    public TextView tv_done;
    /**
     * Holds the remote logo URL from initData until a crop finishes; after that it holds the local
     * crop file path, and submit compares it with initLogoPath to detect a change.
     */
    public String logoPath = "";
    public String initLogoPath = "";
    public Context context;
    public Company company;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isResuming is set, no layout is bound and no listener is attached on this call.
        if (isResuming.get()) return;
        context = this;
        setContentView(R.layout.activity_company_logo);
        bt_back = findViewById(R.id.bt_back);
        bt_upload = findViewById(R.id.bt_upload);
        iv_logo = findViewById(R.id.iv_logo);
        tv_done = findViewById(R.id.tv_done);
        initData();

        bt_upload.setOnClickListener(v -> {
            if (!Utility.isValidClickWithNetWorkCheck(this)) return;
            // Storage is checked before camera, so with both denied only the file-permission toast
            // shows; goPhotoAlbum runs only when both are granted.
            new UsesPermission(CompanyLogoEditActivity.this,
                    Permission.CAMERA, Permission.WRITE_EXTERNAL_STORAGE) {
                @Override
                public void onComplete(@NonNull ArrayList<String> granted, @NonNull ArrayList<String> denied,
                                       @NonNull ArrayList<String> doNotAskAgain, @NonNull ArrayList<String> replyDenied,
                                       @NonNull ArrayList<String> denied750) {
                    if (!granted.contains(Permission.WRITE_EXTERNAL_STORAGE)) {
                        Utility.showToastMsg(context.getString(R.string.permission_file_tips), context);
                        return;
                    }
                    if (!granted.contains(Permission.CAMERA)) {
                        Utility.showToastMsg(context.getString(R.string.permission_camera_tips), context);
                        return;
                    }

                    goPhotoAlbum();
                }

                @Override
                public String onTips(int requestCode, @NonNull ArrayList<String> permissions, boolean backPressCancel) {
                    return null;
                }
            };

        });

        tv_done.setOnClickListener(v -> {
            if (!Utility.isValidClickWithNetWorkCheck(this)) return;
            submit();
        });

    }

    final void goPhotoAlbum() {
        // The picker opens only when the external storage state is MEDIA_MOUNTED; any other state
        // shows a toast instead.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // 103 must match the first case in onActivityResult, which forwards the picked URI to
            // startPhoneCrop.
            startActivityForResult(intent, 103); // 从相册中取照片
        } else {
            Utility.showToastMsg("SD存储卡不可用", CompanyLogoEditActivity.this);
        }

    }

    private void initData() {
        company = RecruiterData.INSTANCE.getRecruiterCompany(this);
        // initLogoPath is kept apart from logoPath as the baseline that submit uses to skip an
        // unchanged logo.
        initLogoPath = company.getBasicInfo().getLogo();
        logoPath = initLogoPath;
        // An empty or null logo shows the default company image and the upload label; otherwise
        // the re-upload label is shown and the URL is loaded into iv_logo.
        if (TextUtils.isEmpty(logoPath)) {
            bt_upload.setText(getString(R.string.upload_logo));
            iv_logo.setBackgroundResource(R.mipmap.new_company);
        } else {
            bt_upload.setText(getString(R.string.re_upload));
            ImageLoaderUtils.loadLogo(logoPath,iv_logo);
        }
    }

    private void startPhoneCrop(Uri uri) {
        // The same path is rebuilt in case 104 of onActivityResult, so the two strings must stay
        // identical; each crop reuses and overwrites this one file.
        File avatorDir = new File(AppConstants.getFileCacheDir(CompanyLogoEditActivity.this) + File.separator + "job_user_crop_head.jpg");
        try {
            File dir = avatorDir.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // A failure here is only printed, and the crop intent is still launched with this file
            // as output.
            avatorDir.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }


        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 this flag grants the crop activity read access to the picked content
            // URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // With size 480 the output is 480 by 480 pixels, while the aspect ratio asked for is
        // 480:481.
        int size = 480;
        intent.putExtra("aspectX", size);
        intent.putExtra("aspectY", size + 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // No bitmap is asked for in the result; case 104 ignores the returned Intent and reads the
        // file given in the output extra.
        intent.putExtra("return-data", false);
        intent.putExtra("output", Uri.fromFile(avatorDir));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 104); //104 is cropping

    }

    private void submit() {
        // An unchanged logo closes the screen with no network call and no result set.
        if (TextUtils.equals(logoPath, initLogoPath)) {
            finish();
            return;
        }

        // The upload and the company post run in order on the network pool; UI work goes through
        // runOnUiThread, except for setResult and finish on success.
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            b_2.b_3 compressBuilder = new b_2.b_3(CompanyLogoEditActivity.this);
            compressBuilder.a(Bitmap.CompressFormat.JPEG);
            compressBuilder.a(80);
            b_2 compressor = compressBuilder.a();
            // The upload sends whatever file compressor.a returns for logoPath, not the crop file
            // itself.
            File compressedFile = compressor.a(new File(logoPath));
            RequestBody requestFile = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("default_avatar", "123")
                    .addFormDataPart("file", compressedFile.getName(),
                            RequestBody.create(MediaType.parse("image/*"), compressedFile))
                    .build();

            RequestInfo<RequestBody> requestInfo = new RequestInfo<>();
            requestInfo.setUuid(IdentityCache.INSTANCE.getUuid(CompanyLogoEditActivity.this));
            requestInfo.setToken(IdentityCache.INSTANCE.getToken(CompanyLogoEditActivity.this));
            requestInfo.setRequestBody(requestFile);
            ResponseBody responseBody = UploadFileApiImpl.getInstance().uploadImage(requestInfo);
            // A failed authentication check ends the task with nothing shown here; a null response
            // falls through to the error branch below.
            if (responseBody != null && !Utility.authenticationValid(this,responseBody.getCode())) {
                return;
            }
            Runnable run;
            if (responseBody != null && responseBody.getCode() == 200) {
                Image image = (Image) responseBody.getData();
                // The new URL is written into company before postCompany, so the posted body
                // carries the new logo.
                company.getBasicInfo().setLogo(image.getUrl());

                RequestInfo<Company> companyRequestInfo = new RequestInfo<>();
                companyRequestInfo.setRequestBody(company);
                companyRequestInfo.setToken(IdentityCache.INSTANCE.getToken(CompanyLogoEditActivity.this));
                ResponseBody<CompanyResponse> companyResponse = CompanyApiImpl.getInstance().postCompany(companyRequestInfo);
                if (companyResponse != null && !Utility.authenticationValid(this,companyResponse.getCode())) {
                    return ;
                }
                if (companyResponse != null && companyResponse.getCode() == 200) {
                    // The server's completion rate is copied in before the company is stored back
                    // in RecruiterData.
                    company.setCompletionRate(companyResponse.getData().getCompletionRate());
                    RecruiterData.INSTANCE.setRecruiterCompany(company,CompanyLogoEditActivity.this);
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    return;
                }
                // Reached when the company response is null or its code is not 200.
                Log.e("CompanyLogo", "api请求失败" + companyResponse);
                run = () -> Utility.showErrorMsgByResponse(companyResponse, CompanyLogoEditActivity.this);

            } else {
                run = () -> Utility.showErrorMsgByResponse(responseBody, CompanyLogoEditActivity.this);
            }
            runOnUiThread(run);
        });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("回调开始————————————————" + requestCode);
        // A cancelled or failed result is ignored for both request codes.
        if (resultCode != Activity.RESULT_OK) return;
        System.out.println("回调requestCode:" + requestCode);
        switch (requestCode) {
            case 103: //相册选择
                Uri uri = data.getData();
                startPhoneCrop(uri);
                break;
            case 104: //裁剪
                String cropImagePath = AppConstants.getFileCacheDir(CompanyLogoEditActivity.this) + File.separator + "job_user_crop_head.jpg";
                logoPath = cropImagePath;
                // The bitmap is decoded from the crop file at full size, and the button switches
                // to the re-upload label.
                runOnUiThread(() -> {
                    iv_logo.setImageBitmap(BitmapFactory.decodeFile(logoPath));
                    bt_upload.setText(getString(R.string.re_upload));
                });
                break;
        }
    }
}
