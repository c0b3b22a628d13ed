/*
 * Lets the user file a report against a position, a company or a user, with the target kind given
 * by the "type" extra. initData reads the target ids and the cached identity, then fetches the
 * report categories for that type on the network pool and fills the spinner with their titles. The
 * submit button is enabled only while the reason has non-blank text. submit maps the spinner's
 * shown title back to a category id, sets the one target id that fits the role/type pair, and
 * posts the report in the background. The list button opens ReportListActivity with the same role.
 */
package com.example.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.CommonApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.model.Report;
import com.hyphenate.common.model.ReportCategory;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.utils.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.List;

import org.angmarch.views.NiceSpinner;

import org.angmarch.views.OnSpinnerItemSelectedListener;

public class ReportActivity extends EpinBaseActivity {
    public final static String TAG = "ReportActivity";
    public Button bt_return;
    public TextView bt_report_list;
    public NiceSpinner niceSpinner;
    public EditText reason;
    public Button bt_done;
    /**
     * Replaced as a whole by the fetched list. submit looks up category ids here by title, so no
     * id can match until the fetch succeeds.
     */
    public ArrayList<ReportCategory> reportCategories = new ArrayList<ReportCategory>();

    public String userUuid;
    public String token;
    public String uuid;
    /**
     * Defaults to 1. Together with type, it decides which target id submit attaches.
     */
    public int role = 1;

    public int type; //1 -- 职位  2 -- 企业  3 -- 用户
    /**
     * positionId and companyId stay 0 when their extras are missing.
     */
    public int positionId;
    public int companyId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isResuming.get()) {
            return;
        }
        setContentView(R.layout.activity_report);
        bt_return = findViewById(R.id.bt_return);
        bt_report_list = findViewById(R.id.report_list);
        niceSpinner = (NiceSpinner) findViewById(R.id.nice_spinner);
        reason = findViewById(R.id.reason);
        bt_done = findViewById(R.id.bt_done);


        bt_return.setOnClickListener(v -> {
            finish();
        });

        bt_done.setOnClickListener(v -> {
            submit();
        });


        bt_report_list.setOnClickListener(v -> {

            if (!Utility.isValidClickWithNetWorkCheck(this)) {
                return;
            }
            Intent intent = new Intent(this, ReportListActivity.class);
            intent.putExtra("role", role);
            startActivity(intent);
        });

        // onTextChanged enables the button once the trimmed text is non-empty, and
        // afterTextChanged disables it when the trimmed text is empty. Example: typing "a" enables
        // it, and deleting back to "" or to spaces only disables it. Until the first edit, the
        // button keeps the enabled state set by the layout.
        reason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().length() > 0) {
                    bt_done.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() == 0) {
                    bt_done.setEnabled(false);
                }
            }
        });

        initData();
    }

    /**
     * Hides the soft keyboard on any down, move or scroll event anywhere on the screen. It then
     * always passes the event to super unchanged, so child views still receive it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_SCROLL://滚动
                Utility.hideActivitySoftKeyboard(this);
        }
        return super.dispatchTouchEvent(event);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("type", 1);
            role = intent.getIntExtra("role", 1);
            positionId = intent.getIntExtra("positionId", 0);
            companyId = intent.getIntExtra("companyId", 0);
            userUuid = intent.getStringExtra("uuid");

            // The token and uuid are read once here on the UI thread and reused later by submit.
            token = IdentityCache.INSTANCE.getToken(this);
            uuid = IdentityCache.INSTANCE.getUuid(this);

            ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                ResponseBody<List<ReportCategory>> responseBody = CommonApiImpl.getInstance().getUserReportCategory(uuid, token, type);
                if (responseBody != null && !Utility.authenticationValid(this, responseBody.getCode())){
                    return;
                }
                if (responseBody != null && responseBody.getCode() == 200) {

                    // Kept so that submit can map the selected title back to a category id.
                    reportCategories = (ArrayList<ReportCategory>) responseBody.getData();

                    ArrayList<String> lists = new ArrayList<>();
                    // Titles are added in the same order as reportCategories, so spinner entry i
                    // matches category i.
                    for (int i = 0; i < reportCategories.size(); i++) {
                        lists.add(reportCategories.get(i).getTitle());
                    }
                    runOnUiThread(() -> {
                        niceSpinner.attachDataSource(lists);
                    });
                }
            });

        }
        niceSpinner.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener() {
            @Override
            public void onItemSelected(NiceSpinner parent, View view, int position, long id) {
                String item = (String) parent.getItemAtPosition(position);
            }
        });
    }



    /**
     * Two guards run on the UI thread: the click/network check, then a non-blank reason. An empty
     * reason shows a toast asking for a detailed reason. Everything after that runs on the network
     * pool.
     */
    private void submit() {

        if (!Utility.isValidClickWithNetWorkCheck(this)) {
            return;
        }

        if (checkEmpty()) {
            Utility.showToastMsgCenter("请填写详细申请理由", this);
            return;
        }

        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {

            Report report = new Report();
            // The category is found by comparing the spinner's shown title with the fetched
            // titles. If none match, no category id is set; if titles repeat, the last match wins.
            String reportCategoryName = niceSpinner.getText().toString().trim();
            for (int i = 0; i < reportCategories.size(); i++) {
                if (reportCategories.get(i).getTitle().equals(reportCategoryName)) {
                    report.setCategoryId(reportCategories.get(i).getId());
                }
            }

            // Only three role/type pairs attach a target: 1/1 position, 1/2 company and 2/3 user.
            // Any other pair sends the report with no target id, while type is still passed to
            // postReport.
            if (role == 1 && type == 1) { //个人对职位进行举报
                report.setPositionId(positionId);
            }
            if (role == 1 && type == 2) { //个人对企业进行举报
                report.setCompanyId(companyId);
            }

            if (role == 2 && type == 3) {//企业对用户进行举报
                report.setUserUuid(userUuid);
            }

            report.setInformReason(reason.getText().toString().trim());
            RequestInfo<Report> requestInfo = new RequestInfo<>();
            requestInfo.setUuid(uuid);
            requestInfo.setToken(token);
            requestInfo.setRequestBody(report);
            Log.e(TAG, "开始发出修改基本信息api请求,请求数据：" + report.toString());
            ResponseBody baseResponse = CommonApiImpl.getInstance().postReport(requestInfo, type);
            if (baseResponse != null && !Utility.authenticationValid(this, baseResponse.getCode())){
                return;
            }
            // On 200 the toast is posted to the UI thread and finish is called from the worker.
            // Any other code shows the server's message through showErrorToast.
            if (baseResponse != null && baseResponse.getCode() == 200) {
                Log.i(TAG, "api请求成功" + baseResponse.toString());
                runOnUiThread(() -> {
                    Utility.showToastMsgCenter("举报成功", this);
                });
                finish();
            } else {
                Log.e(TAG, "api请求失败" + baseResponse);
                showErrorToast(baseResponse != null ? baseResponse.getMessage() : "举报失败");
            }

        });
    }

    /**
     * Wraps the toast in runOnUiThread because its only caller runs on a network-pool thread.
     */
    private void showErrorToast(String string) {
        runOnUiThread(() -> {
            Utility.showToastMsg(string, this);
        });
    }

    /**
     * True for empty or whitespace-only text, matching the rule the TextWatcher uses for the
     * button.
     */
    private boolean checkEmpty() {
        return reason.getText().toString().trim().length() == 0;
    }
}
