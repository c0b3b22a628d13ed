/*
 * Handles the user's attached resume files. The visible list is held in two parallel lists,
 * resumes for the data and rows for the adapter text. showResumes rewrites both and also copies
 * the list into the cached User. Listing, deleting and uploading run on the network pool and
 * report through the main-thread handler, and every handler message ends the loading dialog. An
 * upload goes from pick to preview to a two-step server call: first the file is sent, then a
 * record for it is saved, and then the list is reloaded.
 */
package com.example.android.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.android.fragment.ChoseResumeFileFragment;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.UserApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.user.Resume;
import com.hyphenate.common.model.user.ResumeRecord;
import com.hyphenate.common.model.user.User;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalProgressDialog;
import com.hyphenate.easeui.widget.EaseAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 附件简历：列表、查看、上传（图片或文档，预览确认后上传）、删除。返回时 RESULT_OK 让“我的”页刷新数量
 */
public class ResumeActivity extends EpinBaseActivity {
    public static final String TAG = "ResumeActivity";

    /**
     * The limit is checked against the size of the last loaded list before the chooser opens.
     */
    public static final int MAX_RESUME = 3;
    /**
     * Request codes pair each pick with its preview: the file pick 105 leads to the file preview
     * 106, and the photo pick 107 leads to the photo preview 108. Both previews end in upload.
     */
    public static final int RC_PICK_FILE = 105;
    public static final int RC_PREVIEW_FILE = 106;
    public static final int RC_PICK_PHOTO = 107;
    public static final int RC_PREVIEW_PHOTO = 108;

    /**
     * Handler message kinds: MSG_LIST carries a List of Resume, MSG_FAILED carries the
     * ResponseBody, which may be null, and MSG_TOAST carries a text.
     */
    public static final int MSG_LIST = 1;
    public static final int MSG_FAILED = 2;
    public static final int MSG_TOAST = 3;

    public ListView lv_resume;
    public TextView tv_empty;
    public Button bt_upload;
    public ArrayAdapter<String> adapter;
    /**
     * resumes and rows have the same order and size, so a list position indexes both. Only
     * showResumes writes to them.
     */
    public final List<Resume> resumes = new ArrayList<>();
    public final List<String> rows = new ArrayList<>();

    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // Every message clears the loading dialog first, so each background path ends with
            // either a message or its own stopLoading call.
            NormalProgressDialog.stopLoading();
            switch (msg.what) {
                case MSG_LIST:
                    showResumes((List<Resume>) msg.obj);
                    break;
                case MSG_FAILED:
                    Utility.showErrorMsgByResponse((ResponseBody) msg.obj, ResumeActivity.this);
                    break;
                case MSG_TOAST:
                    Utility.showToastMsg((String) msg.obj, ResumeActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isResuming.get())
            return;
        setContentView(R.layout.activity_resume);
        lv_resume = findViewById(R.id.lv_resume);
        tv_empty = findViewById(R.id.tv_empty);
        bt_upload = findViewById(R.id.bt_upload);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        lv_resume.setAdapter(adapter);

        User user = UserData.INSTANCE.getUser(this);
        // The cached attachments are shown at once; loadResumes then replaces them with the server
        // list.
        if (user != null && user.getFileResume() != null) {
            showResumes(new ArrayList<>(user.getFileResume()));
        }
        loadResumes();

        lv_resume.setOnItemClickListener((parent, view, position, id) -> {
            if (!Utility.isValidClickWithNetWorkCheck(this)) return;
            Resume resume = resumes.get(position);
            // A missing extension becomes empty. It opens the file viewer, like any extension
            // other than jpg, jpeg or png (case ignored); those three open the image viewer. Both
            // viewers get the path as resumeUrl.
            String ext = resume.getExtension() == null ? "" : resume.getExtension().toLowerCase();
            Intent intent;
            if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png")) {
                intent = new Intent(this, ResumeImageActivity.class);
            } else {
                intent = new Intent(this, ResumeFileActivity.class);
            }
            intent.putExtra("resumeUrl", resume.getFilePath());
            startActivity(intent);
        });
        // A long press asks before deleting. Returning true consumes the press, so it does not
        // also fire the item click.
        lv_resume.setOnItemLongClickListener((parent, view, position, id) -> {
            Resume resume = resumes.get(position);
            EaseAlertDialog dialog = new EaseAlertDialog(this, null, "确定删除附件简历“" + resume.getName() + "”？",
                    "取消", "删除", null, (confirmed, bundle) -> {
                if (confirmed) {
                    delete(resume);
                }
            }, true);
            dialog.show();
            return true;
        });
        bt_upload.setOnClickListener(v -> {
            if (!Utility.isValidClickWithNetWorkCheck(this)) return;
            // With 3 attachments loaded the chooser is not shown; with 0 to 2 it opens.
            if (resumes.size() >= MAX_RESUME) {
                Utility.showToastMsg("最多上传" + MAX_RESUME + "份附件简历", this);
                return;
            }
            new ChoseResumeFileFragment().show(getSupportFragmentManager(), null);
        });
    }

    private void showResumes(List<Resume> list) {
        resumes.clear();
        rows.clear();
        if (list != null) {
            resumes.addAll(list);
        }
        for (Resume resume : resumes) {
            // Row example: name cv, extension pdf, size 120, unit KB and no creation time give
            // "cv.pdf  120KB". When a creation time is present, it is appended after two spaces.
            rows.add(resume.getName() + "." + resume.getExtension() + "  " + resume.getSize() + resume.getSizeUnit()
                    + (resume.getCreatedAt() == null ? "" : "  " + resume.getCreatedAt()));
        }
        adapter.notifyDataSetChanged();
        // The empty label shows only when the list is empty. The cached User receives a copy of
        // the list, so its contents do not change with later edits here.
        tv_empty.setVisibility(resumes.isEmpty() ? View.VISIBLE : View.GONE);
        User user = UserData.INSTANCE.getUser(this);
        if (user != null) {
            user.setFileResume(new ArrayList<>(resumes));
        }
    }

    private void loadResumes() {
        String uuid = IdentityCache.INSTANCE.getUuid(this);
        String token = IdentityCache.INSTANCE.getToken(this);
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            ResponseBody<List<Resume>> responseBody = UserApiImpl.getInstance().getUserResume(uuid, token);
            // An invalid auth code ends the call with no message. A 200 becomes MSG_LIST, with
            // null data turned into an empty list so the screen shows as empty. Anything else,
            // including a null response, becomes MSG_FAILED.
            if (responseBody != null && !Utility.authenticationValid(this, responseBody.getCode())) {
                return;
            }
            Message msg = Message.obtain();
            if (responseBody != null && responseBody.getCode() == 200) {
                msg.what = MSG_LIST;
                msg.obj = responseBody.getData() == null ? new ArrayList<Resume>() : responseBody.getData();
            } else {
                msg.what = MSG_FAILED;
                msg.obj = responseBody;
            }
            handler.sendMessage(msg);
        });
    }

    /**
     * Deletes by attachment id. On a 200 it posts a toast and reloads the list from the server
     * instead of removing the row locally; the toast message also ends the loading dialog.
     */
    private void delete(Resume resume) {
        if (!Utility.isValidClickWithNetWorkCheck(this)) return;
        NormalProgressDialog.showLoading(this, "正在删除...", true);
        String uuid = IdentityCache.INSTANCE.getUuid(this);
        String token = IdentityCache.INSTANCE.getToken(this);
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            ResponseBody responseBody = UserApiImpl.getInstance().deleteUserResumeRecord(uuid, token, resume.getAttachmentId(), this);
            if (responseBody != null && !Utility.authenticationValid(this, responseBody.getCode())) {
                NormalProgressDialog.stopLoading();
                return;
            }
            if (responseBody != null && responseBody.getCode() == 200) {
                handler.sendMessage(handler.obtainMessage(MSG_TOAST, "删除成功"));
                loadResumes();
            } else {
                handler.sendMessage(handler.obtainMessage(MSG_FAILED, responseBody));
            }
        });
    }

    /**
     * 上传文件，再把附件记录关联到用户
     */
    private void upload(String path) {
        // A missing file is reported on the calling thread before any dialog or request is made.
        File file = new File(path);
        if (!file.exists()) {
            Utility.showToastMsg("文件不存在", this);
            return;
        }
        NormalProgressDialog.showLoading(this, "正在上传...", true);
        String uuid = IdentityCache.INSTANCE.getUuid(this);
        String token = IdentityCache.INSTANCE.getToken(this);
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            MultipartBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
                    .build();
            RequestInfo<RequestBody> fileInfo = new RequestInfo<>();
            fileInfo.setUuid(uuid);
            fileInfo.setToken(token);
            fileInfo.setRequestBody(body);
            // The first step sends the file as the multipart form field "file". Only a 200 with
            // data goes on to the second step, so a failed upload saves no record.
            ResponseBody<Resume> uploaded = UserApiImpl.getInstance().uploadUserResume(fileInfo);
            if (uploaded != null && !Utility.authenticationValid(this, uploaded.getCode())) {
                NormalProgressDialog.stopLoading();
                return;
            }
            if (uploaded == null || uploaded.getCode() != 200 || uploaded.getData() == null) {
                handler.sendMessage(handler.obtainMessage(MSG_FAILED, uploaded));
                return;
            }
            Resume resume = uploaded.getData();
            // In the second step, the record is filled from the Resume returned by the first step.
            // Only a 200 here reports success and reloads the list.
            ResumeRecord record = new ResumeRecord();
            record.attachmentId = resume.getAttachmentId();
            record.name = resume.getName();
            record.extension = resume.getExtension();
            record.filePath = resume.getFilePath();
            record.size = resume.getSize();
            record.sizeUnit = resume.getSizeUnit();
            RequestInfo<ResumeRecord> recordInfo = new RequestInfo<>();
            recordInfo.setUuid(uuid);
            recordInfo.setToken(token);
            recordInfo.setRequestBody(record);
            ResponseBody<Resume> saved = UserApiImpl.getInstance().uploadUserResumeRecord(recordInfo, this);
            if (saved != null && saved.getCode() == 200) {
                Log.i(TAG, "附件简历上传成功:" + record.name);
                handler.sendMessage(handler.obtainMessage(MSG_TOAST, "上传成功"));
                loadResumes();
            } else {
                handler.sendMessage(handler.obtainMessage(MSG_FAILED, saved));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled screens and results without data are ignored for every request code.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case RC_PICK_PHOTO: {
                // Only the first selected photo or document goes to preview; the rest are ignored.
                ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                if (photos != null && !photos.isEmpty()) {
                    Intent intent = new Intent(this, ResumeImagePreviewActivity.class);
                    intent.putExtra("resumeFullPath", photos.get(0));
                    startActivityForResult(intent, RC_PREVIEW_PHOTO);
                }
                break;
            }
            case RC_PICK_FILE: {
                ArrayList<String> docs = data.getStringArrayListExtra("SELECTED_DOCS");
                if (docs != null && !docs.isEmpty()) {
                    Intent intent = new Intent(this, ResumeFilePreviewActivity.class);
                    intent.putExtra("resumeFullPath", docs.get(0));
                    startActivityForResult(intent, RC_PREVIEW_FILE);
                }
                break;
            }
            case RC_PREVIEW_PHOTO:
            case RC_PREVIEW_FILE: {
                // Both previews return the path under resumeFullPath, the same key they were
                // given. A null path uploads nothing.
                String path = data.getStringExtra("resumeFullPath");
                if (path != null) {
                    upload(path);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void back(View view) {
        // Always returns RESULT_OK, even when nothing changed, so the caller refreshes its count
        // on every exit.
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }
}
