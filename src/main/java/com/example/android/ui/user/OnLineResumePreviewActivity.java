/*
 * Shows the signed-in user's resume read-only. onCreate draws the cached user at once. loadUser
 * then fetches the latest copy on the network pool and posts it to the main-thread handler, which
 * redraws the same views through showUser. A failed or non-200 fetch sends nothing, so the cached
 * version stays on screen; with no cache, the screen stays blank until a fetch succeeds.
 */
package com.example.android.ui.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.android.adapter.ResumeDesireAdapter;
import com.example.android.adapter.ResumeEduAdapter;
import com.example.android.adapter.ResumeProjectAdapter;
import com.example.android.adapter.ResumeWorkAdapter;
import com.example.android.fragment.EduLevelDialogFragment;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.CommonUtil;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.UserApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.user.EducateExperience;
import com.hyphenate.common.model.user.User;
import com.hyphenate.common.model.user.UserInfo;
import com.hyphenate.common.utils.ThreadPoolUtil;

import java.util.ArrayList;

import de.hdodenhof.circleimageview.CircleImageView;

import com.hyphenate.common.utils.ImageLoaderUtils;

/**
 * 在线简历预览：以招聘官看到的样子展示自己的简历（只读）
 */
public class OnLineResumePreviewActivity extends EpinBaseActivity {
    public static final String TAG = "OnLineResumePreview";

    public CircleImageView cv_head;
    public TextView tv_name;
    public TextView tv_basic;
    public TextView tv_adv;
    public ListView lv_desire;
    public ListView lv_work;
    public ListView lv_edu;
    public ListView lv_project;

    /**
     * Main-thread handler. Message what 1 carries a fetched User in obj and is the only kind acted
     * on, so this path to showUser runs on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                showUser((User) msg.obj);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isResuming.get())
            return;
        setContentView(R.layout.activity_online_resume_preview);
        cv_head = findViewById(R.id.cv_head);
        tv_name = findViewById(R.id.tv_name);
        tv_basic = findViewById(R.id.tv_basic);
        tv_adv = findViewById(R.id.tv_adv);
        lv_desire = findViewById(R.id.lv_desire);
        lv_work = findViewById(R.id.lv_work);
        lv_edu = findViewById(R.id.lv_edu);
        lv_project = findViewById(R.id.lv_project);

        User user = UserData.INSTANCE.getUser(this);
        if (user != null) {
            showUser(user);
        }
        loadUser();
    }

    /**
     * 从服务器获取最新简历
     */
    private void loadUser() {
        String uuid = IdentityCache.INSTANCE.getUuid(this);
        String token = IdentityCache.INSTANCE.getToken(this);
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            ResponseBody<User> responseBody = UserApiImpl.getInstance().getUser(uuid, token);
            // The method stops when authenticationValid rejects the code. A null response skips
            // this check and also sends nothing below.
            if (responseBody != null && !Utility.authenticationValid(this, responseBody.getCode())) {
                return;
            }
            if (responseBody != null && responseBody.getCode() == 200 && responseBody.getData() != null) {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = responseBody.getData();
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Rebuilds every view from one User, so a second call replaces the cached data with the server
     * copy. Without user info it returns and leaves the views as they were.
     */
    private void showUser(User user) {
        UserInfo info = user.getUserInfo();
        if (info == null) {
            return;
        }
        ImageLoaderUtils.loadHeadUser(info.getHeadImg(), cv_head, info.getGender());
        tv_name.setText(info.getName());
        // The basic line joins up to three parts with " • ": the age followed by 岁 when a birthday
        // exists, the highest degree, and the work-year text. For example, age 28 gives "28岁 •
        // degree • work years". Without a birthday, the line begins with the separator.
        StringBuilder basic = new StringBuilder();
        if (!TextUtils.isEmpty(info.getBirthday())) {
            basic.append(CommonUtil.getAge(info.getBirthday())).append("岁");
        }
        // Highest eduDegree across all education entries; with none it stays 0. The degree part is
        // dropped whenever getDegreeByLevelId returns an empty string.
        int maxDegree = 0;
        if (user.getEducateExperience() != null) {
            for (EducateExperience edu : user.getEducateExperience()) {
                maxDegree = Math.max(maxDegree, edu.getEduDegree());
            }
        }
        String degree = EduLevelDialogFragment.getDegreeByLevelId(maxDegree);
        if (!degree.isEmpty()) {
            basic.append(" • ").append(degree);
        }
        basic.append(" • ").append(CommonUtil.getWorkYearDisplay(user.getGraduatedYear(), info.getWorkYear()));
        tv_basic.setText(basic.toString());
        tv_adv.setText(TextUtils.isEmpty(info.getAdvantage()) ? "暂无个人优势" : info.getAdvantage());

        lv_desire.setAdapter(new ResumeDesireAdapter(this, user.getJobDesireInCopy()));
        // Null experience lists become empty lists so that each adapter receives a list. Heights
        // are set after the adapters so the measurement sees the new rows.
        lv_work.setAdapter(new ResumeWorkAdapter(this, user.getWorkExperience() == null ? new ArrayList<>() : user.getWorkExperience()));
        lv_edu.setAdapter(new ResumeEduAdapter(this, user.getEducateExperience() == null ? new ArrayList<>() : user.getEducateExperience()));
        lv_project.setAdapter(new ResumeProjectAdapter(this, user.getProjectExperience() == null ? new ArrayList<>() : user.getProjectExperience()));
        Utility.setListViewHeightBasedOnChildren(lv_desire);
        Utility.setListViewHeightBasedOnChildren(lv_work);
        Utility.setListViewHeightBasedOnChildren(lv_edu);
        Utility.setListViewHeightBasedOnChildren(lv_project);
    }

    @Override
    public void back(View view) {
        // Back only closes the preview and sets no result.
        finish();
    }
}
