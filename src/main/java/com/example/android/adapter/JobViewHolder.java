/*
 * Looks up the child views of one job row once, so JobSimpleAdapter can bind them on every reuse
 * without repeated findViewById calls. It also builds a badge view in code and attaches it to the
 * note text. All per-row content, colours and visibility are applied later by the adapter's
 * onBindViewHolder; the holder itself keeps no row data.
 */
package com.example.android.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.android.view.EpinTagFlowLayout;
import com.example.jobAndroid.R;

import de.hdodenhof.circleimageview.CircleImageView;

import r.a.a.e_2;

public class JobViewHolder extends RecyclerView.ViewHolder  {
    public TextView tv_title;
    public TextView tv_salary;
    public TextView tv_boss;
    public TextView tv_location;
    public TextView tv_company;
    public TextView tv_distance;
    public TextView tv_nature;
    public TextView tv_note;
    /**
     * Not found in the layout: created in the constructor from the passed context and attached to
     * tv_note.
     */
    public e_2 qBadgeView;
    public TextView tv_active_status;
    public CircleImageView recruit_header_url;
    public TextView job_company_scale;
    public LinearLayout job_company;
    public LinearLayout ll_bottom;
    public RelativeLayout rl_second;
    /**
     * The tag flow layout whose adapter JobSimpleAdapter replaces on each bind.
     */
    public EpinTagFlowLayout job_tags;

    public Context context;


    /**
     * Called once per inflated job_item view. Every id looked up here must exist in that layout,
     * or the field stays null and binding fails.
     */
    public JobViewHolder(View view, Context context)   {
        super(view);

        tv_title   = view.findViewById(R.id.job_title_name);
        tv_salary  = view.findViewById(R.id.job_title_salary);
        tv_boss    = view.findViewById(R.id.recruit_name_position);
        tv_location= view.findViewById(R.id.job_location);
        tv_company = view.findViewById(R.id.job_company_name);
        tv_salary  = view.findViewById(R.id.job_title_salary);
        tv_distance= view.findViewById(R.id.tv_distance);
        tv_nature= view.findViewById(R.id.tv_nature);
        tv_note= view.findViewById(R.id.tv_note);

        tv_active_status= view.findViewById(R.id.tv_active_status);
        job_company_scale  =view.findViewById(R.id.job_company_scale);
        job_company =view.findViewById(R.id.job_company);
        recruit_header_url  =view.findViewById(R.id.recruit_header_url);
        job_company =view.findViewById(R.id.job_company);
        ll_bottom =view.findViewById(R.id.ll_bottom);
        rl_second =view.findViewById(R.id.rl_second);

        job_tags =view.findViewById(R.id.job_tags);

        // Needs tv_note to be assigned first, because the badge is attached to it right after
        // creation.
        qBadgeView = new e_2(context);
        qBadgeView.a(tv_note)
                .b(4.0F, true)
                .a(Gravity.START|Gravity.CENTER);//设置位置

    }
}
