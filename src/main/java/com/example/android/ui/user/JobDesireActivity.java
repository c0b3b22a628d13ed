/*
 * Runs the final registration step by reusing the job-desire editor with its own layout. It marks
 * registration status 4 for the current uuid and reopens the first saved desire for editing if one
 * exists. After a successful save it marks status 100 and restarts the task at MainActivity.
 */
package com.example.android.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.utils.SharedPreUtil;

/**
 * 注册最后一步：填写第一个求职期望，完成后进入首页
 */
public class JobDesireActivity extends JobDesireEditActivity {
    public static final String TAG = "JobDesireActivity";

    @Override
    public int getLayoutId() {
        // The parent's onCreate reads this through setContentView(getLayoutId()), so this layout
        // must provide the same view ids.
        return R.layout.activity_job_desire;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isResuming.get())
            return;
        String uuid = IdentityCache.INSTANCE.getUuid(this);
        if (!TextUtils.isEmpty(uuid)) {
            SharedPreUtil.putInt(this, "user_reg_status_" + uuid, 4);
        }
        // 已有期望时（如中途退出）直接编辑第一个
        if (user != null && user.getJobDesire() != null && !user.getJobDesire().isEmpty()) {
            // Editing index 0 makes save replace that desire instead of adding a second one.
            isEdit = true;
            position = 0;
            desire = user.getJobDesire().get(0).valueCopy();
            showDesire();
        }
        // The delete button is hidden here, even in edit mode.
        bt_remove.setVisibility(View.GONE);
    }

    @Override
    public void onDesireSaved() {
        String uuid = IdentityCache.INSTANCE.getUuid(this);
        Log.i(TAG, "注册完成:" + uuid);
        if (UserData.INSTANCE.getUser(this) != null) {
            // Both the cached user's info status and the stored registration status are set to
            // 100.
            UserData.INSTANCE.getUser(this).setInfoStatus(100);
        }
        SharedPreUtil.putInt(this, "user_reg_status_" + uuid, 100);
        Intent intent = new Intent(this, MainActivity.class);
        // Clearing the task removes the registration screens from the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void back(View view) {
        if (!Utility.isValidClick()) {
            return;
        }
        // Back reopens the education step rather than simply closing this screen.
        startActivity(new Intent(this, EducationActivity.class));
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
