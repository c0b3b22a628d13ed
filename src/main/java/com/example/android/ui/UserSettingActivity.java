/*
 * Account settings screen whose content depends on the "role" intent extra: 1 for a user, 2 for a
 * recruiter, who also gets a company-change row. initData binds the views and fills in the role
 * text and phone number. It shows an environment row only when the default environment for the app
 * name is "dev". onCreate then wires the click handlers, sets the version badge and starts
 * checkPasswordState, which fetches the password state on a network thread and labels the password
 * row "修改密码" or "设置密码" on the UI thread. The remaining handlers are guarded by Utility's click
 * checks and open further screens, several of them passing cRole or the phone number shown on
 * screen.
 */
package com.example.android.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.android.ui.boss.BossCompanyActivity;
import com.example.android.ui.user.PrivacySettingActivity;
import com.example.android.utils.AppVersionUtil;
import com.example.android.utils.CommonUtil;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.RemoteLocationHolder;
import com.hyphenate.common.api.LoginApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.model.PasswordState;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.utils.StringUtil;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.easeui.widget.EaseAlertDialog;

import f.g0.e.ActivityHelper;

import r.a.a.VersionBadgeView;

public class UserSettingActivity extends EpinBaseActivity {

    public Button bt_return, bt_logout;
    public TextView tv_crole, tv_version;
    /**
     * Starts empty and is replaced by the server result. The password handler reads its mobile to
     * tell whether a fetch has succeeded yet.
     */
    public PasswordState passwordState = new PasswordState();

    public LinearLayout ll_switch;
    public RelativeLayout rl_patch;
    public TextView tv_env;
    public TextView tv_privacy_setting;

    public VersionBadgeView versionBadgeView;
    public TextView tv_phone, tv_update_pwd;
    /**
     * Stays 0 when the intent has no extras, in which case no role text or phone is set.
     */
    public int cRole;

    /**
     * isLazy is true for the call made from a tap, which shows non-200 responses as an error; the
     * call from onCreate stays silent.
     */
    private void checkPasswordState(boolean isLazy)
    {
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            String token = IdentityCache.INSTANCE.getToken(UserSettingActivity.this);

            ResponseBody response = LoginApiImpl.getInstance().getPasswordState(token);
            // Returns without touching the UI when Utility judges the response code to be an
            // authentication failure.
            if (!Utility.authenticationValid(UserSettingActivity.this, response.getCode())) return;

            if (response.getCode() == 200)
            {
                // Written on the pool thread before the UI lambda is posted, so the label reflects
                // this result.
                passwordState = (PasswordState) response.getData();
                runOnUiThread(() -> {
                    // password 1 gets the change label; any other value gets the set label.
                    if (passwordState.getPassword() == 1) {
                        tv_update_pwd.setText("修改密码");
                    }
                    else tv_update_pwd.setText("设置密码");
                });
            }
            else if(isLazy)
            {
                runOnUiThread(() -> {
                    Utility.showErrorMsgByResponse(response, UserSettingActivity.this);
                });
            }
        });
    }
    private void initData(){

        bt_return = (Button)findViewById(R.id.bt_return);
        bt_logout = (Button)findViewById(R.id.bt_logout);
        ll_switch = findViewById(R.id.ll_switch);
        tv_crole = (TextView)findViewById(R.id.tv_crole);
        rl_patch = findViewById(R.id.rl_patch);
        tv_version = findViewById(R.id.tv_version);
        tv_privacy_setting = findViewById(R.id.privacy_setting);
        tv_phone = findViewById(R.id.tv_phone);
        tv_update_pwd = findViewById(R.id.tv_update_pwd);
        tv_env = findViewById(R.id.tv_env);
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null)
        {
            // Defaults to 1 (user) when extras exist but carry no role.
            cRole = intent.getIntExtra("role", 1);
            String mobile = "";
            // Roles other than 1 and 2 leave the role text unchanged and display an empty mobile.
            switch (cRole){
                case 1:
                    tv_crole.setText(getString(R.string.user));
                    mobile = UserData.INSTANCE.getUser(this).getUserInfo().getMobile();
                    break;
                case 2:
                    tv_crole.setText(getString(R.string.boss));
                    mobile = RecruiterData.INSTANCE.getRecruiter(this).getRecruiterInfo().getMobile();

                    // Only recruiters see the company-change row, which onCompanyChange handles.
                    findViewById(R.id.ll_company_change).setVisibility(View.VISIBLE);
                    break;
            }
            tv_phone.setText(CommonUtil.getDisplayedMobile(mobile));
        }

        String sNameM = this.getString(com.vivo.push.R.string.app_name);
        String sChannel = RemoteLocationHolder.getDefaultEnv(sNameM);
        // The environment row appears only for a "dev" default environment. Its label then follows
        // RemoteLocationHolder.isProvEnv(): prod when it holds, dev otherwise.
        if ("dev".equals(sChannel))
        {
            rl_patch.setVisibility(View.VISIBLE);
            if (RemoteLocationHolder.isProvEnv())
            {
                tv_env.setText(getString(R.string.env_prod));

            }
            else
            {
                tv_env.setText(getString(R.string.env_dev));
            }
        }
        else
        {
            rl_patch.setVisibility(View.GONE);
        }



    }


    private void jump(){
        // finish() follows the start so this settings screen is not left under the identity switch
        // screen.
        Intent intent =new Intent(this, IdentitySwitchActivity.class);
        intent.putExtra("role", cRole);
        startActivity(intent);
        finish();
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before the layout and views exist when the base class's isResuming flag is set.
        if (isResuming.get()) return;
        setContentView(R.layout.activity_user_setting);
        initData();
        // Paired with ActivityHelper.c() in onDestroy.
        ActivityHelper.a(this);

        bt_return.setOnClickListener(v -> finish());
        //隐私设置
       tv_privacy_setting.setOnClickListener(v -> {
           if(!Utility.isValidClick()) return;
           Intent intent =new Intent(this, PrivacySettingActivity.class);
           intent.putExtra("role", cRole);
           startActivity(intent);
       });

       //修改密码
        tv_update_pwd.setOnClickListener(v -> {
            if(!Utility.isValidClick()) return;

            // With no mobile in passwordState, a lazy fetch is started. That fetch runs in the
            // background and replaces passwordState on success, and the tap ends if the mobile is
            // still empty when rechecked.
            if (StringUtil.isEmpty(passwordState.getMobile()))
            {
                checkPasswordState(true);
                if (StringUtil.isEmpty(passwordState.getMobile()))
                {
                    return;
                }
            }

            Intent intent = new Intent(this, PasswordChangeActivity.class);
            // Sends the phone text as shown, which came from CommonUtil.getDisplayedMobile,
            // together with the password flag that also drives the row label.
            intent.putExtra("mobile", tv_phone.getText().toString());
            intent.putExtra("passwordState", passwordState.getPassword());
            intent.putExtra("role", cRole);

            startActivity(intent);
        });
        //退出
        bt_logout.setOnClickListener(view -> {
            // Utility.logout runs only when the dialog is confirmed; cancelling just closes it.
            Dialog alertDialog = new EaseAlertDialog(this, null, "确定要退出登录？", null, (confirmed, bundle) -> {
                if (confirmed) Utility.logout(this);
            }, true);
            alertDialog.show();
            alertDialog.getWindow().setBackgroundDrawableResource(com.hyphenate.easeui.R.drawable.round_white);

        });


        ll_switch.setOnClickListener(v -> {
            if(!Utility.isValidClick()) return;

            jump();
        });
        // Created once per activity instance and reused on later onCreate calls.
        if (versionBadgeView == null)
        {
            versionBadgeView = new VersionBadgeView(this);
        }
        // When a newer version is available, the badge chain is given tv_version and a start,
        // vertically centred gravity. Otherwise only b(0) is called.
        if (AppVersionUtil.isNewerVersionAvailable())
        {
            versionBadgeView.b(-1).a(tv_version)
                    .a(Gravity.START | Gravity.CENTER_VERTICAL)
                    .b(4, true);
        }
        else
        {
            versionBadgeView.b(0);
        }
        // Silent prefetch so that passwordState and the row label are ready before the first tap.
        checkPasswordState(false);


    }
    public void changeMobile(View view) {
        if(!Utility.isValidClick()) return;

        Intent intent = new Intent(this, MobileChangeActivity.class);
        // Passes the displayed phone text, not a value read from user data.
        intent.putExtra("mobile", tv_phone.getText().toString());
        startActivity(intent);
    }

    public void checkVersion(View view) {
        if(!Utility.isValidClick()) return;

        AppVersionUtil.checkVersion(this, true, false);
    }

    public void jumpToGreeting(View view) {
        if(!Utility.isValidClick()) return;

        Intent intent = new Intent(this, GreetingActivity.class);
        intent.putExtra("role", cRole);
        startActivity(intent);
    }

    public void onCompanyChange(View view) {
        if(!Utility.isValidClick()) return;

        Intent intent = new Intent(this, BossCompanyActivity.class);
        // autoUpdate is set true for the company screen opened from here.
        intent.putExtra("autoUpdate", true);
        startActivity(intent);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityHelper.c();
    }
    public void onLogOff(View view) {
        // Requires the network, because the notice is a remote page built from the station base
        // address plus the unsubscribe route.
        if(!Utility.isValidClickWithNetWorkCheck(this, true)) return;

        Intent intent = new Intent(this, CommonWebActivity.class);
        intent.putExtra("title", "注销账号须知");
        intent.putExtra("url",RemoteLocationHolder.getmStation()+"#/guide/unsubscribe");
        startActivity(intent);

    }
}
