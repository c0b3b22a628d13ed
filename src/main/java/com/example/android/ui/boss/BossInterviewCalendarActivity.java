/*
 * Shows a recruiter's upcoming interviews as a list under a month calendar limited to the next 28
 * days. onCreate binds the views and fills the list from the locally cached interview data through
 * initData. refresh then fetches the list from the server on a pool thread, stores it in the cache
 * and reruns initData on the UI thread. Picking a day swaps the list to that day's interviews, and
 * markCalendar marks every day that has an interview. onResume reloads the from-today list from
 * the cache and switches between the list and the empty page.
 */
package com.example.android.ui.boss;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.android.adapter.InterviewCalendarAdapter;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.haibin.calendarview.CalendarView;
import com.hyphenate.common.api.RecruiterApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.InterviewData;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.interview.Interview;
import com.hyphenate.common.utils.ThreadPoolUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BossInterviewCalendarActivity extends EpinBaseActivity {

    public ListView lv_content;
    public LinearLayout ll_main;
    public CalendarView calendarView;
    /**
     * Holds whatever the list view currently shows: all interviews from today after initData or
     * onResume, or one day's after a calendar selection. The item click handler and markCalendar
     * both read it, so they follow the last list loaded.
     */
    public List<Interview> interviews;
    public TextView tv_date;
    public LinearLayout empty_page;

    private void initData(){
        interviews = InterviewData.getRecruiterInterface().getInterviewsFromToday();
        // A new adapter is built on every initData call, so the run after the network fetch
        // replaces the one set in onCreate.
        lv_content.setAdapter(new InterviewCalendarAdapter(this, interviews, 2));
        lv_content.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, BossInterviewActivity.class);
            // position indexes the shared interviews field, which after a day selection is that
            // day's list, the same list the adapter was given.
            intent.putExtra("interview", interviews.get(position));
            startActivity(intent);
        });
        Calendar calendarS = Calendar.getInstance();
        Calendar calendarE = Calendar.getInstance();
        // java.util.Calendar months are zero-based, hence the +1 below for the view's 1-based
        // months; for example MONTH 2 with DAY_OF_MONTH 10 is passed as month 3, day 10, and the
        // end is 28 days later.
        calendarE.add(Calendar.DATE, 28);
        calendarView.setRange(calendarS.get(Calendar.YEAR), calendarS.get(Calendar.MONTH) + 1, calendarS.get(Calendar.DAY_OF_MONTH), calendarE.get(Calendar.YEAR), calendarE.get(Calendar.MONTH) + 1, calendarE.get(Calendar.DAY_OF_MONTH));
        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {
            }

            @Override
            public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {
                InterviewCalendarAdapter adapter = (InterviewCalendarAdapter)lv_content.getAdapter();
                // Replaces the shared list, so a later markCalendar call would mark only this day.
                interviews = InterviewData.getRecruiterInterface().getInterviewsFromDay(new Date(calendar.getTimeInMillis()));
                adapter.changeData(interviews);
            }
        });
        calendarView.setOnMonthChangeListener((year, month) -> {
            refreshDate(year, month);
        });
        markCalendar();
        // The header starts at the calendar's current month and then follows month swipes through
        // the listener above.
        refreshDate(calendarView.getCurYear(), calendarView.getCurMonth());
    }

    /**
     * Keys the map by each scheme calendar's string form, so several interviews on one day give a
     * single mark. With a null list it returns before setSchemeDate, leaving earlier marks in
     * place.
     */
    private void markCalendar(){
        Map<String, com.haibin.calendarview.Calendar> calendarMap = new HashMap<>();
        if(interviews == null){
            return;
        }
        for(Interview interview : interviews){
            com.haibin.calendarview.Calendar calendar = new com.haibin.calendarview.Calendar();
            calendar.setYear(interview.getCalenderDate().get(Calendar.YEAR));
            calendar.setMonth(interview.getCalenderDate().get(Calendar.MONTH) + 1);
            calendar.setDay(interview.getCalenderDate().get(Calendar.DAY_OF_MONTH));
            calendarMap.put(calendar.toString(), calendar);
        }
        calendarView.setSchemeDate(calendarMap);
    }

    /**
     * Only a response with code 200 updates the cache and the screen; a null or failed response is
     * dropped without a message. initData goes through runOnUiThread because it touches views.
     */
    private void refresh(){
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            ResponseBody<List<Interview>> interviewResponse = RecruiterApiImpl.getInstance().getInterviews(IdentityCache.INSTANCE.getUuid(this), IdentityCache.INSTANCE.getToken(this));
            if(interviewResponse != null && interviewResponse.getCode() == 200) {
                InterviewData.getRecruiterInterface().setInterviews(interviewResponse.getData(), 2, false, this);
                runOnUiThread(() -> {
                    initData();
                    showEmptyPageIfNoInterviews();
                });
            }
        });
    }

    public void jumpToRecord(View view){
        if(!Utility.isValidClick()){
            return;
        }
        Intent intent = new Intent(this, BossInterviewRecordActivity.class);
        startActivity(intent);
    }

    private void refreshDate(int year, int month){
        // The month is shown as received, which the calendar view gives 1-based, as setRange above
        // also uses.
        tv_date.setText(year + "年" + month + "月");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // While the base class's isResuming flag is set, all setup is skipped and the views stay
        // unbound.
        if(isResuming.get()){
            return;
        }

        setContentView(R.layout.activity_boss_interview_calendar);
        lv_content = findViewById(R.id.lv_content);
        ll_main = findViewById(R.id.ll_main);
        calendarView = findViewById(R.id.calendarView);
        tv_date = findViewById(R.id.tv_date);
        empty_page = findViewById(R.id.empty_page);

        // initData runs first with the cached list so the screen fills at once; refresh replaces
        // it when the server answers.
        initData();
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isResuming.get()){
            return;
        }
        interviews = InterviewData.getRecruiterInterface().getInterviewsFromToday();
        ((InterviewCalendarAdapter)lv_content.getAdapter()).changeData(interviews);
        showEmptyPageIfNoInterviews();
        markCalendar();
    }

    /**
     * Only onResume and the fetch in refresh toggle the empty page, so it reflects the from-today
     * list rather than a selected day.
     */
    private void showEmptyPageIfNoInterviews() {
        if(interviews == null || interviews.isEmpty()){
            ll_main.setVisibility(View.GONE);
            empty_page.setVisibility(View.VISIBLE);
        }else {
            ll_main.setVisibility(View.VISIBLE);
            empty_page.setVisibility(View.GONE);
        }
    }
}
