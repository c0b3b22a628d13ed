/*
 * Edits one job desire (position, city, salary, industry) of the cached user. The entry is either
 * a copy of an existing desire chosen by the edit and position extras, or a new one. Position,
 * city and industry pickers return through onActivityResult, salary comes from a dialog, and
 * showDesire displays each change. Save and delete run on the network thread pool and update the
 * user's desire list and UserData on success. They then post MSG_SAVED, MSG_DELETED or MSG_FAILED
 * to the main-thread handler, which stops the loading dialog and either finishes or reports the
 * error. Subclasses can change the layout and the step after a save.
 */
package com.example.android.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.android.fragment.SalaryDialogFragment;
import com.example.android.listener.OnDataInputListener;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.ui.JobTypeActivity;
import com.example.android.utils.CommonUtil;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.UserApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.model.Item;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.ResponseId;
import com.hyphenate.common.model.position.JobDesire;
import com.hyphenate.common.model.user.User;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalProgressDialog;
import com.hyphenate.easeui.widget.EaseAlertDialog;

import java.util.ArrayList;

/**
 * 编辑或新增求职期望
 * extras: edit(是否编辑已有期望), position(期望在列表中的位置)；保存或删除后返回 RESULT_OK
 */
public class JobDesireEditActivity extends EpinBaseActivity {
    public static final String TAG = "JobDesireEditActivity";

    /**
     * Request codes for the three picker screens, matched in onActivityResult.
     */
    public static final int RC_JOB_TYPE = 1;
    public static final int RC_CITY = 2;
    public static final int RC_INDUSTRY = 3;

    /**
     * What values for the messages posted by the background save and delete tasks.
     */
    public static final int MSG_SAVED = 1;
    public static final int MSG_DELETED = 2;
    public static final int MSG_FAILED = 3;

    public TextView tv_job;
    public TextView tv_city;
    public TextView tv_salary;
    public TextView tv_industry;
    public Button bt_save;
    public Button bt_remove;

    public boolean isEdit;
    /**
     * -1 means no existing entry. Edit mode is kept only when the edit extra is set and the index
     * is valid.
     */
    public int position = -1;
    public User user;
    /**
     * 正在编辑的期望（编辑时为原期望的副本）
     */
    public JobDesire desire = new JobDesire();

    /**
     * Bound to the main looper so the background tasks can update views and finish the screen.
     * Every message closes the loading dialog first.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            NormalProgressDialog.stopLoading();
            switch (msg.what) {
                case MSG_SAVED:
                    onDesireSaved();
                    break;
                case MSG_DELETED:
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                    break;
                case MSG_FAILED:
                    // A failed save carries the ResponseBody, and a failed delete carries a
                    // message string.
                    if (msg.obj instanceof ResponseBody) {
                        Utility.showErrorMsgByResponse((ResponseBody) msg.obj, JobDesireEditActivity.this);
                    } else {
                        Utility.showToastMsg((String) msg.obj, JobDesireEditActivity.this);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Subclasses override this to use another layout, which must contain the same view ids.
     */
    public int getLayoutId() {
        return R.layout.activity_job_desire_edit;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isResuming.get())
            return;
        setContentView(getLayoutId());
        tv_job = findViewById(R.id.tv_job);
        tv_city = findViewById(R.id.tv_city);
        tv_salary = findViewById(R.id.tv_salary);
        tv_industry = findViewById(R.id.tv_industry);
        bt_save = findViewById(R.id.bt_save);
        bt_remove = findViewById(R.id.bt_remove);

        user = UserData.INSTANCE.getUser(this);
        // A null desire list is replaced with an empty one, so the size checks below and in save
        // can rely on a list.
        if (user != null && user.getJobDesire() == null) {
            user.setJobDesire(new ArrayList<>());
        }
        Intent intent = getIntent();
        if (intent != null) {
            isEdit = intent.getBooleanExtra("edit", false);
            position = intent.getIntExtra("position", -1);
        }
        // Editing a valueCopy keeps the user's stored desire unchanged until the server save
        // succeeds. An out-of-range position or a missing user falls back to adding a new desire.
        if (isEdit && user != null && position >= 0 && position < user.getJobDesire().size()) {
            desire = user.getJobDesire().get(position).valueCopy();
            showDesire();
        } else {
            isEdit = false;
        }
        // 至少保留一个求职期望
        bt_remove.setVisibility(isEdit && user.getJobDesire().size() > 1 ? View.VISIBLE : View.GONE);

        findViewById(R.id.ll_job).setOnClickListener(v -> {
            if (!Utility.isValidClickWithNetWorkCheck(this, true)) return;
            Intent it = new Intent(this, JobTypeActivity.class);
            // The current position type is passed only when one is set, so the picker can
            // preselect it.
            if (desire.getPositionType() > 0) {
                it.putExtra("jobTypeId", desire.getPositionType());
            }
            startActivityForResult(it, RC_JOB_TYPE);
        });
        findViewById(R.id.ll_city).setOnClickListener(v -> {
            if (!Utility.isValidClickWithNetWorkCheck(this)) return;
            startActivityForResult(new Intent(this, CityActivity.class), RC_CITY);
        });
        findViewById(R.id.ll_salary).setOnClickListener(v -> {
            if (!Utility.isValidClick()) return;
            SalaryDialogFragment salary = new SalaryDialogFragment();
            salary.setName("期望薪资");
            // The dialog opens at "down-up", for example 5-10, or at the negotiable marker when no
            // lower bound is set.
            salary.setValue(desire.getSalaryDown() > 0 ? desire.getSalaryDown() + "-" + desire.getSalaryUp() : SalaryDialogFragment.MIAN_YI);
            salary.show(getSupportFragmentManager(), null);
            salary.setOnDataInputListener((OnDataInputListener<String>) data -> {
                // Negotiable or unreadable text yields bounds of 0; see parseSalary.
                int[] range = parseSalary(data);
                desire.salaryDown = range[0];
                desire.salaryUp = range[1];
                showDesire();
            });
        });
        findViewById(R.id.ll_industry).setOnClickListener(v -> {
            if (!Utility.isValidClickWithNetWorkCheck(this)) return;
            Intent it = new Intent(this, IndustryActivity.class);
            // An empty string is passed instead of null when no industry is set.
            it.putExtra("value", desire.getIndustry() == null ? "" : desire.getIndustry());
            startActivityForResult(it, RC_INDUSTRY);
        });
        bt_save.setOnClickListener(this::save);
        bt_remove.setOnClickListener(v -> {
            if (!Utility.isValidClickWithNetWorkCheck(this)) return;
            EaseAlertDialog dialog = new EaseAlertDialog(this, null, "确定删除该求职期望？", "取消", "删除", null,
                    (confirmed, bundle) -> {
                        if (confirmed) {
                            remove();
                        }
                    }, true);
            dialog.show();
        });
    }

    /**
     * "面议" 为 0-0，其余如 "5-10" 或 "5-10K"
     */
    public static int[] parseSalary(String value) {
        // This default is returned unchanged for empty input or the negotiable marker.
        int[] res = new int[]{0, 0};
        if (TextUtils.isEmpty(value) || value.contains(SalaryDialogFragment.MIAN_YI)) {
            return res;
        }
        try {
            // Strips K and k, then splits on "-", so "5-10K" gives {5, 10}. Input without "-",
            // such as "5", sets the lower bound and then throws on the missing part, giving {5,
            // 0}. A non-number leaves the remaining slots at 0.
            String[] parts = value.replace("K", "").replace("k", "").split("-");
            res[0] = Integer.parseInt(parts[0].trim());
            res[1] = Integer.parseInt(parts[1].trim());
        } catch (Exception e) {
            Log.e(TAG, "薪资格式错误:" + value, e);
        }
        return res;
    }

    public void showDesire() {
        tv_job.setText(desire.getPositionName());
        tv_city.setText(desire.getCityName());
        // The salary text stays blank only when no position is chosen and no lower bound is set.
        // Otherwise CommonUtil formats the pair, including 0-0.
        tv_salary.setText(TextUtils.isEmpty(desire.getPositionName()) && desire.getSalaryDown() <= 0 ? ""
                : CommonUtil.getSalary(desire.getSalaryDown(), desire.getSalaryUp()));
        // An empty or null industry is shown as no industry restriction.
        tv_industry.setText(TextUtils.isEmpty(desire.getIndustry()) ? "行业不限" : desire.getIndustry());
    }

    public void save(View view) {
        // Checks run in this order: position, city, user present, the three-desire limit for new
        // entries, then the click and network checks. A failed check shows its toast and no
        // request starts.
        if (TextUtils.isEmpty(desire.getPositionName())) {
            Utility.showToastMsg("请选择期望职位", this);
            return;
        }
        if (TextUtils.isEmpty(desire.getCityName())) {
            Utility.showToastMsg("请选择工作城市", this);
            return;
        }
        if (user == null) {
            return;
        }
        // The limit applies only when adding. Editing an entry while three exist is still allowed.
        if (!isEdit && user.getJobDesire().size() >= 3) {
            Utility.showToastMsg("最多可以添加三个求职期望", this);
            return;
        }
        if (!Utility.isValidClickWithNetWorkCheck(this))
            return;
        NormalProgressDialog.showLoading(this, "正在保存...", true);
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            RequestInfo<JobDesire> info = new RequestInfo<>();
            info.setUuid(user.getUserInfo().getUuid());
            info.setToken(IdentityCache.INSTANCE.getToken(this));
            info.setRequestBody(desire);
            ResponseBody<ResponseId> responseBody = UserApiImpl.getInstance().postJobDesire(info, this);
            // On an invalid-authentication code, the task stops the loading dialog and returns
            // without posting, so the handler receives nothing.
            if (responseBody != null && !Utility.authenticationValid(this, responseBody.getCode())) {
                NormalProgressDialog.stopLoading();
                return;
            }
            Message msg = Message.obtain();
            if (responseBody != null && responseBody.getCode() == 200) {
                // A new desire takes the id the server returns. An edited desire keeps its id.
                if (!isEdit && responseBody.getData() != null) {
                    desire.id = responseBody.getData().getId();
                }
                if (isEdit) {
                    // The user's list is changed on the worker thread before the handler runs. In
                    // edit mode, the edited copy replaces the entry at position.
                    user.getJobDesire().set(position, desire);
                } else {
                    user.getJobDesire().add(desire);
                }
                UserData.INSTANCE.setUser(user);
                msg.what = MSG_SAVED;
            } else {
                msg.what = MSG_FAILED;
                msg.obj = responseBody;
            }
            handler.sendMessage(msg);
        });
    }

    /**
     * Deletes by the desire's server id. It is reached only through the delete button, which is
     * shown only in edit mode with more than one desire.
     */
    private void remove() {
        NormalProgressDialog.showLoading(this, "正在删除...", true);
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            boolean success = UserApiImpl.getInstance().deleteJobDesire(user.getUserInfo().getUuid(),
                    IdentityCache.INSTANCE.getToken(this), desire.getId(), this);
            Message msg = Message.obtain();
            if (success) {
                // On success the local entry at position is removed. On failure the list is left
                // unchanged.
                user.getJobDesire().remove(position);
                UserData.INSTANCE.setUser(user);
                msg.what = MSG_DELETED;
            } else {
                msg.what = MSG_FAILED;
                msg.obj = "删除求职期望失败";
            }
            handler.sendMessage(msg);
        });
    }

    /**
     * 保存成功后返回上一页
     */
    public void onDesireSaved() {
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or missing data leaves the desire unchanged.
        if (data == null || resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case RC_JOB_TYPE:
                Item item = (Item) data.getSerializableExtra("jobItem");
                if (item != null) {
                    desire.positionType = item.getId();
                    desire.positionName = item.getName();
                }
                break;
            case RC_CITY:
                String cityCode = data.getStringExtra("cityCode");
                String name = data.getStringExtra("name");
                try {
                    // The code is parsed before any field is set, so a bad city code changes
                    // neither cityId nor cityName.
                    desire.cityId = Integer.parseInt(cityCode);
                    desire.cityName = name;
                } catch (Exception e) {
                    Log.e(TAG, "城市编码错误:" + cityCode, e);
                }
                break;
            case RC_INDUSTRY:
                // showDesire displays a null name as no industry restriction.
                desire.industry = data.getStringExtra("name");
                break;
            default:
                break;
        }
        // Refreshes every field after any accepted result, even one with an unknown request code.
        showDesire();
    }
}
