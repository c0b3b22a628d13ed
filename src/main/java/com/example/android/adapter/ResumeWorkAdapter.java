/*
 * Renders work experience entries: company, "position  department", duration, work content,
 * comma-separated tags shown as labels in an AutoLabelUI, and an optional performance section.
 * When the position name is empty, it is looked up from JobDataHolder's job value map by position
 * type. getView inflates a fresh row each time, so labels added for one entry never build up on
 * another row. Only the last row adjusts its performance padding.
 */
package com.example.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dpizarro.autolabel.library.AutoLabelUI;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.data.holder.JobDataHolder;
import com.hyphenate.common.model.company.WorkExperience;
import com.hyphenate.common.utils.StringUtil;

import java.util.List;

public class ResumeWorkAdapter extends BaseAdapter {
    public List<WorkExperience> workExperienceList;
    public LayoutInflater inflater;
    /**
     * The context is needed for the JobDataHolder lookup of position names.
     */
    public Context context;

    public ResumeWorkAdapter(Context context, List<WorkExperience> workExperienceList) {
        this.context = context;
        this.workExperienceList = workExperienceList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return workExperienceList == null ? 0 : workExperienceList.size();
    }

    @Override
    public Object getItem(int position) {
        // The list must be non-null here. getCount only reports zero for a null list.
        return workExperienceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.resume_work_item, null);
        WorkExperience experience = (WorkExperience) getItem(position);
        TextView tv_company = view.findViewById(R.id.tv_company);
        TextView tv_position_department = view.findViewById(R.id.tv_position_department);
        TextView tv_duration = view.findViewById(R.id.tv_duration);
        TextView tv_work_performance = view.findViewById(R.id.tv_performance);
        TextView tv_performance_title = view.findViewById(R.id.tv_performance_title);
        TextView tv_work_content = view.findViewById(R.id.tv_content);
        AutoLabelUI auto_label = view.findViewById(R.id.al_tag);

        tv_company.setText(experience.getCompanyName());
        String positionName = experience.getPositionName();
        // getPositionName must not return null, because isEmpty is called on it directly.
        if (positionName.isEmpty()) {
            // If the map has no entry for the position type, get returns null, and the
            // concatenation below shows it as the text "null".
            positionName = JobDataHolder.INSTANCE.getJobValueMap(context).get(experience.getPositionType());
        }
        // Position and department are separated by two spaces. For example, "Engineer" and "R&D"
        // give "Engineer  R&D".
        tv_position_department.setText(positionName + "  " + experience.getDepartment());
        tv_duration.setText(experience.getStartTime() + "-" + experience.getEndTime());
        tv_work_content.setText(experience.getWorkContent());
        String[] tagArray = StringUtil.getCommaSplitArray(experience.getTags());
        for (String tag: tagArray){
            // Empty strings in the split result are skipped, so no blank label is added.
            if(!tag.isEmpty()){
                auto_label.addLabel(tag);
            }
        }
        String workPerformance = experience.getWorkPerformance();

        if(!StringUtil.isEmpty(workPerformance)){
            tv_work_performance.setText(workPerformance);
            int textTop = 0;
            int textBottom = 0;
            // Only the last row changes padding. The top of 18 is passed as raw pixels, and the
            // bottom of 14 is converted from dp.
            if(position== getCount() -1){
                textTop = 18;
                textBottom = 14;
                tv_work_performance.setPaddingRelative(0,textTop, 0, Utility.dip2px(tv_work_performance.getContext(), textBottom));
            }
            tv_performance_title.setVisibility(View.VISIBLE);
        }else{
            // With no performance text, both the title and the value are removed from the layout.
            tv_work_performance.setVisibility(View.GONE);
            tv_performance_title.setVisibility(View.GONE);
        }
        return view;
    }
}
