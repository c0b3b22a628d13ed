/*
 * Collects one work-experience entry for a user. Each field opens an editor screen or a year-month
 * dialog, and onActivityResult routes the results back by request codes 1 to 5. After every
 * accepted change, all fields are copied into a new WorkExperience and saved as a JSON draft in
 * shared preferences, keyed by the user's uuid. On start, the screen fills from the user's first
 * stored entry and clears the draft; if there is no stored entry, it fills from the draft.
 * Submitting runs on a worker thread: it copies the fields into the user's first entry and posts
 * it, and a 200 response clears the draft, stores the returned id and opens EducationActivity.
 */
package com.example.android.ui.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.JobDataHolder;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.model.Item;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.ResponseId;
import com.hyphenate.common.model.company.WorkExperience;
import com.hyphenate.common.model.user.User;
import com.hyphenate.common.model.user.UserInfo;
import com.hyphenate.common.utils.EditType;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.common.utils.SharedPreUtil;
import com.hyphenate.common.utils.StringUtil;
import com.hyphenate.common.utils.progress.NormalProgressDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WorkExperienceActivity extends EpinBaseActivity {

    public static final String TAG = "WorkExperienceActivity";

    public TextView tv_company;
    public TextView tv_experience_start;
    public TextView tv_experience_end;
    public TextView tv_job;
    public TextView tv_job_name;
    public TextView tv_skill;
    public TextView tv_content;
    public TextView tv_next;
    public Button bt_next;
    public Button bt_return;
    /**
     * Job type chosen for this entry; its id goes to the tag picker and into positionType.
     * initData sets it to a new Item, so it is non-null until case 2 assigns whatever the
     * "jobItem" extra holds.
     */
    public Item item;
    /**
     * Entry loaded at start, either stored or from the draft; refreshTagValue(null) reads its tags
     * and case 2 compares its positionType. Later edits do not change it, because the listeners
     * build local WorkExperience instances instead.
     */
    public WorkExperience workExperience;
    /**
     * Taken once when the activity object is created; initDefaultStartWorkTime subtracts two from
     * it.
     */
    public int currentYear = Calendar.getInstance().get(Calendar.YEAR);
    /**
     * Current skill tags, sent to JobTagActivity and replaced by the list it returns.
     */
    public ArrayList<String> tagValues;
    /**
     * Section hidden by initData while no job type text exists, and shown again after a job type
     * result.
     */
    public LinearLayout ll_dynamic;
    public User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class flag isResuming is set, onCreate stops here, so no layout, fields or
        // listeners are set up.
        if (isResuming.get()) return;
        tagValues = new ArrayList<>();
        setContentView(R.layout.activity_work_experience);
        initData();

        // Stores status 1 under a key that contains the uuid, and only when a uuid is present.
        if (user != null && user.getUserInfo() != null && !TextUtils.isEmpty(user.getUserInfo().getUuid()))
            SharedPreUtil.putInt(this, "user_reg_status_" + user.getUserInfo().getUuid(), 1);

        // Request codes are 1 company, 2 job type, 3 tags, 4 work content and 5 job name;
        // onActivityResult switches on these same numbers, so both places must change together.
        tv_company.setOnClickListener(v -> {
            if (!Utility.isValidClickWithNetWorkCheck(this)) return;
            Intent intent = new Intent(WorkExperienceActivity.this, CommonCompletableEditActivity.class);
            intent.putExtra("type", "公司名称");
            intent.putExtra("hint", "输入公司名称");
            intent.putExtra("editType", EditType.COMPANY.value());
            intent.putExtra("name", tv_company.getText().toString());
            intent.putExtra("esIndex", "company");
            intent.putExtra("limit", 46);
            intent.putExtra("minLimit", 2);
            intent.putExtra("data", getResources().getStringArray(R.array.company));
            startActivityForResult(intent, 1);
        });
        tv_job.setOnClickListener(v -> {
            if (!Utility.isValidClickWithNetWorkCheck(this, true)) return;
            Intent intent = new Intent(WorkExperienceActivity.this, JobTypeActivity.class);
            // Passes the current job type id to the picker when one is held.
            if (item != null) {
                intent.putExtra("jobTypeId", item.getId());
            }
            startActivityForResult(intent, 2);
        });
        tv_job_name.setOnClickListener(v -> {
            if (!Utility.isValidClickWithNetWorkCheck(this, true)) return;
            Intent intent = new Intent(WorkExperienceActivity.this, CommonCompletableEditActivity.class);
            intent.putExtra("type", "职位名称");
            intent.putExtra("name", tv_job_name.getText().toString());
            intent.putExtra("limit", 15);
            intent.putExtra("allowEmpty", false);
            intent.putExtra("hasUnderLine", true);
            startActivityForResult(intent, 5);
        });
        tv_skill.setOnClickListener(v -> {
            if (!Utility.isValidClickWithNetWorkCheck(this, true)) return;
            // Skill tags depend on the job type, and an id of zero or less is treated as no job
            // type chosen, so the tag screen is not opened.
            if (item == null || item.getId() <= 0) {
                Utility.showToastMsg("请先选择职位类型", this);
                return;
            }
            Intent intent = new Intent(WorkExperienceActivity.this, JobTagActivity.class);
            intent.putExtra("jobId", item.getId());
            intent.putStringArrayListExtra("tagValues", tagValues);
            startActivityForResult(intent, 3);
        });
        tv_content.setOnClickListener(v -> {
            if (!Utility.isValidClickWithNetWorkCheck(this, true)) return;
            Intent intent = new Intent(WorkExperienceActivity.this, CommonEditActivity.class);
            intent.putExtra("type", "工作内容");
            intent.putExtra("hint", "1. 根据公司市场推广战略和目标，负责制定App/\u00a0Web产品推广拉新策略和执行方案，并根据效果持续优化\n2. 前期负责推广方案的落地执行，并达成推广拉新目标\n3. 后期负责推广团队建设及目标达成\n4. 负责维护良好的客户关系");
            intent.putExtra("name", tv_content.getText().toString());
            intent.putExtra("limit", 1000);
            startActivityForResult(intent, 4);
        });
        tv_experience_start.setOnClickListener(v -> {
            if (!Utility.isValidClickWithNetWorkCheck(this, true)) return;
            YearMonthDialogFragment fragment = new YearMonthDialogFragment();
            fragment.setName("开始时间");
            fragment.setValue(tv_experience_start.getText().toString());
            fragment.show(getSupportFragmentManager(), null);
            // The dialog reports the picked value; an unchanged value returns early and writes no
            // draft. A change rebuilds a snapshot from all fields and saves it, and it only ever
            // enables bt_next, never disables it.
            fragment.setOnDataInputListener((OnDataInputListener<String>) data -> {
                if (tv_experience_start.getText().toString().equals(data)) return;
                tv_experience_start.setText(data);
                WorkExperience workExperience = new WorkExperience();
                initValueFromFields(workExperience);
                saveDraftWorkExpLocal(workExperience);
                if (isDataCompleted()) bt_next.setEnabled(true);
            });
        });
        tv_experience_end.setOnClickListener(v -> {
            if (!Utility.isValidClickWithNetWorkCheck(this, true)) return;
            YearMonthDialogFragment fragment = new YearMonthDialogFragment();
            fragment.setName("结束时间");
            fragment.setValue(tv_experience_end.getText().toString());
            // Only the end-time dialog is given setAllowNow(true); the start-time dialog is not.
            fragment.setAllowNow(true);
            fragment.show(getSupportFragmentManager(), null);
            fragment.setOnDataInputListener((OnDataInputListener<String>) data -> {
                if (tv_experience_end.getText().toString().equals(data)) return;
                tv_experience_end.setText(data);
                WorkExperience workExperience = new WorkExperience();
                initValueFromFields(workExperience);
                saveDraftWorkExpLocal(workExperience);
                if (isDataCompleted()) bt_next.setEnabled(true);
            });
        });
        // bt_next checks only the time order, because it is enabled only once isDataCompleted was
        // true. A false result from compareTime in "yyyy.MM" format means the start is later than
        // the end.
        bt_next.setOnClickListener(v -> {
            if (!Utility.isValidClickWithNetWorkCheck(this, true)) return;
            String startDate = tv_experience_start.getText().toString().trim();
            String endDate = tv_experience_end.getText().toString().trim();
            if (!Utility.compareTime(startDate, endDate, "yyyy.MM")) {
                Utility.showToastMsg("开始时间不能大于结束时间", this);
                return;
            }
            submit();
        });
        tv_next.setOnClickListener(v -> {
            if (!Utility.isValidClickWithNetWorkCheck(this)) return;
            // Unlike bt_next, tv_next first checks each field in turn, shaking the first empty one
            // and showing a toast for it.
            if (!checkDataCompletion()) return;
            String startDate = tv_experience_start.getText().toString().trim();
            String endDate = tv_experience_end.getText().toString().trim();
            if (!Utility.compareTime(startDate, endDate, "yyyy.MM")) {
                Utility.showToastMsg("开始时间不能大于结束时间", this);
                return;
            }
            submit();
        });
        // Returning always goes to UserInfoActivity; see back.
        bt_return.setOnClickListener(v -> back(null));
        // Runs after initData, so the default start time fills the field only when neither a
        // stored entry nor a draft supplied one.
        initDefaultStartWorkTime();
    }

    private void initDefaultStartWorkTime() {
        //默认开始时间是为当前时间的前两年，且是7月份
        if (tv_experience_start.getText().toString().isEmpty()) {
            // Default is two years before the current year, month 07: with currentYear Y, the
            // field shows (Y-2).07.
            int startYear = currentYear - 2;
            //工作年限年份晚于该年份时直接使用工作年限
            String workYear = user.getUserInfo().getWorkYear();
            // Values starting with the no-experience prefix skip parsing and fall through to the
            // default.
            if (!TextUtils.isEmpty(workYear) && !workYear.startsWith("无工作")) {
                try {
                    // Takes the text before the first dot as a year. If that year is greater than
                    // Y-2, workYear is shown unchanged; otherwise (Y-2).07 is shown. A parse
                    // failure reaches the catch and also gets (Y-2).07.
                    if (startYear < Integer.valueOf(workYear.split("\\.")[0])) {
                        tv_experience_start.setText(workYear);
                    } else {
                        tv_experience_start.setText(startYear + "." + "07");
                    }
                } catch (Exception e) {
                    tv_experience_start.setText(startYear + "." + "07");
                }
                // Returns so the default line below does not overwrite what was just set.
                return;
            }
            tv_experience_start.setText(startYear + "." + "07");
        }
    }

    @Override
    public void back(View view) {
        // Always opens UserInfoActivity and then finishes this screen, sliding in from the left.
        startActivity(new Intent(this, UserInfoActivity.class));
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that carry no Intent are ignored. "name" is read for every code, although cases
        // 2 and 3 use other extras.
        if (data == null) return;
        String result = data.getStringExtra("name");
        // Non-OK results change nothing and save no draft.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // An empty or missing company name is ignored, so the previous value stays.
                    if (result != null && result.length() != 0) {
                        tv_company.setText(result);
                        tv_company.setTextColor(Color.BLACK);
                        if (isDataCompleted()) bt_next.setEnabled(true);
                    }
                    break;
                case 2:
                    /* 如果改了职位类型，则清空技能标签 */
                    item = (Item) data.getSerializableExtra("jobItem");
                    if (item != null) {
                        tv_job.setText(item.getName());
                        tv_job.setTextColor(Color.BLACK);
                        if (workExperience != null && item.getId() == workExperience.getPositionType()) {
                            refreshTagValue(null);
                        } else {
                            tv_skill.setText("");
                            tagValues.clear();
                        }
                    }
                    bt_next.setEnabled(isDataCompleted());
                    // Shows the job-name section and overwrites the job name with the job type's
                    // name on every job type result.
                    ll_dynamic.setVisibility(View.VISIBLE);
                    tv_job_name.setText(item.getName());
                    break;
                case 3:
                    ArrayList<String> result2 = data.getStringArrayListExtra("tagValues");
                    if (result2 != null) {
                        // A null list leaves the previous tags; a returned list replaces them and
                        // is shown joined by commas.
                        tagValues = result2;
                        refreshTagValue(tagValues);
                    }
                    if (isDataCompleted()) bt_next.setEnabled(true);
                    break;
                case 4:
                    // Work content is taken as returned, empty text included.
                    tv_content.setText(result);
                    tv_content.setTextColor(Color.BLACK);
                    if (isDataCompleted()) bt_next.setEnabled(true);
                    break;
                case 5:
                    tv_job_name.setText(result);
                    break;
                default:
                    break;
            }
            // After any OK result, a snapshot of every field is saved as the draft, so the draft
            // always matches the screen.
            WorkExperience workExperience = new WorkExperience();
            initValueFromFields(workExperience);
            saveDraftWorkExpLocal(workExperience);
        }
    }

    /**
     * 初始化：控件、职位信息字段、工作经历
     */
    private void initData() {
        // A fresh Item is created before any listener runs, so item is non-null while nothing has
        // been picked yet.
        item = new Item();
        tv_company = findViewById(R.id.tv_company);
        tv_experience_start = findViewById(R.id.tv_experience_start);
        tv_experience_end = findViewById(R.id.tv_experience_end);
        tv_job = findViewById(R.id.tv_job);
        tv_job_name = findViewById(R.id.tv_job_name);
        tv_skill = findViewById(R.id.tv_skill);
        tv_content = findViewById(R.id.tv_content);
        tv_next = findViewById(R.id.tv_next);
        bt_next = findViewById(R.id.bt_next);
        bt_return = findViewById(R.id.bt_return);
        ll_dynamic = findViewById(R.id.ll_dynamic);

        // The draft is used only when there is no stored entry. When a stored entry exists, saving
        // null clears the draft, because an empty string reads back as no draft.
        user = UserData.INSTANCE.getUser(this);
        if (user == null || user.getWorkExperience().isEmpty()) {
            workExperience = getDraftWorkExpLocal();
        } else {
            workExperience = user.getWorkExperience().get(0);
            saveDraftWorkExpLocal(null);
        }
        //刚开始进来时没有数据，字段都为空
        if (workExperience != null) {
            tv_company.setText(workExperience.getCompanyName());
            tv_experience_start.setText(workExperience.getStartTime());
            tv_experience_end.setText(workExperience.getEndTime());
            int positionType = workExperience.getPositionType();
            tv_job_name.setText(workExperience.getPositionName());

            // Looks up the job type's display name by positionType; when the map has none, the
            // saved positionName is used.
            String positionName = (String) JobDataHolder.INSTANCE.getJobValueMap(this).get(positionType);
            item.setId(positionType);
            if (positionName == null) {
                positionName = workExperience.getPositionName();
            }
            tv_job.setText(positionName);
            item.setName(positionName);
            // Passing null loads tagValues and the skill field from this entry's tags.
            refreshTagValue(null);

            tv_content.setText(workExperience.getWorkContent());
        }
        // Sets the button from the loaded values; a new screen without data starts disabled.
        bt_next.setEnabled(isDataCompleted());
        if (tv_job.getText().toString().isEmpty()) ll_dynamic.setVisibility(View.GONE);
    }

    /**
     * 从本地读取工作经历草稿
     */
    private WorkExperience getDraftWorkExpLocal() {
        // The draft key is the uuid followed by "_draft_workexp"; an empty string is how a cleared
        // draft is stored.
        String json = SharedPreUtil.getString(WorkExperienceActivity.this, user.getUserInfo().getUuid() + "_draft_workexp");
        if (TextUtils.isEmpty(json)) return null;
        return JsonUtil.getEntity(json, WorkExperience.class);
    }

    /**
     * With null, reads workExperience's tag string, splits it on commas, trims each part and keeps
     * the non-empty parts in tagValues, but shows the raw string. An empty stored string leaves
     * tagValues untouched. With a list, it joins the items by commas without spaces, for example
     * ["Java","SQL"] becomes "Java,SQL".
     */
    private void refreshTagValue(List<String> tags) {
        String tagStr = "";
        if (tags == null) {
            String skillTags = workExperience.getTags();
            if (!TextUtils.isEmpty(skillTags)) {
                tagValues.clear();
                String[] skillEntities = StringUtil.getCommaSplitArray(skillTags);
                for (String entity : skillEntities) {
                    entity = entity.trim();
                    if (!entity.isEmpty()) tagValues.add(entity);
                }
            }
            tagStr = skillTags;
        } else {
            for (int i = 0; i < tags.size(); i++) {
                tagStr += tags.get(i);
                if (i < tags.size() - 1) {
                    tagStr += ",";
                }
            }
        }
        tv_skill.setText(tagStr);
    }

    /**
     * Copies trimmed field text into the given entry. positionType changes only when item is
     * non-null; tags come from the skill field's text, not from tagValues; shieldCompany is always
     * set to 1.
     */
    private void initValueFromFields(WorkExperience workExperience) {
        workExperience.setCompanyName(tv_company.getText().toString().trim());
        workExperience.setStartTime(tv_experience_start.getText().toString().trim());
        workExperience.setEndTime(tv_experience_end.getText().toString().trim());
        if (item != null) {
            workExperience.setPositionType(item.getId());
        }
        workExperience.setPositionName(tv_job_name.getText().toString().trim());
        workExperience.setTags(tv_skill.getText().toString().trim());
        workExperience.setWorkContent(tv_content.getText().toString().trim());
        workExperience.setShieldCompany(1);
    }

    /**
     * 保存工作经历到本地
     */
    private void saveDraftWorkExpLocal(WorkExperience workExperience) {
        // Null becomes an empty string, which getDraftWorkExpLocal reads back as no draft.
        String workExpJson = workExperience == null? "": JsonUtil.toJson(workExperience);
        SharedPreUtil.putString(WorkExperienceActivity.this, user.getUserInfo().getUuid() + "_draft_workexp", workExpJson);
    }

    /**
     * True only when all seven fields have non-blank text; the order of the times is not checked
     * here.
     */
    private boolean isDataCompleted() {
        return !tv_company.getText().toString().trim().isEmpty() &&
                !tv_experience_start.getText().toString().trim().isEmpty() &&
                !tv_experience_end.getText().toString().trim().isEmpty() &&
                !tv_job.getText().toString().trim().isEmpty() &&
                !tv_job_name.getText().toString().trim().isEmpty() &&
                !tv_skill.getText().toString().trim().isEmpty() &&
                !tv_content.getText().toString().trim().isEmpty();
    }

    /**
     * Checks the same seven fields in the same order as isDataCompleted and stops at the first
     * empty one.
     */
    private boolean checkDataCompletion() {
        //检查公司名称
        if (tv_company.getText().toString().trim().isEmpty()) {
            Utility.shakeDeprecated(tv_company, this);
            Utility.showToastMsg("请输入公司名称", this);
            return false;
        } else if (tv_experience_start.getText().toString().trim().isEmpty()) {
            Utility.shakeDeprecated(tv_experience_start, this);
            Utility.showToastMsg("请选择入职时间", this);
            return false;
        } else if (tv_experience_end.getText().toString().trim().isEmpty()) {
            Utility.shakeDeprecated(tv_experience_end, this);
            Utility.showToastMsg("请选择在职结束时间", this);
            return false;
        } else if (tv_job.getText().toString().trim().isEmpty()) {
            Utility.shakeDeprecated(tv_job, this);
            Utility.showToastMsg("请选择职位类型", this);
            return false;
        } else if (tv_job_name.getText().toString().trim().isEmpty()) {
            Utility.shakeDeprecated(tv_job_name, this);
            Utility.showToastMsg("职位名称不能为空", this);
            return false;
        } else if (tv_skill.getText().toString().trim().isEmpty()) {
            Utility.shakeDeprecated(tv_skill, this);
            Utility.showToastMsg("请选择技能标签", this);
            return false;
        } else if (tv_content.getText().toString().trim().isEmpty()) {
            Utility.shakeDeprecated(tv_content, this);
            Utility.showToastMsg("工作内容不能为空", this);
            return false;
        }
        return true;
    }

    /**
     * 提交数据到服务器
     */
    private void submit() {
        // The loading dialog is shown on the calling thread before the network work starts on a
        // new thread.
        NormalProgressDialog.showLoading(WorkExperienceActivity.this, "正在保存");
        new Thread(() -> {
            UserInfo userInfo = user.getUserInfo();
            WorkExperience workExperience;
            // With no stored entry, a new one is added to the user's list so that get(0) finds it
            // after the response. Otherwise the first entry is edited in place, so the in-memory
            // user changes before the server answers.
            if (user.getWorkExperience().isEmpty()) {
                workExperience = new WorkExperience();
                user.getWorkExperience().add(workExperience);
            } else {
                workExperience = user.getWorkExperience().get(0);
            }
            initValueFromFields(workExperience);
            RequestInfo<WorkExperience> requestInfo = new RequestInfo<>();
            requestInfo.setUuid(userInfo.getUuid());
            requestInfo.setToken(IdentityCache.INSTANCE.getToken(this));
            requestInfo.setRequestBody(workExperience);
            Log.i(TAG, "开始发出修改工作经历api请求");
            // The post is made synchronously on this worker thread.
            ResponseBody responseBody = UserApiImpl.getInstance().postWorkExperience(requestInfo, this);
            NormalProgressDialog.stopLoading();
            // When authenticationValid rejects the response code, this method returns with no
            // further handling of its own.
            if (!Utility.authenticationValid(this, responseBody.getCode())) return;
            if (responseBody.getCode() != 200) {
                Log.e(TAG, "api请求失败");
                // The error toast is posted to the UI thread because this code runs on the worker
                // thread.
                runOnUiThread(() -> Utility.showToastMsg(responseBody.getMessage(), WorkExperienceActivity.this));
                return;
            }
            Log.i(TAG, "api请求成功" + responseBody.toString());
            // The draft is cleared only after a 200 response, and the id returned in ResponseId is
            // stored on the user's first entry in memory.
            saveDraftWorkExpLocal(null);
            Intent intent = new Intent(this, EducationActivity.class);
            user.getWorkExperience().get(0).setId(((ResponseId) responseBody.getData()).getId());
            // EducationActivity is started from the worker thread, and this activity is not
            // finished here.
            startActivity(intent);
        }).start();
    }
}
