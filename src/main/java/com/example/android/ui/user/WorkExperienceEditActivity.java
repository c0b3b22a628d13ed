/*
 * Edits one work-experience entry of the cached user and saves it, or deletes it, through the user
 * API. The entry is either new or the existing one at the index given in the launching intent.
 * onCreate inflates the layout, initData binds the views and fills them from the cached entry, and
 * each field's click handler opens a picker or editor activity whose result onActivityResult
 * writes back into the matching view by request code. Saving checks the views, then submit sends
 * the request on a new thread, copying the view values into the entry through fillRequestInfo and
 * putting the old values back with copyFields if the request fails.
 */
package com.example.android.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.android.data.UserRoleSwitch;
import com.example.android.fragment.YearMonthDialogFragment;
import com.example.android.listener.OnDataInputListener;
import com.example.android.ui.CommonCompletableEditActivity;
import com.example.android.ui.CommonEditActivity;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.ui.JobTagActivity;
import com.example.android.ui.JobTypeActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.UserApiImpl;
import com.hyphenate.common.constants.UserRole;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.JobDataHolder;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.model.Item;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.ResponseId;
import com.hyphenate.common.model.company.WorkExperience;
import com.hyphenate.common.model.user.User;
import com.hyphenate.common.utils.EditType;
import com.hyphenate.common.utils.StringUtil;
import com.hyphenate.common.utils.progress.NormalProgressDialog;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WorkExperienceEditActivity extends EpinBaseActivity {
    public static final String TAG = "WorkExperienceActivity";
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; each must
     * stay distinct, or one editor's result would be written into another field.
     */
    public static final int RC_COMPANY = 1;
    public static final int RC_INDUSTRY = 2;
    public static final int RC_JOB_TYPE = 3;
    public static final int RC_SKILL = 4;
    public static final int RC_WORK_CONTENT = 5;
    public static final int RC_WORK_PERFORMANCE = 6;
    public static final int RC_JOB_NAME = 7;
    public static final int RC_DEPARTMENT = 8;
    /**
     * The form's state lives in these views' text: checkDataCompletion and fillRequestInfo read
     * only what is displayed, so whatever a view shows is what gets saved.
     */
    public TextView tv_company, tv_industry, tv_experience_start, tv_experience_end, tv_job, tv_job_name, tv_skill, tv_content, tv_performance, tv_department;
    public Button bt_return, bt_save, bt_remove;
    /**
     * Read from the "edit" extra; true means position indexes an existing entry in
     * user.getWorkExperience(), false means submit creates and appends a new entry.
     */
    public boolean isEdit;
    public User user;
    /**
     * Selected job type; initData starts it as a new Item and, when editing, gives it the entry's
     * positionType as id. Its id is sent as positionType and gates the skill picker.
     */
    public Item item;
    public LinearLayout ll_dynamic;
    public TextView tv_title;
    public WorkExperience workExperience;
    /**
     * Stays -1 until initData reads the "position" extra in edit mode; both delete and edit-save
     * index the cached list with it.
     */
    public int position = -1;
    public SwitchButton switchButton;
    public TextView tv_save;
    /**
     * Selected skill tags, handed to JobTagActivity as the current selection; refilled from the
     * entry's stored tags or replaced by the picker's returned list.
     */
    public ArrayList<String> tagValues;
    /**
     * Optional extra; when non-null, a successful save also changes the cached user's identity and
     * work year (see submit).
     */
    public String tmpWorkTime;
    /**
     * Taken from the "userRole" extra, default code 1; it chooses the title text and takes part in
     * deciding whether the delete button is hidden.
     */
    public UserRole userRole;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class's isResuming flag is set, setup stops here, so no layout, data or
        // listeners are installed on this pass.
        if (isResuming.get()) {
            return;
        }
        // Created before initData because, in edit mode, refreshTagValue(null) clears and refills
        // this list.
        tagValues = new ArrayList<>();
        setContentView(R.layout.activity_work_exp_edit);

        // Must follow setContentView because it looks the views up, and must precede the listeners
        // below because they use those view fields.
        initData();

        tv_company.setOnClickListener(v -> {
            // Each launcher returns early when Utility.isValidClick() rejects the click, so no
            // editor is started for that click.
            if (!Utility.isValidClick()) {
                return;
            }
            Intent intent = new Intent(WorkExperienceEditActivity.this, CommonCompletableEditActivity.class);
            intent.putExtra("type", "公司名称");
            intent.putExtra("hint", "输入公司名称");
            intent.putExtra("editType", EditType.COMPANY.value());
            // The current text goes out under "name", and onActivityResult reads the edited value
            // back under the same "name" key.
            intent.putExtra("name", tv_company.getText().toString());
            intent.putExtra("esIndex", "company");
            intent.putExtra("limit", 46);
            intent.putExtra("minLimit", 2);
            intent.putExtra("data", getResources().getStringArray(R.array.company));
            startActivityForResult(intent, RC_COMPANY);
        });

        tv_industry.setOnClickListener(v -> {
            if (!Utility.isValidClick()) {
                return;
            }
            Intent intent = new Intent(WorkExperienceEditActivity.this, IndustryActivity.class);
            // Asks for a single industry and passes the displayed one, which may be the "不限"
            // placeholder.
            intent.putExtra("singleValue", true);
            intent.putExtra("value", tv_industry.getText().toString());
            startActivityForResult(intent, RC_INDUSTRY);
        });

        tv_job.setOnClickListener(v -> {
            if (!Utility.isValidClick()) {
                return;
            }
            Intent intent = new Intent(WorkExperienceEditActivity.this, JobTypeActivity.class);
            // item is set in initData and only ever replaced by a non-null result, so this check
            // passes whenever the listener runs.
            if (item != null) {
                intent.putExtra("jobTypeId", item.getId());
            }
            startActivityForResult(intent, RC_JOB_TYPE);
        });

        tv_job_name.setOnClickListener(v -> {
            if (!Utility.isValidClick()) {
                return;
            }
            Intent intent = new Intent(WorkExperienceEditActivity.this, CommonCompletableEditActivity.class);
            intent.putExtra("type", "职位名称");
            intent.putExtra("name", tv_job_name.getText().toString());
            intent.putExtra("limit", 15);
            intent.putExtra("allowEmpty", false);
            intent.putExtra("hasUnderLine", true);
            startActivityForResult(intent, RC_JOB_NAME);
        });

        tv_department.setOnClickListener(v -> {
            if (!Utility.isValidClick()) {
                return;
            }
            Intent intent = new Intent(WorkExperienceEditActivity.this, CommonCompletableEditActivity.class);
            intent.putExtra("type", "所属部门");
            intent.putExtra("name", tv_department.getText().toString());
            intent.putExtra("limit", 10);
            intent.putExtra("allowEmpty", true);
            startActivityForResult(intent, RC_DEPARTMENT);
        });

        tv_skill.setOnClickListener(v -> {
            if (!Utility.isValidClick()) {
                return;
            }
            // Tags depend on the job type, so with an id of zero or less the user is told to pick
            // a job type first and no picker opens.
            if (item.getId() <= 0) {
                Utility.showToastMsg("请先选择职位类型", WorkExperienceEditActivity.this);
                return;
            }
            Intent intent = new Intent(WorkExperienceEditActivity.this, JobTagActivity.class);
            intent.putExtra("jobId", item.getId());
            System.out.println("tagValues=" + tagValues);
            // Passes the current selection so the tag picker starts from it; the chosen list comes
            // back under the same key.
            intent.putStringArrayListExtra("tagValues", tagValues);
            startActivityForResult(intent, RC_SKILL);
        });

        tv_content.setOnClickListener(v -> {
            if (!Utility.isValidClick()) {
                return;
            }
            Intent intent = new Intent(WorkExperienceEditActivity.this, CommonEditActivity.class);
            intent.putExtra("type", "工作内容");
            // The hint is only sample text for the editor; content is limited to 1000 characters
            // and is required by checkDataCompletion.
            intent.putExtra("hint", "1. 根据公司市场推广战略和目标，负责制定App/\u00a0Web产品推广拉新策略和执行方案，并根据效果持续优化\n2. 前期负责推广方案的落地执行，并达成推广拉新目标\n3. 后期负责推广团队建设及目标达成\n4. 负责维护良好的客户关系");
            intent.putExtra("name", tv_content.getText().toString());
            intent.putExtra("limit", 1000);
            startActivityForResult(intent, RC_WORK_CONTENT);
        });

        tv_performance.setOnClickListener(v -> {
            if (!Utility.isValidClick()) {
                return;
            }
            Intent intent = new Intent(WorkExperienceEditActivity.this, CommonEditActivity.class);
            intent.putExtra("type", "工作业绩");
            intent.putExtra("name", tv_performance.getText().toString());
            intent.putExtra("limit", 300);
            // Empty is allowed here, in line with checkDataCompletion, which does not require
            // performance or department.
            intent.putExtra("allowEmpty", true);
            startActivityForResult(intent, RC_WORK_PERFORMANCE);
        });

        tv_experience_start.setOnClickListener(v -> {
            // Date pickers skip the isValidClick check and use no request code; the listener
            // writes the picked value straight into the view. The save path later compares both
            // dates with pattern "yyyy.MM".
            YearMonthDialogFragment fragment = new YearMonthDialogFragment();
            fragment.setName("时间段");
            fragment.setValue(tv_experience_start.getText().toString());
            fragment.show(getSupportFragmentManager(), null);
            fragment.setOnDataInputListener((OnDataInputListener<String>) data -> {
                tv_experience_start.setText(data);
            });
        });
        tv_experience_end.setOnClickListener(v -> {
            YearMonthDialogFragment fragment = new YearMonthDialogFragment();
            fragment.setName("时间段");
            fragment.setValue(tv_experience_end.getText().toString());
            // Only the end date may take the "now" option; the start picker does not set it.
            fragment.setAllowNow(true);
            fragment.show(getSupportFragmentManager(), null);
            fragment.setOnDataInputListener((OnDataInputListener<String>) data -> {
                tv_experience_end.setText(data);
            });
        });

        // tv_save and bt_save run the same sequence: network-aware click check, completeness
        // check, date-order check, then submit(); a change to one should be made to the other.
        tv_save.setOnClickListener(v -> {
            if (!Utility.isValidClickWithNetWorkCheck(WorkExperienceEditActivity.this)) {
                return;
            }
            if (!checkDataCompletion()) {
                return;
            }

            // When compareTime returns false, the toast says the start may not be later than the
            // end and nothing is sent.
            if (!Utility.compareTime(tv_experience_start.getText().toString().trim(),
                    tv_experience_end.getText().toString().trim(), "yyyy.MM")) {
                Utility.showToastMsg("开始时间不能大于结束时间", WorkExperienceEditActivity.this);
                return;
            }

            submit();
        });

        bt_save.setOnClickListener(v -> {
            if (!Utility.isValidClickWithNetWorkCheck(WorkExperienceEditActivity.this)) {
                return;
            }
            if (!checkDataCompletion()) {
                return;
            }

            if (!Utility.compareTime(tv_experience_start.getText().toString().trim(),
                    tv_experience_end.getText().toString().trim(), "yyyy.MM")) {
                Utility.showToastMsg("开始时间不能大于结束时间", WorkExperienceEditActivity.this);
                return;
            }

            submit();
        });

        // Finishing without setResult leaves the caller with RESULT_CANCELED, so it sees no
        // change.
        bt_return.setOnClickListener(v -> finish());

        bt_remove.setOnClickListener(v -> {
            if (!Utility.isValidClickWithNetWorkCheck(WorkExperienceEditActivity.this)) {
                return;
            }
            // Delete skips checkDataCompletion because only the cached entry's id is sent.
            submit(true);
        });

    }

    private void initData() {

        // Created before anything else so that click handlers and fillRequestInfo can read its id
        // even when no job type has been picked.
        item = new Item();

        tv_company = (TextView) findViewById(R.id.tv_company);
        tv_industry = (TextView) findViewById(R.id.tv_industry);
        tv_department = (TextView) findViewById(R.id.tv_department);
        tv_experience_start = (TextView) findViewById(R.id.tv_experience_start);
        tv_experience_end = (TextView) findViewById(R.id.tv_experience_end);
        tv_job = (TextView) findViewById(R.id.tv_job);
        tv_job_name = (TextView) findViewById(R.id.tv_job_name);
        tv_skill = (TextView) findViewById(R.id.tv_skill);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_performance = (TextView) findViewById(R.id.tv_performance);
        bt_return = (Button) findViewById(R.id.bt_return);
        bt_save = (Button) findViewById(R.id.bt_save);
        bt_remove = (Button) findViewById(R.id.bt_remove);
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ll_dynamic = (LinearLayout) findViewById(R.id.ll_dynamic);
        switchButton = (SwitchButton) findViewById(R.id.switch_button);

        // Cached user; when it is null, no fields are filled and bt_remove keeps its layout
        // visibility.
        user = UserData.INSTANCE.getUser(WorkExperienceEditActivity.this);

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            isEdit = intent.getExtras().getBoolean("edit");
            tmpWorkTime = intent.getStringExtra("tmpWorkTime");
            // A missing "userRole" extra falls back to code 1.
            userRole = UserRole.getUserRole(intent.getIntExtra("userRole", 1));
            tv_title.setText(getString(userRole == UserRole.BUSINESS_MAN ? R.string.work_title : R.string.work_title_intern));
        }

        if (user != null) {
            if (isEdit) {
                // The delete button is hidden only when this is the user's sole entry, the role is
                // BUSINESS_MAN and the work year is not "无工作经历"; in every other edit case it is
                // shown.
                if (user.getWorkExperience().size() == 1 &&
                        userRole == UserRole.BUSINESS_MAN &&
                        !user.getUserInfo().getWorkYear().equals("无工作经历")) {
                    bt_remove.setVisibility(View.GONE);
                } else {
                    bt_remove.setVisibility(View.VISIBLE);
                }
                // intent is non-null here because isEdit can only be true after the extras branch
                // above ran.
                position = intent.getExtras().getInt("position");
                workExperience = user.getWorkExperience().get(position);

                tv_company.setText(workExperience.getCompanyName());
                String desIndustry = workExperience.getIndustry();
                // An empty stored industry is shown as "不限"; fillRequestInfo turns it back into an
                // empty string.
                tv_industry.setText(desIndustry.isEmpty() ? "不限" : desIndustry);
                tv_department.setText(workExperience.getDepartment());
                tv_experience_start.setText(workExperience.getStartTime());
                tv_experience_end.setText(workExperience.getEndTime());
                tv_job_name.setText(workExperience.getPositionName());
                switchButton.setChecked(workExperience.getShieldCompany() == 1);

                int positionType = workExperience.getPositionType();
                item.setId(positionType);
                // The job type name comes from the job value map by positionType; if the id is not
                // in the map, the entry's own position name is shown instead.
                Map<Integer, String> jobValueMap = JobDataHolder.INSTANCE.getJobValueMap(WorkExperienceEditActivity.this);
                String positionName = jobValueMap.get(positionType);
                if (positionName == null) {
                    positionName = workExperience.getPositionName();
                }
                tv_job.setText(positionName);
                item.setName(positionName);
                // Loads the stored comma-separated tags into tagValues and tv_skill.
                refreshTagValue(null);
                tv_content.setText(workExperience.getWorkContent());
                tv_performance.setText(workExperience.getWorkPerformance());
            } else {
                bt_remove.setVisibility(View.GONE);
                // For a new entry the job-type-dependent section stays hidden while tv_job is
                // empty; picking a job type makes it visible in onActivityResult.
                if (tv_job.getText().toString().isEmpty()) {
                    ll_dynamic.setVisibility(View.GONE);
                }
            }
        }
    }

    // null reloads the tags stored in the edited experience; otherwise the given values are shown
    private void refreshTagValue(List<String> values) {
        // With null values and empty stored tags, tagValues is left as it is and tv_skill shows
        // the empty value. Each non-empty piece from StringUtil.getCommaSplitArray is trimmed into
        // tagValues, but tv_skill shows the stored string unchanged.
        String tags;
        if (values == null) {
            tags = workExperience.getTags();
            if (!TextUtils.isEmpty(tags)) {
                tagValues.clear();
                for (String v : StringUtil.getCommaSplitArray(tags)) {
                    String trim = v.trim();
                    if (!trim.isEmpty()) {
                        tagValues.add(trim);
                    }
                }
            }
        } else {
            // Joins with "," and no spaces: ["Java", "SQL"] becomes "Java,SQL"; an empty list
            // gives "", which then fails the skill check in checkDataCompletion.
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < values.size(); i++) {
                sb.append(values.get(i));
                if (i < values.size() - 1) {
                    sb.append(",");
                }
            }
            tags = sb.toString();
        }

        tv_skill.setText(tags);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent returns before the result code is checked, so an editor that returns
        // no intent changes nothing.
        if (data == null) {
            return;
        }
        // Read for every request; the job type and skill cases ignore it and read their own
        // extras.
        String newValue = data.getStringExtra("name");
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RC_COMPANY:
                    tv_company.setText(newValue);
                    break;
                case RC_DEPARTMENT:
                    tv_department.setText(newValue);
                    break;
                case RC_INDUSTRY:
                    tv_industry.setText(newValue);
                    // An empty industry result is shown as the "不限" placeholder, so the industry
                    // view is never blank after a pick.
                    if (tv_industry.getText().toString().isEmpty()) {
                        tv_industry.setText("不限");
                    }
                    break;
                case RC_JOB_TYPE:
                    Item tempItem = (Item) data.getSerializableExtra("jobItem");
                    if (tempItem != null) {
                        item = tempItem;
                        tv_job.setText(item.getName());
                        // Picking the entry's original job type again restores its stored tags;
                        // any other type clears the tags, since they belong to the job type.
                        if (isEdit && workExperience != null && item.getId() == workExperience.getPositionType()) {
                            refreshTagValue(null);
                        } else {
                            tv_skill.setText("");
                            tagValues.clear();
                        }

                        ll_dynamic.setVisibility(View.VISIBLE);

                        // Every job-type pick also overwrites the job name with the type's name,
                        // replacing any name typed earlier.
                        tv_job_name.setText(item.getName());
                    }
                    break;
                case RC_JOB_NAME:
                    tv_job_name.setText(newValue);
                    break;
                case RC_SKILL:
                    ArrayList<String> tv = data.getStringArrayListExtra("tagValues");
                    if (tv != null) {
                        // The returned list replaces tagValues, and its joined form becomes
                        // tv_skill's text.
                        tagValues = tv;
                        refreshTagValue(tagValues);
                    }
                    break;
                case RC_WORK_CONTENT:
                    tv_content.setText(newValue);
                    break;
                case RC_WORK_PERFORMANCE:
                    tv_performance.setText(newValue);
                    break;
            }
        }
    }

    /**
     * Checks the fields in display order; the first empty one is shaken and named in a toast, and
     * false is returned. Department and performance may be empty, and industry never is, since an
     * empty pick shows "不限".
     */
    private boolean checkDataCompletion() {
        if (tv_company.getText().toString().trim().isEmpty()) {
            Utility.shakeDeprecated(tv_company, WorkExperienceEditActivity.this);
            Utility.showToastMsg("请填写公司名称", WorkExperienceEditActivity.this);
            return false;
        }
        if (tv_experience_start.getText().toString().trim().isEmpty()) {
            Utility.shakeDeprecated(tv_experience_start, WorkExperienceEditActivity.this);
            Utility.showToastMsg("请选择入职时间", WorkExperienceEditActivity.this);
            return false;
        }
        if (tv_experience_end.getText().toString().trim().isEmpty()) {
            Utility.shakeDeprecated(tv_experience_end, WorkExperienceEditActivity.this);
            Utility.showToastMsg("请选择在职结束时间", WorkExperienceEditActivity.this);
            return false;
        }
        if (tv_job.getText().toString().trim().isEmpty()) {
            Utility.shakeDeprecated(tv_job, WorkExperienceEditActivity.this);
            Utility.showToastMsg("请选择职位类型", WorkExperienceEditActivity.this);
            return false;
        }
        if (tv_job_name.getText().toString().trim().isEmpty()) {
            Utility.shakeDeprecated(tv_job_name, WorkExperienceEditActivity.this);
            Utility.showToastMsg("职位名称不能为空", WorkExperienceEditActivity.this);
            return false;
        }
        if (tv_skill.getText().toString().trim().isEmpty()) {
            Utility.shakeDeprecated(tv_skill, WorkExperienceEditActivity.this);
            Utility.showToastMsg("请选择技能标签", WorkExperienceEditActivity.this);
            return false;
        }
        if (tv_content.getText().toString().trim().isEmpty()) {
            Utility.shakeDeprecated(tv_content, WorkExperienceEditActivity.this);
            Utility.showToastMsg("工作内容不能为空", WorkExperienceEditActivity.this);
            return false;
        }
        return true;
    }

    private void submit() {
        submit(false);
    }

    private void submit(boolean isRemove) {
        // The loading dialog is shown on the calling thread; the request runs on a new thread, and
        // both branches stop the dialog once the call returns.
        NormalProgressDialog.showLoading(WorkExperienceEditActivity.this, "正在保存...");
        new Thread(() -> {
            boolean success;
            if (isRemove) {
                // This local shadows the field and is read again from the cached list by position,
                // so the id sent is the cached entry's id.
                WorkExperience workExperience = user.getWorkExperience().get(position);
                success = UserApiImpl.getInstance().deleteWorkExp(user.getUserInfo().getUuid(),
                        IdentityCache.INSTANCE.getToken(WorkExperienceEditActivity.this),
                        workExperience.getId(),
                        WorkExperienceEditActivity.this);
                NormalProgressDialog.stopLoading();
                if (success) {
                    // The entry leaves the cached list only after the delete succeeds; on failure
                    // the list is untouched.
                    user.getWorkExperience().remove(workExperience);
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    showErrorToast("删除工作经历失败");
                }
            } else {
                WorkExperience owns;
                WorkExperience previous = null;
                if (isEdit) {
                    owns = user.getWorkExperience().get(position);
                    // fillRequestInfo writes into the cached entry in place, so its old values are
                    // copied to previous first and restored from it on failure.
                    previous = new WorkExperience();
                    copyFields(owns, previous);
                } else {
                    owns = new WorkExperience();
                }

                RequestInfo<WorkExperience> requestInfo = fillRequestInfo(owns);
                ResponseBody<ResponseId> responseBody = UserApiImpl.getInstance().postWorkExperience(requestInfo, WorkExperienceEditActivity.this);
                NormalProgressDialog.stopLoading();
                // Only a non-null body with code 200 counts as success; anything else takes the
                // failure path.
                if (responseBody != null && responseBody.getCode() == 200) {
                    Log.i(TAG, "api请求成功" + responseBody.toString());
                    if (!isEdit) {
                        ResponseId responseId = responseBody.getData();
                        // The id returned by the server is stored on the new entry, so later edits
                        // and deletes of it send that id.
                        owns.setId(responseId.getId());
                        // A new entry joins the cached user's list only after the save succeeds.
                        user.getWorkExperience().add(owns);
                    }
                    // When tmpWorkTime was passed in, saving also switches the cached user to the
                    // business role with that work year. These changes are made only after the
                    // request succeeds.
                    if (tmpWorkTime != null) {
                        user.getUserInfo().setIdentity(UserRole.BUSINESS_MAN.getCode());
                        user.getUserInfo().setWorkYear(tmpWorkTime);
                        UserRoleSwitch.setUserRoleSwitchHappen(this, true);
                    }
                    // postWorkExperience stored the cached user before these changes, so it is
                    // stored again.
                    UserData.INSTANCE.setUser(user);
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    Log.e(TAG, "api请求失败");
                    if (isEdit) {
                        copyFields(previous, owns);
                    }
                    showErrorToast("保存工作经历失败");
                }
            }
        }).start();
    }

    /**
     * submit calls this from its worker thread, so the toast is posted to the UI thread.
     */
    private void showErrorToast(String msg) {
        runOnUiThread(() -> Utility.showToastMsg(msg, WorkExperienceEditActivity.this));
    }

    /**
     * Copies eleven content fields but not the id, so restoring after a failed save keeps the
     * entry's id. A new field edited on this screen must be added here too, or a failed save would
     * leave it changed.
     */
    private static void copyFields(WorkExperience from, WorkExperience to) {
        to.setCompanyName(from.getCompanyName());
        to.setIndustry(from.getIndustry());
        to.setDepartment(from.getDepartment());
        to.setStartTime(from.getStartTime());
        to.setEndTime(from.getEndTime());
        to.setPositionName(from.getPositionName());
        to.setPositionType(from.getPositionType());
        to.setTags(from.getTags());
        to.setWorkContent(from.getWorkContent());
        to.setWorkPerformance(from.getWorkPerformance());
        to.setShieldCompany(from.getShieldCompany());
    }

    /**
     * This copies the current view values into owns. When editing, owns is the cached object
     * itself; a failed request puts its earlier values back.
     */
    private RequestInfo<WorkExperience> fillRequestInfo(WorkExperience owns) {
        // Every text is trimmed before it is stored, so surrounding spaces typed in an editor are
        // not sent.
        owns.setCompanyName(tv_company.getText().toString().trim());
        String industry = tv_industry.getText().toString().trim();
        // "不限" is sent as an empty industry, so clearing an existing industry removes it.
        owns.setIndustry("不限".equals(industry) ? "" : industry);
        owns.setDepartment(tv_department.getText().toString().trim());
        owns.setStartTime(tv_experience_start.getText().toString().trim());
        owns.setEndTime(tv_experience_end.getText().toString().trim());
        owns.setPositionName(tv_job_name.getText().toString().trim());
        // positionType comes from item's id, not from tv_job's text, so the type sent is the last
        // one picked or loaded.
        owns.setPositionType(item.getId());
        // Tags come from tv_skill's text, not from tagValues; in edit mode with untouched tags
        // this is the stored string as it was loaded.
        owns.setTags(tv_skill.getText().toString().trim());
        owns.setWorkContent(tv_content.getText().toString().trim());
        owns.setWorkPerformance(tv_performance.getText().toString().trim());
        // The switch maps to 1 or 0, the same values initData tests with getShieldCompany() == 1.
        owns.setShieldCompany(switchButton.isChecked() ? 1 : 0);

        RequestInfo<WorkExperience> requestInfo = new RequestInfo<>();
        // The request carries the user's uuid and the cached token along with the filled entry as
        // its body.
        requestInfo.setUuid(user.getUserInfo().getUuid());
        requestInfo.setToken(IdentityCache.INSTANCE.getToken(WorkExperienceEditActivity.this));
        requestInfo.setRequestBody(owns);

        return requestInfo;
    }
}
