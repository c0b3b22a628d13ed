/*
 * Holds the views of one find_user_item row, looked up once by id in the constructor so
 * FindUserSimpleAdapter's onBindViewHolder can fill them on every bind without searching again.
 * Each public field maps to one id in that layout: text views for name, work years, degree,
 * salary, company name, job name, advantage and age. It also holds two CircleImageView instances
 * for avatar and gender icon, a TagFlowLayout for tags and the LinearLayout wrapping the company
 * details.
 */
package com.example.android.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.jobAndroid.R;
import com.zhy.view.flowlayout.TagFlowLayout;

import de.hdodenhof.circleimageview.CircleImageView;

public class FindUserViewHolder  extends RecyclerView.ViewHolder{

    public TextView tv_username;
    public TextView tv_workyears;
    public TextView tv_degrade;
    public TextView tv_salary;
    public CircleImageView cv_header;
    public CircleImageView cv_gender;
    public TextView tv_user_company_name;
    public TextView tv_user_company_job_name;
    public TagFlowLayout user_tags;
    public TextView tv_user_adv;
    public TextView tv_age;
    public LinearLayout user_company;


    public FindUserViewHolder(View itemView) {
        super(itemView);

        tv_username = itemView.findViewById(R.id.find_username);
        tv_workyears = itemView.findViewById(R.id.user_work_years);
        tv_degrade = itemView.findViewById(R.id.user_degrade);
        tv_salary = itemView.findViewById(R.id.user_salary);
        cv_header = itemView.findViewById(R.id.user_head_image_url);
        cv_gender = itemView.findViewById(R.id.user_header_gender);
        tv_user_company_name = itemView.findViewById(R.id.user_company_name);
        tv_user_company_job_name =itemView.findViewById(R.id.user_company_job_name);
        user_tags = itemView.findViewById(R.id.user_tags);
        tv_user_adv = itemView.findViewById(R.id.user_adv);
        tv_age = itemView.findViewById(R.id.tv_age);
        user_company = itemView.findViewById(R.id.user_company);

    }
}
