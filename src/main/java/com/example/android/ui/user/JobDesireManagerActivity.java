/*
 * Shows the user's job-seeking status and their list of at most three job desires, all read from
 * the UserData cache. Tapping a row or the add button opens JobDesireEditActivity with request
 * code DEFAULT_STATUS_CODE. When that screen returns RESULT_OK with a non-null intent, the list,
 * the "n/3" counter and the add button are rebuilt together. The status row opens a picker, turns
 * the chosen index into a 1-based code and hands it to saveWorkStatus. saveWorkStatus posts the
 * user info on the network pool and updates the label and the cached status only on a 200
 * response.
 */
package com.example.android.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.android.adapter.ResumeDesireAdapter;
import com.example.android.data.UserRoleSwitch;
import com.example.android.fragment.OnePickerDialogFragment;
import com.example.android.listener.OnDataInputListener;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.Utility;
import com.hyphenate.common.api.UserApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.user.UserInfo;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.easeui.R;

public class JobDesireManagerActivity extends EpinBaseActivity {
    public static final String TAG = "JobDesireManager";
    public TextView tv_status;
    public TextView tv_num;
    public ListView lv_desire;
    public Button bt_add_desire;
    public Button bt_back;
    public LinearLayout ll_status;
    /**
     * Serves two roles: the fallback work status when the stored one is 0, and the request code
     * passed to startActivityForResult that onActivityResult checks for.
     */
    public static final int DEFAULT_STATUS_CODE = 2;
    /**
     * A 1-based code into the workStatus string array, so code 2 shows element 1.
     */
    public int workStatusCode;
    public ResumeDesireAdapter jobAdapter;

    // 初始化意向岗位ListView
    private void initDesireList() {
        jobAdapter = new ResumeDesireAdapter(this, UserData.INSTANCE.getUser(this).getJobDesireInCopy());
        lv_desire.setAdapter(jobAdapter);
        // Must run after setAdapter, since the height is measured from the adapter's rows; each
        // rebuild in onActivityResult measures again.
        Utility.setListViewHeightBasedOnChildren(lv_desire);
        lv_desire.setOnItemClickListener((parent, view, position, id) -> {
            // 行点击事件
            if (!Utility.isValidClick()) {
                return;
            }
            Intent intent = new Intent(this, JobDesireEditActivity.class);
            // The "edit" and "position" extras tell the edit screen which existing row to open;
            // the add button sends neither.
            intent.putExtra("edit", true);
            intent.putExtra("position", position);
            startActivityForResult(intent, DEFAULT_STATUS_CODE);
        });
    }

    // 初始化或刷新求职意向按钮显示状态
    private void initOrRefreshButtonVisibility() {
        // Three desires is the limit, matching the "/3" counter, so the add button disappears at 3
        // and reappears below it.
        if (UserData.INSTANCE.getUser(this).getJobDesire().size() >= 3) {
            bt_add_desire.setVisibility(View.GONE);
        } else {
            bt_add_desire.setVisibility(View.VISIBLE);
        }
    }

    // 初始化或刷新求职意向数量显示
    private void initOrRefreshNumber() {
        // 求职意向数量
        Spannable spannable = new SpannableString(UserData.INSTANCE.getUser(this).getJobDesire().size() + "/3");
        // Colors only character 0, the count digit; for "2/3" only the "2" turns green, which
        // holds while the count stays a single digit.
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorDarkGreen)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_num.setText(spannable);
    }

    // 保存求职状态
    private void saveWorkStatus(int statusCode) {
        // 数据校验
        if (!Utility.isValidClickWithNetWorkCheck(this)) {
            return;
        }

        // 2、业务数据校验
        UserInfo userInfo = UserData.INSTANCE.getUser(this).getUserInfo();
        // Re-picking the current status sends no request.
        if (statusCode == userInfo.getWorkStatus()) {
            return;
        }

        // 3、上传数据到服务器
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            RequestInfo<UserInfo> requestInfo = new RequestInfo<>();
            requestInfo.setUuid(userInfo.getUuid());
            requestInfo.setToken(IdentityCache.INSTANCE.getToken(this));
            UserInfo body = userInfo.copy();
            body.setWorkStatus(statusCode);
            requestInfo.setRequestBody(body);
            Log.e(TAG, "开始发出修改基本信息api请求,请求数据：" + body.toString());
            ResponseBody responseBody = UserApiImpl.getInstance().postUserInfo(requestInfo, this);
            // A null body also lands in the else branch, where it is logged and passed to
            // showErrorMsgByResponse.
            if (responseBody != null && responseBody.getCode() == 200) {
                runOnUiThread(()->{
                    // The label is set on the UI thread, because this runs on a pool thread;
                    // statusCode 1 maps to array index 0.
                    tv_status.setText(getResources().getStringArray(com.example.jobAndroid.R.array.workStatus)[statusCode - 1]);
                    workStatusCode = statusCode;
                });
                // The cached status changes only after the server accepts, so on failure the cache
                // keeps its old value.
                UserData.INSTANCE.getUser(this).getUserInfo().setWorkStatus(statusCode);
                Log.i(TAG, "api请求成功" + responseBody.toString());
            } else {
                Log.e(TAG, "api请求失败" + responseBody);
                // 上传失败并未修改本地缓存，不必恢复本地缓存数据
                runOnUiThread(() -> {
                    Utility.showErrorMsgByResponse(responseBody, this);
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null result intent skips the refresh even on RESULT_OK, so the edit screen must return
        // an intent for the list to update.
        if (data == null) {
            return;
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == DEFAULT_STATUS_CODE) {
                initDesireList();
                initOrRefreshNumber();
                initOrRefreshButtonVisibility();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class's isResuming flag is set, all view setup below is skipped and the
        // fields stay null.
        if (isResuming.get()) {
            return;
        }
        setContentView(com.example.jobAndroid.R.layout.activity_job_desire_manager);
        UserRoleSwitch.setUserRoleSwitchHappen(this, false);

        // 初始化求职状态
        workStatusCode = UserData.INSTANCE.getUser(this).getUserInfo().getWorkStatus();
        // A stored 0 means no status is set, so it falls back to 2, which displays array element
        // 1.
        workStatusCode = workStatusCode == 0 ? DEFAULT_STATUS_CODE : workStatusCode;

        ll_status = findViewById(com.example.jobAndroid.R.id.ll_desire_status);
        tv_status = findViewById(com.example.jobAndroid.R.id.tv_status);
        tv_num = findViewById(com.example.jobAndroid.R.id.tv_num);
        lv_desire = findViewById(com.example.jobAndroid.R.id.lv_desires);
        bt_add_desire = findViewById(com.example.jobAndroid.R.id.bt_add_desire);
        bt_back = findViewById(com.example.jobAndroid.R.id.bt_back);
        tv_status.setText(getResources().getStringArray(com.example.jobAndroid.R.array.workStatus)[workStatusCode - 1]);

        initOrRefreshNumber();

        initOrRefreshButtonVisibility();

        // 选择求职状态
        ll_status.setOnClickListener(v -> {
            if (!Utility.isValidClick()) {
                return;
            }
            OnePickerDialogFragment onePickerDialogFragment = new OnePickerDialogFragment();
            // The picker opens on the current status, which is the code minus one.
            onePickerDialogFragment.setIndex(workStatusCode - 1);
            onePickerDialogFragment.setTitle("求职状态");
            onePickerDialogFragment.setData(getResources().getStringArray(com.example.jobAndroid.R.array.workStatus));
            onePickerDialogFragment.show(getSupportFragmentManager(), null);
            onePickerDialogFragment.setOnDataInputListener((OnDataInputListener<String>) result -> {
                // The listener receives the picked index as a string; "0" becomes code 1.
                saveWorkStatus(Integer.valueOf(result) + 1);
            });
        });

        bt_back.setOnClickListener(v -> {
            // Back always reports RESULT_OK with an empty intent, whatever changed here.
            setResult(RESULT_OK, new Intent());
            finish();
        });

        initDesireList();

        // 添加求职意向
        bt_add_desire.setOnClickListener(v -> {
            if (!Utility.isValidClick()) {
                return;
            }
            Intent intent = new Intent(this, JobDesireEditActivity.class);
            startActivityForResult(intent, DEFAULT_STATUS_CODE);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers the case where onCreate returned early and never built the
        // adapter.
        if (jobAdapter != null) {
            jobAdapter.notifyDataSetChanged();
        }
    }
}
