/*
 * Renders education entries: school, a "start-end" duration, the degree name looked up from its
 * level id through EduLevelDialogFragment, the major, and optional school experience. getCount
 * treats a null list as empty, and getView inflates a fresh row every time. When the experience
 * text is empty, its view is removed. The last row's extra bottom padding then moves to the major
 * line, so the list still ends with space below it.
 */
package com.example.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.android.fragment.EduLevelDialogFragment;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.model.user.EducateExperience;
import com.hyphenate.common.utils.StringUtil;

import java.util.List;

public class ResumeEduAdapter extends BaseAdapter {
    public List<EducateExperience> experienceList;
    public LayoutInflater inflater;

    public ResumeEduAdapter(Context context, List<EducateExperience> experienceList) {
        this.experienceList = experienceList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return experienceList == null ? 0 : experienceList.size();
    }

    @Override
    public Object getItem(int position) {
        return experienceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.resume_edu_item, null);
        EducateExperience educateExperience = (EducateExperience) getItem(position);
        TextView tv_school = view.findViewById(R.id.tv_school);
        TextView tv_duration = view.findViewById(R.id.tv_duration);
        TextView tv_level = view.findViewById(R.id.tv_level);
        TextView tv_major = view.findViewById(R.id.tv_major);
        TextView tv_edu_experience = view.findViewById(R.id.tv_edu_experience);

        tv_school.setText(educateExperience.getSchoolName());
        // Start and end are joined with "-". For example, "2015.09" and "2019.06" give
        // "2015.09-2019.06".
        tv_duration.setText(educateExperience.getStartTime() + "-" + educateExperience.getEndTime());
        tv_level.setText(EduLevelDialogFragment.getDegreeByLevelId(educateExperience.getEduDegree()));
        tv_major.setText(educateExperience.getMajorName());
        String schoolExperience = educateExperience.getSchoolExperience();
        if(!StringUtil.isEmpty(schoolExperience)){
            tv_edu_experience.setText(schoolExperience);
            // bottomPadding starts at 0 but is applied only in the last-row branch. Other rows
            // keep the padding set in the layout.
            int bottomPadding = 0;
            if(position== getCount() -1){
                bottomPadding = Utility.dip2px(tv_edu_experience.getContext(), 18);
                // The top value of 12 is passed as raw pixels, while the bottom comes from
                // converting 18dp through dip2px.
                tv_edu_experience.setPaddingRelative(0, 12,0, bottomPadding);
            }
        }else{
            // GONE removes the experience view from the layout, so it leaves no empty gap.
            tv_edu_experience.setVisibility(View.GONE);

            if(position== getCount() -1){
                // With the experience hidden, the major line is now the lowest text, so the last
                // row's bottom padding goes there instead.
                int bottomPadding = Utility.dip2px(tv_major.getContext(), 18);
                tv_major.setPaddingRelative(0, 12, 0, bottomPadding);
            }

        }
        return view;
    }
}
