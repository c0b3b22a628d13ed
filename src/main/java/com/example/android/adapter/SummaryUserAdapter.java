package com.example.android.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.android.ui.boss.UserDetailActivity;
import com.example.android.utils.CommonUtil;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.RecruiterApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.recruiter.RecruiterFavoriteUserIdHolder;
import com.hyphenate.common.data.holder.recruiter.RecruiterLocalUserIdHolder;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.user.SummaryUserInfo;
import com.hyphenate.common.utils.ImageLoaderUtils;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.easeui.widget.EaseAlertDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import r.a.a.e_2;

/**
 * Binds candidate summary cards into a RecyclerView. The constructor used sets the mode. A style
 * equal to FAVOR adds long-press unfavoriting. A non-null prefix shows a bottom line with the
 * time, the prefix and the related position, and on click records the user in a local id holder
 * chosen by the prefix. Clicking a card opens UserDetailActivity with the summary, uuid and
 * position id. In FAVOR style, a long press asks for confirmation and calls the delete-favorite
 * API on a network thread pool. Back on the UI thread, it then drops the entry, and shows the
 * empty view when no favorite ids remain.
 */
public class SummaryUserAdapter extends RecyclerView.Adapter<SummaryUserAdapter.ViewHolder> {
    /**
     * This list is shared with callers. addData appends to it, and a successful unfavorite removes
     * from it, so it must be mutable and non-null.
     */
    public List<SummaryUserInfo> mList;
    public Activity mActivity;
    /**
     * style stays 0 unless the three-argument style constructor is used. Only the value FAVOR is
     * checked.
     */
    public int style;
    /**
     * A null prefix means the time goes into tv_time and the bottom position line is hidden. Two
     * specific prefix values also pick a local id holder.
     */
    public String prefix;
    public static final int FAVOR = 4;
    /**
     * new Handler() binds to the Looper of the thread that constructs the adapter, and the delayed
     * refreshes posted on click run there.
     */
    public final Handler handler = new Handler();

    public SummaryUserAdapter(List<SummaryUserInfo> mList, Activity mActivity) {
        this.mList = mList;
        this.mActivity = mActivity;
    }

    public SummaryUserAdapter(List<SummaryUserInfo> mList, Activity mActivity, int style) {
        this.mList = mList;
        this.mActivity = mActivity;
        this.style = style;
    }

    public SummaryUserAdapter(List<SummaryUserInfo> mList, Activity mActivity, String prefix) {
        this.mList = mList;
        this.mActivity = mActivity;
        this.prefix = prefix;
    }

    /**
     * An empty list is ignored. Otherwise only the new range is announced: with 10 existing rows
     * and 5 new ones, the insertion is reported at positions 10 to 14.
     */
    public void addData(List<SummaryUserInfo> list) {
        if (!list.isEmpty()) {
            int begin = mList.size();
            mList.addAll(list);
            notifyItemRangeInserted(begin, list.size());
        }
    }
    /**
     * The adapter now holds the caller's list itself, so later addData calls and removals change
     * that list. The whole RecyclerView is then redrawn.
     */
    public void changeData(List<SummaryUserInfo> list) {
        mList = list;
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return mList.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_boss_user_summary_item, parent, false);
        // The activity is passed so the ViewHolder can build its badge with it.
        return new ViewHolder(view, mActivity);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<SummaryUserInfo> getmList() {
        return mList;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SummaryUserInfo summaryUserInfo = mList.get(position);
        holder.positionName.setText(summaryUserInfo.getPositionName());
        // The salary text is built by CommonUtil from the start and end salary.
        holder.userSalary.setText(CommonUtil.getSalary(summaryUserInfo.getStartSalary(), summaryUserInfo.getEndSalary()));
        holder.userDegrade.setText(summaryUserInfo.getEduDegree());
        // The work-year label combines graduate year and work years through CommonUtil.
        String workYearDisplay = CommonUtil.getWorkYearDisplay(summaryUserInfo.getGraduateYear(), summaryUserInfo.getWorkYear());
        holder.userWorkYears.setText(workYearDisplay);
        holder.advantage.setText(summaryUserInfo.getAdvantage());
        holder.name.setText(summaryUserInfo.getName());
        ImageLoaderUtils.loadHeadUser(summaryUserInfo.getHeadImg(), holder.userHeaderImage, summaryUserInfo.getGender());
        // A gender value of 2 picks the female icon. Any other value shows the male icon.
        int headUserGenderResId = summaryUserInfo.getGender() == 2 ? R.mipmap.female : R.mipmap.male;
        holder.userHeaderImageGander.setImageDrawable(mActivity.getDrawable(headUserGenderResId));
        if (this.prefix != null) {
            holder.ll_bottom_position.setVisibility(View.VISIBLE);
            // The prefix line reads as the created time, a space, and then the prefix text.
            holder.tv_prefix.setText(summaryUserInfo.getCreatedAt() + " " + prefix);
            holder.tv_position.setText(summaryUserInfo.getRelationPositionName());
            boolean hasRead;
            switch (prefix) {
                case "收藏了":
                    // For this prefix, hasRead is taken from the followed-me ids stored for the
                    // recruiter.
                    List<String> followList = RecruiterLocalUserIdHolder.FOLLOWME_INSTANCE.getDataNonNull(mActivity);
                    hasRead = followList.contains(summaryUserInfo.getUuid());

                    holder.qBadgeView.b(0);
                    break;
                case "查看了":
                    // For this prefix, hasRead is taken from the seen-me ids stored for the
                    // recruiter.
                    List<String> seenList = RecruiterLocalUserIdHolder.SEENME_INSTANCE.getDataNonNull(mActivity);
                    hasRead = seenList.contains(summaryUserInfo.getUuid());
                    holder.qBadgeView.b(0);
                    break;
                default:
                    holder.qBadgeView.b(0);
                    break;
            }
        } else {
            // Without a prefix, the bottom line is removed and the creation time is shown in
            // tv_time instead.
            holder.ll_bottom_position.setVisibility(View.GONE);
            holder.tv_time.setText(summaryUserInfo.getCreatedAt());
            holder.qBadgeView.b(0);
        }

        // The listener captures this position's summary, so it stays correct until the holder is
        // bound again.
        holder.itemView.setOnClickListener(v->{
            // A click that Utility.isValidClick rejects does nothing.
            if(!Utility.isValidClick()) return;
            Intent intent = new Intent(mActivity, UserDetailActivity.class);
            intent.putExtra("summaryUserInfo", summaryUserInfo);
            intent.putExtra("uuid", summaryUserInfo.getUuid());
            intent.putExtra("positionId", summaryUserInfo.getPositionId());
            if (this.prefix != null) {
                // remember the user as seen and refresh the list shortly after
                switch (prefix) {
                    case "收藏了":
                        RecruiterLocalUserIdHolder.FOLLOWME_INSTANCE.addItem(summaryUserInfo.getUuid(), mActivity);
                        handler.postDelayed(() -> {
                            notifyDataSetChanged();
                        }, 500);
                        break;
                    case "查看了":
                        RecruiterLocalUserIdHolder.SEENME_INSTANCE.addItem(summaryUserInfo.getUuid(), mActivity);
                        handler.postDelayed(() -> {
                            notifyDataSetChanged();
                        }, 500);
                        break;
                }
            }
            // The detail activity is started in every mode, after any local holder update.
            mActivity.startActivity(intent);
        });
        // Only an adapter built with style FAVOR attaches the long-press listener. Every holder in
        // such an adapter gets it when bound.
        if (style == FAVOR) {
            holder.itemView.setOnLongClickListener(v -> {
                Dialog dialog = new EaseAlertDialog(mActivity, null
                        , "确定要取消收藏人才 \""+summaryUserInfo.getName()+"\" 吗？", null
                        , (confirmed, bundle) -> {
                    // Only a confirmed dialog leads to the network call; cancelling does nothing.
                    if(confirmed){
                        // The delete request runs on the network thread pool, and every UI change
                        // afterwards is posted back with runOnUiThread.
                        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                            System.out.println("取消收藏开始--------------------：");
                            ResponseBody responseBody = RecruiterApiImpl.getInstance().deleteFavoriteUser(IdentityCache.INSTANCE.getUuid(mActivity), IdentityCache.INSTANCE.getToken(mActivity), summaryUserInfo.getUuid());
                            // A null response skips the authentication check and falls through to
                            // the error message below.
                            if(responseBody == null || Utility.authenticationValid(mActivity, responseBody.getCode())){
                                // Only a non-null response with code 200 counts as success.
                                if (responseBody != null && responseBody.getCode() == 200) {
                                    mActivity.runOnUiThread(()->{
                                        // The entry is removed by equality from the shared list,
                                        // and then the whole list is redrawn.
                                        mList.remove(summaryUserInfo);
                                        notifyDataSetChanged();
                                        RecruiterFavoriteUserIdHolder recruiterFavoriteUserIdHolder = RecruiterFavoriteUserIdHolder.getInstance();
                                        // The local favorite id list is updated too. A null result
                                        // from the holder skips that update and the empty-view
                                        // switch.
                                        List<String> favoriteUserId = recruiterFavoriteUserIdHolder.getData(mActivity);
                                        if(favoriteUserId!=null){
                                            favoriteUserId.remove(summaryUserInfo.getUuid());
                                            if(favoriteUserId.isEmpty()){
                                                // The hosting activity's layout must contain
                                                // ll_empty_view and user_info_list. Otherwise
                                                // findViewById returns null and the setVisibility
                                                // calls fail.
                                                View emptyView = mActivity.findViewById(R.id.ll_empty_view);
                                                View favoriteUserList = mActivity.findViewById(R.id.user_info_list);
                                                emptyView.setVisibility(View.VISIBLE);
                                                favoriteUserList.setVisibility(View.GONE);
                                            }
                                        }
                                    });
                                } else{
                                    // Any other code, or a null response, shows the error through
                                    // Utility. When authenticationValid returns false, nothing
                                    // more happens here.
                                    mActivity.runOnUiThread(() -> Utility.showErrorMsgByResponse(responseBody, mActivity));
                                }
                            }
                        });
                    }
                }, true);
                // The dialog is shown first, and then its window background is replaced with the
                // rounded white drawable.
                dialog.show();
                dialog.getWindow().setBackgroundDrawableResource(com.hyphenate.easeui.R.drawable.round_white);
                // Returning true consumes the long press, so the click listener does not also open
                // the detail screen.
                return true;
            });}
    }


    /**
     * Looks up every card view once per holder, and creates the badge that onBindViewHolder
     * updates on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name, userWorkYears, userDegrade, advantage, userSalary, positionName, tv_prefix, tv_time, tv_position;
        public e_2 qBadgeView;
        public CircleImageView userHeaderImage;
        public CircleImageView userHeaderImageGander;
        public LinearLayout ll_bottom_position;

        /**
         * The constructor is private, so only the enclosing adapter creates holders, passing its
         * activity as the context for the badge.
         */
        private ViewHolder(View view, Context context) {
            super(view);
            name = view.findViewById(R.id.username);
            tv_time = view.findViewById(R.id.tv_time);
            userHeaderImage = view.findViewById(R.id.user_head_image_url);
            userHeaderImageGander = view.findViewById(R.id.user_header_gender);
            advantage = view.findViewById(R.id.user_advantage);
            userWorkYears = view.findViewById(R.id.user_work_years);
            userDegrade = view.findViewById(R.id.user_degrade);
            userSalary = view.findViewById(R.id.user_salary);
            positionName = view.findViewById(R.id.position_name);
            tv_prefix = view.findViewById(R.id.tv_prefix);
            tv_position = view.findViewById(R.id.tv_position);
            ll_bottom_position = view.findViewById(R.id.ll_bottom_position);
            // badge attached to the prefix text
            qBadgeView = new e_2(context);
            qBadgeView.a(tv_prefix).b(4, true).a(Gravity.START | Gravity.CENTER_VERTICAL);
        }
    }
}
