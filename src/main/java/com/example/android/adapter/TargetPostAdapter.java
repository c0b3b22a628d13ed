/*
 * Lists reply or like notifications on community posts, all inflated from one layout. The
 * constructor's type picks the mode: 0 means replies and any other value means likes. The mode
 * sets the action label, whether the reply text shows, and, together with each post's target type,
 * the prefix. Clicking a row opens PostDetailActivity for a result with request code 0x0386. The
 * list is never null after construction or setmDatas, and the bulk addData appends only items not
 * already present.
 */
package com.example.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.example.android.ui.user.PostDetailActivity;
import com.example.jobAndroid.R;
import com.hyphenate.common.model.community.TargetPost;
import com.hyphenate.common.utils.ImageLoaderUtils;
import com.hyphenate.easeui.utils.EaseDateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TargetPostAdapter extends RecyclerView.Adapter<TargetPostViewHolder> {

    public List<TargetPost> mDatas;

    public Activity mActivity;

    public LayoutInflater mInflater;

    /**
     * 0 selects reply mode; any other value selects like mode.
     */
    public int type;

    public TargetPostAdapter(Activity activity, List<TargetPost> data, int type) {
        this.mDatas = data == null ? new ArrayList<>() : data;
        this.mActivity = activity;
        this.type = type;
        this.mInflater = LayoutInflater.from(mActivity);
    }

    private String getTimeDisplay(long createdAt) {
        // createdAt is in seconds and Date needs milliseconds, so 1,700 becomes 1,700,000 ms.
        return EaseDateUtils.getTimestampString(new Date(createdAt * 1000));
    }

    public void addData(TargetPost post, int position){
        if(post != null){
            // position must lie between 0 and the current size. The whole list is redrawn because
            // every later row shifts.
            mDatas.add(position, post);
            notifyDataSetChanged();
        }
    }

    /**
     * The list must not be null.
     */
    public void addData(List<TargetPost> data){
        if (data.isEmpty()) {
            return;
        }
        int count = 0;
        int start = mDatas.size();
        for(TargetPost comment : data){
            // Duplicates are detected with TargetPost.equals and skipped. For example, with 5 rows
            // and 3 incoming posts of which 1 is already present, start is 5 and count is 2. New
            // posts only go on the end, so rows 5 and 6 form one contiguous range.
            if(!mDatas.contains(comment)){
                mDatas.add(comment);
                ++count;
            }
        }
        if(count > 0){
            notifyItemRangeInserted(start, count);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns -1 when there is no head image and 1 otherwise; onCreateViewHolder inflates the
        // same layout for either.
        return TextUtils.isEmpty(mDatas.get(position).getAuthorHeadImg()) ? -1 : 1;
    }

    @Override
    public void onBindViewHolder(TargetPostViewHolder holder, int position) {
        final TargetPost post = mDatas.get(position);

        holder.tv_name.setText(post.getAuthorName());
        holder.tv_content.setText(post.getContent());
        holder.tv_target_content.setText(post.getTargetContent());
        // The tag remembers the last image URL loaded into this view, so rebinding the same URL
        // skips the reload. A null URL is always passed to loadLogo.
        if (post.getAuthorHeadImg() == null || !post.getAuthorHeadImg().equals(holder.iv_head.getTag())) {
            ImageLoaderUtils.loadLogo(post.getAuthorHeadImg(), holder.iv_head);
            holder.iv_head.setTag(post.getAuthorHeadImg());
        }
        holder.tv_time.setText(getTimeDisplay(post.getCreatedAt()));
        if (type == 0){
            holder.tv_type.setText("回复了");
            holder.tv_content.setVisibility(View.VISIBLE);
        }else {
            holder.tv_type.setText("点赞了");
            holder.tv_content.setVisibility(View.GONE);
        }
        // A target type of 0 gets an empty prefix in reply mode and "[我的职言]" in like mode; any
        // other target type gets "[我的评论]".
        if (post.getTargetType() == 0){
            if (type == 0) {
                holder.tv_prefix.setText("");
            }else {
                holder.tv_prefix.setText("[我的职言]");
            }
        }else {
            holder.tv_prefix.setText("[我的评论]");
        }
        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(mActivity, PostDetailActivity.class);
            intent.putExtra("id", post.getJumpTargetId());
            // Scrolling is allowed when the target is not of type 0.
            intent.putExtra("allowScroll", post.getTargetType() != 0);
            mActivity.startActivityForResult(intent, 0x0386);
        });
    }

    @Override
    public TargetPostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.recycle_view_target_post_item, parent, false);
        return new TargetPostViewHolder(v);
    }

    public void setmDatas(List<TargetPost> mDatas) {
        // Null becomes an empty list so getItemCount and addData keep working.
        this.mDatas = mDatas == null ? new ArrayList<>() : mDatas;
        notifyDataSetChanged();
    }
}
