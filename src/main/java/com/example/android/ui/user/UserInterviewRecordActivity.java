/*
 * Lists the job seeker's past interviews, those the local interview store returns up to yesterday,
 * and opens UserInterviewActivity for a tapped one. The list is shown from local data first.
 * refresh then fetches interviews from the server on a network thread and saves them into the
 * store, and showLocal re-reads the store on the UI thread. onResume re-reads it again so changes
 * made elsewhere appear on return.
 */
package com.example.android.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.android.adapter.UserInterviewRecordAdapter;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.UserApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.InterviewData;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.interview.Interview;
import com.hyphenate.common.utils.ThreadPoolUtil;

import java.util.List;

/**
 * 求职者的面试记录：今天以前的面试，点击查看详情
 */
public class UserInterviewRecordActivity extends EpinBaseActivity {
    public static final String TAG = "UserInterviewRecord";

    public ListView lv_content;
    public TextView tv_empty;
    public UserInterviewRecordAdapter adapter;
    public List<Interview> interviews;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isResuming.get())
            return;
        setContentView(R.layout.activity_user_interview_record);
        lv_content = findViewById(R.id.lv_content);
        tv_empty = findViewById(R.id.tv_empty);

        interviews = InterviewData.getUserInterface().getInterviewsUtilYesterday();
        adapter = new UserInterviewRecordAdapter(this, interviews);
        lv_content.setAdapter(adapter);
        // The click reads the interviews field, which showLocal replaces together with the adapter
        // data, so list positions stay in step with it.
        lv_content.setOnItemClickListener((parent, view, position, id) -> {
            if (!Utility.isValidClick()) return;
            Intent intent = new Intent(this, UserInterviewActivity.class);
            intent.putExtra("interview", interviews.get(position));
            startActivity(intent);
        });
        refreshEmpty();
        refresh();
    }

    /**
     * A null or empty list shows the empty text and hides the list; otherwise the reverse.
     */
    private void refreshEmpty() {
        boolean empty = interviews == null || interviews.isEmpty();
        tv_empty.setVisibility(empty ? View.VISIBLE : View.GONE);
        lv_content.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    private void showLocal() {
        interviews = InterviewData.getUserInterface().getInterviewsUtilYesterday();
        adapter.changeData(interviews);
        refreshEmpty();
    }

    /**
     * 从服务器更新面试列表
     */
    private void refresh() {
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            ResponseBody<List<Interview>> response = UserApiImpl.getInstance().getInterviews(
                    IdentityCache.INSTANCE.getUuid(this), IdentityCache.INSTANCE.getToken(this));
            // A response failing authenticationValid stops here; a null or non-200 response is
            // ignored and the local list stays as shown.
            if (response != null && !Utility.authenticationValid(this, response.getCode())) {
                return;
            }
            if (response != null && response.getCode() == 200) {
                InterviewData.getUserInterface().setInterviews(response.getData(), 1, false, this);
                runOnUiThread(this::showLocal);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is null when onCreate returned early because isResuming was set, so nothing is
        // refreshed then.
        if (isResuming.get() || adapter == null)
            return;
        showLocal();
    }
}
