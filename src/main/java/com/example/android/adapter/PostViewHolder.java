/*
 * Holds direct references to every view in a post row, looked up once in the constructor so
 * PostSimpleAdapter can bind data and attach listeners without repeated lookups. iv_like and
 * iv_collect are ShineButton toggles whose checked-state listeners drive the like and favorite
 * requests. ll_like and ll_collect are the larger tap areas that flip those toggles. ll_pic_list
 * is rebuilt with up to three images, and its tag holds the key of the image set it currently
 * shows.
 */
package com.example.android.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.jobAndroid.R;
import com.sackcentury.shinebuttonlib.ShineButton;

import de.hdodenhof.circleimageview.CircleImageView;

public class PostViewHolder extends RecyclerView.ViewHolder {

    public TextView tv_name;
    public TextView tv_info;
    public TextView tv_content;
    public CircleImageView iv_head;
    public LinearLayout ll_pic_list;
    public LinearLayout ll_comment;
    public LinearLayout ll_like;
    public LinearLayout ll_collect;
    public ShineButton iv_like;
    public ImageView iv_more;
    public ShineButton iv_collect;
    public ImageView iv_comment;
    public TextView tv_comment_num;
    public TextView tv_like_num;
    public TextView tv_collect;

    public PostViewHolder(View itemView) {
        super(itemView);
        this.tv_name = itemView.findViewById(R.id.tv_name);
        this.tv_info = itemView.findViewById(R.id.tv_info);
        this.tv_content = itemView.findViewById(R.id.tv_content);
        this.iv_head = itemView.findViewById(R.id.iv_head);
        // Its tag serves the adapter as the key of the shown image set; nothing here sets it.
        this.ll_pic_list = itemView.findViewById(R.id.ll_pic_list);
        this.ll_comment = itemView.findViewById(R.id.ll_comment);
        this.ll_like = itemView.findViewById(R.id.ll_like);
        this.ll_collect = itemView.findViewById(R.id.ll_collect);
        this.iv_like = itemView.findViewById(R.id.iv_like);
        this.iv_more = itemView.findViewById(R.id.iv_more);
        this.iv_collect = itemView.findViewById(R.id.iv_collect);
        this.iv_comment = itemView.findViewById(R.id.iv_comment);
        this.tv_comment_num = itemView.findViewById(R.id.tv_comment_num);
        this.tv_like_num = itemView.findViewById(R.id.tv_like_num);
        this.tv_collect = itemView.findViewById(R.id.tv_collect);
    }


}
