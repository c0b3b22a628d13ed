/*
 * Sends the user's online resume as a .docx file to an email address the user enters. initData
 * shows the file name, built from the user's name and the first job desire, and wires the back and
 * send buttons. Send checks the click and network state, validates the address and calls
 * sendOnlineResumeToEmail. That method builds the request on a pooled background thread, shows a
 * loading dialog around the blocking API call and then either reports success and closes or shows
 * the server's error.
 */
package com.example.android.ui.user;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.UserApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.position.JobDesire;
import com.hyphenate.common.model.user.User;
import com.hyphenate.common.utils.StringUtil;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalProgressDialog;

import java.util.List;

//将在线简历以docx文件发送到邮箱
public class OnLineResumeExportActivity extends EpinBaseActivity{
    public Button                    bt_back, bt_send;
    public EditText                  et_email;
    public TextView                  tv_resume_name_docx;

    private void initData() {
        final User user = UserData.INSTANCE.getUser(this);
        List<JobDesire> desires = user.getJobDesire();
        // Without any job desire the name becomes name + "的简历"; with one, the first desire's
        // position is appended after a hyphen, for example name "A" and position "B" give
        // "A-B.docx".
        String jobName = "的简历";
        if(desires != null && desires.size() > 0){
            jobName = "-" + desires.get(0).getPositionName();
        }

        String resumeName = user.getUserInfo().getName() + jobName + ".docx";
        tv_resume_name_docx.setText(resumeName);
        bt_back.setOnClickListener(view -> {
            finish();
        });

        bt_send.setOnClickListener(view -> {
            if(!Utility.isValidClickWithNetWorkCheck(OnLineResumeExportActivity.this))return;
            String email = et_email.getText().toString();
            // The address must pass StringUtil.isValidEmail and be at most 64 characters;
            // otherwise only a toast is shown.
            if(StringUtil.isValidEmail(email) && email.length() <= 64) {
                sendOnlineResumeToEmail(email, "docx");
            }else{
                Utility.showToastMsg("请输入有效的邮箱地址", this);
            }
        });
    }

    private void sendOnlineResumeToEmail(String email, String type){
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            RequestInfo<String> info = new RequestInfo<>();
            // Builds the JSON body by hand, {"email":"...","type":"docx"}, so the email is
            // inserted as the user typed it after validation.
            info.setRequestBody("{" + "\"email\":" + "\"" + email +"\"" + "," + "\"type\":" + "\"" + type + "\"" + "}");
            // Token and uuid come from IdentityCache and go with the request.
            info.setToken(IdentityCache.INSTANCE.getToken(this));
            info.setUuid(IdentityCache.INSTANCE.getUuid(this));
            NormalProgressDialog.showLoading(this);
            ResponseBody responseBody = UserApiImpl.getInstance().sendOnlineResumeToEmail(info, OnLineResumeExportActivity.this);
            NormalProgressDialog.stopLoading();
            // The authentication check runs only when a response was received; a null response
            // falls through to the error path below.
            if (responseBody != null && !Utility.authenticationValid(this, responseBody.getCode()))
                return;
            // Only code 200 counts as success; a null response or any other code goes to
            // showErrorMsgByResponse on the UI thread.
            if (responseBody != null && responseBody.getCode() == 200) {
                Utility.showToastMsg("简历已发送至邮箱，请查收~", this);
                try {
                    // Waits two seconds after the success toast before finish; if interrupted, the
                    // interrupt flag is set again before closing.
                    Thread.sleep(2000);
                }catch(InterruptedException e){
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
                finish();
            }
            else {
                runOnUiThread(() -> {
                    Utility.showErrorMsgByResponse(responseBody, this);
                });
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isResuming.get()) return;
        setContentView(R.layout.activity_online_resume_export);
        bt_back = (Button) findViewById(R.id.bt_back);
        bt_send = (Button) findViewById(R.id.bt_send);
        et_email = (EditText) findViewById(R.id.et_email);
        tv_resume_name_docx = (TextView) findViewById(R.id.tv_resume_name_docx);
        initData();
    }
}
