/*
 * Lets the user either change an existing password or set one for the first time, chosen by the
 * "passwordState" intent extra. onCreate binds the views and then calls initData, which sets the
 * title and hints and shows or hides the old-password row. onChangeConfirm first validates on the
 * UI thread through isValidPassword, which also stores the trimmed inputs in the oldPassword,
 * password and passwordAgain fields; a network-pool task then reads those fields to build the
 * request. A 200 response shows a toast and logs the user out after a two-second pause, and other
 * codes show the server's error. The six show/hide handlers switch each field between masked and
 * plain text.
 */
package com.example.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.LoginApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.utils.StringUtil;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalProgressDialog;

import f.z.c.l.b_2;

public class PasswordChangeActivity extends EpinBaseActivity {

    public ScrollView sc_update_pwd;
    public RelativeLayout rl_old_pwd;
    public TextView tv_mobile;
    public TextView tv_update_pwd_title;
    public EditText et_old_pwd;
    public EditText et_pwd;
    public EditText et_pwd_again;
    public ImageView iv_hide_old_pwd;
    public ImageView iv_show_old_pwd;
    public ImageView iv_hide_pwd;
    public ImageView iv_show_pwd;
    public ImageView iv_hide_pwd_again;
    public ImageView iv_show_pwd_again;

    //1 -- 修改密码，显示原始密码  其他 -- 设置密码
    public int passwordState = 1;

    /**
     * These three fields are filled by isValidPassword just before the background task reads them.
     * In set mode oldPassword keeps "", because it is only read from its field when passwordState
     * is 1.
     */
    public String oldPassword = "";
    public String password = "";
    public String passwordAgain = "";

    public int cRole;

    /**
     * A missing "passwordState" extra falls back to 1, so an intent without it opens in change
     * mode with the old-password row visible.
     */
    private void initData(){
        Intent intent = getIntent();
        if (intent != null){
            tv_mobile.setText(intent.getStringExtra("mobile"));
            passwordState = intent.getIntExtra("passwordState", 1);
            cRole = intent.getIntExtra("role", 1);

            if (passwordState == 1){
                tv_update_pwd_title.setText("修改密码");
                rl_old_pwd.setVisibility(View.VISIBLE);
                et_pwd.setHint("请输入新密码");
                et_pwd_again.setHint("请再次输入新密码");
            }else {
                tv_update_pwd_title.setText("设置密码");
                // GONE rather than INVISIBLE, so the hidden old-password row takes no space in set
                // mode.
                rl_old_pwd.setVisibility(View.GONE);
                et_pwd.setHint("请输入密码");
                et_pwd_again.setHint("请再次输入密码");
            }

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the inherited isResuming flag is set, all setup is skipped: no layout is set, no
        // view fields are bound and initData does not run.
        if (isResuming.get()) {
            return;
        }
        setContentView(R.layout.activity_change_password);

        sc_update_pwd = findViewById(R.id.sc_update_pwd);
        rl_old_pwd = findViewById(R.id.rl_old_pwd);

        tv_mobile = findViewById(R.id.tv_mobile);
        tv_update_pwd_title = findViewById(R.id.tv_update_pwd_title);

        et_old_pwd = findViewById(R.id.et_old_pwd);
        et_pwd = findViewById(R.id.et_pwd);
        et_pwd_again = findViewById(R.id.et_pwd_again);

        iv_hide_old_pwd = findViewById(R.id.iv_hide_old_pwd);
        iv_show_old_pwd = findViewById(R.id.iv_show_old_pwd);
        iv_hide_pwd = findViewById(R.id.iv_hide_pwd);
        iv_show_pwd = findViewById(R.id.iv_show_pwd);
        iv_hide_pwd_again = findViewById(R.id.iv_hide_pwd_again);
        iv_show_pwd_again = findViewById(R.id.iv_show_pwd_again);

        // Must come after the findViewById calls, because initData writes into tv_mobile, the
        // title and the hint fields.
        initData();

    }


    /**
     * The steps run in a fixed order: the repeat-click guard, then b_2.a(view), then validation.
     * The request is queued only if all of them pass. Validation stays on the UI thread because it
     * reads the EditTexts and moves focus.
     */
    public void onChangeConfirm(final View view) {
        if (!Utility.isValidClick()) {
            return;
        }
        b_2.a(view);

        if (!isValidPassword()) {
            return;
        }
        // The blocking postChangePWD call runs on the network pool, off the UI thread. The body is
        // a JSON object with oldPassword, password and repassword, taken from the fields set by
        // isValidPassword.
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {

            String token = IdentityCache.INSTANCE.getToken(this);
            RequestInfo<String> requestInfo = new RequestInfo<>();
            requestInfo.setToken(token);
            requestInfo.setRequestBody("{\"oldPassword\": \"" + oldPassword + "\"," +
                    "\"password\":\"" + password + "\",\"repassword\":\"" + passwordAgain + "\"}");
            NormalProgressDialog.showLoading(this, passwordState == 1 ? "正在修改密码..." : "正在设置密码...");
            ResponseBody baseResponse = LoginApiImpl.getInstance().postChangePWD(requestInfo);

            // Loading is stopped before the code is checked, so both the success and error paths
            // dismiss it. If authenticationValid rejects the code, the task returns without a
            // toast of its own.
            NormalProgressDialog.stopLoading();
            if (!Utility.authenticationValid(this, baseResponse.getCode())){
                return;
            }
            // The success toast is posted to the UI thread, then the worker sleeps 2000 ms so the
            // toast can be read before logout. If the sleep is interrupted, the interrupt flag is
            // restored and logout still runs.
            if (baseResponse.getCode() == 200) {
                runOnUiThread(() -> {
                    Utility.showToastMsg(passwordState == 1 ? "密码修改成功，请重新登录" : "密码设置成功，请重新登录", this);
                });
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
                Utility.logout(PasswordChangeActivity.this);
            } else {
                runOnUiThread(() -> {
                    Utility.showErrorMsgByResponse(baseResponse, this);
                });
            }
        });
    }


    /**
     * Stops at the first failing check, shows a centered toast, and focuses and selects the field
     * at fault so the user can retype it. The checks run in this order: old-password format
     * (change mode only), new equal to old, new format, match, then network. Example: old "abc123"
     * and new "abc123" pass the format check but fail the sameness check, which focuses et_pwd.
     * All values are trimmed, so outer spaces are ignored and never sent.
     */
    private boolean isValidPassword() {

        password = et_pwd.getText().toString().trim();
        passwordAgain = et_pwd_again.getText().toString().trim();

        //旧密码
        if (passwordState == 1){

            // 旧密码校验
            oldPassword = et_old_pwd.getText().toString().trim();
            if (!StringUtil.isValidPassword(oldPassword)) {
                Utility.showToastMsgCenter("密码为6-16位数字与字母组合", this);
                et_old_pwd.requestFocus();
                et_old_pwd.selectAll();
                return false;
            }


            //验证新旧密码
            if (password.equals(oldPassword)) {
                Utility.showToastMsgCenter("新密码不能和旧密码相同", this);
                et_pwd.requestFocus();
                et_pwd.selectAll();
                return false;
            }
        }

        // The format rule applies to the new password in both modes. The mismatch toast mentions
        // "new" password only in change mode.
        if (!StringUtil.isValidPassword(password)) {
            Utility.showToastMsgCenter("密码为6-16位数字与字母组合", this);
            et_pwd.requestFocus();
            et_pwd.selectAll();
            return false;
        } else if (!password.equals(passwordAgain)) { //验证两次输入的密码相同
            Utility.showToastMsgCenter(passwordState == 1 ? "两次输入的新密码不一致，请重新输入" : "两次输入的密码不一致，请重新输入", this);
            et_pwd_again.requestFocus();
            et_pwd_again.selectAll();
            return false;
        }

        // The network guard comes last. A false here aborts without any field-specific toast from
        // this method.
        if (!Utility.isValidClickWithNetWorkCheck(this)) {
            return false;
        }


        return true;
    }


    //显示旧密码
    public void showOldPassword(View view){

        if (!Utility.isValidClick()) {
            return;
        }
        // Only one icon of each show/hide pair is visible at a time, and it marks the current
        // state. HideReturnsTransformationMethod shows the characters in plain text, and
        // setSelection puts the cursor back at the end of the text.
        iv_show_old_pwd.setVisibility(View.VISIBLE);
        iv_hide_old_pwd.setVisibility(View.GONE);
        et_old_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        et_old_pwd.setSelection(et_old_pwd.getText().length());
    }

    //隐藏旧密码
    public void hideOldPassword(View view){

        if (!Utility.isValidClick()) {
            return;
        }
        // The reverse of showOldPassword: PasswordTransformationMethod masks the characters again
        // and the icons swap back.
        iv_show_old_pwd.setVisibility(View.GONE);
        iv_hide_old_pwd.setVisibility(View.VISIBLE);
        et_old_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        et_old_pwd.setSelection(et_old_pwd.getText().length());
   }


    //显示密码
    public void showPassword(View view){

        if (!Utility.isValidClick()) {
            return;
        }
        // The same show step as for the old password, applied to the new-password field and its
        // icon pair.
        iv_show_pwd.setVisibility(View.VISIBLE);
        iv_hide_pwd.setVisibility(View.GONE);
        et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        et_pwd.setSelection(et_pwd.getText().length());
    }

    //隐藏密码
    public void hidePassword(View view){

        if (!Utility.isValidClick()) {
            return;
        }
        // Masks the new-password field again and keeps the cursor at the end of its text.
        iv_show_pwd.setVisibility(View.GONE);
        iv_hide_pwd.setVisibility(View.VISIBLE);
        et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        et_pwd.setSelection(et_pwd.getText().length());

    }


    //显示再次输入的密码
    public void showReInputPassword(View view){

        if (!Utility.isValidClick()) {
            return;
        }
        // Shows the confirmation field in plain text. Its icons are separate from the other two
        // fields, so each field toggles on its own.
        iv_show_pwd_again.setVisibility(View.VISIBLE);
        iv_hide_pwd_again.setVisibility(View.GONE);
        et_pwd_again.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        et_pwd_again.setSelection(et_pwd_again.getText().length());
    }

    //隐藏再次输入的密码
    public void hideReInputPassword(View view){

        if (!Utility.isValidClick()) {
            return;
        }
        // Masks the confirmation field again and restores its icon pair.
        iv_show_pwd_again.setVisibility(View.GONE);
        iv_hide_pwd_again.setVisibility(View.VISIBLE);
        et_pwd_again.setTransformationMethod(PasswordTransformationMethod.getInstance());
        et_pwd_again.setSelection(et_pwd_again.getText().length());

    }

}
