/*
 * Holds the views of one RecyclerView row for a received comment or like. They are looked up once
 * by id in the item layout, so an adapter can fill them on each bind without further findViewById
 * calls.
 */
package com.example.android.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.jobAndroid.R;

/**
 * 收到的评论或点赞的一行：对方头像、姓名、时间、动作（回复了/点赞了）、回复内容和被回复的内容
 */
public class TargetPostViewHolder extends RecyclerView.ViewHolder {

    public ImageView iv_head;
    public TextView tv_name;
    public TextView tv_time;
    public TextView tv_type;
    public TextView tv_content;
    public TextView tv_prefix;
    public TextView tv_target_content;

    /**
     * A field is null if the inflated layout has no view with that id.
     */
    public TargetPostViewHolder(View itemView) {
        super(itemView);
        this.iv_head = itemView.findViewById(R.id.iv_head);
        this.tv_name = itemView.findViewById(R.id.tv_name);
        this.tv_time = itemView.findViewById(R.id.tv_time);
        this.tv_type = itemView.findViewById(R.id.tv_type);
        this.tv_content = itemView.findViewById(R.id.tv_content);
        this.tv_prefix = itemView.findViewById(R.id.tv_prefix);
        this.tv_target_content = itemView.findViewById(R.id.tv_target_content);
    }
}
