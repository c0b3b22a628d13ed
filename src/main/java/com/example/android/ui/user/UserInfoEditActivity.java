/*
 * Lets the signed-in user edit profile fields (name, hobbies, WeChat id, birthday, work start
 * time, gender, role and head image) and saves each change to the server as soon as it is made.
 * Each row either opens an editor activity under a request code or shows a dialog fragment. The
 * result, from onActivityResult or the dialog's listener, goes into a copy of the cached UserInfo,
 * and that copy is passed to submit. submit posts from a network pool thread, keeps a progress
 * dialog up for at least MIN_TIME, and on code 200 stores the copy in UserData and redraws the
 * fields. Head images are cropped (request 104), compressed, uploaded as multipart form data, and
 * the returned URL is saved through submitHead.
 */
package com.example.android.ui.user;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.example.android.fragment.BirthDayDialogFragment;
import com.example.android.fragment.ChoseImagesDialogFragment;
import com.example.android.fragment.WorkStartTimeDialogFragment;
import com.example.android.listener.OnDataInputListener;
import com.example.android.ui.CommonCompletableEditActivity;
import com.example.android.ui.CommonEditActivity;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.UploadFileApiImpl;
import com.hyphenate.common.api.UserApiImpl;
import com.hyphenate.common.constants.AppConstants;
import com.hyphenate.common.constants.UserRole;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.model.Image;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.UserHead;
import com.hyphenate.common.model.user.User;
import com.hyphenate.common.model.user.UserInfo;
import com.hyphenate.common.utils.EditType;
import com.hyphenate.common.utils.ImageLoaderUtils;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalProgressDialog;
import com.hyphenate.easeui.widget.EaseAlertDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import f.c0.a.ImageCompressor;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 个人信息编辑页
 */
public class UserInfoEditActivity extends EpinBaseActivity {

    public static final String TAG = "UserInfoEdit";
    /**
     * Minimum time in milliseconds that submit keeps its progress dialog visible, counted from the
     * moment the save starts.
     */
    public static final long MIN_TIME = 500L;
    /**
     * Cached user from UserData, loaded in initData and again in onResume. submitHead writes into
     * its UserInfo directly, while the other save paths work on a copy.
     */
    public User user;
    public TextView tv_name;
    public TextView tv_hobby;
    public TextView tv_work_time;
    public TextView tv_wechat;
    public TextView tv_head_url;
    public TextView tv_born_time;
    public TextView tv_user_role;
    public RadioGroup radioGroup;
    public RadioButton rb_male;
    public RadioButton rb_female;
    public CircleImageView cv_head;
    /**
     * Holds the work start value the user picked while they go off to add a work experience. It is
     * applied and saved when request 200 returns.
     */
    public String tmpWorkYear = "";
    /**
     * Photo URI handed to the crop screen for request 102: a FileProvider content URI on Android N
     * and later, a file URI before that.
     */
    public Uri uri;
    //当前用户角色
    public UserRole userRole = UserRole.BUSINESS_MAN;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isResuming.get()) {
            return;
        }

        setContentView(R.layout.activity_user_info_edit);
        // Must run before the listeners below, because it assigns rb_male, rb_female and the text
        // views that those listeners use.
        initData();

        // Name row: request code 1 opens the editor with a 2 to 12 character range, and the
        // returned "name" extra becomes the new name in onActivityResult.
        findViewById(R.id.ll_name).setOnClickListener(v -> {
            if (!Utility.isValidClick()) {
                return;
            }
            Intent intent = new Intent(this, CommonCompletableEditActivity.class);
            intent.putExtra("type", "姓名");
            intent.putExtra("hint", "填写姓名");
            intent.putExtra("editType", EditType.NAME.value());
            intent.putExtra("name", tv_name.getText().toString());
            intent.putExtra("limit", 12);
            intent.putExtra("minLimit", 2);
            intent.putExtra("willSubmit", true);
            startActivityForResult(intent, 1);
        });

        // Hobbies row: request code 2, up to 100 characters, and an empty value is allowed.
        findViewById(R.id.ll_hobby).setOnClickListener(v -> {
            if (!Utility.isValidClick()) {
                return;
            }
            Intent intent = new Intent(this, CommonEditActivity.class);
            intent.putExtra("type", getResources().getString(R.string.user_info_hobby));
            intent.putExtra("hint", getResources().getString(R.string.user_info_hobby_hint));
            intent.putExtra("name", tv_hobby.getText().toString());
            intent.putExtra("limit", 100);
            intent.putExtra("allowEmpty", true);
            intent.putExtra("willSubmit", true);
            startActivityForResult(intent, 2);
        });

        // WeChat row: request code 3, from 6 to 20 characters.
        findViewById(R.id.ll_wechat).setOnClickListener(v -> {
            if (!Utility.isValidClick()) {
                return;
            }
            Intent intent = new Intent(this, CommonCompletableEditActivity.class);
            intent.putExtra("type", "微信号");
            intent.putExtra("editType", EditType.WECHAT.value());
            intent.putExtra("name", tv_wechat.getText().toString());
            intent.putExtra("limit", 20);
            intent.putExtra("allowMixCount", false);
            intent.putExtra("minLimit", 6);
            intent.putExtra("willSubmit", true);
            startActivityForResult(intent, 3);
        });

        findViewById(R.id.ll_born).setOnClickListener(v -> {
            if (!Utility.isValidClick()) {
                return;
            }
            BirthDayDialogFragment birthDay = new BirthDayDialogFragment();
            birthDay.setValue(tv_born_time.getText().toString());
            birthDay.setName("出生年月");
            birthDay.show(getSupportFragmentManager(), null);
            // The birthday is saved straight from the dialog listener rather than through
            // onActivityResult. The cached UserInfo is copied so the cache stays unchanged until
            // the server accepts the change.
            birthDay.setOnDataInputListener((OnDataInputListener<String>) data -> {
                UserInfo userInfo = UserData.INSTANCE.getUser(this).getUserInfo().copy();
                userInfo.setBirthday(data);
                submit(userInfo);
            });
        });

        findViewById(R.id.ll_work_time).setOnClickListener(v -> {
            if (!Utility.isValidClick()) {
                return;
            }
            WorkStartTimeDialogFragment time = new WorkStartTimeDialogFragment();
            time.setName("参加工作时间");
            time.setValue(tv_work_time.getText().toString());
            time.show(getSupportFragmentManager(), null);
            time.setOnDataInputListener((OnDataInputListener<String>) data -> {
                //如果从“无工作经历”改为其它，则检测工作经历是否存在，不存在则强制补充
                if (user.getUserInfo().getWorkYear().equals("无工作经历") && !data.equals("无工作经历") && user.getWorkExperience().isEmpty()) {
                    tmpWorkYear = data;
                    Dialog workExperienceDialog = new EaseAlertDialog(
                            this, null, "您需要补充最近一份工作经历，去补充？",
                            null, (confirmed, bundle) -> {
                        if (confirmed) {
                            startActivityForResult(new Intent(this, WorkExperienceEditActivity.class), 200);
                        }
                    }, true);
                    workExperienceDialog.show();
                    // getWindow is called after show so the dialog window exists when its
                    // background is set.
                    workExperienceDialog.getWindow().setBackgroundDrawableResource(com.hyphenate.easeui.R.drawable.round_white);
                    return;
                }
                UserInfo userInfo = UserData.INSTANCE.getUser(this).getUserInfo().copy();
                userInfo.setWorkYear(data);
                submit(userInfo);
            });
        });

        findViewById(R.id.ll_head).setOnClickListener(v -> {
            if (!Utility.isValidClick()) {
                return;
            }
            new ChoseImagesDialogFragment().show(getSupportFragmentManager(), null);
        });

        // On ACTION_UP this saves the new gender before the button changes. Returning true
        // consumes the touch so the button stays unchecked when the network check fails; submit
        // keeps the click guard. Returning false lets the RadioGroup check it as usual.
        rb_male.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP) {
                // Tapping the button that is already checked returns false without saving, so no
                // request is sent for an unchanged gender.
                if (radioGroup.getCheckedRadioButtonId() == R.id.rb_sex_male) {
                    return false;
                }
                if (Utility.isValidClickWithNetWorkCheck(this, this)) {
                    // Gender 1 is male and 2 is female, which matches setGenderById.
                    UserInfo userInfo = user.getUserInfo().copy();
                    userInfo.setGender(1);
                    submit(userInfo);
                    ImageLoaderUtils.loadImage(userInfo.getHeadImg(), cv_head);
                } else {
                    return true;
                }
            }
            return false;
        });

        // Same flow as the male button, with gender 2.
        rb_female.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP) {
                if (radioGroup.getCheckedRadioButtonId() == R.id.rb_sex_female) {
                    return false;
                }
                if (Utility.isValidClickWithNetWorkCheck(this, this)) {
                    UserInfo userInfo = user.getUserInfo().copy();
                    userInfo.setGender(2);
                    submit(userInfo);
                    ImageLoaderUtils.loadImage(userInfo.getHeadImg(), cv_head);
                } else {
                    return true;
                }
            }
            return false;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isResuming.get()) {
            return;
        }
        // Reloads the cached user every time the screen is shown, so changes made elsewhere, such
        // as a role switch, appear here. Nothing below runs when no user is cached.
        user = UserData.INSTANCE.getUser(this);
        if (user == null) {
            return;
        }
        userRole = UserRole.getUserRole(user.getUserInfo().getIdentity());
        tv_user_role.setText(userRole.getName());
        // The work start time row is hidden for STUDENT and shown for every other role.
        if (userRole == UserRole.STUDENT) {
            findViewById(R.id.ll_work_time).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_work_time).setVisibility(View.VISIBLE);
        }
        tv_work_time.setText(user.getUserInfo().getWorkYear());
    }

    //UI变化，切换用户角色
    public void onUserRoleChange(View view) {
        if (!Utility.isValidClick()) {
            return;
        }
        // Request code 100. The result only changes userRole and its label on this screen; no save
        // is sent from here.
        Intent intent = new Intent(this, UserRoleSwitchActivity.class);
        startActivityForResult(intent, 100);
    }

    /**
     * Binds every view and fills it from the cached user. This must run before
     * initOrRefreshTextValue, which reads userRole and the bound views.
     */
    private void initData() {
        user = UserData.INSTANCE.getUser(this);
        userRole = UserRole.getUserRole(user.getUserInfo().getIdentity());
        UserInfo personalInfo = user.getUserInfo();
        tv_name = findViewById(R.id.tv_name);
        tv_hobby = findViewById(R.id.tv_hobby);
        tv_work_time = findViewById(R.id.tv_work_time);
        tv_born_time = findViewById(R.id.tv_born);
        tv_wechat = findViewById(R.id.tv_wechat);
        tv_head_url = findViewById(R.id.head_image_url);
        tv_user_role = findViewById(R.id.tv_user_role);
        radioGroup = findViewById(R.id.radio_group);
        rb_male = findViewById(R.id.rb_sex_male);
        rb_female = findViewById(R.id.rb_sex_female);
        cv_head = findViewById(R.id.header_url);
        tv_head_url.setText(personalInfo.getHeadImg());
        ImageLoaderUtils.loadImage(personalInfo.getHeadImg(), cv_head);
        initOrRefreshTextValue(personalInfo);
    }

    /**
     * Used for the first fill and again after each successful save, so it also resets the gender
     * buttons from the given info.
     */
    private void initOrRefreshTextValue(UserInfo userInfo) {
        tv_name.setText(userInfo.getName());
        tv_hobby.setText(userInfo.getHobbies());
        tv_work_time.setText(userInfo.getWorkYear());
        tv_born_time.setText(userInfo.getBirthday());
        tv_wechat.setText(userInfo.getWechat());
        tv_user_role.setText(userRole.getName());
        setGenderById(userInfo.getGender());
    }

    /**
     * Any gender other than 2, including 0 or 1, checks the male button.
     */
    private void setGenderById(int gender) {
        if (gender == 2) {
            rb_female.setChecked(true);
            rb_male.setChecked(false);
        } else {
            rb_male.setChecked(true);
            rb_female.setChecked(false);
        }
    }

    /**
     * Launches the system crop activity on the given image with a 1:1 aspect ratio, writing JPEG
     * output to job_user_crop_head.jpg in the cache dir. The result arrives as request 104. If the
     * file cannot be created, the IOException is printed and the crop is still started.
     */
    private void startPhoneCrop(Uri uri) {
        File cropFilePath = new File(AppConstants.getFileCacheDir(this) + File.separator + "job_user_crop_head.jpg");
        try {
            File parent = cropFilePath.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            cropFilePath.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Uri cropUri = Uri.fromFile(cropFilePath);
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //给目标应用一个临时授权
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("circleCrop", "true");
        // 裁剪宽高比
        intent.putExtra("aspectY", 1);
        intent.putExtra("aspectX", 1);
        intent.putExtra("return-data", false);
        intent.putExtra("output", cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 104);
    }

    private void submit(UserInfo userInfo) {
        if (!Utility.isValidClickWithNetWorkCheck(this)) {
            return;
        }
        // Taken before the dialog is shown, so MIN_TIME covers the whole save, including the
        // network call.
        final long beginTime = System.currentTimeMillis();
        NormalProgressDialog.showLoading(this, "正在保存个人信息..", true, 0L);
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            RequestInfo<UserInfo> body = new RequestInfo<>();
            body.setUuid(userInfo.getUuid());
            body.setToken(IdentityCache.INSTANCE.getToken(this));
            body.setRequestBody(userInfo);
            // Blocking call, which is why this runs on the pool thread rather than on the UI
            // thread.
            ResponseBody responseBody = UserApiImpl.getInstance().postUserInfo(body, this);
            //用于使能展示控件，至少等待一些时间500ms
            long elapseTime = System.currentTimeMillis() - beginTime;
            try {
                // Sleeps only for what remains of MIN_TIME. For example, 120 ms elapsed sleeps
                // 380 ms, while 800 ms elapsed does not sleep.
                Thread.sleep(Math.max(MIN_TIME - elapseTime, 0L));
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
            // The dialog is dismissed before the response is checked, so it closes whether or not
            // the save worked.
            NormalProgressDialog.stopLoading();
            // When the auth check on the response code fails, the method returns without any UI
            // update.
            if (responseBody != null && !Utility.authenticationValid(this, responseBody.getCode())) {
                return;
            }
            if (responseBody != null && responseBody.getCode() == 200) {
                // A 200 reply carries a UserHead, and its head image URL is what the image and
                // label show afterwards.
                String headImg = ((UserHead) responseBody.getData()).getHeadImg();
                // The cache takes the submitted copy only after a 200 reply, so after a failure
                // the cache still holds the old values.
                UserData.INSTANCE.getUser(this).setUserInfo(userInfo);
                runOnUiThread(() -> {
                    initOrRefreshTextValue(userInfo);
                    ImageLoaderUtils.loadImage(headImg, cv_head);
                    tv_head_url.setText(headImg);
                });
            } else {
                runOnUiThread(() -> {
                    Utility.showErrorMsgByResponse(responseBody, this);
                    // The touch listeners let the RadioGroup check the new button before the save
                    // finishes, so a failed save puts the buttons back to the cached gender.
                    setGenderById((UserData.INSTANCE.getUser(this).getUserInfo().getGender()));
                });
            }
        });
    }

    /**
     * Called from the upload thread in request 104, so the post below blocks that thread. The head
     * URL is written into the cached UserInfo before posting, and the image and label switch to it
     * after both a 200 reply and an error reply.
     */
    private void submitHead(String head) {
        if (!Utility.isValidClickWithNetWorkCheck(this, this)) {
            return;
        }
        user.getUserInfo().setHeadImg(head);
        RequestInfo<UserInfo> info = new RequestInfo<>();
        info.setUuid(user.getUserInfo().getUuid());
        info.setToken(IdentityCache.INSTANCE.getToken(this));
        info.setRequestBody(user.getUserInfo());
        ResponseBody responseBody = UserApiImpl.getInstance().postUserInfo(info, this);
        // Closes the dialog that request 104 showed before the upload started.
        NormalProgressDialog.stopLoading();
        if (responseBody != null && !Utility.authenticationValid(this, responseBody.getCode())) {
            return;
        }
        if (responseBody == null || responseBody.getCode() != 200) {
            runOnUiThread(() -> Utility.showErrorMsgByResponse(responseBody, this));
        }
        runOnUiThread(() -> {
            ImageLoaderUtils.loadImage(head, cv_head);
            tv_head_url.setText(head);
        });
    }

    @Override
    public void back(View view) {
        // Always returns RESULT_OK with an empty intent to whoever opened this screen.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Where a captured photo is expected for request 102.
        String headImgPath = AppConstants.getFileCacheDir(this) + File.separator + "job_user_head.jpg";
        // Only RESULT_OK results are handled, so cancelled editors and dialogs change nothing. The
        // copy is made before the switch, but only the cases that save actually use it.
        if (resultCode == RESULT_OK) {
            UserInfo userInfo = UserData.INSTANCE.getUser(this).getUserInfo().copy();
            switch (requestCode) {
                case 1:
                    userInfo.setName(data.getStringExtra("name"));
                    submit(userInfo);
                    break;
                case 2:
                    userInfo.setHobbies(data.getStringExtra("name"));
                    submit(userInfo);
                    break;
                case 3:
                    userInfo.setWechat(data.getStringExtra("name"));
                    submit(userInfo);
                    break;
                case 100:
                    // A missing extra falls back to role 1. The role is only shown here; it is not
                    // submitted.
                    int role = data.getIntExtra("userRole", 1);
                    userRole = UserRole.getUserRole(role);
                    tv_user_role.setText(userRole.getName());
                    break;
                case 103:
                    startPhoneCrop(data.getData());
                    break;
                case 102:
                    File file = new File(headImgPath);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The authority string must match the FileProvider declared for the app.
                        // On Android N and later, file URIs cannot be passed to another app, which
                        // is why a content URI is used there.
                        uri = FileProvider.getUriForFile(this, "com.example.jobAndroid.fileProvider", file);
                    } else {
                        uri = Uri.fromFile(file);
                    }
                    startPhoneCrop(uri);
                    break;
                case 104:
                    String filename = AppConstants.getFileCacheDir(this) + File.separator + "job_user_crop_head.jpg";
                    // The network check comes before the dialog, so nothing is shown when there is
                    // no connection.
                    if (!Utility.isValidClickWithNetWorkCheck(this, this)) {
                        return;
                    }
                    NormalProgressDialog.showLoading(this, "正在保存头像信息..", true, 0L);
                    // Compression and upload run on a new thread. Every path out of it ends the
                    // loading dialog: here on failure, or in submitHead on success.
                    Thread thread = new Thread(() -> {
                        File compressedThumbFile = new ImageCompressor.Builder(this)
                                .setFormat(Bitmap.CompressFormat.JPEG)
                                .setQuality(100)
                                .build()
                                .compress(new File(filename));
                        System.out.println("上传压缩之后的图片路径：" + compressedThumbFile.getPath());

                        //form-data格式上传头像，注意上传的key的名称 file
                        MultipartBody.Builder builder = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("default_avatar", "123")
                                .addFormDataPart("file", compressedThumbFile.getName(),
                                        RequestBody.create(MediaType.parse("image/*"), compressedThumbFile
                                        ));

                        RequestInfo<RequestBody> imageBody = new RequestInfo<>();
                        imageBody.setUuid(user.getUserInfo().getUuid());
                        imageBody.setToken(IdentityCache.INSTANCE.getToken(this));
                        imageBody.setRequestBody(builder.build());
                        ResponseBody<Image> response = UploadFileApiImpl.getInstance().uploadImage(imageBody);
                        // On success, submitHead runs on this same thread with the uploaded
                        // image's URL.
                        if (response != null && response.getCode() == 200) {
                            String url = response.getData().getUrl();
                            submitHead(url);
                        } else {
                            runOnUiThread(() -> {
                                NormalProgressDialog.stopLoading();
                                Utility.showErrorMsgByResponse(response, this);
                            });
                        }
                    });
                    thread.start();
                    break;
                case 200:
                    // Reached when the work experience editor returns OK. It saves the work start
                    // value parked in tmpWorkYear by the dialog listener.
                    userInfo.setWorkYear(tmpWorkYear);
                    submit(userInfo);
                    break;
            }
        }
    }
}
