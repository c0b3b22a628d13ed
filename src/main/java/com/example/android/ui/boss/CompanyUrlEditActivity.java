/*
 * Edits the company's website URL, showing a live character counter against a 50-character limit.
 * initData loads the company from RecruiterData, keeps the original URL in oldValue and fills the
 * field. On done, the text must be empty or pass StringUtil.isValidUrl and fit the limit before
 * submit runs. submit posts the company on the network thread pool only when the text differs from
 * oldValue. back asks for confirmation before discarding non-empty unsaved text.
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
import android.widget.Button;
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
import com.hyphenate.common.utils.StringUtil;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.easeui.utils.SpannableUtils;
import com.hyphenate.easeui.widget.EaseAlertDialog;

public class CompanyUrlEditActivity extends EpinBaseActivity {
    //取消界面布局
    public Button bt_back;
    //表单
    public EditText et_msg;
    //已输入数量
    public TextView tv_count;
    //完成
    public TextView tv_done;

    public Company company;

    /**
     * URL as loaded; submit and back compare the current text with it to detect unsaved changes.
     */
    public String oldValue = "";


    /**
     * Limit used both to colour the counter and to block submit.
     */
    public static final int MAX_COUNT = 50;

    private void initData() {
        company =  RecruiterData.INSTANCE.getRecruiterCompany(this);
        oldValue = company.getBasicInfo().getWebsiteUrl();
        et_msg.setText(oldValue);
        refreshCountFormat();
    }
    //格式化已输入数量
    private void refreshCountFormat() {
        // The count comes from Utility.getCount. Example: 12 gives "12/50" with the number green;
        // 51 gives "51/50" in red.
        int count = Utility.getCount(et_msg);
        String text = count + "/" + MAX_COUNT;
        int color = count > MAX_COUNT ?
                Color.RED : getResources().getColor(R.color.colorGreen);
        //格式化为富文本
        SpannableString spannableString = SpannableUtils.setTextColor(new SpannableString(text),
                color, 0, text.indexOf("/"));
        tv_count.setText(spannableString);
    }

    //展示错误提示
    private void showErrorToast(String msg) {
        // Wrapped in runOnUiThread so it can be called from any thread.
        runOnUiThread(()-> Utility.showToastMsg(msg,CompanyUrlEditActivity.this));
    }

    //完成
    private void submit() {
        String url = et_msg.getText().toString();
        // No change: back(null) sees text equal to oldValue and finishes with RESULT_OK, unless
        // Utility.isValidClick rejects the call, in which case nothing happens.
        if(url.equals(oldValue)){
            back(null);
        }else {
            // The URL is written into the company before posting, so the request carries it.
            company.getBasicInfo().setWebsiteUrl(url);
            ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                RequestInfo<Company> requestInfo = new RequestInfo<>();
                requestInfo.setRequestBody(company);
                requestInfo.setToken(IdentityCache.INSTANCE.getToken(this));
                ResponseBody responseBody = CompanyApiImpl.getInstance()
                        .postCompany(requestInfo);

                // If authenticationValid rejects the code, the method returns with no result or
                // message here.
                if (responseBody != null && !Utility.authenticationValid(CompanyUrlEditActivity.this,responseBody.getCode())) {
                    return;
                }

                // Only code 200 counts as success; the completion rate is read from the
                // CompanyResponse and the company is stored back through RecruiterData.
                if(responseBody!=null && responseBody.getCode()==200){
                    CompanyResponse companyResponse = (CompanyResponse) responseBody.getData();
                    company.setCompletionRate(companyResponse.getCompletionRate());
                    RecruiterData.INSTANCE.setRecruiterCompany(company,CompanyUrlEditActivity.this);
                    setResult(RESULT_OK,new Intent());
                    finish();
                }else {
                    Log.e("CompanyUrl", "api请求失败"+responseBody);
                    // Error display goes through runOnUiThread because this runs on a pool thread.
                    runOnUiThread(() -> Utility.showErrorMsgByResponse(responseBody,CompanyUrlEditActivity.this));
                }
            });
        }
    }

    // 重写返回方法
    @Override
    public void back(View view) {
        if (!Utility.isValidClick()) {
            return;
        }
        // 有未保存的修改时确认是否退出
        String url = et_msg.getText().toString();
        // Empty text, or text equal to oldValue, leaves with RESULT_OK and no prompt. Example: old
        // value "a.com" with the field cleared finishes at once without a dialog.
        if (url.length()>0&&!url.equals(oldValue)) {
            // The callback finishes only on confirm and sets no result, so the caller gets the
            // activity's default result.
            Dialog alertDialog = new EaseAlertDialog(this, null, "修改内容未保存,确定退出？",
                    null, (confirm, bundle) -> {
                if (confirm) {
                    finish();
                }
            }, true);
            alertDialog.show();
            // The rounded background is applied after show().
            alertDialog.getWindow().setBackgroundDrawableResource(com.hyphenate.easeui.R.drawable.round_white);
        } else {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(isResuming.get()){
            return;
        }
        setContentView(R.layout.activity_company_url_edit);

        bt_back = findViewById(R.id.bt_back);
        et_msg = findViewById(R.id.et_msg);
        tv_count = findViewById(R.id.tv_count);
        tv_done = findViewById(R.id.tv_done);

        initData();

        tv_done.setOnClickListener(v -> {
            if (!Utility.isValidClickWithNetWorkCheck(CompanyUrlEditActivity.this)) {
                return;
            }
            String url = et_msg.getText().toString();
            // Empty text is accepted so the URL can be cleared; other text must pass
            // StringUtil.isValidUrl before the length check.
            if(url.isEmpty()||StringUtil.isValidUrl(url)){
                if(Utility.getCount(et_msg) <= MAX_COUNT) {
                    submit();
                }else{
                    showErrorToast("公司官网不能大于50字");
                }
            }else {
                Utility.showToastMsg("请输入合法的URL地址", this);
            }

        });
        // Only onTextChanged does anything; it refreshes the counter on every edit.
        et_msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                refreshCountFormat();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        //弹出软键盘
        et_msg.requestFocus();
        // The field gets focus first so the soft keyboard opens on it.
        Utility.showSoftBoard(this);
    }

}
