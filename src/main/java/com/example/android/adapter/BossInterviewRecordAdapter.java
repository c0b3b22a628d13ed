/*
 * List adapter with one row per Interview. Each row shows the candidate's name, the interview
 * time, a short status label, a line with the position name and salary, and a head image loaded
 * through ImageLoaderUtils. changeData swaps in a new list and redraws; refresh only redraws after
 * changes to the existing list.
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

public class BossInterviewRecordAdapter extends BaseAdapter {
    public List<Interview> interviews;
    public LayoutInflater inflater;
    public Activity activity;

    /**
     * Joins the position name and CommonUtil's salary text with a bullet, so "Java" gives "Java •
     * " followed by that text. The interview must have a non-null position.
     */
    private String getInfo(Interview interview){
        return interview.getPosition().getPositionName()
                + " \u2022 " + CommonUtil.getSalaryAndMonth(interview.getPosition().getSalaryDown(),interview.getPosition().getSalaryUp(),interview.getPosition().getSalaryMonth());
    }

    public BossInterviewRecordAdapter(Activity activity, List<Interview> interviews){
        this.interviews = interviews;
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    /**
     * The list is held by reference, not copied, so later changes to it appear on the next
     * refresh.
     */
    public void changeData(List<Interview> interviews){
        this.interviews = interviews;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, and the list view asks getItem only for positions below
        // this count.
        return interviews == null ? 0 : interviews.size();
    }

    @Override
    public Object getItem(int position) {
        return interviews.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so nothing from a
        // recycled row carries over.
        convertView = inflater.inflate(R.layout.boss_interview_record_item, null);
        Interview interview = (Interview) getItem(position);

        ImageView headView = (ImageView) convertView.findViewById(R.id.iv_head);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
        TextView tvInfo = (TextView) convertView.findViewById(R.id.tv_info);
        TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        TextView tvStatus = (TextView)convertView.findViewById(R.id.tv_status);

        tvName.setText(interview.getUserName());
        tvTime.setText(interview.getInterviewAt());
        // The numeric status is mapped to an InterviewStatus, and its simple text is shown.
        tvStatus.setText(InterviewStatus.fromCode(interview.getStatus()).getSimpleValue());
        tvInfo.setText(getInfo(interview));
        ImageLoaderUtils.loadHeadBoss(interview.getUserHeadImg(), headView);
        return convertView;
    }

    public void refresh() {
        notifyDataSetChanged();
    }
}
