/*
 * Renders project entries: name, role, duration, description, and two optional sections,
 * performance and URL. Each optional section's title and value views are shown or hidden together.
 * getView inflates a fresh row for every position, so each row's click listener belongs to that
 * row's own entry. Tapping the URL first checks Utility.isValidClickWithNetWorkCheck. It then
 * parses the stored address and opens it with an ACTION_VIEW intent when the scheme is http or
 * https, and shows a toast for any other value.
 */
package com.example.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.model.user.ProjectExperience;
import com.hyphenate.common.utils.StringUtil;

import java.util.List;

public class ResumeProjectAdapter extends BaseAdapter {
    public List<ProjectExperience> projectExperienceList;
    public LayoutInflater inflater;
    /**
     * The context is kept for the URL click handler, which needs it to start an activity and to
     * show a toast.
     */
    public Context mContext;

    public ResumeProjectAdapter(Context context, List<ProjectExperience> projectExperienceList) {
        this.projectExperienceList = projectExperienceList;
        inflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public int getCount() {
        return projectExperienceList == null ? 0 : projectExperienceList.size();
    }

    @Override
    public Object getItem(int position) {
        // The list must be non-null here. getCount only reports zero for a null list.
        return projectExperienceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.resume_project_item, null);
        ProjectExperience experience = (ProjectExperience) getItem(position);
        TextView tv_name = view.findViewById(R.id.tv_name);
        TextView tv_role = view.findViewById(R.id.tv_role);
        TextView tv_duration = view.findViewById(R.id.tv_duration);
        TextView tv_description = view.findViewById(R.id.tv_description);
        TextView tv_performance = view.findViewById(R.id.tv_performance);
        TextView tv_performance_title = view.findViewById(R.id.tv_performance_title);
        TextView tv_project_url_title = view.findViewById(R.id.tv_project_url_title);
        TextView tv_project_url = view.findViewById(R.id.tv_project_url);

        tv_name.setText(experience.getProjectName());
        tv_role.setText(experience.getProjectRole());
        // Start and end are joined with "-", the same way as the other resume sections.
        tv_duration.setText(experience.getStartTime() + "-" + experience.getEndTime());
        tv_description.setText(experience.getProjectDesc());
        String projectPerformance = experience.getProjectPerformance();
        String projectUrl = experience.getProjectUrl();
        // A performance text that is empty, as judged by StringUtil.isEmpty, hides both the title
        // and the value.
        if(!StringUtil.isEmpty(projectPerformance)){
            tv_performance.setText(projectPerformance);
            // The value view is not made visible explicitly. It keeps the layout's visibility,
            // since the row was just inflated.
            tv_performance_title.setVisibility(View.VISIBLE);
        }else{
            tv_performance.setVisibility(View.GONE);
            tv_performance_title.setVisibility(View.GONE);
        }
        if(!StringUtil.isEmpty(projectUrl)){
            tv_project_url.setText(projectUrl);
            // The URL pair is made visible explicitly, whatever its default in the layout.
            tv_project_url.setVisibility(View.VISIBLE);
            tv_project_url_title.setVisibility(View.VISIBLE);
            // The lambda captures this position's entry, so a tap always opens the address of the
            // row that was tapped.
            tv_project_url.setOnClickListener(v->{
                if(Utility.isValidClickWithNetWorkCheck(mContext)){
                    Intent intent = new Intent();
                    // The address is read again from the entry at click time, not from the local
                    // projectUrl.
                    Uri uri = Uri.parse(experience.getProjectUrl());
                    // only web links are opened externally
                    if(uri!=null && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))){
                        intent.setData(uri);
                        intent.setAction(Intent.ACTION_VIEW);
                        mContext.startActivity(intent);
                    }else{
                        Utility.showToastMsg("无效的地址，无法跳转", mContext);
                    }
                }

            });
        }else{
            // Without a URL, both the title and the link are removed, and no click listener is
            // attached.
            tv_project_url.setVisibility(View.GONE);
            tv_project_url_title.setVisibility(View.GONE);
        }

        return view;
    }
}
