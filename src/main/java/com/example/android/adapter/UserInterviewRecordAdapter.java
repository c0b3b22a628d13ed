/*
 * Fills a ListView with interview records. Each row shows the company short name and recruiter,
 * the interview date, a short status text, the position name with salary, and the company logo.
 * getView builds a new row on every call. The list can be swapped with changeData, and a null list
 * shows no rows.
 */
package com.example.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.android.utils.CommonUtil;
import com.example.jobAndroid.R;
import com.hyphenate.common.model.interview.Interview;
import com.hyphenate.common.model.interview.InterviewStatus;
import com.hyphenate.common.utils.ImageLoaderUtils;

import java.util.List;

public class UserInterviewRecordAdapter extends BaseAdapter {

    public List<Interview> interviews;
    public LayoutInflater inflater;
    public Activity activity;

    public UserInterviewRecordAdapter(Activity activity, List<Interview> interviews) {
        this.interviews = interviews;
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    /**
     * Joins the position name and the salary text with a bullet. CommonUtil builds the salary text
     * from the lower bound, upper bound and months.
     */
    private String getInfo(Interview interview) {
        StringBuilder builder = new StringBuilder();
        builder.append(interview.getPosition().getPositionName());
        builder.append(" • ");
        builder.append(CommonUtil.getSalaryAndMonth(interview.getPosition().getSalaryDown(),
                interview.getPosition().getSalaryUp(), interview.getPosition().getSalaryMonth()));
        return builder.toString();
    }

    public void changeData(List<Interview> interviews) {
        this.interviews = interviews;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem and getView are not called for it.
        return interviews == null ? 0 : interviews.size();
    }

    @Override
    public Object getItem(int i) {
        return interviews.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflates a new row on each call rather than reusing the recycled view. With a null root,
        // the layout parameters of the row's top-level XML element are not applied.
        View v = inflater.inflate(R.layout.user_interview_record_item, null);
        Interview interview = (Interview) getItem(i);
        ImageView logo = v.findViewById(R.id.iv_logo);
        TextView tv_company = v.findViewById(R.id.tv_company);
        TextView tv_info = v.findViewById(R.id.tv_info);
        TextView tv_date = v.findViewById(R.id.tv_date);
        TextView tv_status = v.findViewById(R.id.tv_status);
        tv_company.setText(interview.getShortName() + " • " + interview.getRecruiterName());
        tv_date.setText(interview.getInterviewAt());
        // InterviewStatus.fromCode maps the numeric status to the short text that is shown.
        tv_status.setText(InterviewStatus.fromCode(interview.getStatus()).getSimpleValue());
        tv_info.setText(getInfo(interview));
        ImageLoaderUtils.loadLogo(interview.getLogo(), logo);
        return v;
    }

    /**
     * Redraws rows after the current list has been changed in place.
     */
    public void refresh() {
        notifyDataSetChanged();
    }
}
