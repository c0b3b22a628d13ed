/*
 * Binds a list of UserSummaryInfo candidates into RecyclerView rows inflated from find_user_item,
 * filling each FindUserViewHolder with name, work years, degree, salary, company, advantage text,
 * avatar, gender icon, age and comma-separated tags. Tapping a row or any of its tags calls
 * onClick. With a UserDetailDataCache set, onClick starts UserDetailPagerActivity; without one it
 * starts UserDetailActivity, in both cases for a result. The list, positionId and key are shared
 * state: refresh replaces them and addData appends items not already present.
 * setUserDetailDataCache and refresh both hand the cache the same list the adapter shows.
 */
package com.example.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.android.data.UserDetailDataCache;
import com.example.android.ui.boss.UserDetailActivity;
import com.example.android.ui.boss.UserDetailPagerActivity;
import com.example.android.utils.CommonUtil;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.model.position.PositionShortInfo;
import com.hyphenate.common.model.user.UserShortWorkInfo;
import com.hyphenate.common.model.user.UserSummaryInfo;
import com.hyphenate.common.utils.ImageLoaderUtils;
import com.hyphenate.common.utils.StringUtil;

import f.r0.a.a.c_2;

import java.util.Calendar;
import java.util.List;

/*
用以展示候选人列表的adapter
 */
public class FindUserSimpleAdapter extends RecyclerView.Adapter<FindUserViewHolder> {
    public Activity mContext;
    public List<UserSummaryInfo> mDatas;
    public LayoutInflater mInflater;
    public UserDetailDataCache userDetailDataCache;
    /**
     * Sent as the "positionId" extra only when above zero, so the default 0 means no position.
     */
    public int positionId;
    /**
     * Passed to UserDetailActivity as the "key" extra only when non-empty.
     */
    public String key;
    /**
     * Set to true only by the PositionShortInfo constructor and forwarded to both detail screens.
     */
    public boolean allowChangePosition;
    /**
     * Captured once when the adapter is built; Calendar.MONTH is zero-based, hence the +1 so
     * January is 1. getLatestWorkTime uses these as the end of a range ending in 至今.
     */
    public int currentYear = Calendar.getInstance().get(Calendar.YEAR);
    public int currentMonth = Calendar.getInstance().get(Calendar.MONTH)+1;

    public FindUserSimpleAdapter(Activity mContext, List<UserSummaryInfo> mDatas) {
        this.mContext = mContext;
        this.mDatas = mDatas;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Leaves positionId at 0 when positionInfo is null, and enables position change in the detail
     * screens.
     */
    public FindUserSimpleAdapter(Activity mContext, List<UserSummaryInfo> mDatas,PositionShortInfo positionInfo){
        this(mContext,mDatas);
        if(positionInfo!=null) {
            this.positionId = positionInfo.getId();
        }
        allowChangePosition = true;
        System.out.println("职位ID="+positionId);
    }

    /**
     * Sets key and positionId directly and leaves allowChangePosition false.
     */
    public FindUserSimpleAdapter(Activity mContext, List<UserSummaryInfo> mDatas,String key,int positionId){
        this(mContext,mDatas);
        this.key = key;
        this.positionId = positionId;
        System.out.println("关键字="+key);
    }

    @Override
    public FindUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.find_user_item, parent, false);
        return new FindUserViewHolder(v);
    }

    //添加数据
    public void addData(List<UserSummaryInfo> userInfoList) {
        // Appends only items not already in mDatas by List.contains, which compares with equals,
        // then notifies one inserted range starting at the old size. Example: old size 10 and 3
        // new items out of 5 incoming notifies (10, 3). Empty or all-duplicate input notifies
        // nothing. userInfoList must not be null.
        if(!userInfoList.isEmpty()) {
            int first = mDatas.size();
            int count=0;
            for (UserSummaryInfo info:userInfoList) {
                if(!mDatas.contains(info)) {
                    mDatas.add(info);
                    count++;
                }
            }
            if(count>0){
                notifyItemRangeInserted(first, count);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * The isValidClick guard drops rapid repeated taps. The pager screen gets only the cache type
     * and row index, so it must read the user from the cache. The single detail screen instead
     * gets the uuid, the work-years text currently shown in the row, desireId and the whole
     * summary object.
     */
    private void onClick(FindUserViewHolder holder, int position, UserSummaryInfo userInfo){
        //防止快速点击
        if(!Utility.isValidClick()){
            return;
        }
        Intent intent;
        if(userDetailDataCache!=null){
            intent = new Intent(mContext, UserDetailPagerActivity.class);
            intent.putExtra("type",userDetailDataCache.getCacheType());
            intent.putExtra("index",position);
            intent.putExtra("allowChangePosition",allowChangePosition);
        }else {
            intent = new Intent(mContext, UserDetailActivity.class);
            intent.putExtra("uuid", userInfo.getUserInfo().getUuid());
            intent.putExtra("workYear", holder.tv_workyears.getText().toString());
            intent.putExtra("desireId", userInfo.getWorkInfo().getDesireId());
            intent.putExtra("summary",userInfo);
            intent.putExtra("allowChangePosition",allowChangePosition);
            if(!TextUtils.isEmpty(key)){
                intent.putExtra("key",key);
            }
        }
        // Attached to either intent, but only when positive.
        if(positionId>0)
            intent.putExtra("positionId",positionId);
        // The hosting Activity receives the outcome in onActivityResult under request code 9024.
        mContext.startActivityForResult(intent,9024);
    }

    @Override
    public void onBindViewHolder(FindUserViewHolder holder, final int position) {
        // getUserInfo, getWorkInfo, getWorkYear and getAdvantage are dereferenced without null
        // checks, so each item must carry all of them.
        final UserSummaryInfo userInfo = mDatas.get(position);
        UserShortWorkInfo workInfo = userInfo.getWorkInfo();
        holder.tv_username.setText(userInfo.getUserInfo().getName());
        holder.tv_workyears.setText(CommonUtil.getWorkYearDisplay(userInfo.getUserInfo().getGraduateYear(),userInfo.getUserInfo().getWorkYear()));
        // The company block is hidden when the work-year text starts with 无工作 or the company name
        // is empty.
        if(userInfo.getUserInfo().getWorkYear().startsWith("无工作")|| TextUtils.isEmpty(userInfo.getWorkInfo().getCompanyName())){
            holder.user_company.setVisibility(View.GONE);
        }else
            holder.user_company.setVisibility(View.VISIBLE);
        holder.tv_degrade.setText(CommonUtil.getDegree(workInfo.getEduDegree()));
        holder.tv_salary.setText(CommonUtil.getSalary(workInfo.getStartSalary(),workInfo.getEndSalary()));
        holder.tv_user_company_name.setText(workInfo.getCompanyName());
        holder.tv_user_company_job_name.setText(workInfo.getPositionName());
        String adv = userInfo.getUserInfo().getAdvantage().trim();
        if(adv.isEmpty()){
            // The ll_adv container is looked up on each bind rather than being held by the view
            // holder.
            holder.itemView.findViewById(R.id.ll_adv).setVisibility(View.GONE);
        }else {
            holder.itemView.findViewById(R.id.ll_adv).setVisibility(View.VISIBLE);
            holder.tv_user_adv.setText(adv);
        }
        // A recycled row whose tag already equals this head image URL skips the reload; a null URL
        // always reloads. The gender icon is set only in this branch, with gender 2 showing female
        // and any other value male. The tag is then set to the new URL for the next comparison.
        if(userInfo.getUserInfo().getHeadImg()==null||!userInfo.getUserInfo().getHeadImg().equals(holder.cv_header.getTag())) {
            ImageLoaderUtils.loadHeadUser(userInfo.getUserInfo().getHeadImg(), holder.cv_header,userInfo.getUserInfo().getGender());
            int res = userInfo.getUserInfo().getGender() == 2 ? R.mipmap.female: R.mipmap.male;
            holder.cv_gender.setImageDrawable(mContext.getDrawable(res));
            holder.cv_header.setTag(userInfo.getUserInfo().getHeadImg());
        }
        // Age comes from CommonUtil.getAge on the birthday, with 岁 appended.
        holder.tv_age.setText(CommonUtil.getAge(userInfo.getUserInfo().getBirthday())+"岁");
        if(!TextUtils.isEmpty(userInfo.getUserInfo().getTags())){
            holder.user_tags.setVisibility(View.VISIBLE);
            String[] tags = StringUtil.getCommaSplitArray(userInfo.getUserInfo().getTags());
            // A new tag adapter is built from the split array on every bind. Its getView inflates
            // tag_tv_plain for each tag and shows the tag's toString().
            holder.user_tags.setAdapter(new c_2(tags) {
                @Override
                public View getView(f.r0.a.a.a_2 parent, int position, Object o) {
                    TextView tv = (TextView)LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_tv_plain, holder.user_tags, false);
                    tv.setText(o.toString());
                    return tv;
                }
            });
            // Tag taps open the same detail screen as row taps; the listener returns false.
            holder.user_tags.setOnTagClickListener((view, position1, parent) -> {
                onClick(holder,position,userInfo);
                return false;
            });
        }else
            holder.user_tags.setVisibility(View.GONE);
        // The listener captures the position and item from this bind.
        holder.itemView.setOnClickListener((view)->{
            onClick(holder,position,userInfo);
        });
    }

    /**
     * Replaces the list reference instead of copying into it, then gives that same list to the
     * cache if one is set. positionId and key change only when the new values are non-null, and
     * every row is redrawn.
     */
    public void refresh(List<UserSummaryInfo> mDatas,PositionShortInfo positionInfo,String key){
        this.mDatas = mDatas;
        if(userDetailDataCache!=null)
            userDetailDataCache.setUserList(mDatas);
        if(positionInfo!=null) {
            this.positionId = positionInfo.getId();
        }
        if(key!=null)
            this.key = key;
        this.notifyDataSetChanged();
    }

    /**
     * Runs the three-argument refresh, then overwrites positionId unconditionally, so the int
     * argument wins over positionInfo.
     */
    public void refresh(List<UserSummaryInfo> mDatas,PositionShortInfo positionInfo,String key,int positionId){
        this.refresh(mDatas,positionInfo,key);
        this.positionId = positionId;
    }

    /**
     * A non-null cache also receives the current list, and from then on onClick opens the pager
     * screen.
     */
    public void setUserDetailDataCache(UserDetailDataCache cache){
        this.userDetailDataCache = cache;
        if(this.userDetailDataCache!=null)
            this.userDetailDataCache.setUserList(mDatas);
    }

    /**
     * Formats the span between two year.month strings, where end may be 至今 for now. Either side
     * being 1990以前 short-circuits to 30年以上. Otherwise both must split on the dot into a year and a
     * month, or parsing throws.
     */
    private String getLatestWorkTime(String start,String end){
        if(start.equals("1990以前")||end.equals("1990以前"))
            return "30年以上";
        int yearEnd = currentYear;
        int monthEnd = currentMonth;
        if(!end.equals("至今")) {
            String[] endTime = end.split("\\.");
            yearEnd = Integer.valueOf(endTime[0]);
            monthEnd = Integer.valueOf(endTime[1]);
        }
        String[] startTime = start.split("\\.");
        // Example: start 2018.3 and end 2020.10 give (2020-2018)*12+10-3 = 31 months, which is 2
        // years with 7 left over. Since 7 is at least 6 the result is 2年半, while 2020.1 to 2020.1
        // gives 0 and returns 1个月以内.
        int month = (yearEnd-Integer.valueOf(startTime[0]))*12+monthEnd-Integer.valueOf(startTime[1]);
        if(month<12){
            return month<=0?"1个月以内": month+"个月";
        }else {
            int year = month / 12;
            month = month%12;
            return month<6?(year+"年"):(year+"年半");
        }
    }

}
