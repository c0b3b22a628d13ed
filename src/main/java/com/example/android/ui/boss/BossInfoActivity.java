/*
 * Collects a recruiter's own profile (name, duty, email and avatar) together with a chosen
 * company, submits them, and then opens position posting. At creation the form is filled from one
 * of three sources, chosen by recruiter state: the stored profile after a failed audit, a
 * temporary snapshot taken before leaving to pick a company, or the stored profile with an empty
 * Company. Text watchers and onResume keep the two counters and the done button in step with the
 * fields. Pressing done does its work on a network pool thread: a company not yet joined is posted
 * first so that its returned id can be attached to the recruiter info, and then the recruiter info
 * is posted. A new avatar arrives through onActivityResult as a picked or captured image, then a
 * crop, then a compression and upload whose returned URL is kept in headUrl.
 */
package com.example.android.ui.boss;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.example.android.fragment.ChoseImagesDialogFragment;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.ui.user.ChangeTypeActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.CompanyApiImpl;
import com.hyphenate.common.api.PositionApiImpl;
import com.hyphenate.common.api.RecruiterApiImpl;
import com.hyphenate.common.api.UploadFileApiImpl;
import com.hyphenate.common.constants.AppConstants;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.model.Image;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.company.Company;
import com.hyphenate.common.model.company.CompanyResponse;
import com.hyphenate.common.model.position.PositionDetail;
import com.hyphenate.common.model.recruiter.RecruiterInfo;
import com.hyphenate.common.utils.EditType;
import com.hyphenate.common.utils.ImageLoaderUtils;
import com.hyphenate.common.utils.StringUtil;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalProgressDialog;
import com.hyphenate.easeui.utils.SpannableUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import f.c0.a.b_2;

import java.io.File;
import java.io.Serializable;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class BossInfoActivity extends EpinBaseActivity {

    public static final String TAG = "BossInfoActivity";

    public Button bt_back;
    public LinearLayout ll_company;
    public LinearLayout ll_mail;
    public EditText et_name;
    public EditText et_position;
    public Button bt_done;
    public TextView tv_mail;
    public TextView tv_company;
    public TextView tv_name_no;
    public TextView tv_position_no;
    public CircleImageView header_url;
    /**
     * Company sent with the form. While it is null the done button's handler returns at once, so
     * one of the init paths or a later start with a "company" extra must set it.
     */
    public Company company;
    /**
     * Avatar URL sent as headImg on submit and saved in the temporary snapshot. It starts empty
     * and is replaced by initTmpData or by a successful upload in onActivityResult.
     */
    public String headUrl = "";
    /**
     * Holds the content or file Uri built for the camera capture in request code 102 before it is
     * handed to startPhoneCrop.
     */
    public Uri uri;


    /**
     * Returns the "company" extra cast to Company, or null when the intent has no extras or no
     * such extra. An extra of another Serializable type would fail the cast with a
     * ClassCastException.
     */
    private Company getCompanyFromResult() {
        Intent intent = this.getIntent();
        if (intent != null && intent.getExtras() != null) {
            Serializable serializable = intent.getSerializableExtra("company");
            if (serializable != null) {
                return (Company) serializable;
            }
        }
        return null;
    }


    /**
     * Runs only when infoStatus is -1. The company is taken from the intent extra when one is
     * present; otherwise company stays null and tv_company stays empty, so done does nothing until
     * a company is picked. The other fields come from the stored recruiter info.
     */
    private void initAfterAuditFailed(){
        Log.i(TAG, "审核失败，重新编辑，初始化数据");
        Intent intent = this.getIntent();
        if (intent != null && intent.getExtras() != null) {
            Serializable serializable = intent.getSerializableExtra("company");
            if (serializable != null) {
                company = (Company) serializable;
                tv_company.setText(company.value(this));
            }
        }

        RecruiterInfo recruiterInfo = RecruiterData.INSTANCE.getRecruiter(this).getRecruiterInfo();

        et_name.setText(recruiterInfo.getName());
        et_position.setText(recruiterInfo.getDuty());
        tv_mail.setText(recruiterInfo.getEmail());
        ImageLoaderUtils.loadHeadBoss((recruiterInfo.getHeadImg()), header_url);
    }

    private void initData(){
        //审核失败的话直接进行数据初始化
        int infoStatus = RecruiterData.INSTANCE.getRecruiter(this).getInfoStatus();
        // The audit-failed check comes first, so it wins even when a "company" extra is also
        // present.
        if (infoStatus == -1) {
            initAfterAuditFailed();
            return;
        }

        // A non-null company here means this activity was started with a company extra, so the
        // snapshot saved by the ll_company click is restored rather than the stored profile.
        company = getCompanyFromResult();
        if (company != null) {
            initTmpData(company);
            return;
        }

        RecruiterInfo recruiterInfo = RecruiterData.INSTANCE.getRecruiter(this).getRecruiterInfo();

        et_name.setText(recruiterInfo.getName());
        et_position.setText(recruiterInfo.getDuty());

        // An empty Company keeps done from returning early, but tv_company stays empty, so
        // isDataComplete stays false and the button stays disabled until a company is chosen.
        company = new Company();
        tv_mail.setText(recruiterInfo.getEmail());
        ImageLoaderUtils.loadHeadBoss((recruiterInfo.getHeadImg()), header_url);
    }

    /**
     * Called only from initData after it has already found the company extra, so the repeated
     * extra check always passes and simply stores the parameter and shows its value.
     */
    private void initTmpData(Company company) {
        Log.i(TAG, "初始化临时数据");
        Intent intent = this.getIntent();
        if (intent != null && intent.getExtras() != null) {
            Serializable serializable = intent.getSerializableExtra("company");
            if (serializable != null) {
                this.company = company;
                tv_company.setText(this.company.value(this));
            }
        }

        RecruiterInfo tmpInfo = RecruiterData.INSTANCE.getTempInfo();
        et_name.setText(tmpInfo.getName());
        tv_mail.setText(tmpInfo.getEmail());
        et_position.setText(tmpInfo.getDuty());
        ImageLoaderUtils.loadHeadBoss(tmpInfo.getHeadImg(), header_url);
        // Only this init path restores headUrl, so an avatar uploaded before leaving to pick a
        // company is still sent on submit.
        headUrl = tmpInfo.getHeadImg();
        // Fields were filled in code, so the done button state is recomputed here rather than
        // waiting only for the watchers.
        refreshButtonFormat();
    }




    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boss_info);
        bt_back = findViewById(R.id.bt_back);
        ll_company = findViewById(R.id.ll_company);
        ll_mail = findViewById(R.id.ll_mail);
        tv_mail = findViewById(R.id.tv_mail);
        tv_company = findViewById(R.id.tv_company);
        tv_name_no = findViewById(R.id.tv_name_no);
        tv_position_no = findViewById(R.id.tv_position_no);
        et_name = findViewById(R.id.et_name);
        et_position = findViewById(R.id.et_position);
        header_url = findViewById(R.id.header_url);
        bt_done = findViewById(R.id.bt_done);

        // When the inherited isResuming flag is set, only the view references are bound; data
        // setup, click listeners and text watchers are all skipped.
        if (isResuming.get()) {
            return;
        }

        initData();
        ll_company.setOnClickListener(v -> {
            if (!Utility.isValidClick()) {
                return;
            }
            // Snapshots the current input into RecruiterData's temp info before leaving, so that a
            // later start of this activity with a company extra can restore it through
            // initTmpData.
            RecruiterInfo recruiterInfo = new RecruiterInfo();
            recruiterInfo.setName(et_name.getText().toString());
            recruiterInfo.setDuty(et_position.getText().toString());
            recruiterInfo.setEmail(tv_mail.getText().toString());
            recruiterInfo.setHeadImg(headUrl);
            RecruiterData.INSTANCE.setTempInfo(recruiterInfo);

            Intent intent = new Intent(this, CompanyActivity.class);
            if (company != null) {
                intent.putExtra("company", company);
            }
            startActivity(intent);
        });

        ll_mail.setOnClickListener(view -> {
            if (!Utility.isValidClick()) {
                return;
            }
            Intent intent = new Intent(this, BossMailActivity.class);
            intent.putExtra("value", tv_mail.getText().toString());
            // Request code 1 matches case 1 in onActivityResult, which writes the returned "email"
            // extra into tv_mail.
            startActivityForResult(intent, 1);
        });


        // The guards run in this order: fast double click, missing company, field validation, then
        // network check. Only after all of them pass does the work move to the network pool.
        bt_done.setOnClickListener(v -> {
            if (Utility.isFastDoubleClick() || company == null) {
                return;
            }
            if (!validate()) {
                return;
            }

            if (!Utility.isValidClickWithNetWorkCheck(this)) {
                return;
            }
            ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                // Form values are copied onto the RecruiterInfo taken from RecruiterData and read
                // from the views on the pool thread.
                RecruiterInfo recruiterInfo = RecruiterData.INSTANCE.getRecruiter(this).getRecruiterInfo();
                recruiterInfo.setHeadImg(headUrl);
                recruiterInfo.setName(et_name.getText().toString());
                recruiterInfo.setDuty(et_position.getText().toString());
                recruiterInfo.setEmail(tv_mail.getText().toString());

                NormalProgressDialog.showLoading(this, "正在保存...");
                // A company already joined is expected to carry its id, so the recruiter info is
                // posted directly. Otherwise the company is created first, and the id and
                // completion rate from the response are copied onto it before it is stored and the
                // recruiter post is made.
                if (company.isJoinCompany()) {
                    postRecruiterInfo(recruiterInfo);
                } else {
                    RequestInfo<Company> companyRequestInfo = new RequestInfo<>();
                    companyRequestInfo.setRequestBody(company);
                    companyRequestInfo.setToken(IdentityCache.INSTANCE.getToken(this));
                    ResponseBody<CompanyResponse> companyResponseResponseBody = CompanyApiImpl.getInstance().postCompany(companyRequestInfo);
                    System.out.println(companyResponseResponseBody);

                    // Utility.authenticationValid judges the response code. When it returns false
                    // the rest of this task is skipped.
                    if (!Utility.authenticationValid(this, companyResponseResponseBody.getCode())) {
                        return;
                    }

                    if (companyResponseResponseBody.getCode() == 200) {
                        company.setId(companyResponseResponseBody.getData().getId());
                        company.setCompletionRate(companyResponseResponseBody.getData().getCompletionRate());

                        RecruiterData.INSTANCE.setRecruiterCompany(company, this);

                        postRecruiterInfo(recruiterInfo);
                    } else {
                        // On a non-200 code the loading dialog is stopped and the error is shown
                        // on the UI thread. The recruiter info is not posted.
                        NormalProgressDialog.stopLoading();
                        Log.e(TAG, "api请求失败" + companyResponseResponseBody);
                        runOnUiThread(() -> Utility.showErrorMsgByResponse(companyResponseResponseBody, this));
                    }
                }
            });
        });


        // The dialog is opened only when a network check passes. Its image results are handled in
        // onActivityResult under code 103 (picked image) or 102 (camera file).
        header_url.setOnClickListener(v -> {
            if (!Utility.isValidClickWithNetWorkCheck(this)) {
                return;
            }
            ChoseImagesDialogFragment choseImagesDialogFragment = new ChoseImagesDialogFragment();
            choseImagesDialogFragment.show(getSupportFragmentManager(), null);
        });
        // Each watcher refreshes the counter of its own field on every change and the done button
        // after every edit.
        et_name.addTextChangedListener(new TextWatcherRefreshButton(et_name));
        et_position.addTextChangedListener(new TextWatcherRefreshButton(et_position));
    }

    /**
     * Runs on the network pool thread and needs company.getId() to be set already, either from a
     * joined company or from the postCompany response. The loading dialog is stopped right after
     * the recruiter post, whatever its result.
     */
    private void postRecruiterInfo(RecruiterInfo recruiterInfo) {
        recruiterInfo.setCompanyId(company.getId());

        RequestInfo<RecruiterInfo> recruiterInfoRequestInfo = new RequestInfo<>();
        recruiterInfoRequestInfo.setUuid(recruiterInfo.getUuid());
        recruiterInfoRequestInfo.setToken(IdentityCache.INSTANCE.getToken(this));
        recruiterInfoRequestInfo.setRequestBody(recruiterInfo);
        ResponseBody booleanResponseBody = RecruiterApiImpl.getInstance().postRecruiterInfo(recruiterInfoRequestInfo, this);
        NormalProgressDialog.stopLoading();

        if (!Utility.authenticationValid(this, booleanResponseBody.getCode())) {
            return;
        }

        // On success the company is stored again and PositionPostActivity is opened. After a
        // failed audit (infoStatus -1), the recruiter's stored positionId is first resolved to a
        // position detail, and its position is passed as the "position" extra.
        if (booleanResponseBody != null && booleanResponseBody.getCode() == 200) {
            Log.i(TAG, "api请求成功" + booleanResponseBody.toString());
            RecruiterData.INSTANCE.setRecruiterCompany(company, this);

            Intent intent = new Intent(this, PositionPostActivity.class);
            int infoStatus = RecruiterData.INSTANCE.getRecruiter(this).getInfoStatus();
            if (infoStatus == -1) {
                int positionId = RecruiterData.INSTANCE.getRecruiter(this).getPositionId();
                ResponseBody<PositionDetail> positionDetailResponseBody = PositionApiImpl.getInstance().getPositionDetailById(positionId, IdentityCache.INSTANCE.getToken(this));

                if (!Utility.authenticationValid(this, positionDetailResponseBody.getCode())) {
                    return;
                }
                if (positionDetailResponseBody != null && positionDetailResponseBody.getCode() == 200) {
                    PositionDetail positionDetail = positionDetailResponseBody.getData();
                    intent.putExtra("position", positionDetail.getPosition());
                } else {
                    Log.e(TAG, "position detail请求失败" + positionDetailResponseBody);
                    runOnUiThread(() -> Utility.showErrorMsgByResponse(positionDetailResponseBody, this));
                    // If the position lookup fails, the error is shown and no navigation happens,
                    // even though the recruiter info has already been saved.
                    return;
                }
            }
            startActivity(intent);
        } else {
            Log.e(TAG, "api请求失败" + booleanResponseBody);
            runOnUiThread(() -> Utility.showErrorMsgByResponse(booleanResponseBody, this));
        }
    }

    /**
     * 表单中数据是否完整
     */
    private boolean isDataComplete() {
        // Checks only that company, name and duty are non-empty. Email is not checked here, and
        // the length rules are enforced separately by validate.
        if (tv_company.getText().toString().isEmpty()
                || et_name.getText().toString().isEmpty()
                || et_position.getText().toString().isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 刷新下一步按钮
     */
    private void refreshButtonFormat() {
        bt_done.setEnabled(isDataComplete());
    }


    /**
     * Marks the name counter green only when StringUtil.getCountEnglishLetters reports at least 4
     * and Utility.getCount is at most 12; otherwise it is red. For example, a count of 5 gives
     * "5/12"; indexOf("/") is 1, so only "5" is coloured.
     */
    private void refreshNameCount() {
        int count = Utility.getCount(et_name);
        boolean isOk;
        if (StringUtil.getCountEnglishLetters(et_name.getText().toString()) < 4 || count > 12) {
            isOk = false;
        } else {
            isOk = true;
        }
        String text = count + "/12";
        int color = isOk ? getResources().getColor(R.color.colorGreen) : Color.RED;
        tv_name_no.setText(SpannableUtils.setTextColor(new SpannableString(text), color, 0, text.indexOf("/")));
    }


    /**
     * Uses the same rule as validate's duty check: a raw length of at least 2 and a count of at
     * most 12. For example, a count of 13 gives "13/12", and the first two characters, "13", are
     * coloured red.
     */
    private void refreshPositionCount() {
        int count = Utility.getCount(et_position);
        boolean isOk;
        if (et_position.getText().length() < 2 || count > 12) {
            isOk = false;
        } else {
            isOk = true;
        }
        String text = count + "/12";
        int color = isOk ? getResources().getColor(R.color.colorGreen) : Color.RED;
        tv_position_no.setText(SpannableUtils.setTextColor(new SpannableString(text), color, 0, text.indexOf("/")));
    }


    /**
     * 校验表单是否合法
     */
    private boolean validate() {
        // The name is checked on trimmed text by StringUtil.isValidType with EditType.NAME. The
        // duty repeats refreshPositionCount's rule, so a red duty counter means submit will show
        // this toast.
        if (!StringUtil.isValidType(EditType.NAME, et_name.getText().toString().trim())) {
            Utility.showToastMsg("姓名应为2-12个汉字或2-24个字母", this);
            return false;
        }
        int count = Utility.getCount(et_position);
        if (et_position.getText().length() < 2 || count > 12) {
            Utility.showToastMsg("我的职务应为2-12个汉字或2-24个字母", this);
            return false;
        }
        return true;
    }

    /**
     * 返回
     */
    @Override
    public void back(View view) {
        // Returns to CompanyAuditFailedActivity when infoStatus is -1, and to ChangeTypeActivity
        // otherwise. The explicit start followed by finish replaces the default back behaviour,
        // and then a left-to-right slide animation is applied.
        if (!Utility.isValidClick()) {
            return;
        }
        Intent b = new Intent(this, ChangeTypeActivity.class);
        int infoStatus = RecruiterData.INSTANCE.getRecruiter(this).getInfoStatus();
        if (infoStatus == -1) {
            b = new Intent(this, CompanyAuditFailedActivity.class);
        }
        startActivity(b);
        this.finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Recomputes the button state and both counters each time the activity comes to the front,
        // except while isResuming is set.
        if (isResuming.get()) {
            return;
        }
        refreshButtonFormat();
        refreshNameCount();
        refreshPositionCount();
    }

    /**
     * One class serves both fields. The field it was built with selects which counter
     * onTextChanged refreshes.
     */
    public class TextWatcherRefreshButton implements TextWatcher {

        public EditText editText;


        public TextWatcherRefreshButton(EditText editText) {
            this.editText = editText;
        }

        /**
         * 编辑框的内容发生改变之前的回调方法
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * 编辑框的内容正在发生改变时的回调方法 >>用户正在输入
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The reference comparison works because each watcher is built with the same EditText
            // instance held in et_name or et_position.
            if (editText == et_name) {
                refreshNameCount();
            } else if (editText == et_position) {
                refreshPositionCount();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshButtonFormat();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String photoPath = AppConstants.getFileCacheDir(this) + File.separator + "job_user_head.jpg";

        System.out.println("回调开始————————————————" + requestCode);
        // Only RESULT_OK is handled. Code 1 carries the email; 103 a picked image; 102 a camera
        // capture written to job_user_head.jpg in the cache directory; and 104 the finished crop.
        if (resultCode == RESULT_OK) {
            System.out.println("回调requestCode:" + requestCode);
            switch (requestCode) {
                case 1:
                    String name = data.getStringExtra("email");
                    tv_mail.setText(name);
                    refreshButtonFormat();
                    break;
                case 103:
                    //选择照片回调
                    startPhoneCrop(data.getData());
                    break;
                case 102:
                    System.out.println("拍照回调开始————————————————————————");
                    File file = new File(photoPath);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(
                                BossInfoActivity.this,
                                "com.example.jobAndroid.fileProvider",
                                file);
                    } else {
                        uri = Uri.fromFile(file);
                    }
                    startPhoneCrop(uri);
                    break;
                case 104://裁剪完成后回调
                    // This is the same path startPhoneCrop gives the crop app as EXTRA_OUTPUT, so
                    // the cropped image is read back from here.
                    String cropPhotoPath = AppConstants.getFileCacheDir(this) + File.separator + "job_user_crop_head.jpg";
                    File cropFile = new File(cropPhotoPath);
                    runOnUiThread(() -> header_url.setImageBitmap(BitmapFactory.decodeFile(cropFile.getPath())));

                    // Compression and upload run on a new thread because network calls are not
                    // allowed on the main thread. The avatar view already shows the local crop
                    // meanwhile.
                    new Thread(() -> {
                        // The file returned by this b_2.b_3 chain, built from the crop file, is
                        // what gets uploaded and, on failure, deleted.
                        b_2.b_3 builder = new b_2.b_3(this);
                        builder.a(Bitmap.CompressFormat.JPEG);
                        builder.a(100);
                        File compressFile = builder.a().a(new File(cropPhotoPath));

                        System.out.println("上传压缩之后的图片路径：" + compressFile.getPath());

                        MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                                .addFormDataPart("default_avatar", "123")
                                .addFormDataPart("file", compressFile.getName(), RequestBody.create(MediaType.parse("image/*"), compressFile)).build();

                        RequestInfo<RequestBody> uploadImageRequestInfo = new RequestInfo<>();
                        uploadImageRequestInfo.setUuid(RecruiterData.INSTANCE.getRecruiter(this).getRecruiterInfo().getUuid());
                        uploadImageRequestInfo.setToken(IdentityCache.INSTANCE.getToken(this));
                        uploadImageRequestInfo.setRequestBody(requestBody);
                        ResponseBody<Image> imageResponseBody = UploadFileApiImpl.getInstance().uploadImage(uploadImageRequestInfo);

                        if (!Utility.authenticationValid(this, imageResponseBody.getCode())) {
                            return;
                        }

                        // On success the returned URL replaces headUrl, so the next submit or
                        // company-pick snapshot sends the new avatar. On failure the compressed
                        // file is deleted and headUrl keeps its old value.
                        if (imageResponseBody != null && imageResponseBody.getCode() == 200) {
                            headUrl = imageResponseBody.getData().getUrl();
                            runOnUiThread(() -> Utility.showToastMsg("头像上传成功", this));
                        } else {
                            runOnUiThread(() -> Utility.showErrorMsgByResponse(imageResponseBody, this));
                            compressFile.delete();
                        }
                    }).start();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 跳转到裁剪图片页面
     */
    private void startPhoneCrop(Uri uri) {
        // Asks an external crop app for a 1:1 circular crop, returned with request code 104. The
        // return-data flag is false, so the result is written to the EXTRA_OUTPUT file rather than
        // returned as a bitmap. On API 24 and above a read-grant flag is added so the crop app can
        // open the content Uri built for camera captures.
        File italyImageFile = new File(AppConstants.getFileCacheDir(this) + File.separator + "job_user_crop_head.jpg");

        Uri orgUri = Uri.fromFile(italyImageFile);
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("circleCrop", "true");
        intent.putExtra("aspectY", 1);
        intent.putExtra("aspectX", 1);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, orgUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 104);
    }

}
