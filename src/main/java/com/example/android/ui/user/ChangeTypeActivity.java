/*
 * Lets a signed-in account choose between the job-seeker and recruiter roles, then opens the next
 * screen for that role. Each option writes the role to IdentityCache and gets the matching
 * profile, either from memory or by a request on the network thread pool. The profile's info
 * status then picks the destination. The uuid and token fields are filled in onCreate and feed
 * both requests. The recruiter path finishes this screen after launching the next one, while the
 * job-seeker path leaves it on the back stack.
 */
package com.example.android.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.android.ui.EpinBaseActivity;
import com.example.android.ui.boss.BossInfoActivity;
import com.example.android.ui.boss.BossMainActivity;
import com.example.android.ui.boss.CompanyAuditActivity;
import com.example.android.ui.boss.CompanyAuditFailedActivity;
import com.example.android.ui.boss.PositionPostActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.RecruiterApiImpl;
import com.hyphenate.common.api.UserApiImpl;
import com.hyphenate.common.constants.UserRole;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.recruiter.Recruiter;
import com.hyphenate.common.model.user.User;
import com.hyphenate.common.utils.SharedPreUtil;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalProgressDialog;

public class ChangeTypeActivity extends EpinBaseActivity {
    /**
     * Read from IdentityCache in onCreate; startUserInfo refuses to fetch when either this or
     * token is empty.
     */
    public String uuid;
    public String token;

    //根据信息完成状态选择下一步的跳转页面
    private void userPageJump(){
        int userInfoStatus = UserData.INSTANCE.getUser(this).getInfoStatus();
        IdentityCache.INSTANCE.setRole(1,this);
        Intent intent;
        switch (userInfoStatus){
            case 1:
                // Work experience is asked for only when the stored work-year text is not a suffix
                // of the literal and the identity code is not the student code, so a student with
                // some years still goes to EducationActivity.
                if(!"无工作经历".endsWith(UserData.INSTANCE.getUser(this).getUserInfo().getWorkYear()) &&
                        UserData.INSTANCE.getUser(this).getUserInfo().getIdentity() != UserRole.STUDENT.getCode())
                    intent  = new Intent(this,WorkExperienceActivity.class);
                else
                    intent = new Intent(this,EducationActivity.class);
                break;
            case 2:
                intent = new Intent(this,EducationActivity.class);
                break;
            case 4:
                intent = new Intent(this,JobDesireActivity.class);
                break;
            case 100:
                intent = new Intent(this,MainActivity.class);
                intent.putExtra("switch",true);
                break;
            default:
                intent = new Intent(this,UserInfoActivity.class);
                break;
        }

        startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the inherited isResuming flag is set, everything below is skipped, layout included.
        if (isResuming.get())
            return;
        setContentView(R.layout.activity_change_type);
        TextView tv_logout = findViewById(R.id.tv_logout);
        uuid = IdentityCache.INSTANCE.getUuid(this);
        token =  IdentityCache.INSTANCE.getToken(this);
        //重置临时注册状态
        if(!TextUtils.isEmpty(uuid)) SharedPreUtil.putInt(this,"user_reg_status_"+uuid,0);
        tv_logout.setOnClickListener(v -> {
            if (Utility.isValidClickWithNetWorkCheck(this))
                Utility.logout(this);
        });
    }

    public void startFindUserInfo(View view){//招聘者选项
        if (!Utility.isValidClickWithNetWorkCheck(this))
            return;
        // The role is stored as 2 before the request, so it stays set even if the fetch fails.
        IdentityCache.INSTANCE.setRole(2,this);
        NormalProgressDialog.showLoading(this,"正在跳转页面...");
        ThreadPoolUtil.getGetNetworkThreadPool().execute(()->{
            ResponseBody responseBody = RecruiterApiImpl.getInstance().getRecruiter(uuid,token,true);
            NormalProgressDialog.stopLoading();
            // A non-null response that the helper rejects ends the task here with no toast; a null
            // response skips this check and is reported as a failure below.
            if (responseBody != null && !Utility.authenticationValid(this,responseBody.getCode())){
                return;
            }
            if (responseBody == null || responseBody.getCode() != 200) {
                runOnUiThread(()->{
                    Utility.showToastMsg(responseBody == null ? "获取招聘者信息失败" : responseBody.getMessage(),this);
                });
            } else {
                final Recruiter recruiter = (Recruiter) responseBody.getData();
                RecruiterData.INSTANCE.setRecruiter(recruiter);
                int recruiterInfoStatus = recruiter.getInfoStatus();
                Intent intent;
                // Status 1 opens position posting, 2 the audit screen in a fresh task, 3 the
                // recruiter main screen with the switch extra, and -1 the audit-failed screen;
                // anything else, e.g. 0, opens the recruiter info form.
                switch (recruiterInfoStatus){
                    case 1:
                        intent = new Intent(getApplicationContext(), PositionPostActivity.class);
                        break;
                    case 2:
                        intent = new Intent(getApplicationContext(),CompanyAuditActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        break;
                    case 3:
                        intent = new Intent(getApplicationContext(), BossMainActivity.class);
                        intent.putExtra("switch",true);
                        break;
                    case -1:
                        intent = new Intent(getApplicationContext(), CompanyAuditFailedActivity.class);
                        break;
                    default:
                        intent = new Intent(getApplicationContext(), BossInfoActivity.class);
                        break;
                }
                startActivity(intent);
                ChangeTypeActivity.this.finish();
            }
        });

    }

    public void startUserInfo(View view){//求职者选项
        if (!Utility.isValidClickWithNetWorkCheck(this))
            return;
        IdentityCache.INSTANCE.setRole(1, this);
        // A job seeker already in memory navigates at once; otherwise a fetch runs only when both
        // uuid and token are present.
        if(UserData.INSTANCE.getUserInMemory() == null) {
            if (!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(token)) {
                NormalProgressDialog.showLoading(this,"正在跳转页面...");
                ThreadPoolUtil.getGetNetworkThreadPool().execute(()->{
                    ResponseBody responseBody = UserApiImpl.getInstance().getUser(uuid,token,true);
                    NormalProgressDialog.stopLoading();
                    if (responseBody != null && !Utility.authenticationValid(this,responseBody.getCode())){
                        return;
                    }
                    if (responseBody == null || responseBody.getCode() != 200) {
                        runOnUiThread(()->{
                            Utility.showErrorMsgByResponse(responseBody,this);
                        });
                    } else {
                        final User user = (User) responseBody.getData();
                        // Stored before userPageJump, which reads the user back through
                        // UserData.getUser.
                        UserData.INSTANCE.setUser(user);
                        userPageJump();
                    }
                });
            } else {
                Utility.showToastMsg("获取求职者信息失败",this);
            }
        }else {
            userPageJump();
        }
    }
}
