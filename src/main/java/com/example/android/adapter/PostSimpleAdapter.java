/*
 * Binds community posts to RecyclerView rows through PostViewHolder and turns each row's controls
 * into network actions. The like and favorite toggles build a StatusRequest with the cached token
 * and uuid and call CommunityApiImpl on the network thread pool. The reply is handled on the UI
 * thread, which either updates the Post, the row texts and an optional callback Handler, or rolls
 * the toggle back. The author of a post gets a delete sheet, and other users get a report popup.
 * mDatas is the single list read by binding and changed by the add, set, delete and unfavorite
 * paths.
 */
package com.example.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.example.android.ui.user.PostDetailActivity;
import com.example.android.utils.Utility;
import com.example.android.view.EpinActionPostSheet;
import com.example.android.view.EpinPostInformPopWindow;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.CommunityApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.StatusRequest;
import com.hyphenate.common.model.community.Post;
import com.hyphenate.common.utils.ImageLoaderUtils;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalProgressDialog;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class PostSimpleAdapter extends RecyclerView.Adapter<PostViewHolder> {

    public LayoutInflater mInflater;
    public List<Post> mDatas;
    public Activity mActivity;
    /**
     * Created on the constructing thread's Looper; used to post the delayed picture layout.
     */
    public final Handler handler = new Handler();
    /**
     * Optional, and may be null; receives message codes after a like, favorite or delete succeeds.
     */
    public Handler callback;
    /**
     * When true, a successful unfavorite removes the post from the list instead of just relabeling
     * it.
     */
    public boolean isFavorList;
    public EpinPostInformPopWindow epinPostInformPopWindow;

    public PostSimpleAdapter(Activity activity, List<Post> datas) {
        // A null list becomes an empty ArrayList so getItemCount and binding do not meet null.
        this.mDatas = datas == null ? new ArrayList<>() : datas;
        this.mActivity = activity;
        mInflater = LayoutInflater.from(activity);
        // One popup is shared by all rows; its postId is overwritten each time it is opened.
        epinPostInformPopWindow = new EpinPostInformPopWindow(activity);
    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recycle_view_post_item, parent, false);
        return new PostViewHolder(view);
    }

    /**
     * Builds a key from the prefix and the image URLs joined with no separator, used as the
     * ll_pic_list tag to tell which image set a row shows; a null list gives just the prefix, the
     * same as an empty list.
     */
    private String getListTag(List<String> list) {
        StringBuilder sb = new StringBuilder("#tag:");
        if (list != null) {
            for (String item : list) {
                sb.append(item);
            }
        }
        return sb.toString();
    }

    @Override
    public void onBindViewHolder(PostViewHolder holder, int position) {
        Post post = mDatas.get(position);
        holder.tv_name.setText(post.getAuthorName());
        holder.tv_info.setText(post.getAuthorTag());
        holder.tv_content.setText(post.getContent());
        holder.tv_comment_num.setText(String.valueOf(post.getCommentCount()));
        holder.tv_like_num.setText(String.valueOf(post.getPraiseCount()));
        holder.iv_like.init(mActivity);
        // Read once per bind, then compared with the author uuid when the more button is tapped.
        String uuid = IdentityCache.INSTANCE.getUuid(mActivity);
        holder.tv_content.setVisibility(TextUtils.isEmpty(post.getContent()) ? View.GONE : View.VISIBLE);
        // The avatar is reloaded only when its URL differs from the tag stored on the view, so a
        // recycled holder that binds the same author skips the load; a null URL always reloads.
        if(post.getAuthorHeadImg() == null || !post.getAuthorHeadImg().equals( holder.iv_head.getTag())){
            ImageLoaderUtils.loadLogo(post.getAuthorHeadImg(), holder.iv_head);
            holder.iv_head.setTag(post.getAuthorHeadImg());
        }

        if (post.getIsFavorite() == 1) {
            holder.iv_collect.setChecked(true);
            holder.tv_collect.setText("已收藏");
        } else {
            holder.iv_collect.setChecked(false);
            holder.tv_collect.setText("收藏");
        }
        if (post.getIsPraise() == 1) {
            holder.iv_like.setChecked(true);
        } else {
            holder.iv_like.setChecked(false);
        }
        List<String> imageList = post.getImage();

        // Pictures are rebuilt only when the image-set key changes; rebinding the same post to the
        // same holder skips this whole block.
        if (!getListTag(imageList).equals(holder.ll_pic_list.getTag())) {
            holder.ll_pic_list.setTag(getListTag(imageList));
            if (imageList == null || imageList.isEmpty()) {
                holder.ll_pic_list.setVisibility(View.GONE);
            } else {
                holder.ll_pic_list.setVisibility(View.VISIBLE);
                holder.ll_pic_list.removeAllViews();
                // At most three pictures are shown.
                int len = Math.min(imageList.size(), 3);

                String listTag = getListTag(imageList);
                // The layout runs a moment later on the main handler; the captured key is checked
                // again, so if the holder was rebound to another post in the meantime, this stale
                // task does nothing.
                handler.postDelayed(() -> {
                    if (!listTag.equals(holder.ll_pic_list.getTag())) {
                        return;
                    }
                    holder.ll_pic_list.removeAllViews();
                    // Available width is the display width minus ((len-1)*2 + 30) dp; three images
                    // remove 34 dp, and one image removes 30 dp.
                    int screenWidth = mActivity.getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(mActivity, (len - 1) * 2 + 30);
                    // One or two pictures each take half the width, and three take a third; height
                    // is 3/4 of width, so a width of 300 px gives 225 px.
                    int imageWidth = (len == 1 || len == 2) ? screenWidth / 2 : screenWidth / 3;
                    int imageHeight = imageWidth * 3 / 4;

                    for (int i = 0; i < len; i++) {
                        String url = imageList.get(i);
                        View imgView = mInflater.inflate(R.layout.post_image_item_view, null);
                        RoundedImageView iv_pic = (RoundedImageView) imgView.findViewById(R.id.iv_pic);
                        // The cast depends on post_image_item_view giving iv_pic LinearLayout
                        // params.
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv_pic
                                .getLayoutParams();
                        lp.height = imageHeight;
                        lp.width = imageWidth;
                        iv_pic.setLayoutParams(lp);
                        ImageLoaderUtils.loadImage(url, iv_pic);
                        holder.ll_pic_list.addView(imgView);
                    }
                }, 1);
            }

        }

        // A row tap opens the detail without scrolling, while the comment icon and comment area
        // open it with allowScroll true.
        holder.itemView.setOnClickListener(view -> {
            jumpToDetail(post, false);
        });

        holder.iv_comment.setOnClickListener(view -> {
            jumpToDetail(post, true);
        });

        holder.ll_comment.setOnClickListener(view -> {
            jumpToDetail(post, true);
        });

        // Runs when the like button's checked state changes; the button already shows the new
        // state, and the server call confirms or reverts it.
        holder.iv_like.setOnCheckStateChangeListener((view, checked) -> {
            ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                StatusRequest request = new StatusRequest();
                request.setStatus(checked ? 1 : 0);
                RequestInfo<StatusRequest> requestInfo = new RequestInfo<>();
                requestInfo.setToken(IdentityCache.INSTANCE.getToken(mActivity));
                requestInfo.setUuid(IdentityCache.INSTANCE.getUuid(mActivity));
                requestInfo.setRequestBody(request);
                ResponseBody body = CommunityApiImpl.INSTANCE.postPraise(post.getId(), requestInfo);

                mActivity.runOnUiThread(() -> {
                    // Only code 200 applies the change; any other code restores the previous
                    // checked state, and 202 also shows the server's message.
                    if (body.getCode() == 200) {
                        if (callback != null) {
                            callback.sendEmptyMessage(checked ? 801 : 802);
                        }
                        int num = 0;
                        if(checked){
                            post.setIsPraise(1);
                            // The new count is read from the post, and an unlike never drops it
                            // below 0.
                            num = post.getPraiseCount() + 1;
                        } else {
                            post.setIsPraise(0);
                            num =  Math.max(0,post.getPraiseCount() - 1);
                        }
                        // The Post is updated in place so a later rebind shows the same count and
                        // state.
                        post.setPraiseCount(num);
                        // By the time the reply arrives the holder may be recycled for another
                        // post, so the count text is written only if it is still bound to this
                        // same post instance.
                        int pos = holder.getAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION && pos < mDatas.size() && mDatas.get(pos) == post) {
                            holder.tv_like_num.setText(String.valueOf(num));
                        }
                    } else {
                        holder.iv_like.setChecked(!checked);
                        if (body.getCode() == 202) {
                            Utility.showErrorMsgByResponse(body, mActivity);
                        }
                    }
                });
            });
        });

        holder.ll_like.setOnClickListener(view -> {
            // Lets the whole like area flip the button, not only the icon.
            holder.iv_like.setChecked(!holder.iv_like.isChecked(), true);
        });

        // Follows the same request pattern as the like toggle, against postFavorite and with its
        // own message codes.
        holder.iv_collect.setOnCheckStateChangeListener((view, checked) -> {
            ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                StatusRequest request = new StatusRequest();
                request.setStatus(checked ? 1 : 0);
                RequestInfo<StatusRequest> requestInfo = new RequestInfo<>();
                requestInfo.setToken(IdentityCache.INSTANCE.getToken(mActivity));
                requestInfo.setUuid(IdentityCache.INSTANCE.getUuid(mActivity));
                requestInfo.setRequestBody(request);
                ResponseBody body = CommunityApiImpl.INSTANCE.postFavorite(post.getId(), requestInfo);

                mActivity.runOnUiThread(() -> {
                    if (body.getCode() == 200) {
                        if (callback != null) {
                            callback.sendEmptyMessage(checked ? 901 : 902);
                        }
                        if(checked){
                            post.setIsFavorite(1);
                            holder.tv_collect.setText("已收藏");
                        } else {
                            // In a favorites list the unfavorited post is removed and the whole
                            // list redrawn; the return skips relabeling the row that is gone.
                            if(isFavorList){
                                mDatas.remove(post);
                                notifyDataSetChanged();
                                return;
                            } else {
                                post.setIsFavorite(0);
                                holder.tv_collect.setText("收藏");
                            }
                        }
                    } else {
                        holder.iv_collect.setChecked(!checked);
                        if (body.getCode() == 202) {
                            Utility.showErrorMsgByResponse(body, mActivity);
                        }
                    }
                });
            });
        });

        holder.ll_collect.setOnClickListener(view -> {
            holder.iv_collect.setChecked(!holder.iv_collect.isChecked(), true);
        });

        holder.iv_more.setOnClickListener(view->{
            // Compares the post's author uuid with the uuid cached at bind time to choose between
            // the delete sheet and the report popup.
            if(post.getAuthorUuid().equals(uuid)){
                EpinActionPostSheet.showSheet(mActivity, post, ()->{
                    NormalProgressDialog.showLoading(mActivity, "正在删除..");
                    ThreadPoolUtil.getGetNetworkThreadPool().execute(()->{
                        // Delete sends only the token and post id, with no RequestInfo.
                        ResponseBody result = CommunityApiImpl.INSTANCE.deletePost(IdentityCache.INSTANCE.getToken(mActivity), post.getId());
                        mActivity.runOnUiThread(()->{
                            // Both 200 and 202 count as a successful delete; the post is dropped
                            // with List.remove(Object), which matches by Post.equals.
                            if (result.getCode() == 200
                                    || result.getCode() == 202) {
                                Utility.showToastMsg("删除成功", mActivity);
                                mDatas.remove(post);
                                notifyDataSetChanged();
                                if(callback != null){
                                    callback.sendEmptyMessage(1001);
                                }
                            } else {
                                Utility.showErrorMsgByResponse(result, mActivity);
                            }
                            // The loading dialog is stopped on both outcomes.
                            NormalProgressDialog.stopLoading();
                        });
                    });
                });
            } else {
                // Points the shared popup at this post before showing it.
                epinPostInformPopWindow.postId = post.getId();
                epinPostInformPopWindow.showAtBottom(holder.itemView);
            }
        });
    }


    @Override
    public int getItemViewType(int position) {
        // The view type is -1 without an avatar URL and 1 otherwise; onCreateViewHolder inflates
        // the same layout for both, so the type only keeps the two kinds in separate recycle
        // pools.
        return TextUtils.isEmpty(mDatas.get(position).getAuthorHeadImg()) ? -1 : 1;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }


    /**
     * 添加数据
     *
     * @param data
     */
    public void addData(Post data, int position) {
        // A null post is ignored; position must lie in 0..size or List.add throws.
        if (data != null) {
            mDatas.add(position, data);
            notifyDataSetChanged();
        }
    }

    /**
     * 添加数据到最后位置
     *
     * @param datas
     */
    public void addData(List<Post> datas) {
        // Appends only posts not already present by equals, which also skips duplicates inside
        // datas; for example, 5 incoming with 2 already present appends 3 and notifies the range
        // (old size, 3).
        if (!datas.isEmpty()) {
            int size = mDatas.size();
            int rangeSize = 0;

            for (Post post : datas) {
                if (!mDatas.contains(post)) {
                    mDatas.add(post);
                    rangeSize++;
                }
            }
            if (rangeSize > 0) {
                notifyItemRangeInserted(size, rangeSize);
            }
        }
    }

    private void jumpToDetail(Post post, boolean allowScroll) {
        Intent intent = new Intent(mActivity, PostDetailActivity.class);
        intent.putExtra("post", post);
        intent.putExtra("allowScroll", allowScroll);
        // Started for a result with request code 902, passing the whole Post as an extra along
        // with the scroll flag.
        mActivity.startActivityForResult(intent, 902);
    }

    public void setFavorList(boolean flag){
        isFavorList = flag;
    }

    public boolean isFavorList(){
      return isFavorList;
    }

    /**
     * Replaces the list reference, turning null into an empty list, and redraws everything.
     */
    public void setmDatas(List<Post> data) {
        this.mDatas = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    public void setCallback(Handler callback) {
        this.callback = callback;
    }




}
