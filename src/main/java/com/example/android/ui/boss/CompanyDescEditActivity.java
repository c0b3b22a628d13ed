/*
 * Lets the recruiter edit their company's description, up to 1000 counted characters, and save it
 * to the server. initData loads the cached company and keeps its description as oldValue. A text
 * watcher keeps the count label current. The done button checks the limit before calling submit,
 * which posts the whole company on a network thread and caches it on success. back asks for
 * confirmation before throwing away unsaved edits.
 */
package com.example.android.ui.boss;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.CompanyApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.company.Company;
import com.hyphenate.common.model.company.CompanyResponse;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.easeui.utils.SpannableUtils;
import com.hyphenate.easeui.widget.EaseAlertDialog;

public class CompanyDescEditActivity extends EpinBaseActivity {
    public EditText et_msg;
    public TextView tv_done, tv_count;
    /**
     * The description as loaded. Comparing against it decides whether submit posts anything and
     * whether back asks before leaving.
     */
    public String oldValue = "";
    /**
     * The cached company object itself; submit changes its description in place before posting it.
     */
    public Company company;

    /**
     * Compared with Utility.getCount, not String.length, in both the done check and the counter.
     */
    public static final int MAX_COUNT = 1000;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isResuming.get()) {
            return;
        }
        setContentView(R.layout.activity_company_desc_edit);
        et_msg = findViewById(R.id.et_msg);
        tv_done = findViewById(R.id.tv_done);
        tv_count = findViewById(R.id.tv_count);
        initData();
        tv_done.setOnClickListener(v -> {
            if (Utility.isValidClickWithNetWorkCheck(this)) {
                // Exactly 1000 is still accepted; 1001 shows the toast instead.
                if (Utility.getCount(et_msg) <= MAX_COUNT) {
                    submit();
                } else {
                    showErrorToast("公司描述不能大于1000字");
                }
            }

        });
        et_msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshCountFormat();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Focus and keyboard come after initData, so the existing text is already in place.
        et_msg.requestFocus();
        Utility.showSoftBoard(this);
    }

    private void initData() {
        company = RecruiterData.INSTANCE.getRecruiterCompany(this);
        oldValue = company.getDescription();
        et_msg.setText(oldValue);
        refreshCountFormat();
    }

    // Shows "count/1000", with the count in red once it exceeds the limit
    private void refreshCountFormat() {
        // Only the number before "/" gets the colour: for 1005 the text is "1005/1000" and
        // indexOf("/") is 4, so characters 0 to 3 turn red.
        int count = Utility.getCount(et_msg);
        String str = count + "/" + MAX_COUNT;
        int color = (count > MAX_COUNT) ? Color.RED : getResources().getColor(R.color.colorGreen);
        tv_count.setText(SpannableUtils.setTextColor(new SpannableString(str), color, 0, str.indexOf("/")));
    }

    /**
     * Posts to the UI thread, so it can be called from any thread.
     */
    private void showErrorToast(String errMsg) {
        runOnUiThread(() -> {
            Utility.showToastMsg(errMsg, this);
        });
    }

    private void submit() {
        String value = et_msg.getText().toString();
        // Unchanged text sends no request; back then takes its branch with no prompt and finishes
        // with RESULT_OK.
        if (value.equals(oldValue)) {
            back(null);
        } else {
            company.setDescription(value);
            ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                RequestInfo<Company> request = new RequestInfo<>();
                request.setRequestBody(company);
                request.setToken(IdentityCache.INSTANCE.getToken(this));
                ResponseBody responseBody = CompanyApiImpl.getInstance().postCompany(request);
                // When authenticationValid rejects the response code, the task stops here with no
                // error message; a null response goes on to the error branch.
                if (responseBody != null && !Utility.authenticationValid(this, responseBody.getCode())) {
                    return;
                }
                if (responseBody != null && responseBody.getCode() == 200) {
                    // Only the completion rate is taken from the response; the company with its
                    // new description is then cached locally.
                    company.setCompletionRate(((CompanyResponse) responseBody.getData()).getCompletionRate());
                    RecruiterData.INSTANCE.setRecruiterCompany(company, this);
                    setResult(RESULT_OK, new Intent());
                    finish();
                } else {
                    Log.e("CompanyDesc", "api请求失败" + responseBody);
                    runOnUiThread(() -> {
                        Utility.showErrorMsgByResponse(responseBody, this);
                    });
                }
            });
        }
    }

    @Override
    public void back(View view) {
        String value = et_msg.getText().toString();
        // Empty text, or text equal to oldValue, exits at once with RESULT_OK; only other edits
        // open the discard prompt.
        if (value.length() > 0 && !value.equals(oldValue)) {
            Dialog dialog = new EaseAlertDialog(this, null, "修改内容未保存,确定退出？", null, (confirmed, bundle) -> {
                if (confirmed) {
                    finish();
                }
            }, true);
            dialog.show();
            // The rounded background is set after show.
            dialog.getWindow().setBackgroundDrawableResource(com.hyphenate.easeui.R.drawable.round_white);
        } else {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }
}
