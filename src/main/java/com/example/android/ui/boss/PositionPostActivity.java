/*
 * Lets a recruiter fill in, post, edit or delete a job posting. onCreate binds the views, then
 * initData reads the "type" extra to choose a mode and preload either a locally stored draft or
 * the Position passed in. Fields are filled through picker dialogs and child activities started
 * for a result, then shown in the text views. After each accepted child result or work-nature
 * pick, the form is rebuilt into a Position and saved as a per-user JSON draft, except in edit
 * mode. Submission posts that Position on a network thread pool, refreshes cached recruiter and
 * position-summary data, then opens the next screen.
 */
package com.example.android.ui.boss;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.android.fragment.OnePickerDialogFragment;
import com.example.android.fragment.PositionPostPickerFragment;
import com.example.android.listener.OnDataInputListener;
import com.example.android.listener.ValueItem;
import com.example.android.ui.CommonEditActivity;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.ui.JobTagActivity;
import com.example.android.ui.JobTypeActivity;
import com.example.android.utils.CommonUtil;
import com.example.android.utils.Utility;
import com.hyphenate.common.api.CompanyApiImpl;
import com.hyphenate.common.api.PositionApiImpl;
import com.hyphenate.common.api.RecruiterApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.WorkNatureData;
import com.hyphenate.common.data.holder.JobDataHolder;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.model.Address;
import com.hyphenate.common.model.Item;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.position.Position;
import com.hyphenate.common.model.position.PositionShortData;
import com.hyphenate.common.model.position.PositionShortInfo;
import com.hyphenate.common.model.recruiter.Recruiter;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.common.utils.SharedPreUtil;
import com.hyphenate.common.utils.StringUtil;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalProgressDialog;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.widget.EaseAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PositionPostActivity extends EpinBaseActivity {

    public TextView tv_position_title;
    public TextView tv_position_desc;
    public TextView tv_position_type;
    public TextView tv_position_location;
    public TextView tv_position_keyword;
    public TextView tv_experience;
    public TextView tv_degree;
    public TextView tv_salary;
    public TextView tv_done;
    public TextView tv_title;
    public TextView tv_sub_title;
    public TextView tv_salary_title;
    public TextView tv_note;
    public TextView tv_work_nature;
    public LinearLayout ll_position_type;
    public LinearLayout ll_position_keyword;
    public LinearLayout ll_experience;
    public LinearLayout ll_degree;
    public LinearLayout ll_salary;
    //编辑职位信息
    public Position position;
    /**
     * Holds the numeric picker values: experience, education, salary bounds and salary months.
     * initValueFromField copies these into the submitted Position; the text views only show their
     * labels. It is passed to each picker so the picker starts from the current values.
     */
    public ValueItem valueItem = new ValueItem();
    /**
     * Selected job type. An id of 0 or less means no type yet, which blocks the keyword screen. On
     * a type result with a changed id, the keywords are cleared.
     */
    public Item typeItem;
    /**
     * Chosen keywords, kept alongside tv_position_keyword. Both completeness checks test this
     * list, not the text view. A keyword result replaces the list as a whole.
     */
    public ArrayList<String> tagValues;
    public Button bt_done;
    public Button bt_delete;
    /**
     * Stays null until getAddress loads the company's addresses. While null, the location click
     * opens the single-address picker instead of the list.
     */
    public ArrayList<Address> addresses;//职位地址列表
    /**
     * Mode constants read from the "type" intent extra, which defaults to FIRST_ADD. The code
     * tests "> FIRST_ADD", so their order matters.
     */
    public final static int FIRST_ADD = 0;//首次
    public final static int ADD = 1;//新增
    public final static int EDIT = 2;//编辑
    public int operationType;
    /**
     * The address that is shown in tv_position_location and sent with the Position.
     */
    public Address checkedAddress;
    public int checkedPosition;//地址列表选中位置
    public Address address;
    /**
     * Becomes true once the user picks a work nature by hand. After that, refreshNatureByExp no
     * longer overwrites it.
     */
    public boolean setNature;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base activity's isResuming flag is set, setup stops here and no views or
        // listeners are bound.
        if (isResuming.get()) {
            return;
        }
        setContentView(com.example.jobAndroid.R.layout.activity_position_post);
        bt_done = findViewById(com.example.jobAndroid.R.id.bt_done);
        bt_delete = findViewById(com.example.jobAndroid.R.id.bt_delete);
        tv_position_title = findViewById(com.example.jobAndroid.R.id.tv_position_title);
        tv_position_desc = findViewById(com.example.jobAndroid.R.id.tv_position_desc);
        tv_position_type = findViewById(com.example.jobAndroid.R.id.tv_position_type);
        tv_position_location = findViewById(com.example.jobAndroid.R.id.tv_position_location);
        tv_position_keyword = findViewById(com.example.jobAndroid.R.id.tv_position_keyword);
        tv_experience = findViewById(com.example.jobAndroid.R.id.tv_experience);
        tv_degree = findViewById(com.example.jobAndroid.R.id.tv_degree);
        tv_salary = findViewById(com.example.jobAndroid.R.id.tv_salary);
        tv_done = findViewById(com.example.jobAndroid.R.id.tv_done);
        tv_title = findViewById(com.example.jobAndroid.R.id.tv_title);
        tv_sub_title = findViewById(com.example.jobAndroid.R.id.tv_sub_title);
        tv_salary_title = findViewById(com.example.jobAndroid.R.id.tv_salary_title);
        tv_work_nature = findViewById(com.example.jobAndroid.R.id.tv_work_nature);
        ll_position_type = findViewById(com.example.jobAndroid.R.id.ll_position_type);
        ll_position_keyword = findViewById(com.example.jobAndroid.R.id.ll_position_keyword);
        ll_experience = findViewById(com.example.jobAndroid.R.id.ll_experience);
        ll_degree = findViewById(com.example.jobAndroid.R.id.ll_degree);
        ll_salary = findViewById(com.example.jobAndroid.R.id.ll_salary);
        tv_note = findViewById(com.example.jobAndroid.R.id.tv_note);
        // typeItem and tagValues must exist before initData, because initFields writes the loaded
        // position's type and tags into them.
        typeItem = new Item();
        tagValues = new ArrayList<>();
        // Must run after every findViewById above, since it fills these views and sets button
        // texts for the current mode.
        initData();
        bt_delete.setOnClickListener(v -> {
            if (!Utility.isValidClick()) {
                return;
            }
            showDeleteAlertDialog();
        });
        //完成
        bt_done.setOnClickListener(v -> {
            // This button commits without checkCompletion. It relies on refreshSaveButton, which
            // enables it only when isDataCompleted is true.
            if (!Utility.isValidClickWithNetWorkCheck(this)) {
                return;
            }
            commit();
        });
        // Unlike bt_done, this path validates first; checkDataCompletion shakes the first empty
        // field and shows a toast.
        tv_done.setOnClickListener(v -> {
            if (Utility.isFastDoubleClick()) {
                return;
            }
            if (checkDataCompletion()) {
                commit();
            }
        });
        //选择工作经验
        ll_experience.setOnClickListener(v -> {
            // Picker index 0 is experience. After a pick, the label comes from CommonUtil.getExp
            // with "1-3年" as fallback. The work nature may then follow the new experience label.
            PositionPostPickerFragment<Integer> fragment = new PositionPostPickerFragment<>();
            fragment.setValueItem(valueItem);
            fragment.setIndex(0);
            fragment.setOnDataInputListener(data -> {
                tv_experience.setText(CommonUtil.getExp(data, "1-3年"));
                valueItem.setWorkExp(data);
                refreshNatureByExp();
                refreshSaveButton();
            });
            fragment.show(getSupportFragmentManager(), null);
        });
        //选择学历
        ll_degree.setOnClickListener(v -> {
            // Picker index 1 is the education picker. Its label comes from CommonUtil.getDegree
            // with "本科" as fallback.
            PositionPostPickerFragment<Integer> fragment = new PositionPostPickerFragment<>();
            fragment.setValueItem(valueItem);
            fragment.setIndex(1);
            fragment.setOnDataInputListener(data -> {
                tv_degree.setText(CommonUtil.getDegree(data, "本科"));
                valueItem.setEdu(data);
                refreshSaveButton();
            });
            fragment.show(getSupportFragmentManager(), null);
        });
        //选择薪资
        ll_salary.setOnClickListener(v -> {
            // Picker index 2 is salary. The listener ignores its argument and reads the range and
            // month count back from valueItem. The title changes only when the month count is
            // above 12, e.g. 14 gives "薪资14月"; otherwise it is left as it was.
            PositionPostPickerFragment fragment = new PositionPostPickerFragment();
            fragment.setValueItem(valueItem);
            fragment.setIndex(2);
            fragment.setOnDataInputListener(data -> {
                tv_salary.setText(CommonUtil.getSalary(valueItem.getSalaryStart(), valueItem.getSalaryEnd(), "10-15K"));
                if (valueItem.getMonth() > 12) {
                    tv_salary_title.setText("薪资" + valueItem.getMonth() + "月");
                }
                refreshSaveButton();
            });
            fragment.show(getSupportFragmentManager(), null);
        });
        //职位名称
        tv_position_title.setOnClickListener(v -> {
            if (!Utility.isValidClick()) {
                return;
            }
            // Request code 1; onActivityResult case 1 may also set the job type from the returned
            // jobItem.
            Intent intent = new Intent(this, PositionNameActivity.class);
            intent.putExtra("value", tv_position_title.getText().toString());
            startActivityForResult(intent, 1);
        });
        //职位描述
        tv_position_desc.setOnClickListener(v -> {
            if (!Utility.isValidClick()) {
                return;
            }
            // Request code 2 opens the generic editor for the description, with a 2000-character
            // limit.
            Intent intent = new Intent(this, CommonEditActivity.class);
            intent.putExtra("type", "职位描述");
            intent.putExtra("hint", getString(com.example.jobAndroid.R.string.position_desc_detail_hint));
            intent.putExtra("note", getString(com.example.jobAndroid.R.string.position_desc_detail));
            intent.putExtra("name", tv_position_desc.getText().toString());
            intent.putExtra("limit", 2000);
            startActivityForResult(intent, 2);
        });
        //职位类型
        tv_position_type.setOnClickListener(v -> {
            if (!Utility.isValidClick()) {
                return;
            }
            // Request code 3. The current type id is passed so the type screen can start from it.
            Intent intent = new Intent(this, JobTypeActivity.class);
            if (typeItem != null) {
                intent.putExtra("jobTypeId", typeItem.getId());
            }
            startActivityForResult(intent, 3);
        });
        //职位关键字
        tv_position_keyword.setOnClickListener(v -> {
            if (!Utility.isValidClickWithNetWorkCheck(this)) {
                return;
            }
            //判断是否选中职位类型
            if (typeItem.getId() <= 0) {
                Utility.showToastMsg("请先选择职位类型", this);
                return;
            }
            Intent intent = new Intent(this, JobTagActivity.class);
            intent.putExtra("jobId", typeItem.getId());
            intent.putStringArrayListExtra("tagValues", tagValues);
            intent.putExtra("maxCount", 8);
            startActivityForResult(intent, 4);
        });
        //工作地址
        tv_position_location.setOnClickListener(v -> {
            if (!Utility.isValidClickWithNetWorkCheck(this)) {
                return;
            }
            Intent intent;
            int requestCode;
            // Once company addresses are loaded, the list screen opens with request code 6. The
            // current address is put first if the list lacks it. Otherwise the single-address
            // screen opens with request code 5.
            if (addresses != null) {
                if (checkedAddress != null && !addresses.contains(checkedAddress)) {
                    addresses.add(0, checkedAddress);
                }
                intent = new Intent(this, CompanyAddressListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("addresses", addresses);
                intent.putExtra("addressLocation", checkedAddress);
                intent.putExtra("isEdit", operationType == EDIT);
                if (position != null && position.getAddress() != null){
                    intent.putExtra("city", position.getAddress().getCity());
                }
                intent.putExtras(bundle);
                requestCode = 6;
            } else {
                intent = new Intent(this, PositionLocationActivity.class);
                intent.putExtra("address", checkedAddress);
                requestCode = 5;
            }
            startActivityForResult(intent, requestCode);
        });
        // In edit mode the stored type is kept. In the other modes the type may be guessed from
        // the title text loaded from a draft.
        if (operationType != EDIT) {
            refreshPositionType(true);
        }
        refreshPositionKeyword();
        refreshSaveButton();
    }

    private void showDeleteAlertDialog() {
        // Asks for confirmation, then deletes on a network thread using position's id. The delete
        // button is made visible only in the edit branch of initData, where position comes from
        // the intent.
        EaseAlertDialog dialog = new EaseAlertDialog(this, null, "确认删除该职位?", null, (confirmed, bundle1) -> {
            if (confirmed) {
                ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                    int id = position.getId();
                    ResponseBody res = PositionApiImpl.getInstance().deletePosition(id, IdentityCache.INSTANCE.getToken(this));
                    // When the authentication check fails, the thread returns without a toast.
                    if (res != null && !Utility.authenticationValid(this, res.getCode())) {
                        return;
                    }
                    if (res != null && res.getCode() == 200) {
                        showToast("删除职位成功");
                        PositionShortInfo info = null;
                        // Removes the deleted entry from the cached summary list by id. A null
                        // cache is walked as an empty list, leaving info null.
                        List<PositionShortInfo> cached = RecruiterData.INSTANCE.getPositionShortInfoList(this);
                        for (PositionShortInfo posInfo : cached != null ? cached : new ArrayList<PositionShortInfo>()) {
                            if (posInfo.getId() == id) {
                                info = posInfo;
                                break;
                            }
                        }
                        if (info != null && RecruiterData.INSTANCE.getPositionShortInfoList(this) != null) {
                            RecruiterData.INSTANCE.getPositionShortInfoList(this).remove(info);
                        }
                        // Opens the management screen and closes this one directly from the worker
                        // thread.
                        startActivity(new Intent(this, PositionManagementActivity.class));
                        finish();
                    } else {
                        showToast(res != null ? ("删除职位失败:" + res.getMessage()) : "删除职位失败");
                    }
                });
            }
        }, true);
        dialog.show();
        // The window background is set after show().
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.round_white);
    }

    private void showToast(String msg) {
        // Callers run on pool threads, so the toast is posted to the UI thread.
        runOnUiThread(() -> Utility.showToastMsg(msg, this));
    }

    /**
     * Derives the work nature from the experience label: "在校生" gives "兼职", anything else gives
     * "全职". It does nothing once setNature is true.
     */
    final void refreshNatureByExp() {
        if (setNature) {
            return;
        }
        if ("在校生".equals(tv_experience.getText().toString())) {
            tv_work_nature.setText("兼职");
        } else {
            tv_work_nature.setText("全职");
        }
    }

    //校验数据完整性
    private boolean checkDataCompletion() {
        // Checks fields in on-screen order; only the first empty one is shaken and reported. Text
        // is trimmed, so whitespace alone counts as empty. Keywords are judged by tagValues.
        String errorMsg = null;
        if (tv_position_title.getText().toString().trim().isEmpty()) {
            Utility.shakeDeprecated(tv_position_title, this);
            errorMsg = "请填写职位名称";
        } else if (tv_position_type.getText().toString().trim().isEmpty()) {
            Utility.shakeDeprecated(tv_position_type, this);
            errorMsg = "请选择职位类型";
        } else if (tv_experience.getText().toString().trim().isEmpty()) {
            Utility.shakeDeprecated(tv_experience, this);
            errorMsg = "请选择经验要求";
        } else if (tv_degree.getText().toString().trim().isEmpty()) {
            Utility.shakeDeprecated(tv_degree, this);
            errorMsg = "请选择最低学历要求";
        } else if (tv_salary.getText().toString().trim().isEmpty()) {
            Utility.shakeDeprecated(tv_salary, this);
            errorMsg = "请选择薪资要求";
        } else if (tv_position_desc.getText().toString().trim().isEmpty()) {
            Utility.shakeDeprecated(tv_position_desc, this);
            errorMsg = "请填写职位描述";
        } else if (tagValues.isEmpty()) {
            Utility.shakeDeprecated(tv_position_keyword, this);
            errorMsg = "请选择职位关键词";
        } else if (tv_position_location.getText().toString().trim().isEmpty()) {
            Utility.shakeDeprecated(tv_position_location, this);
            errorMsg = "请选择工作地址";
        }
        if (errorMsg != null) {
            Utility.showToastMsg(errorMsg, this);
            return false;
        }
        return true;
    }

    private void refreshSaveButton() {
        // Called after every pick and child result, so the button follows the form's completeness.
        bt_done.setEnabled(isDataCompleted());
    }

    private boolean isDataCompleted() {
        // Unlike checkDataCompletion, this does not trim, so whitespace-only text passes. Work
        // nature is not checked here.
        return !tv_position_title.getText().toString().isEmpty()
                && !tv_position_location.getText().toString().isEmpty()
                && !tv_position_desc.getText().toString().isEmpty()
                && !tv_position_type.getText().toString().isEmpty()
                && !tv_experience.getText().toString().isEmpty()
                && !tv_degree.getText().toString().isEmpty()
                && !tagValues.isEmpty()
                && !tv_salary.getText().toString().isEmpty();
    }

    private void commit() {
        // Edit mode submits at once. Other modes first confirm that the title, type and city
        // cannot be changed after posting.
        if (operationType == EDIT) {
            submit();
        } else {
            EaseAlertDialog dialog = new EaseAlertDialog(this, null, "职位名称、职位类型和工作城市发布后不可修改，请确保信息正确", null, (confirmed, bundle1) -> {
                if (confirmed) {
                    submit();
                }
            }, true);
            dialog.show();
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.round_white);
        }
    }

    /**
     * The parameter is a mode flag compared with ADD, not an address id. The company addresses
     * load on a worker thread, and the addresses field is written from that thread.
     */
    private void getAddress(int id) {
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            ResponseBody<List<Address>> res = CompanyApiImpl.getInstance().getCompanyAddresses(IdentityCache.INSTANCE.getToken(this),
                    RecruiterData.INSTANCE.getRecruiter(this).getRecruiterInfo().getCompanyId());
            if (!Utility.authenticationValid(this, res.getCode())) {
                return;
            }
            boolean contained = false;
            if (res.getCode() == 200) {
                addresses = (ArrayList) res.getData();
                if (checkedAddress != null && addresses != null) {
                    // When checkedAddress is not in the loaded list, it is put at the front and
                    // contained becomes true.
                    if (!addresses.contains(checkedAddress)) {
                        addresses.add(0, checkedAddress);
                        contained = true;
                    }
                }
                if (addresses != null && addresses.size() > 0) {
                    // 默认选中列表第一个地址
                    if (id != ADD && (contained || checkedAddress == null)) {
                        checkedAddress = addresses.get(0);
                    }
                    if (checkedAddress != null) {
                        runOnUiThread(() -> tv_position_location.setText(checkedAddress.toString()));
                    }
                }
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Modes: ADD loads the draft and leaves every field editable. EDIT loads the intent's
            // Position and locks title and type. FIRST_ADD uses the intent's Position when the
            // recruiter's info status is -1, else the draft.
            operationType = getIntent().getIntExtra("type", FIRST_ADD);
            if (operationType > FIRST_ADD) {
                bt_done.setText(getString(com.example.jobAndroid.R.string.post));
                if (operationType == ADD) {
                    tv_title.setText(getString(com.example.jobAndroid.R.string.position_post));
                    tv_done.setText(getString(com.example.jobAndroid.R.string.post));
                    position = getDraftPositionLocal();
                    initFields(true);
                    getAddress(FIRST_ADD);
                } else {
                    bt_delete.setVisibility(View.VISIBLE);
                    tv_title.setText("编辑职位");
                    bt_done.setText(getString(com.example.jobAndroid.R.string.done));
                    tv_done.setText(getString(com.example.jobAndroid.R.string.done));
                    position = (Position) intent.getSerializableExtra("position");
                    initFields(false);
                    getAddress(ADD);
                }
            } else {
                if (RecruiterData.INSTANCE.getRecruiter(this).getInfoStatus() == -1) {
                    position = (Position) intent.getSerializableExtra("position");
                    // ADD here means no default is picked; only an address already set is shown.
                    getAddress(ADD);
                } else {
                    position = getDraftPositionLocal();
                    getAddress(FIRST_ADD);
                }
                initFields(true);
            }
            // Only when the loaded position gave no work nature is it derived from experience.
            if (tv_work_nature.getText().toString().isEmpty()) {
                refreshNatureByExp();
            }
            // Called with false, so it only shows or hides the type row based on the title.
            refreshPositionType(false);
        }
    }

    /**
     * 初始化值
     */
    private void initFields(boolean editable) {
        // With no draft or passed position the form stays empty, apart from the defaults set
        // elsewhere.
        if (position == null) {
            return;
        }
        //编辑职位初始化值
        tv_position_title.setText(position.getPositionName());
        // The type label is looked up from the job value map by the stored type id.
        tv_position_type.setText(JobDataHolder.INSTANCE.getJobValueMap(this).get(position.getPositionType()));
        if (!editable) {
            tv_position_title.setEnabled(false);
            tv_position_title.setTextColor(getResources().getColor(R.color.colorDarkGrey));
            tv_position_title.setCompoundDrawables(null, null, null, null);
            tv_position_type.setEnabled(false);
            tv_position_type.setTextColor(getResources().getColor(R.color.colorDarkGrey));
            tv_position_type.setCompoundDrawables(null, null, null, null);
        }
        typeItem.setId(position.getPositionType());
        typeItem.setName(tv_position_type.getText().toString());
        tv_salary.setText(CommonUtil.getSalary(position.getSalaryDown(), position.getSalaryUp(), "10-15K"));
        if (position.getSalaryMonth() > 12) {
            tv_salary_title.setText("薪资" + position.getSalaryMonth() + "月");
        }
        // Education 0 is shown as "不限". The next line treats experience 0 the same way.
        if (position.getEducation() == 0) {
            tv_degree.setText("不限");
        } else {
            tv_degree.setText(CommonUtil.getDegree(position.getEducation(), "本科"));
        }
        tv_experience.setText(position.getWorkExperience() == 0 ? "不限" : CommonUtil.getExp(position.getWorkExperience(), "1-3年"));
        // valueItem is loaded from the position so untouched pickers submit the stored values, not
        // defaults.
        if (valueItem == null) {
            valueItem = new ValueItem();
        }
        valueItem.setSalaryStart(position.getSalaryDown());
        valueItem.setSalaryEnd(position.getSalaryUp());
        valueItem.setMonth(position.getSalaryMonth());
        valueItem.setEdu(position.getEducation());
        valueItem.setWorkExp(position.getWorkExperience());
        tv_position_desc.setText(position.getPositionDesc());
        // Stored tags are comma separated and shown with a full-width comma. Each split piece is
        // trimmed and blank pieces skipped. tagValues is appended to, not cleared, so this runs
        // once per screen.
        tv_position_keyword.setText(position.getPositionTags().replaceAll(",", "，"));
        String[] tags = StringUtil.getCommaSplitArray(position.getPositionTags());
        for (String tag : tags) {
            String dstTag = tag.trim();
            if (dstTag.isEmpty()) {
                continue;
            }
            tagValues.add(dstTag);
        }
        checkedAddress = position.getAddress();
        if (checkedAddress != null) {
            tv_position_location.setText(checkedAddress.toString());
        }
        tv_work_nature.setText(position.getWorkNature());
    }

    /**
     * 设置值
     */
    final void initValueFromField(Position position, int id) {
        // Copies the on-screen state into the given Position. Tags are rebuilt from the keyword
        // text, not from tagValues.
        position.setId(id);
        position.setPositionName(tv_position_title.getText().toString());
        position.setPositionType(typeItem.getId());
        position.setAddress(checkedAddress);
        position.setPositionDesc(tv_position_desc.getText().toString());
        // Normalizes separators to ",": "·", the full-width "，" and " • ". E.g. "Java，Android"
        // becomes "Java,Android".
        position.setPositionTags(tv_position_keyword.getText().toString().replaceAll("·", ",").replaceAll("，", ",").replaceAll(" • ", ","));
        if (valueItem != null) {
            position.setEducation(valueItem.getEdu());
            position.setWorkExperience(valueItem.getWorkExp());
            position.setSalaryMonth(valueItem.getMonth());
            position.setSalaryDown(valueItem.getSalaryStart());
            position.setSalaryUp(valueItem.getSalaryEnd());
        }
        position.setWorkNature(tv_work_nature.getText().toString());
    }

    //保存草稿
    final void saveDraftPositionExpLocal(Position content) {
        // Drafts are never written in edit mode, so editing a live posting leaves the draft alone.
        if (operationType == EDIT) {
            return;
        }
        // A null content writes "", which getDraftPositionLocal reads as no draft; this is how a
        // draft is cleared.
        String value = "";
        if (content != null) {
            value = JsonUtil.toJson(content);
        }
        SharedPreUtil.putString(this, IdentityCache.INSTANCE.getUuid(this) + "_draft_position", value);
    }

    //获取缓存职位草稿
    private Position getDraftPositionLocal() {
        // The key is the user's uuid plus "_draft_position", so each account keeps its own draft.
        String value = SharedPreUtil.getString(this, IdentityCache.INSTANCE.getUuid(this) + "_draft_position");
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return JsonUtil.getEntity(value, Position.class);
    }

    private void submit() {
        if (valueItem == null) {
            valueItem = new ValueItem();
        }
        Log.i("PositionPost", "准备提交:" + valueItem);
        // The id comes from the loaded position: from the intent in edit mode, or from the draft
        // otherwise. Drafts are saved with id 0.
        int id = 0;
        final Position position = new Position();
        if (this.position != null) {
            id = this.position.getId();
        }
        initValueFromField(position, id);
        // The loading dialog is shown on the UI thread before the request. Every return path of
        // the worker stops it.
        NormalProgressDialog.showLoading(PositionPostActivity.this, "正在保存...");
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            // 数据请求
            RequestInfo<Position> requestInfo = new RequestInfo<>();
            String uuid = IdentityCache.INSTANCE.getUuid(PositionPostActivity.this);
            String token = IdentityCache.INSTANCE.getToken(PositionPostActivity.this);
            requestInfo.setRequestBody(position);
            requestInfo.setToken(token);
            requestInfo.setUuid(uuid);
            ResponseBody res = PositionApiImpl.getInstance().postPosition(requestInfo);
            // On a failed authentication check, loading stops and no message is shown.
            if (res != null && !Utility.authenticationValid(this, res.getCode())) {
                NormalProgressDialog.stopLoading();
                return;
            }
            if (res != null && res.getCode() == 200) {
                // Clears the cached position summaries so the next screen reloads them.
                RecruiterData.INSTANCE.setPositionShortInfoList(null, this);
                Intent intent = null;
                // After a first post, or when the recruiter's info status is -1, the recruiter and
                // summaries are fetched again. Status 2 then opens the audit screen in a fresh
                // task; otherwise the main screen opens. Other posts return to the management
                // screen.
                if (operationType == FIRST_ADD || RecruiterData.INSTANCE.getRecruiter(this).getInfoStatus() == -1) {
                    ResponseBody<Recruiter> res1 = RecruiterApiImpl.getInstance().getRecruiter(uuid, token);
                    if (res1 != null && !Utility.authenticationValid(this, res1.getCode())) {
                        NormalProgressDialog.stopLoading();
                        return;
                    }
                    if (res1 != null && res1.getCode() == 200) {
                        RecruiterData.INSTANCE.setRecruiter(res1.getData());
                        ResponseBody<PositionShortData> res2 = PositionApiImpl.getInstance().getPositionSummaryList(uuid, token);
                        if (res2 != null && res2.getCode() == 200) {
                            PositionShortData data = res2.getData();
                            List<PositionShortInfo> list = data.getPositionLists();
                            RecruiterData.INSTANCE.setPositionShortInfoList(list, this);
                        }
                    }
                    if (RecruiterData.INSTANCE.getRecruiter(this).getInfoStatus() == 2) {
                        intent = new Intent(this, CompanyAuditActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    } else {
                        intent = new Intent(this, BossMainActivity.class);
                    }
                } else {
                    intent = new Intent(this, PositionManagementActivity.class);
                }
                // On success the draft is cleared, so the next new posting starts empty.
                if (operationType != EDIT) {
                    saveDraftPositionExpLocal(null);
                }
                startActivity(intent);
            } else {
                runOnUiThread(() -> {
                    Utility.showToastMsg(res != null ? res.getMessage() : "保存失败", PositionPostActivity.this);
                });
            }
            NormalProgressDialog.stopLoading();
        });
    }

    /**
     * Keywords belong to a job type, so this runs whenever the type changes.
     */
    private void clearKeyword() {
        tv_position_keyword.setText("");
        tagValues.clear();
    }

    /**
     * The type row is visible only when a title exists. With inputListener true, the type is
     * guessed from the title. When the guess differs from the shown type, the keywords are cleared
     * and typeItem takes the matched name and id, with 0 for a name missing from the id map.
     */
    private void refreshPositionType(boolean inputListener) {
        String title = tv_position_title.getText().toString();
        if (!TextUtils.isEmpty(title)) {
            ll_position_type.setVisibility(View.VISIBLE);
        } else {
            ll_position_type.setVisibility(View.GONE);
        }
        if (inputListener) {
            String matchText = getMatchedTypeByValue(title);
            String oldTypeName = tv_position_type.getText().toString();
            //监控职位输入
            if (!TextUtils.isEmpty(matchText) && !oldTypeName.equals(matchText)) {
                clearKeyword();
                tv_position_type.setText(matchText);
                typeItem.setName(matchText);
                if (!matchText.isEmpty()) {
                    Map<String, Integer> jobIdMap = JobDataHolder.INSTANCE.getJobIdMap(PositionPostActivity.this);
                    Integer idArg = jobIdMap.get(matchText);
                    int id = idArg != null ? idArg : 0;
                    typeItem.setId(id);
                }
            }
        }
    }

    //通过标题获取matchedName
    private String getMatchedTypeByValue(String v) {
        // An exact name match is returned at once. Otherwise the last name that contains the
        // title, or is contained in it, wins. E.g. names ["Java", "Java开发工程师"] with title
        // "Java开发": "Java" matches first, then "Java开发工程师" replaces it.
        if (v.isEmpty()) {
            return "";
        }
        //精确匹配 试用部分匹配
        String matchedName = "";
        List<String> names = JobDataHolder.INSTANCE.getAllJobNames(this);
        if (names != null) {
            for (String name : names) {
                //匹配子字符串
                if (v.equals(name)) {
                    return name;
                } else if (name.contains(v) || v.contains(name)) {
                    matchedName = name;
                }
            }
        }
        return matchedName;
    }

    private void refreshPositionKeyword() {
        // The keyword row is shown only once a type label is present.
        if (!TextUtils.isEmpty(tv_position_type.getText().toString())) {
            ll_position_keyword.setVisibility(View.VISIBLE);
        } else {
            ll_position_keyword.setVisibility(View.GONE);
        }
    }

    @Override
    public void back(View view) {
        // In the first-add flow, back returns to the note screen with a slide animation instead of
        // only closing.
        if (operationType == FIRST_ADD) {
            startActivity(new Intent(this, PositionPostNoteActivity.class));
            finish();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            return;
        }
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // "name" and "jobItem" are read for every request code; each case uses only what it needs.
        // Only RESULT_OK results are applied.
        if (data == null) {
            return;
        }
        String name;
        Item jobItem;
        name = data.getStringExtra("name");
        jobItem = (Item) data.getSerializableExtra("jobItem");
        String tmp;
        if (resultCode == RESULT_OK) {
            // A copy of the type before the change, so a changed id can be detected after typeItem
            // is replaced or mutated.
            Item oldTypeItem = typeItem == null ? null : typeItem.copy();
            switch (requestCode) {
                case 1:
                    // A returned jobItem becomes the type and supplies both title and type text. A
                    // plain name is only matched against job names.
                    if (jobItem != null) {
                        System.out.println("oldid=" + oldTypeItem.getId() + ",name=" + jobItem.getName());
                        System.out.println("id=" + jobItem.getId() + ",name=" + jobItem.getName());
                        this.typeItem = jobItem;
                        tv_position_title.setText(typeItem.getName());
                        tv_position_type.setText(typeItem.getName());
                        ll_position_type.setVisibility(View.VISIBLE);
                    } else {
                        tv_position_title.setText(name);
                        refreshPositionType(true);
                    }
                    // When the type id changed, the keywords picked for the old type are cleared.
                    if (oldTypeItem != null && typeItem != null && oldTypeItem.getId() != typeItem.getId()) {
                        tv_position_type.setText(typeItem.getName());
                        clearKeyword();
                        refreshPositionKeyword();
                    } else {
                        refreshPositionKeyword();
                    }
                    break;
                case 2:
                    tmp = name;
                    tv_position_desc.setText(tmp);
                    break;
                case 3:
                    if (jobItem != null) {
                        System.out.println("oldid=" + oldTypeItem.getId() + ",name=" + jobItem.getName());
                        System.out.println("id=" + jobItem.getId() + ",name=" + jobItem.getName());
                        // Here typeItem is updated in place rather than replaced; keywords are
                        // cleared only on an id change.
                        this.typeItem.setId(jobItem.getId());
                        typeItem.setName(jobItem.getName());
                        if (oldTypeItem != null && oldTypeItem.getId() != typeItem.getId()) {
                            tv_position_type.setText(typeItem.getName());
                            clearKeyword();
                            refreshPositionKeyword();
                        } else {
                            refreshPositionKeyword();
                        }
                    }
                    break;
                case 4:
                    // The returned list replaces tagValues and is joined with "，", e.g.
                    // ["A","B","C"] gives "A，B，C".
                    ArrayList<String> tagValues = data.getStringArrayListExtra("tagValues");
                    if (tagValues != null) {
                        this.tagValues = tagValues;
                        StringBuilder keywords = new StringBuilder();
                        for (int i = 0; i < tagValues.size(); i++) {
                            keywords.append(tagValues.get(i));
                            if (i < tagValues.size() - 1) {
                                keywords.append("，");
                            }
                        }
                        tmp = keywords.toString();
                        tv_position_keyword.setText(tmp);
                    }
                    break;
                case 5:
                    System.out.println("positionPostactivity添加新地址回调开始------address");
                    // Both address results replace checkedAddress and its label; case 6 comes from
                    // the company address list.
                    Address address = (Address) data.getSerializableExtra("address");
                    if (address != null) {
                        this.checkedAddress = address;
                        System.out.println("职位修改主页的address信息：" + checkedAddress.toString());
                        System.out.println("新增返回职位修改主页时的address信息：" + this.checkedAddress.toString());
                        tmp = checkedAddress.toString();
                        tv_position_location.setText(tmp);
                    }
                    break;
                case 6:
                    address = (com.hyphenate.common.model.Address) data.getSerializableExtra("address");
                    if (address != null) {
                        this.checkedAddress = address;
                        tmp = checkedAddress.toString();
                        tv_position_location.setText(tmp);
                    }
                    break;
            }
            // After any accepted result, the button state is refreshed and the form is saved as a
            // draft with id 0. The draft step does nothing in edit mode.
            refreshSaveButton();
            Position position = new Position();
            initValueFromField(position, 0);
            saveDraftPositionExpLocal(position);
        }
    }

    /**
     * Opens a single-column picker preset to the current work nature's index in WorkNatureData.
     */
    public void onWorkNatureSelect(View view) {
        if (!Utility.isValidClickWithNetWorkCheck(this)) {
            return;
        }
        OnePickerDialogFragment fragment = new OnePickerDialogFragment();
        String[] arr = WorkNatureData.getArr();
        fragment.setTitle(getString(com.example.jobAndroid.R.string.work_nature));
        fragment.setIndex(WorkNatureData.getIndex(tv_work_nature.getText().toString()));
        fragment.setData(arr);
        fragment.show(getSupportFragmentManager(), null);
        // The picker returns the chosen index as a string, e.g. "1" selects arr[1]. A manual pick
        // sets setNature, so later experience changes no longer override it, and the draft is
        // saved.
        fragment.setOnDataInputListener((OnDataInputListener<String>) data -> {
            tv_work_nature.setText(arr[Integer.valueOf(data)]);
            setNature = true;
            Position position = new Position();
            initValueFromField(position, 0);
            saveDraftPositionExpLocal(position);
        });
    }

}
