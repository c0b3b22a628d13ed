/*
 * Form for adding, editing or deleting one project-experience entry in the cached user's project
 * list. Text fields are edited in separate editor activities and come back through
 * onActivityResult by request code. Dates come from a year-month picker dialog. Saving checks the
 * required fields and the date order, then submit sends the request on a new thread. The cached
 * list or entry is changed before the request and rolled back if it fails. Success sets RESULT_OK
 * and closes the screen; failure shows a toast and keeps the form open.
 */
package com.example.android.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.android.fragment.YearMonthDialogFragment;
import com.example.android.listener.OnDataInputListener;
import com.example.android.ui.CommonCompletableEditActivity;
import com.example.android.ui.CommonEditActivity;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.UserApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.ResponseId;
import com.hyphenate.common.model.user.ProjectExperience;
import com.hyphenate.common.model.user.User;
import com.hyphenate.common.utils.EditType;
import com.hyphenate.common.utils.progress.NormalProgressDialog;

public class ProjectExperienceEditActivity extends EpinBaseActivity {
    public static final String TAG = "ProjectExperienceEdit";

    /**
     * Comes from the "edit" extra and stays false when the intent has no extras, which means a new
     * entry is being created.
     */
    public boolean isEdit;
    /**
     * The cached user object; its project list is changed in place by submit, so other readers of
     * UserData see the changes.
     */
    public User user;

    /**
     * Request codes for the editor activities; onActivityResult uses them to decide which field
     * receives the returned "name" extra.
     */
    public final static int RC_PROJECT_NAME = 1;
    public final static int RC_PROJECT_ROLE = 2;
    public final static int RC_PROJECT_DESC = 3;   //  项目描述
    public final static int RC_PROJECT_PERFORMANCE = 4;    // 项目业绩
    public final static int RC_PROJECT_URL = 5;   // 项目链接
    public TextView tv_name;   // 项目名称
    public TextView tv_role;   // 担任角色
    public TextView tv_experience_start;   // 开始时间
    public TextView tv_experience_end;     // 结束时间
    public TextView tv_description;        // 项目描述
    public TextView tv_performance;        // 项目业绩
    public TextView tv_project_url;        // 项目链接

    public Button bt_return;   // 返回
    public Button bt_save;     // 保存
    public TextView tv_save;   // 保存

    public Button bt_remove;   // 移除
    /**
     * Index of the edited entry in user.getProjectExperience(); it is read from the intent only in
     * edit mode and stays -1 otherwise.
     */
    public int position = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class's isResuming flag is set, nothing after super.onCreate runs, so
        // views are neither bound nor wired.
        if (isResuming.get()) {
            return;
        }
        setContentView(R.layout.activity_project_edit);
        // initData binds every view field, so it must run before any listener below is attached.
        initData();
        tv_name.setOnClickListener(view -> {
            if (!Utility.isValidClick()) {  // 检测重复点击
                return;
            }
            Intent intent = new Intent(ProjectExperienceEditActivity.this, CommonCompletableEditActivity.class);
            // The editor gets "type", "hint", the current text as "name" and a length "limit", and
            // hands the edited text back in its "name" extra.
            intent.putExtra("type", "项目名称");
            intent.putExtra("hint", "请输入项目名称");
            intent.putExtra("name", tv_name.getText().toString());
            intent.putExtra("limit", 16); //限制输入长度
            startActivityForResult(intent, RC_PROJECT_NAME);
        });
        tv_role.setOnClickListener(view -> {
            if (!Utility.isValidClick()) {  // 检测重复点击
                return;
            }
            Intent intent = new Intent(ProjectExperienceEditActivity.this, CommonCompletableEditActivity.class);
            intent.putExtra("type", "担任角色");
            intent.putExtra("hint", "请输入担任角色");
            intent.putExtra("name", tv_role.getText().toString());
            intent.putExtra("limit", 12); // 限制输入长度
            startActivityForResult(intent, RC_PROJECT_ROLE);
        });
        tv_description.setOnClickListener(view -> {
            if (!Utility.isValidClick()) {  // 检测重复点击
                return;
            }
            Intent intent = new Intent(ProjectExperienceEditActivity.this, CommonEditActivity.class);
            intent.putExtra("type", "项目描述");
            intent.putExtra("name", tv_description.getText().toString());
            intent.putExtra("hint", "请描述项目信息，例如：\n1.项目概述\n2.人员分工\n3.我的职责");
            intent.putExtra("limit", 1000); // 限制输入长度
            startActivityForResult(intent, RC_PROJECT_DESC);
        });
        tv_performance.setOnClickListener(view -> {
            if (!Utility.isValidClick()) {  // 检测重复点击
                return;
            }
            Intent intent = new Intent(ProjectExperienceEditActivity.this, CommonEditActivity.class);
            intent.putExtra("type", "项目业绩");
            intent.putExtra("name", tv_performance.getText().toString());
            intent.putExtra("hint", "请描述你的项目业绩");
            intent.putExtra("limit", 300); // 限制输入长度
            // Performance and URL may be left empty; checkDataCompletion also skips these two
            // fields.
            intent.putExtra("allowEmpty", true); // 允许空
            startActivityForResult(intent, RC_PROJECT_PERFORMANCE);
        });
        tv_project_url.setOnClickListener(view -> {
            if (!Utility.isValidClick()) {  // 检测重复点击
                return;
            }
            Intent intent = new Intent(ProjectExperienceEditActivity.this, CommonCompletableEditActivity.class);
            intent.putExtra("type", "项目链接");
            intent.putExtra("hint", "请输入项目链接");
            intent.putExtra("name", tv_project_url.getText().toString());
            intent.putExtra("limit", 60); // 限制输入长度
            intent.putExtra("allowEmpty", true); // 允许空
            // The URL field asks the editor for URL-style input through the EditType value.
            intent.putExtra("editType", EditType.URL.value()); // 链接输入
            startActivityForResult(intent, RC_PROJECT_URL);
        });

        tv_experience_start.setOnClickListener(view -> {
            if (!Utility.isValidClick()) {  // 检测重复点击
                return;
            }
            // The picker starts from the current text; its listener writes the chosen string
            // straight into the start field.
            YearMonthDialogFragment fragment = new YearMonthDialogFragment();
            fragment.setName("时间段");
            fragment.setValue(tv_experience_start.getText().toString());
            fragment.show(getSupportFragmentManager(), null);
            fragment.setOnDataInputListener((OnDataInputListener<String>) data -> tv_experience_start.setText(data));
        });
        tv_experience_end.setOnClickListener(view -> {
            if (!Utility.isValidClick()) {  // 检测重复点击
                return;
            }
            YearMonthDialogFragment fragment = new YearMonthDialogFragment();
            fragment.setName("时间段");
            fragment.setValue(tv_experience_end.getText().toString());
            // Only the end picker allows the "now" option; the start picker does not set it.
            fragment.setAllowNow(true); // 允许现在状态
            fragment.show(getSupportFragmentManager(), null);
            fragment.setOnDataInputListener((OnDataInputListener<String>) data -> tv_experience_end.setText(data));
        });

        // 保存
        tv_save.setOnClickListener(v -> {
            // Saving uses the fast double-click guard rather than isValidClick, and it makes no
            // network check before submitting.
            if (Utility.isFastDoubleClick()) {    // 检测快速双击
                return;
            }
            if (!checkDataCompletion()) {
                return;
            }
            // Both dates are trimmed and compared in the "yyyy.MM" pattern. When compareTime
            // returns false the save stops with the message that the start time cannot be later
            // than the end time.
            if (!Utility.compareTime(tv_experience_start.getText().toString().trim(),
                    tv_experience_end.getText().toString().trim(), "yyyy.MM")) {
                showErrorToast("开始时间不能大于结束时间");
                return;
            }
            submit();
        });

        // 保存
        bt_save.setOnClickListener(v -> {
                    if (Utility.isFastDoubleClick()) {    // 检测快速双击
                        return;
                    }
                    if (!checkDataCompletion()) {
                        return;
                    }
                    if (!Utility.compareTime(tv_experience_start.getText().toString().trim(),
                            tv_experience_end.getText().toString().trim(), "yyyy.MM")) {
                        showErrorToast("开始时间不能大于结束时间");
                        return;
                    }
                    submit();
                }
        );

        bt_return.setOnClickListener(view -> finish());

        // 移除
        bt_remove.setOnClickListener(view -> {
            // Removal needs only the click and network check; it skips the field and date checks
            // because the form values are not sent.
            if(!Utility.isValidClickWithNetWorkCheck(ProjectExperienceEditActivity.this)){
                return;
            }
            submit(true);
        });
    }

    private void initData() {
        tv_name = findViewById(R.id.tv_name);
        tv_role = findViewById(R.id.tv_role);
        tv_experience_start = findViewById(R.id.tv_experience_start);
        tv_experience_end = findViewById(R.id.tv_experience_end);
        tv_description = findViewById(R.id.tv_description);
        tv_performance = findViewById(R.id.tv_performance);
        tv_project_url = findViewById(R.id.tv_project_url);

        bt_return = findViewById(R.id.bt_return);
        bt_save = findViewById(R.id.bt_save);
        bt_remove = findViewById(R.id.bt_remove);
        tv_save = findViewById(R.id.tv_save);


        user = UserData.INSTANCE.getUser(this);
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            // A missing "edit" key reads as false.
            isEdit = intent.getExtras().getBoolean("edit");
        }
        if (user != null) {
            if (isEdit) {
                // position must index an existing entry of the cached list. The form is filled
                // from that entry so unchanged fields are kept on save.
                position = intent.getExtras().getInt("position");
                ProjectExperience projectExperience = user.getProjectExperience().get(position);

                tv_name.setText(projectExperience.getProjectName());
                tv_role.setText(projectExperience.getProjectRole());
                tv_experience_start.setText(projectExperience.getStartTime());
                tv_experience_end.setText(projectExperience.getEndTime());
                tv_description.setText(projectExperience.getProjectDesc());
                tv_performance.setText(projectExperience.getProjectPerformance());
                tv_project_url.setText(projectExperience.getProjectUrl());

                // The bottom section holding the remove button is made visible only when editing.
                findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
            } else {
                // New entries have nothing to delete, so the remove button is hidden.
                bt_remove.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fields are checked in form order and only the first empty one is reported, with a shake and
     * a toast. Trimming makes whitespace-only text count as empty.
     */
    private boolean checkDataCompletion() {
        if (tv_name.getText().toString().trim().isEmpty()) {
            Utility.shakeDeprecated(tv_name, this);
            Utility.showToastMsg("请输入项目名称", this);
            return false;
        }
        if (tv_role.getText().toString().trim().isEmpty()) {
            Utility.shakeDeprecated(tv_role, this);
            Utility.showToastMsg("请输入担任角色", this);
            return false;
        }
        if (tv_experience_start.getText().toString().trim().isEmpty()) {
            Utility.shakeDeprecated(tv_experience_start, this);
            Utility.showToastMsg("请选择项目开始时间", this);
            return false;
        }
        if (tv_experience_end.getText().toString().trim().isEmpty()) {
            Utility.shakeDeprecated(tv_experience_end, this);
            Utility.showToastMsg("请选择项目结束时间", this);
            return false;
        }
        if (tv_description.getText().toString().trim().isEmpty()) {
            Utility.shakeDeprecated(tv_description, this);
            Utility.showToastMsg("请输入项目描述", this);
            return false;
        }
        return true;
    }

    /**
     * Writes the form values into the passed object in place. For an edit this changes the cached
     * entry before the request is sent; submit restores the previous values if the save fails.
     */
    private RequestInfo<ProjectExperience> fillRequestInfo(ProjectExperience projectExperience) {
        projectExperience.setProjectName(tv_name.getText().toString());
        projectExperience.setProjectRole(tv_role.getText().toString());
        projectExperience.setStartTime(tv_experience_start.getText().toString());
        projectExperience.setEndTime(tv_experience_end.getText().toString());
        projectExperience.setProjectDesc(tv_description.getText().toString());
        projectExperience.setProjectPerformance(tv_performance.getText().toString());
        projectExperience.setProjectUrl(tv_project_url.getText().toString());

        RequestInfo<ProjectExperience> body = new RequestInfo<>();
        body.setUuid(user.getUserInfo().getUuid());
        body.setToken(IdentityCache.INSTANCE.getToken(ProjectExperienceEditActivity.this));
        body.setRequestBody(projectExperience);
        return body;
    }

    /**
     * Copies the seven form fields but not the id. submit uses it to snapshot an entry before
     * editing and to restore it after a failed save.
     */
    private static void copyFields(ProjectExperience from, ProjectExperience to) {
        to.setProjectName(from.getProjectName());
        to.setProjectRole(from.getProjectRole());
        to.setStartTime(from.getStartTime());
        to.setEndTime(from.getEndTime());
        to.setProjectDesc(from.getProjectDesc());
        to.setProjectPerformance(from.getProjectPerformance());
        to.setProjectUrl(from.getProjectUrl());
    }

    private void showErrorToast(String msg) {
        // submit calls this from its worker thread, so the toast is posted to the UI thread.
        runOnUiThread(() -> Utility.showToastMsg(msg, this));
    }

    private void submit() {
        submit(false);
    }

    /**
     * The loading dialog is shown on the UI thread before the worker starts. Every failure path
     * returns early and leaves the activity open; only the end of the thread sets RESULT_OK and
     * finishes.
     */
    private void submit(boolean remove) {
        NormalProgressDialog.showLoading(ProjectExperienceEditActivity.this, "正在保存...");
        // 通过请求完成服务器中的项目经历更新
        //     完成本地端的数据更新
        new Thread(() -> {
            if (remove) {
                // 当前为删除状态
                ProjectExperience projectExperience = user.getProjectExperience().get(position);
                // Deletion sends the entry's server id, and the call returns only a boolean
                // result.
                boolean result = UserApiImpl.getInstance().deleteProjectExp(user.getUserInfo().getUuid(), IdentityCache.INSTANCE.getToken(this), projectExperience.getId(), this);

                // Loading is stopped before the result is checked, so it ends on success and on
                // failure alike.
                NormalProgressDialog.stopLoading();
                if (result) {
                    // The entry leaves the cached list only after the server reports the delete
                    // succeeded.
                    user.getProjectExperience().remove(projectExperience);
                } else {
                    // 显示删除错误的提示信息
                    showErrorToast("删除项目经历失败");
                    return;
                }
            } else {
                ProjectExperience projectExperience;
                ProjectExperience previous = null;
                if (isEdit) {
                    // 只更新内容
                    projectExperience = user.getProjectExperience().get(position);
                    // The snapshot is taken before fillRequestInfo overwrites the cached entry, so
                    // a failed save can restore it.
                    previous = new ProjectExperience();
                    copyFields(projectExperience, previous);
                } else {
                    projectExperience = new ProjectExperience();
                    // A new entry is added to the cached list before the request, so the copy the
                    // request stores includes it. If the request fails it is removed again.
                    user.getProjectExperience().add(projectExperience);
                }
                // fillRequestInfo writes the form values into the cached entry itself, whether it
                // was just added or already existed.
                RequestInfo<ProjectExperience> body = fillRequestInfo(projectExperience);

                ResponseBody responseBody = UserApiImpl.getInstance().postProjectExperience(body, this);
                NormalProgressDialog.stopLoading();
                if (responseBody != null && responseBody.getCode() == 200) {
                    Log.i(TAG, "api请求成功" + responseBody.toString());
                    if (!isEdit) {
                        // Only a new entry takes its id from the ResponseId payload; an edited
                        // entry keeps the id it already had.
                        ResponseId responseId = (ResponseId) responseBody.getData();
                        projectExperience.setId(responseId.getId());
                    }
                } else {
                    Log.e(TAG, "api请求失败");
                    // previous is set only in edit mode, so a failed edit restores the old field
                    // values and a failed add removes the entry added above.
                    if (previous != null) {
                        copyFields(previous, projectExperience);
                    } else {
                        user.getProjectExperience().remove(projectExperience);
                    }
                    // 显示错误的提示信息
                    showErrorToast("保存项目经历失败");
                    return;
                }
            }
            // 无错误
            Intent intent = new Intent();
            // The result and finish happen on the worker thread after either a successful delete
            // or a successful save.
            setResult(RESULT_OK, intent);
            finish();
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result, as when the editor closes without returning data, leaves every field
        // unchanged.
        if (data == null) {
            return;
        }
        String name = data.getStringExtra("name");
        // The returned text is applied only with RESULT_OK; an unknown request code is ignored by
        // the switch.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RC_PROJECT_NAME: {
                    tv_name.setText(name);
                    break;
                }
                case RC_PROJECT_ROLE: {
                    tv_role.setText(name);
                    break;
                }
                case RC_PROJECT_DESC: {
                    tv_description.setText(name);
                    break;
                }
                case RC_PROJECT_PERFORMANCE: {
                    tv_performance.setText(name);
                    break;
                }
                case RC_PROJECT_URL: {
                    tv_project_url.setText(name);
                    break;
                }
            }

        }
    }
}
