/*
 * Shows a paged list of recommended positions for the user's selected job desire, city, area and
 * filters, and lets the user change those inputs. onCreateView binds the views, builds one tab per
 * job desire and wires the listeners. onActivityCreated loads the first page in the background and
 * installs the adapter. Every later reload goes through refresh(), then onRefreshFinish(), then
 * (one second later) refreshRecommendResult(), then getRecommendData() on a network thread.
 * Selection state is shared through JobDetailDataCache.RECOMMEND_INSTANCE (desire, sort type,
 * pagination, area, filter count) and UserData's current city code, and latestRequestTime lets
 * getRecommendData drop results of requests that a newer one has superseded.
 */
package com.example.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.android.adapter.JobSimpleAdapter;
import com.example.android.data.JobDetailDataCache;
import com.example.android.ui.user.AreaFilterActivity;
import com.example.android.ui.user.JobCompanyFilterActivity;
import com.example.android.ui.user.JobCompanySearchActivity;
import com.example.android.ui.user.JobDesireManagerActivity;
import com.example.android.ui.user.PrivacySettingActivity;
import com.example.android.ui.user.UserRoleSwitchActivity;
import com.example.android.utils.Utility;
import com.example.android.view.MyLoadingMoreFooter;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.PositionApiImpl;
import com.hyphenate.common.cache.CommonFilterCache;
import com.hyphenate.common.constants.UserRole;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.CityAreaDataHolder;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.data.integrity.UserCheckingRecord;
import com.hyphenate.common.model.GenericType;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.city.AreaSelections;
import com.hyphenate.common.model.position.JobDesire;
import com.hyphenate.common.model.position.PositionRequest;
import com.hyphenate.common.model.position.PositionSummaryData;
import com.hyphenate.common.model.position.PositionSummaryInfo;
import com.hyphenate.common.model.user.User;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.common.utils.SharedPreUtil;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import f.u.a.d_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class Find_Fragment extends Fragment {
    public static final String TAG = "Find_Fragment";

    /**
     * Null until onPostExecute in onActivityCreated builds it. refreshRecommendResult only stops
     * the spinner while it is null, and the load-more task re-reads it from the recycler view
     * before use.
     */
    public JobSimpleAdapter mAdapter;
    public XRecyclerView mRecyclerView;
    public Activity activity;
    public LinearLayoutManager linearLayoutManager;
    public TextView tv_student, tv_city, tv_filter, tv_note;
    public TextView selectedJob;
    public TextView tv_newest, tv_recommend;
    public TextView tv_position_search;
    public LinearLayout ll_empty_view, ll_desires;
    public LinearLayout ll_shortcut;
    public LinearLayout ll_loading;
    public LinearLayout ll_invisible_resume_prompt;
    public RelativeLayout rl_content;
    public HorizontalScrollView hsl_desire;
    public ImageView iv_add;
    public ImageView iv_search;
    public ImageView iv_cancel_prompt;
    public Button bt_go_privacy_setting;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Last first-page list. onActivityCreated skips the network when it is non-empty, and a
     * successful refresh replaces it. getRecommendData checks it for emptiness before falling back
     * to the saved JSON.
     */
    public List<PositionSummaryInfo> cache = new ArrayList<>();
    /**
     * False on the first onResume, so the desire tabs built in onCreateView are not rebuilt at
     * once; every onResume sets it to true. onActivityResult clears it on RESULT_OK, so the resume
     * that follows a filter screen does not rebuild the tabs.
     */
    public boolean requireRefresh;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the fragment; it is used for the refresh delay, the load-more delay and hiding tv_note.
     */
    public Handler handler = new Handler();
    public View view;

    // 最新一次请求的时间，早于它发出的请求结果会被丢弃
    public AtomicLong latestRequestTime = new AtomicLong();

    /**
     * Sort order for the recommendation request; value() is the string placed in
     * PositionRequest.setType.
     */
    public enum Type {
        RECOMMEND("recommend"),  // 推荐排序
        NEWEST("newest");   // 最新排序

        public String value;

        Type(String value) {
            this.value = value;
        }

        public String value() {
            return this.value;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_find, container, false);
        activity = getActivity();
        linearLayoutManager = new LinearLayoutManager(getContext());
        ll_desires = (LinearLayout) view.findViewById(R.id.ll_desires);
        ll_loading = (LinearLayout) view.findViewById(com.hyphenate.easeui.R.id.ll_loading);
        ll_shortcut = (LinearLayout) view.findViewById(R.id.ll_shortcut);
        ll_invisible_resume_prompt = (LinearLayout) view.findViewById(R.id.ll_invisible_resume_prompt);
        hsl_desire = (HorizontalScrollView) view.findViewById(R.id.hsl_desire);
        iv_add = (ImageView) view.findViewById(R.id.iv_add);
        iv_search = (ImageView) view.findViewById(R.id.iv_search);
        iv_cancel_prompt = (ImageView) view.findViewById(R.id.iv_cancel_prompt);
        tv_city = (TextView) view.findViewById(R.id.tv_city);
        tv_filter = (TextView) view.findViewById(R.id.tv_filter);
        tv_note = (TextView) view.findViewById(R.id.tv_note);
        tv_recommend = (TextView) view.findViewById(R.id.tv_recommend);
        tv_newest = (TextView) view.findViewById(R.id.tv_newest);
        tv_student = (TextView) view.findViewById(R.id.tv_student);
        tv_position_search = (TextView) view.findViewById(R.id.tv_position_search);

        rl_content = (RelativeLayout) view.findViewById(R.id.rl_content);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        ll_empty_view = (LinearLayout) view.findViewById(R.id.ll_empty_view);
        bt_go_privacy_setting = (Button) view.findViewById(R.id.bt_go_privacy_setting);
        // 设置下拉刷新圆圈的颜色
        swipeRefreshLayout.setColorSchemeColors(
                getContext().getResources().getColor(R.color.colorGreen),
                getContext().getResources().getColor(com.hyphenate.easeui.R.color.colorBottom),
                getContext().getResources().getColor(com.mobile.auth.R.color.colorAccent)
        );

        // 初始化职位列表
        mRecyclerView = (XRecyclerView) view.findViewById(R.id.job_recyclerView);
        // XRecyclerView's own pull-to-refresh is off; the SwipeRefreshLayout handles the gesture,
        // which is why the loading listener's onRefresh is empty.
        mRecyclerView.setPullRefreshEnabled(false);
        // Each new view resets the shared sort type to RECOMMEND before any request is built from
        // it.
        JobDetailDataCache.RECOMMEND_INSTANCE.setRecommendType(Type.RECOMMEND);
        // Order matters: the footer needs mRecyclerView, and tab building may call refresh().
        // refresh() only posts to swipeRefreshLayout, so if it runs before the adapter exists,
        // refreshRecommendResult just stops the spinner.
        initViewFoot();
        initOrRefreshDesireTitles();
        initEvent();

        return view;
    }

    /**
     * Each listener first calls Utility.isValidClick or its network-checking variant and does
     * nothing when that returns false.
     */
    private void initEvent() {
        iv_cancel_prompt.setOnClickListener(view -> {
            if (!Utility.isValidClick()) {
                return;
            }
            // Records when the prompt was dismissed, so showInVisibleResumePrompt in onResume can
            // use that time to decide later visibility.
            UserCheckingRecord.INSTANCE.setLastedCanceledTime(activity);
            ll_invisible_resume_prompt.setVisibility(View.GONE);
        });
        bt_go_privacy_setting.setOnClickListener(view -> {
            if (!Utility.isValidClick()) {
                return;
            }
            Intent intent = new Intent(activity, PrivacySettingActivity.class);
            intent.putExtra("role", 1);
            startActivity(intent);
        });
        iv_add.setOnClickListener(view -> {
            if (!Utility.isValidClick()) {
                return;
            }
            startActivity(new Intent(activity, JobDesireManagerActivity.class));
        });
        tv_student.setOnClickListener(view -> {
            if (!Utility.isValidClickWithNetWorkCheck(getContext())) {
                return;
            }
            startActivity(new Intent(activity, UserRoleSwitchActivity.class));
        });
        iv_search.setOnClickListener(view -> {
            if (!Utility.isValidClick()) {
                return;
            }
            startActivity(new Intent(activity, JobCompanySearchActivity.class));
        });
        tv_city.setOnClickListener(view -> {
            if (!Utility.isValidClickWithNetWorkCheck(getContext())) {
                return;
            }
            Intent intent = new Intent(activity, AreaFilterActivity.class);
            intent.putExtra("cityCode", UserData.INSTANCE.getCurrentCityCode());
            intent.putExtra("selected", JobDetailDataCache.RECOMMEND_INSTANCE.getAreaSelections());
            // Request code 1; the result is handled in onActivityResult together with the current
            // area selections passed here.
            startActivityForResult(intent, 1);
        });
        tv_filter.setOnClickListener(view -> {
            if (!Utility.isValidClickWithNetWorkCheck(getContext())) {
                return;
            }
            Intent intent = new Intent(activity, JobCompanyFilterActivity.class);
            intent.putExtra("filterCount", JobDetailDataCache.RECOMMEND_INSTANCE.getFilterCount());
            // Request code 2; onActivityResult reads "selectedCount" back from the result.
            startActivityForResult(intent, 2);
        });
        tv_newest.setOnClickListener(view -> {
            if (!Utility.isValidClickWithNetWorkCheck(activity)) {
                return;
            }
            // Tapping the sort that is already active returns without a reload.
            if (JobDetailDataCache.RECOMMEND_INSTANCE.getRecommendType() == Type.NEWEST) {
                return;
            }
            JobDetailDataCache.RECOMMEND_INSTANCE.setRecommendType(Type.NEWEST);
            // The first view passed to changeSelection is the one being selected, the second the
            // one being cleared.
            Utility.changeSelection(activity, tv_newest, tv_recommend);
            refresh();
        });
        tv_recommend.setOnClickListener(view -> {
            if (!Utility.isValidClickWithNetWorkCheck(getContext())) {
                return;
            }
            if (JobDetailDataCache.RECOMMEND_INSTANCE.getRecommendType() == Type.RECOMMEND) {
                return;
            }
            JobDetailDataCache.RECOMMEND_INSTANCE.setRecommendType(Type.RECOMMEND);
            Utility.changeSelection(activity, tv_recommend, tv_newest);
            refresh();
        });
        // The gesture already shows the spinner, so this goes straight to onRefreshFinish;
        // refresh() is the path that also turns the spinner on.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            onRefreshFinish();
        });
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {}

            @Override
            public void onLoadMore() {
                // With no pagination yet (the first page is still loading, or a refresh has just
                // cleared it), load-more only ends the footer's loading state.
                if (JobDetailDataCache.RECOMMEND_INSTANCE.getPagination() == null) {
                    mRecyclerView.loadMoreComplete();
                    return;
                }
                // Pages are zero-based: with pageCount 3 and page 1, 1 < 2 so page 2 is fetched;
                // at page 2 the test fails and setFoot marks the list as finished.
                if (JobDetailDataCache.RECOMMEND_INSTANCE.getPagination().getPage() < JobDetailDataCache.RECOMMEND_INSTANCE.getPagination().getPageCount() - 1) {
                    int page = JobDetailDataCache.RECOMMEND_INSTANCE.getPagination().getPage() + 1;
                    // 加载下一页
                    handler.postDelayed(() -> {
                        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                            mAdapter = (JobSimpleAdapter) mRecyclerView.getAdapter();
                            List<PositionSummaryInfo> moreData = getRecommendData(page, 0);
                            activity.runOnUiThread(() -> {
                                // A null result is treated as an empty list, so loadMoreComplete
                                // still runs and the footer leaves its loading state.
                                mAdapter.addData(moreData == null ? new ArrayList<>() : moreData);
                                mRecyclerView.loadMoreComplete();
                            });
                        });
                    }, 300);
                } else {
                    System.out.println("全部加载完成");
                    setFoot();
                }
            }
        });
        tv_position_search.setOnClickListener(view -> {
            if (!Utility.isValidClickWithNetWorkCheck(getContext())) {
                return;
            }
            startActivity(new Intent(activity, JobCompanySearchActivity.class));
        });
    }

    /**
     * Rebuilds ll_desires from the user's desires, one tab each. If the cache has no selected
     * desire, the first one becomes selected. The tab whose id matches the cached one is
     * highlighted and passed to selectDesire with overwrite true, which reloads only if the stored
     * value differs. Finally the top bar weights are set from the user's role.
     */
    private void initOrRefreshDesireTitles() {
        System.out.println("刷新期望职位列表");
        ll_desires.removeAllViews();
        User user = UserData.INSTANCE.getUser(activity);
        // With no user, the tabs stay cleared and the role-based layout is not adjusted.
        if (user == null) {
            return;
        }
        List<JobDesire> jobDesire = user.getJobDesire();

        if (jobDesire != null && !jobDesire.isEmpty()) {
            boolean anySelected = false; // 是否有元素被选中

            for (int i = 0; i < jobDesire.size(); i++) {
                View view = getLayoutInflater().inflate(R.layout.job_desire_text, null);
                TextView textView = (TextView) view.findViewById(R.id.tv_job);
                JobDesire desire = jobDesire.get(i);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                textView.setLayoutParams(params);
                textView.setText(desire.getPositionName());
                textView.setTextColor(0xb3ffffff);

                // Set only once, by the first desire in the loop, so the id check below then
                // matches that desire.
                if (JobDetailDataCache.RECOMMEND_INSTANCE.getSelectedJobDesire() == null) {
                    JobDetailDataCache.RECOMMEND_INSTANCE.setSelectedJobDesire(desire);
                }
                // Desires are matched by id, not by object, so a rebuilt user list still finds the
                // cached selection.
                if (JobDetailDataCache.RECOMMEND_INSTANCE.getSelectedJobDesire() != null
                        && JobDetailDataCache.RECOMMEND_INSTANCE.getSelectedJobDesire().getId() == desire.getId()
                ) {
                    anySelected = true;
                    Utility.select(textView, activity);
                    selectedJob = textView;
                    // The city label is filled only while empty, in practice on the first build,
                    // and the current city code is taken from the selected desire.
                    if (tv_city.getText().toString().isEmpty()) {
                        tv_city.setText(desire.getCityName());
                        UserData.INSTANCE.setCurrentCityCode(String.valueOf(desire.getCityId()));
                    }
                    selectDesire(desire, textView, i, true);
                }

                ll_desires.addView(textView);
                // Copy of the loop index that the click lambda can capture.
                int position = i;
                textView.setOnClickListener(view1 -> {
                    // overwrite false: selectDesire swaps the highlight from selectedJob to this
                    // tab before comparing values.
                    selectDesire(desire, textView, position, false);
                });
            }

            // Runs when the cached desire's id matches none of the user's desires: the first tab
            // and desire become selected and the list is reloaded.
            if (!anySelected && ll_desires.getChildCount() > 0) {
                selectedJob = (TextView) ll_desires.getChildAt(0);
                JobDetailDataCache.RECOMMEND_INSTANCE.setSelectedJobDesire(jobDesire.get(0));
                Utility.select(selectedJob, activity);
                refresh();
            }
        }
        // getUserInfo() is called on the non-null user without a null check.
        UserRole role = UserRole.getUserRole(user.getUserInfo().getIdentity());
        adjustTopLinearLayout(role);
    }

    /**
     * Student role shows tv_student and gives the desire strip 0.65 and the shortcut area 0.35 of
     * the row weight; any other role shows iv_add and uses 0.75 and 0.25.
     */
    private void adjustTopLinearLayout(UserRole role) {
        float weight1, weight2;
        if (role == UserRole.STUDENT) {
            tv_student.setVisibility(View.VISIBLE);
            iv_add.setVisibility(View.GONE);
            weight1 = 0.65f;
            weight2 = 0.35f;
        } else {
            tv_student.setVisibility(View.GONE);
            iv_add.setVisibility(View.VISIBLE);
            weight1 = 0.75f;
            weight2 = 0.25f;
        }

        // A new params object keeps the strip's width and height but carries the new weight;
        // ll_shortcut instead has the weight changed on its existing params.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(hsl_desire.getLayoutParams().width,
                hsl_desire.getLayoutParams().height, weight1);
        hsl_desire.setLayoutParams(params);
        hsl_desire.setVerticalScrollBarEnabled(false);
        hsl_desire.setHorizontalScrollBarEnabled(false);

        LinearLayout.LayoutParams otherLayoutParams = (LinearLayout.LayoutParams) ll_shortcut.getLayoutParams();
        otherLayoutParams.weight = weight2;
        ll_shortcut.setLayoutParams(otherLayoutParams);
    }

    /**
     * Footer text is three TextViews; only the middle one is tappable and opens the position
     * search.
     */
    private void initViewFoot() {
        View view_foot = getLayoutInflater().inflate(R.layout.view_foot_no_more, null);
        TextView tv_prefix = (TextView) view_foot.findViewById(R.id.tv_prefix);
        TextView tv_search = (TextView) view_foot.findViewById(R.id.tv_search);
        TextView tv_suffix = (TextView) view_foot.findViewById(R.id.tv_suffix);
        tv_prefix.setText("没有更多职位了，去 ");// 设置FootView
        tv_search.setText("职位搜索");
        tv_search.setOnClickListener(view -> {
            if (!Utility.isValidClickWithNetWorkCheck(getContext())) {
                return;
            }
            startActivity(new Intent(activity, JobCompanySearchActivity.class));
        });
        tv_suffix.setText(" 获取更多职位～");
        // XRecyclerView shows ll_empty_view when the adapter has no rows.
        mRecyclerView.setEmptyView(ll_empty_view);
        // The anonymous callback sets state 0 in onLoadingMore, 1 in onLoadMoreComplete and 2 in
        // onSetNoMore(true); onSetNoMore(false) leaves the footer state unchanged.
        mRecyclerView.setFootView(new MyLoadingMoreFooter(activity, view_foot), new d_2() {
            @Override
            public void onLoadingMore(View footView) {
                ((MyLoadingMoreFooter) footView).setState(0);
            }

            @Override
            public void onLoadMoreComplete(View footView) {
                ((MyLoadingMoreFooter) footView).setState(1);
            }

            @Override
            public void onSetNoMore(View footView, boolean noMore) {
                if (!noMore) {
                    return;
                }
                ((MyLoadingMoreFooter) footView).setState(2);
            }
        });
    }

    /**
     * 与选择某个期望岗位相关的操作
     */
    private void selectDesire(JobDesire desire, TextView textView, int index, boolean overwrite) {
        // A click on the tab that is already selected does nothing.
        if (!overwrite && textView == selectedJob) {
            return;
        }
        if (!overwrite && selectedJob != null) {
            Utility.unSelect(selectedJob, activity);
            Utility.select(textView, activity);
            selectedJob = textView;
        }
        // 选中的期望发生变化时才更新
        if (!desire.valueEquals(JobDetailDataCache.RECOMMEND_INSTANCE.getSelectedJobDesire())) {
            // Brings the chosen tab into view in the horizontal strip.
            scrollToPosition(textView);

            // 如果选中的期望位置的城市与当前使用的城市不同，则同步两者
            JobDetailDataCache.RECOMMEND_INSTANCE.setSelectedJobDesire(desire.valueCopy());
            Log.i(TAG, "目标城市:" + desire.getCityName() + ",ID=" + desire.getCityId());
            // The city code is kept as a String, so the desire's id is converted first: cityId 5
            // is compared as "5".
            if (!String.valueOf(desire.getCityId()).equals(UserData.INSTANCE.getCurrentCityCode())) {
                Log.i(TAG, "目标城市变为:" + desire.getCityName());
                // 设置岗位的默认城市
                JobDetailDataCache.RECOMMEND_INSTANCE.setAreaSelections(null); // 删除原来的区域选择
                UserData.INSTANCE.setCurrentCityCode(String.valueOf(desire.getCityId()));
                tv_city.setText(desire.getCityName());
                refreshCity();
            }
            // Reloads whether or not the city changed, because the desire itself changed.
            refresh(); // 根据新的城市重新获取
        }
    }

    /**
     * Puts the tab's left edge 60 px from the strip's left edge: a tab at left 300 gives
     * scrollTo(240).
     */
    private void scrollToPosition(TextView textView) {
        int scrollX = textView.getLeft();
        int arrowScrollX = scrollX - 60;
        hsl_desire.scrollTo(arrowScrollX, 0);
    }

    /**
     * Ends any load-more in progress and marks the list as having no more pages, which sets footer
     * state 2.
     */
    private void setFoot() {
        mRecyclerView.loadMoreComplete();
        mRecyclerView.setNoMore(true);
    }

    /**
     * Loads the first page on AsyncTask's thread pool, reusing cache when it already has rows.
     * getRecommendData(0L) stamps a new latest request time.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new AsyncTask<String, Integer, List<PositionSummaryInfo>>(){
            @Override
            public List<PositionSummaryInfo> doInBackground(String... strings) {
                if (cache.isEmpty()) {
                    List<PositionSummaryInfo> list = Find_Fragment.this.getRecommendData(0L);
                    if (list != null) {
                        cache = list;
                    }
                }
                // The loading panel is hidden even when the fetch returned null, so the content
                // area and its empty view become visible.
                activity.runOnUiThread(() -> {
                    ll_loading.setVisibility(View.GONE);
                    rl_content.setVisibility(View.VISIBLE);
                });
                // Returns cache, which may still be the initial empty list; the adapter then shows
                // the empty view.
                return cache;
            }

            @Override
            public void onPostExecute(List<PositionSummaryInfo> positionList) {
                // First point where mAdapter exists; from here on, refreshRecommendResult can
                // replace its rows.
                mAdapter = new JobSimpleAdapter(activity, positionList);
                mAdapter.setJobDataCache(JobDetailDataCache.RECOMMEND_INSTANCE);
                mAdapter.setVisibleCity(false);
                mRecyclerView.setAdapter(mAdapter);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
                super.onPostExecute(positionList);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored, and the requireRefresh flag is left untouched.
        if (data == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            // Stops the following onResume from rebuilding the desire tabs.
            requireRefresh = false;
            switch (requestCode) {
                case 1:
                    // 1. Area Filter
                    String title = data.getStringExtra("title");
                    // The city code is set from the extra before the title is checked, so it also
                    // runs in the branch without a title.
                    UserData.INSTANCE.setCurrentCityCode(data.getStringExtra("cityCode"));
                    // A title marks an area result; without one, the data is read as a filter
                    // result carrying "selectedCount".
                    if (title != null) {
                        this.tv_city.setText(title);
                        AreaSelections selection = (AreaSelections) data.getSerializableExtra("selected");
                        JobDetailDataCache.RECOMMEND_INSTANCE.setAreaSelections(selection);
                        refreshCity();
                    } else {
                        // 2. More Filter
                        int selectedCount = data.getIntExtra("selectedCount", 0);
                        JobDetailDataCache.RECOMMEND_INSTANCE.setFilterCount(selectedCount);
                        refreshAndGetFilterCount();
                    }
                    // Both branches of request 1 reload the list.
                    refresh();
                    break;
                case 2:
                    int selectedCount = data.getIntExtra("selectedCount", 0);
                    JobDetailDataCache.RECOMMEND_INSTANCE.setFilterCount(selectedCount);
                    refreshAndGetFilterCount();
                    refresh();
                    break;
                // Carries a row index from the started screen; the default of -1 means no scroll,
                // and no reload is done.
                case 9024:
                    int index = data.getIntExtra("index", -1);
                    if (index >= 0) {
                        Utility.moveToPosition(mRecyclerView, index);
                    }
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        int selectedCount = refreshAndGetFilterCount();
        if (selectedCount == -1) {
            JobDetailDataCache.RECOMMEND_INSTANCE.setFilterCount(0);
            refresh();
        }
        // On resumes after the first one (unless onActivityResult cleared the flag), the tabs are
        // rebuilt and the no-more footer is reset.
        if (requireRefresh) {
            initOrRefreshDesireTitles();
            mRecyclerView.setNoMore(false);
        }
        requireRefresh = true;
        // Prompt visibility is recomputed on each resume from UserCheckingRecord.
        ll_invisible_resume_prompt.setVisibility(
                UserCheckingRecord.INSTANCE.showInVisibleResumePrompt(activity) ? View.VISIBLE : View.GONE);
    }

    /**
     * Counts of 0 or less show plain grey "筛选" with a grey triangle; a count of 3 shows "筛选 • 3"
     * in green with a green triangle. The raw count is returned, so onResume can test it for -1.
     */
    private int refreshAndGetFilterCount() {
        int selectedCount = JobDetailDataCache.RECOMMEND_INSTANCE.getFilterCount();
        if (selectedCount <= 0) {
            tv_filter.setText("筛选");
            tv_filter.setTextColor(activity.getResources().getColor(com.hyphenate.easeui.R.color.colorDarkGrey));
            tv_filter.setBackgroundResource(R.drawable.round_bg_label);
            Drawable right = activity.getDrawable(R.mipmap.triangle_gray);
            // setCompoundDrawables draws only drawables whose bounds are set, hence the explicit
            // bounds from the minimum size.
            right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
            tv_filter.setCompoundDrawables(null, null,right, null);
        } else {
            tv_filter.setText("筛选 • " + JobDetailDataCache.RECOMMEND_INSTANCE.getFilterCount());
            tv_filter.setTextColor(activity.getResources().getColor(R.color.colorMidGreen));
            tv_filter.setBackgroundResource(R.drawable.round_bg_label_selected);
            Drawable right = activity.getDrawable(R.mipmap.triangle_green);
            right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
            tv_filter.setCompoundDrawables(null, null,right, null);
        }
        return selectedCount;
    }

    /**
     * The city label turns green while area selections exist and grey otherwise; its text is set
     * elsewhere.
     */
    private void refreshCity() {
        if (JobDetailDataCache.RECOMMEND_INSTANCE.getAreaSelections() != null) {
            tv_city.setTextColor(activity.getColor(R.color.colorMidGreen));
            tv_city.setBackgroundResource(R.drawable.round_bg_label_selected);
        } else {
            tv_city.setTextColor(activity.getColor(com.hyphenate.easeui.R.color.colorDarkGrey));
            tv_city.setBackgroundResource(R.drawable.round_bg_label);
        }
    }

    /**
     * Clears pagination so load-more cannot page through stale data, clears the no-more footer,
     * and stamps this request. If two refreshes start 200 ms apart at t and t+200, the first
     * result is checked against t+200 and dropped.
     */
    private void onRefreshFinish() {
        JobDetailDataCache.RECOMMEND_INSTANCE.setPagination(null);
        mRecyclerView.setNoMore(false);
        long requestTime = System.currentTimeMillis();
        latestRequestTime.set(requestTime);
        // The fetch starts one second after the stamp.
        handler.postDelayed(() -> refreshRecommendResult(requestTime), 1000);
    }

    // 通过handler调用
    private void refreshRecommendResult(long requestTime) {
        // Before the adapter exists there is nothing to update, so only the spinner is stopped.
        if (mAdapter == null) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            List<PositionSummaryInfo> recommend = getRecommendData(requestTime);
            activity.runOnUiThread(() -> {
                // A null result keeps the old rows on screen.
                if (recommend != null) {
                    cache = recommend;
                    mAdapter.setmDatas(cache);
                    // tv_note is shown for three seconds and the list is scrolled to the top, but
                    // only when the note is currently gone, so overlapping refreshes do not
                    // restart it.
                    if (tv_note.getVisibility() == View.GONE) {
                        Utility.smoothVisible(tv_note);
                        Utility.moveToPosition(mRecyclerView, 0);
                        handler.postDelayed(() -> Utility.smoothGone(tv_note), 3000);
                    }
                }
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        });
    }

    /**
     * 显示刷新动画并重新加载推荐数据
     */
    private void refresh() {
        // Posted through the view's queue, so it runs on the UI thread after pending work; this
        // lets onActivityResult and tab building call it directly.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            onRefreshFinish();
        });
    }

    /**
     * 获取第一页推荐数据
     */
    private List<PositionSummaryInfo> getRecommendData(long requestTime) {
        // Page 0 with the caller's stamp; a stamp of 0 makes the callee create one.
        return getRecommendData(0, requestTime);
    }

    /**
     * page的起始值为0
     */
    private List<PositionSummaryInfo> getRecommendData(int page, long requestTime) {
        // 0 means the caller did not stamp the request: the new time becomes the latest, making
        // every older pending request stale.
        if (requestTime == 0) {
            requestTime = System.currentTimeMillis();
            latestRequestTime.set(requestTime);
        }
        Log.e(TAG, "请求时间:" + requestTime + ",最新请求时间:" + latestRequestTime.get());
        // Offline path: a stale request returns null. Page 0 with no cached rows reads the JSON
        // saved from the last online first page; every other case returns null.
        if (!Utility.isValidClickWithNetWorkCheck(activity, activity)) {
            if (requestTime < latestRequestTime.get()) {
                Log.e(TAG, "无效的请求");
                return null;
            }
            // 获取本地缓存
            if (page == 0 && (cache == null || cache.isEmpty())) {
                String list = SharedPreUtil.getString(activity, "local_recruiter_recommend_Result");
                if (TextUtils.isEmpty(list)) {
                    return null;
                }
                return JsonUtil.getEntityList(list, PositionSummaryInfo.class);
            }
            return null;
        }
        // Needs a network call, so it must run off the UI thread; the shown callers use worker
        // threads.
        RequestInfo<PositionRequest> request = new RequestInfo<>();
        request.setToken(IdentityCache.INSTANCE.getToken(activity));
        PositionRequest positionRequest = new PositionRequest();
        positionRequest.setPage(page);
        // Desire fields are sent only when a desire is selected; city, filters and sort type are
        // always set.
        if (JobDetailDataCache.RECOMMEND_INSTANCE.getSelectedJobDesire() != null) {
            positionRequest.setPositionType(JobDetailDataCache.RECOMMEND_INSTANCE.getSelectedJobDesire().getPositionType());
            positionRequest.setDesiresId(JobDetailDataCache.RECOMMEND_INSTANCE.getSelectedJobDesire().getId());
        }
        positionRequest.setCityId(UserData.INSTANCE.getCurrentCityCode());
        addFilterInRecommendRequest(positionRequest);
        positionRequest.setType(JobDetailDataCache.RECOMMEND_INSTANCE.getRecommendType().value());

        request.setRequestBody(positionRequest);
        ResponseBody<PositionSummaryData> body = PositionApiImpl.getInstance().getPositionRecommendResult(request);
        // When a body exists and authenticationValid rejects its code, the result is null before
        // the staleness check.
        if (body != null && !Utility.authenticationValid(activity, body.getCode())) {
            return null;
        }

        // 老数据用户点击较快
        if (requestTime < latestRequestTime.get()) {
            Log.e(TAG, "无效的请求");
            return null;
        }
        // Covers both a missing body and a non-200 code: the error is shown on the UI thread, then
        // the same saved first-page fallback as the offline path is used.
        if (body == null || body.getCode() != 200) {
            activity.runOnUiThread(() -> {
                Utility.showErrorMsgByResponse(body, activity);
            });
            if (page == 0 && (cache == null || cache.isEmpty())) {
                String list = SharedPreUtil.getString(activity, "local_recruiter_recommend_Result");
                if (TextUtils.isEmpty(list)) {
                    return null;
                }
                return JsonUtil.getEntityList(list, PositionSummaryInfo.class);
            }
            return null;
        }
        // Stored for the load-more listener, which compares page with pageCount.
        JobDetailDataCache.RECOMMEND_INSTANCE.setPagination(body.getData().getPagination());
        List<PositionSummaryInfo> result = body.getData().getPositionLists();
        // 缓存第一页
        if (page == 0) {
            // This saved JSON is what the offline and error fallbacks read back.
            SharedPreUtil.putString(activity, "local_recruiter_recommend_Result", JsonUtil.toJson(result));
        }
        // When the whole result fits in one page, the no-more footer is set right away on the UI
        // thread.
        if (JobDetailDataCache.RECOMMEND_INSTANCE.getPagination().getPageCount() == 1
                && JobDetailDataCache.RECOMMEND_INSTANCE.getPagination().getPage() == 0) {
            // 搜索结果只有一页，设置尾部
            activity.runOnUiThread(this::setFoot);
        }
        return body.getData().getPositionLists();
    }

    /**
     * Copies each recommend filter cache into the request; work nature uses getFilterValue while
     * the rest use getFilter. Area data is added only when area selections exist: type 0 with
     * loaded area data sends area and business-area ids, and every other case sends a distance
     * and, when present, coordinates.
     */
    private void addFilterInRecommendRequest(PositionRequest positionRequest) {
        positionRequest.setEducation(CommonFilterCache.getFilter(CommonFilterCache.getRecommendJobCacheInstance()
                .getEduFilterCache()));
        positionRequest.setWorkExperience(CommonFilterCache.getFilter(CommonFilterCache.getRecommendJobCacheInstance()
                .getExpFilterCache()));
        positionRequest.setIndustry(CommonFilterCache.getFilter(CommonFilterCache.getRecommendJobCacheInstance()
                .getIndustryFilterCache()));
        positionRequest.setCompanyScale(CommonFilterCache.getFilter(CommonFilterCache.getRecommendJobCacheInstance()
                .getCompanyScaleCache()));
        positionRequest.setFinancing(CommonFilterCache.getFilter(CommonFilterCache.getRecommendJobCacheInstance()
                .getCompanyStageCache()));
        positionRequest.setSalary(CommonFilterCache.getFilter(CommonFilterCache.getRecommendJobCacheInstance()
                .getSalaryFilterCache()));
        positionRequest.setWorkNature(CommonFilterCache.getFilterValue(CommonFilterCache.getRecommendJobCacheInstance()
                .getNatureFilterCache()));
        if (JobDetailDataCache.RECOMMEND_INSTANCE.getAreaSelections() != null) {
            List<GenericType> cityAreaGenericTypes = (List) CityAreaDataHolder.getInstance(UserData.INSTANCE.getCurrentCityCode()).getData(activity);
            if (JobDetailDataCache.RECOMMEND_INSTANCE.getAreaSelections().getType() == 0 && cityAreaGenericTypes != null) {
                // The first entry of the holder's data is indexed by getSelectedArea to pick the
                // chosen child entry.
                GenericType city = (GenericType) cityAreaGenericTypes.get(0).getChild().get(JobDetailDataCache.RECOMMEND_INSTANCE.getAreaSelections().getSelectedArea());
                // The id of that entry's first child is sent as areaId.
                positionRequest.setAreaId(((GenericType) city.getChild().get(0)).getId());
                Set<Integer> businessArea = JobDetailDataCache.RECOMMEND_INSTANCE.getAreaSelections().getSelectedBusinessArea();
                StringBuilder sb = new StringBuilder();
                if (businessArea != null) {
                    // Each selected index maps to a child id, joined with commas: indexes {2, 5}
                    // build "a,b," and the trailing comma is cut to "a,b".
                    for (int v: businessArea) {
                        sb.append(((GenericType) city.getChild().get(v)).getId()).append(",");
                    }
                    // An empty set leaves the builder empty, so substring is skipped and no
                    // business area is sent.
                    if (!sb.toString().isEmpty()) {
                        positionRequest.setBusinessArea(sb.substring(0, sb.length()-1));
                    }
                }
            } else {
                String distance = JobDetailDataCache.RECOMMEND_INSTANCE.getAreaSelections().getDistance();
                // "不限" is sent as distance "0"; otherwise the "km" suffix is removed, so "5km"
                // becomes "5".
                if (distance.equals("不限")) {
                    positionRequest.setDistance("0");
                } else {
                    positionRequest.setDistance(distance.replace("km", ""));
                }
                // Coordinates are sent only when the selection carries an address.
                if (JobDetailDataCache.RECOMMEND_INSTANCE.getAreaSelections().getAddress() != null) {
                    positionRequest.setLatitude(JobDetailDataCache.RECOMMEND_INSTANCE.getAreaSelections()
                            .getAddress().getLatitude());
                    positionRequest.setLongitude(JobDetailDataCache.RECOMMEND_INSTANCE.getAreaSelections()
                            .getAddress().getLongitude());
                }
            }

        }
    }
}
