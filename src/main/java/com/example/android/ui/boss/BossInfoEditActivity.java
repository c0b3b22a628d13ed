/*
 * Shows a recruiter's profile (name, WeChat, mobile, email, duty, company, gender, avatar) and
 * saves edits back to the server. Values come from the RecruiterData cache. Text rows open editor
 * activities for a result. onActivityResult copies the cached RecruiterInfo, applies the returned
 * value and hands the copy to submit, which posts it on a pool thread and updates cache and views
 * only on a 200 reply. Avatar changes go camera or gallery result, then startPhoneCrop, then the
 * crop result, a background compress-and-upload, and finally submitHead with the returned URL. Red
 * badges on the email and position rows come from per-uuid SharedPreUtil flags that the row click
 * handlers clear.
 */
package com.example.android.ui.boss;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.example.android.fragment.ChoseImagesDialogFragment;
import com.example.android.ui.CommonCompletableEditActivity;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.ui.MobileChangeActivity;
import com.example.android.utils.CommonUtil;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.RecruiterApiImpl;
import com.hyphenate.common.api.UploadFileApiImpl;
import com.hyphenate.common.constants.AppConstants;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.model.Image;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.company.Company;
import com.hyphenate.common.model.recruiter.Recruiter;
import com.hyphenate.common.model.recruiter.RecruiterInfo;
import com.hyphenate.common.utils.EditType;
import com.hyphenate.common.utils.ImageLoaderUtils;
import com.hyphenate.common.utils.SharedPreUtil;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalProgressDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import f.c0.a.ImageCompressor;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import r.a.a.BadgeView;

/**
 * 编辑招聘者基本信息
 */
public class BossInfoEditActivity extends EpinBaseActivity {

    /**
     * Minimum milliseconds the save dialog stays up in submit. A request that finishes in 120 ms
     * makes the worker sleep 380 ms before closing the dialog.
     */
    public static final long MIN_TIME = 500L;
    /**
     * Key prefix; the current uuid is appended so each account has its own flag. It is set true
     * the first time the mail row is tapped, which stops the empty-email badge from coming back.
     */
    public final static String RECRUITER_EMAIL_CLICKED = "recruiter_email_checked-";

    public static final String TAG = "BossInfoEdit";
    /**
     * Holds the Uri of the camera capture built in the REQUEST_PHOTO branch; the gallery branch
     * uses a local variable of the same name instead.
     */
    public Uri uri;
    public TextView tv_name;
    public TextView tv_wechat;
    public TextView tv_company;
    public TextView tv_mobile;
    public TextView tv_mail;
    public TextView tv_position;
    public TextView tv_head_url;
    public CircleImageView cv_head;
    public RadioButton rb_male;
    public RadioButton rb_female;
    public RadioGroup radioGroup;


    /**
     * Assigned only when RecruiterData holds a company; otherwise it stays null and tv_company
     * keeps its layout text.
     */
    public Company company;
    /**
     * Cached recruiter from RecruiterData. submit and the gender handlers work on copies of its
     * info so a rejected save leaves the cache untouched, while submitHead writes the new head URL
     * straight into it.
     */
    public Recruiter recruiter;

    /**
     * Both badges are created lazily in checkUnCompletedItem and reused on every later resume.
     */
    public BadgeView emailBadgeView;
    public BadgeView positionBadgeView;

    @Override
    public void onResume() {
        super.onResume();
        // When the inherited isResuming flag is set the badge refresh is skipped; onCreate checks
        // the same flag before building the views this refresh reads.
        if (isResuming.get()) return;

        checkUnCompletedItem();
    }

    /**
     * A badge is shown with count -1 and cleared with count 0, so each row's red dot is recomputed
     * from the stored flags on every resume.
     */
    private void checkUnCompletedItem() {
        String uuid = IdentityCache.INSTANCE.getUuid(this);
        if (emailBadgeView == null) emailBadgeView = new BadgeView(BossInfoEditActivity.this);
        // Email badge shows if the field is empty and the row was never tapped, or if the
        // company-changed flag is set. Example: empty email, clicked=true, changed=false gives no
        // badge; filled email with changed=true gives a badge.
        if ((tv_mail.getText().toString().isEmpty() && !SharedPreUtil.getBoolean(this, RECRUITER_EMAIL_CLICKED + uuid)) || SharedPreUtil.getBoolean(this, "company_changed_email_reddot-" + uuid)) {
            emailBadgeView.setBadgeCount(-1).setTargetView(tv_mail).setBadgeMargin(4, true)
                    .setBadgeGravity(Gravity.END | Gravity.CENTER)
                    .setBadgeTextSize(22, true);
        } else {
            emailBadgeView.setBadgeCount(0);
        }
        if (positionBadgeView == null) positionBadgeView = new BadgeView(BossInfoEditActivity.this);
        if (SharedPreUtil.getBoolean(this, "company_changed_position_reddot-" + uuid)) {
            positionBadgeView.setBadgeCount(-1).setTargetView(tv_position).setBadgeMargin(4, true)
                    .setBadgeGravity(Gravity.END | Gravity.CENTER)
                    .setBadgeTextSize(22, true);
        } else {
            positionBadgeView.setBadgeCount(0);
        }
    }

    private void initData() {
        // Assumes the cache returns a recruiter with non-null RecruiterInfo, and must run after
        // setContentView because every findViewById below depends on the inflated layout.
        recruiter = RecruiterData.INSTANCE.getRecruiter(this);
        RecruiterInfo recruiterInfo = recruiter.getRecruiterInfo();
        tv_name = findViewById(R.id.tv_name);
        tv_wechat = findViewById(R.id.tv_wechat);
        tv_mobile = findViewById(R.id.tv_mobile);
        tv_mail = findViewById(R.id.tv_mail);
        tv_company = findViewById(R.id.tv_company);
        tv_position = findViewById(R.id.tv_position);
        tv_head_url = findViewById(R.id.head_image_url);
        cv_head = findViewById(R.id.header_url);
        rb_male = findViewById(R.id.rb_sex_male);
        rb_female = findViewById(R.id.rb_sex_female);
        radioGroup = findViewById(R.id.radio_group);
        // The head URL is kept as text as well as loaded into the circle image; submitHead later
        // updates both together.
        tv_head_url.setText(recruiterInfo.getHeadImg());
        Log.i(TAG, "BOSS头像地址：" + recruiterInfo.getHeadImg());
        ImageLoaderUtils.loadHeadBoss(recruiterInfo.getHeadImg(), cv_head);
        setTextValues(recruiterInfo);
    }

    /**
     * Gender 2 selects female and any other value, including 0 or 1, selects male. Both buttons
     * are set explicitly so the pair never shows two checks.
     */
    private void setGenderById(int id) {
        System.out.println("尝试将性别改为:" + id);
        if (id == 2) {
            rb_female.setChecked(true);
            rb_male.setChecked(false);
        } else {
            rb_male.setChecked(true);
            rb_female.setChecked(false);
        }
    }

    /**
     * Called from initData and, after a successful save, on the UI thread with the refreshed
     * cache. The company text is rewritten only when a cached company exists.
     */
    private void setTextValues(RecruiterInfo recruiterInfo) {
        tv_name.setText(recruiterInfo.getName());
        tv_wechat.setText(recruiterInfo.getWechat());
        if (RecruiterData.INSTANCE.getRecruiterCompany(this) != null) {
            company = RecruiterData.INSTANCE.getRecruiterCompany(this);
            tv_company.setText(company.value(this));
        }
        tv_position.setText(recruiterInfo.getDuty());
        tv_mail.setText(recruiterInfo.getEmail());
        // The mobile is passed through getDisplayedMobile, so tv_mobile may differ from the raw
        // number; changeMobile forwards this displayed text.
        tv_mobile.setText(CommonUtil.getDisplayedMobile(recruiterInfo.getMobile()));
        setGenderById(recruiterInfo.getGender());
    }

    @Override
    public void back(View v) {
        // Always returns RESULT_OK with an empty intent, whether or not anything was changed, so
        // the caller can refresh unconditionally.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    public void changeMobile(View view) {
        if (!Utility.isValidClick()) {
            return;
        }
        Intent intent = new Intent(this, MobileChangeActivity.class);
        intent.putExtra("mobile", tv_mobile.getText().toString());
        startActivity(intent);
    }

    /**
     * Request codes routing results in onActivityResult: 1–4 return edited text; 102–104 step
     * through the avatar capture, pick and crop flow.
     */
    private static final int REQUEST_EDIT_NAME = 1;
    private static final int REQUEST_EDIT_WECHAT = 2;
    private static final int REQUEST_EDIT_MAIL = 3;
    private static final int REQUEST_EDIT_POSITION = 4;
    private static final int REQUEST_EDIT_COMPANY = 5;

    private static final int REQUEST_PHOTO = 102;   //请求拍照
    private static final int REQUEST_GALLERY = 103; //请求访问相册
    private static final int REQUEST_PHOTO_CROP = 104;//请求剪切图片

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String imgName = "job_user_head.jpg";
        // Camera results are read from this fixed cache file rather than from data, so the capture
        // must have been written to exactly this path.
        String filePath = AppConstants.getFileCacheDir(this) + File.separator + imgName;
        // The company screen sets no result, so its return refreshes the texts whatever the code.
        if (requestCode == REQUEST_EDIT_COMPANY) {
            setTextValues(recruiter.getRecruiterInfo());
        }
        // Cancelled or failed results are ignored. The copy keeps edits off the cached info until
        // the server accepts them.
        if (resultCode == RESULT_OK) {
            RecruiterInfo recruiterInfo = recruiter.getRecruiterInfo().copy();
            switch (requestCode) {
                case REQUEST_EDIT_NAME:
                    // The name, WeChat and duty editors all return their value under the "name"
                    // extra; only the mail editor uses "email".
                    String string = data.getStringExtra("name");
                    recruiterInfo.setName(string);
                    submit(recruiterInfo);
                    break;
                case REQUEST_EDIT_WECHAT:
                    String wechat = data.getStringExtra("name");
                    recruiterInfo.setWechat(wechat);
                    submit(recruiterInfo);
                    break;
                case REQUEST_EDIT_MAIL:
                    String mail = data.getStringExtra("email");
                    recruiterInfo.setEmail(mail);
                    submit(recruiterInfo);
                    break;
                case REQUEST_EDIT_POSITION:
                    String duty = data.getStringExtra("name");
                    recruiterInfo.setDuty(duty);
                    submit(recruiterInfo);
                    break;
                case REQUEST_PHOTO:
                    System.out.println("\u62cd\u7167\u56de\u8c03\u5f00\u59cb\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
                    File file = new File(filePath);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        System.out.println("FileProvider方式");
                        //如果在Android7.0以上,使用FileProvider获取Uri
                        uri = FileProvider.getUriForFile(this, "com.example.jobAndroid.fileProvider", file);
                    } else {
                        uri = Uri.fromFile(file);
                    }
                    System.out.println("\u88c1\u526a\u5f00\u59cb\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
                    startPhoneCrop(uri);
                    System.out.println("\u88c1\u526a\u7ed3\u675f\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
                    break;
                case REQUEST_GALLERY:
                    // The gallery's picked Uri comes from the result intent and shadows the field,
                    // so the field keeps the last camera Uri.
                    Uri uri = data.getData();
                    System.out.println(uri);
                    System.out.println("\u76f8\u518c\u56de\u8c03\u88c1\u526a\u5f00\u59cb\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
                    startPhoneCrop(uri);
                    break;
                case REQUEST_PHOTO_CROP:
                    System.out.println("\u88c1\u526a\u4e4b\u540e\u56de\u8c03\u5f00\u59cb\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
                    // The crop activity wrote its output to job_user_crop_head.jpg through
                    // EXTRA_OUTPUT in startPhoneCrop, so that file, not the intent, is the image
                    // to upload.
                    if (!Utility.isValidClickWithNetWorkCheck(this))
                        return;
                    String headImgPath = AppConstants.getFileCacheDir(this) + File.separator + "job_user_crop_head.jpg";
                    NormalProgressDialog.showLoading(this, "正在保存头像信息..");
                    // Compression and upload run on a new thread because network calls cannot run
                    // on the main thread. The loading dialog opened above stays up until
                    // submitHead or the failure branch closes it.
                    new Thread(() -> {
                        ImageCompressor.Builder builder = new ImageCompressor.Builder(this);
                        builder.setCompressFormat(Bitmap.CompressFormat.JPEG);
                        // Compresses to JPEG at full quality, re-encoding the cropped file before
                        // it is uploaded.
                        builder.setQuality(100);
                        File compressedImageFile
                                = builder.build().compressToFile(new File(headImgPath));
                        System.out.println("上传压缩之后的图片路径：" + compressedImageFile.getPath());
                        RequestBody multipartBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("default_avatar", "123")
                                .addFormDataPart("file", compressedImageFile.getName(),
                                        RequestBody.create(MediaType.parse("image/*"), compressedImageFile))
                                .build();
                        RequestInfo<RequestBody> requestInfo = new RequestInfo<>();
                        requestInfo.setUuid(recruiter.getRecruiterInfo().getUuid());
                        requestInfo.setToken(IdentityCache.INSTANCE.getToken(this));
                        requestInfo.setRequestBody(multipartBody);
                        ResponseBody responseBody = UploadFileApiImpl.getInstance().uploadImage(requestInfo);
                        // A null response or any code other than 200 falls through to the
                        // UI-thread error path below.
                        if (responseBody != null) {
                            if (responseBody.getCode() == 200) {
                                String url = ((Image) responseBody.getData()).getUrl();
                                submitHead(url);
                                // On success, submitHead runs on this same background thread and
                                // closes the dialog itself; the return skips the error path.
                                return;
                            }
                        }
                        runOnUiThread(() -> {
                            NormalProgressDialog.stopLoading();
                            Utility.showErrorMsgByResponse(responseBody, this);
                        });
                    }).start();
                    break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When isResuming is set the layout is never inflated and no listeners are registered.
        if (isResuming.get()) return;

        if (isResuming.get()) return;

        setContentView(R.layout.activity_boss_info_edit);

        // initData must precede the listeners because rb_male, rb_female and radioGroup are looked
        // up there.
        initData();

        findViewById(R.id.ll_name).setOnClickListener(v -> {
            if (!Utility.isValidClick()) {
                return;
            }
            Intent intent = new Intent(this, CommonCompletableEditActivity.class);
            // Extras configure the shared editor: label, edit type, hint, current value under
            // "name", and 12 maximum and 2 minimum length; the result returns under "name".
            intent.putExtra("type", "姓名");
            intent.putExtra("editType", EditType.NAME.value());
            intent.putExtra("hint", "填写姓名");
            intent.putExtra("name", tv_name.getText().toString());
            intent.putExtra("limit", 12);
            intent.putExtra("minLimit", 2);
            intent.putExtra("willSubmit", true);
            startActivityForResult(intent, REQUEST_EDIT_NAME);
        });

        findViewById(R.id.ll_wechat).setOnClickListener(v -> {
            if (!Utility.isValidClick()) {
                return;
            }
            Intent intent = new Intent(this, CommonCompletableEditActivity.class);
            intent.putExtra("type", "微信号");
            // WeChat editor gets a 20-character limit and allowMixCount false, and is seeded with
            // the trimmed current value.
            intent.putExtra("allowMixCount", false);
            intent.putExtra("editType", EditType.WECHAT.value());
            intent.putExtra("name", tv_wechat.getText().toString().trim());
            intent.putExtra("limit", 20);
            intent.putExtra("willSubmit", true);
            startActivityForResult(intent, REQUEST_EDIT_WECHAT);
        });

        findViewById(R.id.ll_head).setOnClickListener(v -> {
            if (!Utility.isValidClick()) {
                return;
            }
            ChoseImagesDialogFragment fragment = new ChoseImagesDialogFragment();
            // The dialog offers camera or gallery; their results reach onActivityResult as
            // REQUEST_PHOTO or REQUEST_GALLERY.
            fragment.show(getSupportFragmentManager(), null);
        });

        findViewById(R.id.ll_mail).setOnClickListener(v -> {
            if (!Utility.isValidClick()) {
                return;
            }
            Intent intent = new Intent(this, BossMailActivity.class);
            intent.putExtra("value", tv_mail.getText().toString());
            startActivityForResult(intent, REQUEST_EDIT_MAIL);
            String uuid = IdentityCache.INSTANCE.getUuid(this);
            // Setting clicked true and clearing the company-changed flag makes both email badge
            // conditions false, so the badge is cleared on the next onResume.
            SharedPreUtil.putBoolean(this, RECRUITER_EMAIL_CLICKED + uuid, true);
            SharedPreUtil.putBoolean(this, "company_changed_email_reddot-" + uuid, false);
        });

        findViewById(R.id.ll_position).setOnClickListener(v -> {
            if (!Utility.isValidClick()) {
                return;
            }
            Intent intent = new Intent(this, CommonCompletableEditActivity.class);
            intent.putExtra("type", "我的职务");
            intent.putExtra("name", tv_position.getText().toString());
            intent.putExtra("limit", 12);
            intent.putExtra("note", "请填写您的职务，让求职者更了解您");
            intent.putExtra("willSubmit", true);
            intent.putExtra("hasUnderLine", true);
            startActivityForResult(intent, REQUEST_EDIT_POSITION);
            String uuid = IdentityCache.INSTANCE.getUuid(this);
            // Builds the same key string that checkUnCompletedItem reads, so the position badge is
            // cleared on return.
            SharedPreUtil.putBoolean(this, "company_changed_position_reddot" + "-" + uuid, false);
        });

        findViewById(R.id.ll_company).setOnClickListener(v -> {
            if (!Utility.isValidClick()) {
                return;
            }
            startActivityForResult(new Intent(this, BossCompanyActivity.class), REQUEST_EDIT_COMPANY);
        });

        // ACTION_UP on an already-checked button returns false and changes nothing. Otherwise, if
        // the network check passes, a copy with gender 1 is submitted and false lets the button
        // check at once; if it fails, true consumes the touch so the selection stays.
        rb_male.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (radioGroup.getCheckedRadioButtonId() == R.id.rb_sex_male)
                    return false;
                if (Utility.isValidClickWithNetWorkCheck(this)) {
                    RecruiterInfo newRecruiterInfo = recruiter.getRecruiterInfo().copy();
                    newRecruiterInfo.setGender(1);
                    submit(newRecruiterInfo);
                    return false;
                } else {
                    return true;
                }
            }
            return false;
        });

        // Mirror of the male handler with gender 2; if the save fails, submit resets both buttons
        // from the cached gender.
        rb_female.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (radioGroup.getCheckedRadioButtonId() == R.id.rb_sex_female)
                    return false;
                if (Utility.isValidClickWithNetWorkCheck(this)) {
                    RecruiterInfo newRecruiterInfo = recruiter.getRecruiterInfo().copy();
                    newRecruiterInfo.setGender(2);
                    submit(newRecruiterInfo);
                    return false;
                } else return true;
            }
            return false;
        });
    }

    /**
     * 支持7.0以上得剪切图片方法
     */
    private void startPhoneCrop(Uri uri) {
        //调用系统的裁剪
        File imgCacheDir = new File(AppConstants.getFileCacheDir(this) + File.separator + "job_user_crop_head.jpg");
        // Creates the crop output file and its parent folder before the crop activity receives its
        // Uri. An IOException is only printed, and the crop is launched anyway.
        try {
            File dir = imgCacheDir.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            //不存在就新建一个
            imgCacheDir.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Uri imageUri = Uri.fromFile(imgCacheDir);
        // Asks the system crop activity for a 1:1 circular crop with the result written to
        // imageUri as JPEG instead of returned as a bitmap in the intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Grants the crop activity read access to the input Uri, which a FileProvider content
            // Uri needs on Android 7.0 and later.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
        }
        //设置数据和类型
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("circleCrop", "true"); //设置为圆形
        intent.putExtra("aspectY", 1); //裁剪的宽高比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("return-data", false);//此选项用于指示系统直接返回所裁剪的Bitmap，但是由于Binder机制所限，传递大图片会报错，可改用下面两个选项。
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);//将路径输出到Output中
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());//此选项用于指定输出的图片格式，一般设为Bitmap.CompressFormat.JPEG即可。

        // The crop result returns as REQUEST_PHOTO_CROP, which starts the upload.
        startActivityForResult(intent, REQUEST_PHOTO_CROP);
    }

    /**
     * Runs on the UI thread: after the network check it shows the dialog and does the request on
     * the network pool, never blocking the UI.
     */
    private void submit(RecruiterInfo newRecruiter) {
        if (!Utility.isValidClickWithNetWorkCheck(this, this))
            return;
        long beginTime = System.currentTimeMillis();

        NormalProgressDialog.showLoading(this, "正在保存个人信息..", false, 0L);
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            RequestInfo<RecruiterInfo> requestInfo = new RequestInfo<>();
            requestInfo.setUuid(newRecruiter.getUuid());
            requestInfo.setToken(IdentityCache.INSTANCE.getToken(this));
            requestInfo.setRequestBody(newRecruiter);
            Log.i(TAG, "开始发出修改基本信息api请求,请求数据：" + newRecruiter.toString());
            ResponseBody responseBody = RecruiterApiImpl.getInstance().postRecruiterInfo(requestInfo, this);
            // keep the loading dialog visible for at least MIN_TIME
            long delay = MIN_TIME - (System.currentTimeMillis() - beginTime);
            if (delay > 0) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Restores the interrupt flag that catching InterruptedException clears, so
                    // the pool thread still sees it.
                    Thread.currentThread().interrupt();
                }
            }
            NormalProgressDialog.stopLoading();
            // When authenticationValid rejects the code the method returns with no view update,
            // after the dialog is already closed.
            if (!Utility.authenticationValid(this, responseBody.getCode())) return;
            Runnable r;
            if (responseBody.getCode() == 200) {
                Log.i(TAG, "api请求成功" + responseBody.toString());
                // The cache takes the new info object first, so the UI refresh below reads the
                // saved values.
                RecruiterData.INSTANCE.getRecruiter(this).setRecruiterInfo(newRecruiter);
                r = () -> setTextValues(RecruiterData.INSTANCE.getRecruiter(BossInfoEditActivity.this).getRecruiterInfo());
            } else {
                Log.e(TAG, "api请求失败" + responseBody);
                r = () -> {
                    Utility.showErrorMsgByResponse(responseBody, BossInfoEditActivity.this);
                    // Resets the radio buttons to the cached gender, undoing the check a touch
                    // handler allowed before the save failed.
                    setGenderById(RecruiterData.INSTANCE.getRecruiter(BossInfoEditActivity.this).getRecruiterInfo().getGender());
                };
            }
            runOnUiThread(r);
        });
    }

    /**
     * Called on the upload thread. It sets the new URL on the cached info before posting, so the
     * cache holds the new URL whatever the reply.
     */
    private void submitHead(String url) {
        if (!Utility.isValidClickWithNetWorkCheck(this, this)) {
            NormalProgressDialog.stopLoading();
            return;
        }
        try {
            recruiter.getRecruiterInfo().setHeadImg(url);
            RequestInfo<RecruiterInfo> requestInfo = new RequestInfo<>();
            requestInfo.setUuid(recruiter.getRecruiterInfo().getUuid());
            requestInfo.setToken(IdentityCache.INSTANCE.getToken(this));
            requestInfo.setRequestBody(recruiter.getRecruiterInfo());
            Log.i(TAG, "开始发出修改基本信息api请求,请求数据：" + recruiter.getRecruiterInfo().toString());
            ResponseBody responseBody = RecruiterApiImpl.getInstance().postRecruiterInfo(requestInfo, this);
            // Closes the loading dialog opened in the crop branch of onActivityResult.
            NormalProgressDialog.stopLoading();
            if (!Utility.authenticationValid(this, responseBody.getCode())) return;

            if (responseBody.getCode() != 200) {
                Log.e(TAG, "api请求失败" + responseBody);
                runOnUiThread(() -> Utility.showErrorMsgByResponse(responseBody, BossInfoEditActivity.this));
            }
        } finally {
            // The finally block also runs after the authentication return or a failed post, so the
            // avatar view and URL text show the uploaded URL whenever the post was attempted.
            runOnUiThread(() -> {
                ImageLoaderUtils.loadImage(url, cv_head);
                tv_head_url.setText(url);
            });
        }
    }
}
