/*
 * Lists the user's interviews from today on, or shows an empty page when there are none. initData
 * fills the list from the locally held InterviewData and sets the adapter. refresh then fetches
 * interviews from the server on a pool thread, stores them through setInterviews and runs initData
 * again on the UI thread. onResume reloads the local list into the existing adapter, and tapping a
 * row opens the detail screen for that Interview.
 */
package com.example.android.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.example.android.adapter.InterviewCalendarAdapter;
import com.example.android.ui.EpinBaseActivity;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.UserApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.InterviewData;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.interview.Interview;
import com.hyphenate.common.utils.ThreadPoolUtil;

import java.util.List;

public class UserInterviewCalendarActivity extends EpinBaseActivity{

    public ListView lv_content;
    public LinearLayout empty_page;
    public List<Interview> interviews;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isResuming.get()) {
            return;
        }

        setContentView(R.layout.activity_user_interview_calendar);

        lv_content = (ListView) findViewById(R.id.lv_content);
        empty_page = (LinearLayout) findViewById(R.id.empty_page);

        // initData must set the adapter here, since onResume casts lv_content's adapter and relies
        // on it being set.
        initData();
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isResuming.get()) {
            return;
        }
        // Shares the interviews field with the item click listener, so taps index the list loaded
        // most recently.
        interviews = InterviewData.getUserInterface().getInterviewsFromToday();
        ((InterviewCalendarAdapter) lv_content.getAdapter()).changeData(interviews);
        // Visibility is decided from the list just reloaded.
        if (interviews == null || interviews.isEmpty()) {
            lv_content.setVisibility(View.GONE);
            empty_page.setVisibility(View.VISIBLE);
        } else {
            lv_content.setVisibility(View.VISIBLE);
            empty_page.setVisibility(View.GONE);
        }
    }

    public void jumpToRecord(View view) {
        Intent interviewRecord = new Intent(this, UserInterviewRecordActivity.class);
        startActivity(interviewRecord);
    }

    private void initData() {
        interviews = InterviewData.getUserInterface().getInterviewsFromToday();
        lv_content.setAdapter(new InterviewCalendarAdapter(this, interviews, 1));
        lv_content.setVisibility(interviews == null || interviews.isEmpty() ? View.GONE : View.VISIBLE);
        empty_page.setVisibility(interviews == null || interviews.isEmpty() ? View.VISIBLE : View.GONE);
        // Reads the interviews field when the row is clicked, so the position refers to whichever
        // list was assigned last.
        lv_content.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(UserInterviewCalendarActivity.this, UserInterviewActivity.class);
            intent.putExtra("interview", interviews.get(position));
            startActivity(intent);
        });
    }

    private void refresh() {
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            ResponseBody<List<Interview>> response = UserApiImpl.getInstance().getInterviews(
                    IdentityCache.INSTANCE.getUuid(this),IdentityCache.INSTANCE.getToken(this));
            // A null or non-200 reply leaves the list that is already shown unchanged.
            if (response != null && response.getCode() == 200) {
                InterviewData.getUserInterface().setInterviews(response.getData(), 1, false,this);
                runOnUiThread(this::initData);
            }
        });
    }
}
