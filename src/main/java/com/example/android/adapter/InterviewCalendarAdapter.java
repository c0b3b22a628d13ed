package com.example.android.adapter;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 面试日程列表。role 为 2（招聘者）时显示求职者姓名和头像，为 1（求职者）时显示公司简称和 logo。
 */
public class InterviewCalendarAdapter extends BaseAdapter {

    public List<Interview> interviews;
    public LayoutInflater inflater;
    public Context context;
    public int role;

    public InterviewCalendarAdapter(Context context, List<Interview> interviews, int role) {
        this.context = context;
        this.interviews = interviews == null ? new ArrayList<>() : interviews;
        this.role = role;
        this.inflater = LayoutInflater.from(context);
    }

    public void changeData(List<Interview> interviews) {
        this.interviews = interviews == null ? new ArrayList<>() : interviews;
        notifyDataSetChanged();
    }

    private String getInfo(Interview interview) {
        Interview.InterviewPosition position = interview.getPosition();
        if (position == null) {
            return "";
        }
        return position.getPositionName() + " \u2022 "
                + CommonUtil.getSalaryAndMonth(position.getSalaryDown(), position.getSalaryUp(), position.getSalaryMonth());
    }

    @Override
    public int getCount() {
        return interviews.size();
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
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.boss_interview_record_item, parent, false);
        }
        Interview interview = interviews.get(position);
        ImageView headView = convertView.findViewById(R.id.iv_head);
        TextView tvName = convertView.findViewById(R.id.tv_name);
        TextView tvInfo = convertView.findViewById(R.id.tv_info);
        TextView tvTime = convertView.findViewById(R.id.tv_time);
        TextView tvStatus = convertView.findViewById(R.id.tv_status);

        if (role == 2) {
            tvName.setText(interview.getUserName());
            ImageLoaderUtils.loadHeadBoss(interview.getUserHeadImg(), headView);
        } else {
            tvName.setText(interview.getShortName());
            ImageLoaderUtils.loadLogo(interview.getLogo(), headView);
        }
        tvTime.setText(interview.getInterviewAt());
        tvStatus.setText(InterviewStatus.fromCode(interview.getStatus()).getSimpleValue());
        tvInfo.setText(getInfo(interview));
        return convertView;
    }
}
