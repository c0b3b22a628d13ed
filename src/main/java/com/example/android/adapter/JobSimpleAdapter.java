/*
 * Shows job postings as RecyclerView rows inflated from R.layout.job_item and held by
 * JobViewHolder. onBindViewHolder fills each row with title, company, location, tags, salary and
 * recruiter data. It greys the row when the position status is not 2, and adds a bottom note line
 * whose content depends on the style field. Row and tag taps go through onItemClick, which opens a
 * pager detail screen when a JobDetailDataCache is attached and a single detail screen otherwise.
 * addData, setmDatas and setJobDataCache each push the current list into that cache, so the row
 * index handed to the pager matches the cached list.
 */
package com.example.android.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.android.common.ActiveStatus;
import com.example.android.data.JobDetailDataCache;
import com.example.android.ui.user.JobDetailActivity;
import com.example.android.ui.user.JobDetailPagerActivity;
import com.example.android.utils.CommonUtil;
import com.example.android.utils.Utility;
import com.example.android.view.TagAdapter;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.UserApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.CompanyScaleItemHolder;
import com.hyphenate.common.data.holder.EduItemHolder;
import com.hyphenate.common.data.holder.WorkExpItemHolder;
import com.hyphenate.common.data.holder.user.UserFavoritePositionIdHolder;
import com.hyphenate.common.data.holder.user.UserLocalIdListHolder;
import com.hyphenate.common.model.Item;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.position.PositionShortInfo;
import com.hyphenate.common.model.position.PositionSummaryInfo;
import com.hyphenate.common.model.recruiter.RecruiterSummary;
import com.hyphenate.common.model.user.EduItem;
import com.hyphenate.common.utils.ImageLoaderUtils;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.easeui.widget.EaseAlertDialog;

import f.r0.a.a.a_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JobSimpleAdapter extends RecyclerView.Adapter<JobViewHolder> {

    /**
     * Backing list, kept by reference: addData appends to it in place and the favourite long-press
     * removes from it, so the caller's list is changed too.
     */
    public List<PositionSummaryInfo> mDatas;
    public LayoutInflater mInflater;
    /**
     * When true, locations include the city and the recruiter active-status label is hidden; when
     * false, the city is dropped and the label is shown.
     */
    public boolean visibleCity = true;
    /**
     * When true, the company row is hidden, the full address becomes the first tag in place of the
     * position's own tags, and onCreateViewHolder swaps the divider lines.
     */
    public boolean hideCompany;

    public Activity mContext;
    /**
     * Optional; when set, item clicks open the pager screen by row index, so it is kept pointed at
     * the same list as mDatas.
     */
    public JobDetailDataCache jobDataCache;

    /**
     * Picks the bottom note line: DEFAULT_STYLE leaves ll_bottom as inflated, while any larger
     * value shows it and fills tv_note as the switch in onBindViewHolder decides.
     */
    public int style = 0;
    public static final int DEFAULT_STYLE= 0;
    public static final int DISPLAY_TIME = 1;
    public static final int DISPLAY_SEEN = 2;
    public static final int DISPLAY_FOLLOW = 3;
    public static final int DISPLAY_TIME_FAVOR = 4;
    /**
     * Bound to the looper of the thread that builds the adapter; onItemClick uses it to post a
     * full refresh 500 ms after a seen or follow item is recorded.
     */
    public final Handler handler = new Handler();

    public JobSimpleAdapter(Activity context, List<PositionSummaryInfo> data) {
        mContext=context;
        mDatas = data;
        mInflater= LayoutInflater.from(context);
    }

    public JobSimpleAdapter(Activity context, List<PositionSummaryInfo> data, int style) {
        this(context,data);
        this.style=style;
    }
    public JobSimpleAdapter(Activity context, List<PositionSummaryInfo> data, boolean isHideCompany) {
        this(context,data);
        this.hideCompany = isHideCompany;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }
    @Override
    public long getItemId(int position){
        // Returns the job's own id rather than the row index; RecyclerView only uses this when
        // stable ids are enabled.
        return mDatas.get(position).getPosition().getId();
    }

    /**
     * Appends a page, re-syncs the cache and announces only the new range; e.g. 20 existing rows
     * plus 10 new ones notifies rows 20 to 29. An empty page sends no notification.
     */
    public void addData(List<PositionSummaryInfo> datas){
        if (!datas.isEmpty()){
            int position =mDatas.size();
            mDatas.addAll(datas);
            if (jobDataCache !=null){
                jobDataCache.setJobList(mDatas);
            }
            notifyItemRangeInserted(position,datas.size());
        }
    }

    /**
     * Linear search of the education dictionary from EduItemHolder; a null dictionary or an
     * unmatched id returns the fixed fallback label.
     */
    private String getEduStringById(int id){
        List<EduItem> eduItemList = EduItemHolder.INSTANCE.getData(mContext);

        if (eduItemList !=null){
            for (EduItem item : eduItemList){
                if (id == item.getId())
                    return item.getName();
            }
        }
        return "学历不限";
    }

    /**
     * Same lookup for work-experience ids; an empty dictionary also falls through to the fallback
     * label.
     */
    private String getExpStringById(int id){
        List<Item> expItemList = WorkExpItemHolder.INSTANCE.getData(mContext);

        if (expItemList !=null&&!expItemList.isEmpty()){
            for (Item item : expItemList){
                if (id == item.getId())
                    return item.getName();
            }
        }
        return "经验不限";
    }

    /**
     * Binds a holder that may have been used by another row, so most colours and visibilities are
     * set in both branches of each choice to clear what the previous row left.
     */
    @Override
    public void onBindViewHolder(final JobViewHolder holder, final int position) {
        PositionSummaryInfo postionSummary= mDatas.get(position);
        PositionShortInfo position1= postionSummary.getPosition();
        RecruiterSummary recruiter= postionSummary.getRecruiter();
        holder.tv_title.setText(position1.getPositionName());

        // With hideCompany the whole company row is hidden; setTags then puts the address into the
        // tags instead.
        if (hideCompany){
            holder.rl_second.setVisibility(View.GONE);
        }else {
            holder.tv_company.setText(postionSummary.getCompany().getShortName());
        }
        if(visibleCity){
            holder.tv_location.setText(CommonUtil.getAddress(position1.getCity(),position1.getArea(),position1.getBusinessArea()));
        }else {
            holder.tv_location.setText(CommonUtil.getAddressWithOutCity(position1.getCity(),position1.getArea(),position1.getBusinessArea()));
        }

        setTags(holder,position1);

        // Scale labels are keyed by the company's scale code.
        Map<Integer,String> map = CompanyScaleItemHolder.INSTANCE.getScaleMap(mContext);
        // An unknown scale clears the text on a recycled view.
        String size = map.get(Integer.valueOf(postionSummary.getCompany().getCompanyScale()));
        if(size!=null) {
            holder.job_company_scale.setText(size);
        } else {
            holder.job_company_scale.setText("");
        }
        holder.tv_boss.setText(recruiter.getName() + " • " + recruiter.getDuty());
        holder.tv_distance.setText(postionSummary.getPosition().getDistanceInDisplay());
        // Checks the text as rendered, so a missing distance hides the view instead of leaving an
        // empty gap.
        if ( holder.tv_distance.getText().toString().isEmpty()){
            holder.tv_distance.setVisibility(View.GONE);
        }else {
            holder.tv_distance.setVisibility(View.VISIBLE);
        }
        // status 2 means the position is still open
        if(postionSummary.getPosition().getStatus() != 2){
            // Not open: every text is greyed and the salary slot shows a fixed stopped-hiring
            // label instead of the amount.
            holder.tv_title.setTextColor(mContext.getColor(com.hyphenate.easeui.R.color.colorDarkGrey));
            holder.tv_company.setTextColor(mContext.getColor(com.hyphenate.easeui.R.color.colorDarkGrey));
            holder.tv_salary.setTextColor(mContext.getColor(com.hyphenate.easeui.R.color.colorDarkGrey));
            holder.job_company_scale.setTextColor(mContext.getColor(com.hyphenate.easeui.R.color.colorDarkGrey));
            holder.tv_boss.setTextColor(mContext.getColor(com.hyphenate.easeui.R.color.colorDarkGrey));
            holder.tv_distance.setTextColor(mContext.getColor(com.hyphenate.easeui.R.color.colorDarkGrey));
            holder.tv_salary.setText("停止招聘");
        }else {
            // Open: normal colours are restored, since this holder may have been greyed for an
            // earlier row, and the salary is built from the low, high and month values.
            holder.tv_title.setTextColor(mContext.getColor(com.hyphenate.easeui.R.color.colorLightBlack));
            holder.tv_company.setTextColor(mContext.getColor(com.hyphenate.easeui.R.color.colorLightBlack));
            holder.tv_salary.setTextColor(mContext.getColor(R.color.colorGreen));
            holder.job_company_scale.setTextColor(mContext.getColor(com.hyphenate.easeui.R.color.colorLightBlack));
            holder.tv_boss.setTextColor(mContext.getColor(com.hyphenate.easeui.R.color.colorLightBlack));
            holder.tv_distance.setTextColor(mContext.getColor(com.hyphenate.easeui.R.color.colorLightBlack));
            holder.tv_salary.setText(CommonUtil.getSalaryAndMonth(position1.getSalaryDown(),position1.getSalaryUp(),position1.getSalaryMonth()));
        }

        holder.tv_active_status.setText(ActiveStatus.getStatusByTime(recruiter.getOnlineAt()).value());

        // Only these two exact nature strings get a coloured badge; any other value, null
        // included, hides it.
        if ("兼职".equals(position1.getWorkNature())){
            holder.tv_nature.setBackground(mContext.getDrawable(com.hyphenate.easeui.R.drawable.blue_stroke));
            holder.tv_nature.setTextColor(mContext.getColor(com.hyphenate.easeui.R.color.btn_blue_normal));
            holder.tv_nature.setText(position1.getWorkNature());
            holder.tv_nature.setVisibility(View.VISIBLE);
        }else if ("实习".equals(position1.getWorkNature())){
            holder.tv_nature.setBackground(mContext.getDrawable(com.hyphenate.easeui.R.drawable.orange_stroke));
            holder.tv_nature.setTextColor(mContext.getColor(com.hyphenate.easeui.R.color.orange));
            holder.tv_nature.setText(position1.getWorkNature());
            holder.tv_nature.setVisibility(View.VISIBLE);
        }else {
            holder.tv_nature.setVisibility(View.GONE);
        }

        // Carries the note suffix from DISPLAY_SEEN into the DISPLAY_FOLLOW case below.
        String title="";
        if (style>DEFAULT_STYLE){
            holder.ll_bottom.setVisibility(View.VISIBLE);

            switch (style) {
            case DISPLAY_TIME:
                holder.tv_note.setText(position1.getCreatedAt());
                break;
            case DISPLAY_TIME_FAVOR:
                holder.tv_note.setText(position1.getCreatedAt());
                break;
            // DISPLAY_SEEN has no break, so it continues into DISPLAY_FOLLOW; title is then
            // non-empty, so the followed suffix is skipped and the same seen text is set again.
            case DISPLAY_SEEN:
                title = " 查看了你";
                String actionDate = position1.getCreatedAt();
                holder.tv_note.setText(actionDate + title);
                holder.tv_note.setTextColor(mContext.getColor(com.hyphenate.easeui.R.color.colorDarkGrey));
            case DISPLAY_FOLLOW:
                if ("".equals(title)) {
                    title = " 收藏了你";
                }
                holder.tv_note.setText(position1.getCreatedAt() +title);
                holder.tv_note.setTextColor(mContext.getColor(com.hyphenate.easeui.R.color.colorDarkGrey));

                List<Integer> followMeIds = (List<Integer>)  (style == DISPLAY_FOLLOW ?
                        UserLocalIdListHolder.FOLLOWME_INSTANCE.getDataNonNull(mContext):
                        UserLocalIdListHolder.SEENME_INSTANCE.getDataNonNull(mContext));

                // the unread badge is kept hidden
                boolean no_read = false;
                holder.qBadgeView.b(no_read ? 1 : 0);
            }
    }

        // The active-status label is shown only when the city is left out of the location.
        if(visibleCity){
            holder.tv_active_status.setVisibility(View.GONE);
        }else{
            holder.tv_active_status.setVisibility(View.VISIBLE);
        }
        // The last loaded URL is kept in the image view's tag, so rebinding with the same URL
        // skips the reload. A null URL always calls the loader and stores null as the tag.
        if(recruiter.getHeadImg()==null || !recruiter.getHeadImg().equals(holder.recruit_header_url.getTag())) {
            ImageLoaderUtils.loadHeadBoss(recruiter.getHeadImg(), holder.recruit_header_url);
            holder.recruit_header_url.setTag(recruiter.getHeadImg());
        }

        // The location and distance row collapses only when both texts are blank after trimming.
        if (holder.tv_location.getText().toString().trim().isEmpty() && holder.tv_distance.getText().toString().trim().isEmpty()) {
            holder.job_company.setVisibility(View.GONE);
        } else {
            holder.job_company.setVisibility(View.VISIBLE);
        }

        // Both listeners capture the position at bind time; onItemClick sends it to the pager as
        // the index into the cached list.
        holder.itemView.setOnClickListener(view -> onItemClick(position, position1));

        holder.job_tags.setOnTagClickListener((view, tagPosition, parent) -> {
            onItemClick(position, position1);
            return false;
        });

        // Only the favourites style offers removal by long press, after a confirm dialog.
        if(this.style == DISPLAY_TIME_FAVOR){
            holder.itemView.setOnLongClickListener(view -> {
                Dialog alertDialog = new EaseAlertDialog(mContext, null, "确定要取消收藏职位 \""+position1.getPositionName()+"\" 吗？",
                        null, (confirmed, bundle) -> {
                            if (confirmed){
                                // The delete request runs on the network pool. A failed
                                // authentication check returns with no UI change. A null or
                                // non-200 response shows an error on the UI thread.
                                ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                                    System.out.println("取消收藏开始--------------------：");
                                    ResponseBody msg = UserApiImpl.getInstance().deleteFavoritePosition
                                            (IdentityCache.INSTANCE.getUuid(mContext),IdentityCache.INSTANCE.getToken(mContext),position1.getId());
                                    if (msg != null && !Utility.authenticationValid(mContext,msg.getCode())){
                                        return;
                                    }
                                    if ( msg != null && msg.getCode()== 200){
                                        // List and view changes run on the UI thread. The row is
                                        // removed by object, not by index, so a shifted position
                                        // cannot remove the wrong row.
                                        mContext.runOnUiThread(()->{
                                            mDatas.remove(postionSummary);
                                            notifyDataSetChanged();
                                            List<Integer> fav_id_list =
                                                    UserFavoritePositionIdHolder.getInstance().getData(mContext);
                                            if (fav_id_list!=null){
                                                // Boxing the id makes remove() match by value; a
                                                // plain int would be taken as an index.
                                                fav_id_list.remove(new Integer(position1.getId()));
                                                if (fav_id_list.isEmpty()){
                                                    // When no favourite ids remain, the hosting
                                                    // activity's empty view replaces its list; this
                                                    // relies on that layout having both ids.
                                                    mContext.findViewById(R.id.empty_list).setVisibility(View.VISIBLE);
                                                    mContext.findViewById(R.id.favorite_list).setVisibility(View.GONE);
                                                }
                                            }
                                        });
                                    }else {
                                        mContext.runOnUiThread(()->{
                                            Utility.showErrorMsgByResponse(msg,mContext);
                                        });
                                    }});
                            }
                        }, true );
                alertDialog.show();
                Window window = alertDialog.getWindow();
                window.setBackgroundDrawableResource(com.hyphenate.easeui.R.drawable.round_white);
                // Returning true consumes the long press, so the row's click listener does not
                // also fire.
                return true; });
            }
        }

    /**
     * Ignores rapid repeat taps. With a cache, the pager gets the cache type and row index and
     * reads the job from the cache. Without one, the single-detail screen gets the id and the
     * short info object.
     */
    private void onItemClick(int position, PositionShortInfo position1) {
        if (!Utility.isValidClick()) {
            return;
        }
        Intent intent;
        if (jobDataCache !=null){
            intent=new Intent(mContext, JobDetailPagerActivity.class);
            intent.putExtra("type",jobDataCache.getCacheType());
            intent.putExtra("index",position);
        }else {
            intent=new Intent(mContext, JobDetailActivity.class);
            intent.putExtra("id",position1.getId());
            intent.putExtra("positionShortInfo", position1);

            // Only in the non-cache branch: the seen or follow style stores the job id in its
            // local list, and a full refresh is posted 500 ms later.
            if (style == DISPLAY_SEEN)  {
                UserLocalIdListHolder.SEENME_INSTANCE.addItem(position1.getId(), mContext);
                handler.postDelayed(() -> { notifyDataSetChanged(); }, 500);
            } else if (style == DISPLAY_FOLLOW) {
                UserLocalIdListHolder.FOLLOWME_INSTANCE.addItem(position1.getId(), mContext);
                handler.postDelayed(() -> { notifyDataSetChanged(); }, 500);
            }
        }

        // Started for a result with request code 9024, so the host activity's onActivityResult
        // receives the outcome under that code.
        mContext.startActivityForResult(intent, 9024);
    }

    /**
     * Tag order is the address (hideCompany only), then education, then experience, then the
     * position's own tags (only without hideCompany). Those are split on the full-width comma if
     * one is present, else on the ASCII comma. So "A，B" and "A,B" both give [A, B], while "A，B,C"
     * gives [A, B,C]. The literal "+ 自定义" entry is skipped.
     */
    private void setTags(JobViewHolder holder, PositionShortInfo position) {
        List<String> tags = new ArrayList<>();

        if (hideCompany){
            tags.add(CommonUtil.getAddress(position.getCity(),position.getArea(),position.getBusinessArea()));
        }

        tags.add(getEduStringById(position.getEducation()));
        tags.add(getExpStringById(position.getWorkExperience()));

        if (!hideCompany){
            if (position.getPositionTags()!= null) {
                for (String string : position.getPositionTags().contains("，") ? position.getPositionTags().split("，") : position.getPositionTags().split(",") ) {
                    if (! "+ 自定义".equals(string)) {
                        tags.add(string);
                    }
                }
            }
        }

        // A new TagAdapter is set on every bind; it inflates one plain tag TextView per string.
        holder.job_tags.setAdapter(new TagAdapter(tags) {
            @Override
            public View getView(a_2 parent, int position, Object o) {
                TextView tv = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_tv_plain,
                        holder.job_tags, false);
                tv.setText(o.toString());
                return tv;
            }
        });

    }

    /**
     * Single view type. With hideCompany the thick divider is hidden and the thin one shown; the
     * Activity is passed so the holder can build its badge view.
     */
    @Override
    public JobViewHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
        View view = mInflater.inflate(R.layout.job_item, arg0, false);

        if (hideCompany){
            view.findViewById(R.id.line).setVisibility(View.GONE);
            view.findViewById(R.id.line_thin).setVisibility(View.VISIBLE);
        }

        JobViewHolder viewHolder = new JobViewHolder(view,mContext);
        return viewHolder;
    }

    /**
     * Only rows bound after the call change, because no notify is sent.
     */
    public void setVisibleCity(boolean visibleCity){
        this.visibleCity=visibleCity;
    }

    public List<PositionSummaryInfo> getmDatas(){
        return mDatas;
    }
    /**
     * Swaps in the given list by reference, re-syncs the cache and redraws every row.
     */
    public void setmDatas(List<PositionSummaryInfo> mDatas) {
        this.mDatas = mDatas;
        if (jobDataCache !=null){
            jobDataCache.setJobList(mDatas);
        }
        this.notifyDataSetChanged();
    }

    /**
     * An attached cache gets the current list at once; passing null sends clicks back to the
     * single-detail screen.
     */
    public void setJobDataCache(JobDetailDataCache jobDataCache) {
        this.jobDataCache = jobDataCache;
        if (jobDataCache !=null){
            jobDataCache.setJobList(mDatas);
        }
    }

}
