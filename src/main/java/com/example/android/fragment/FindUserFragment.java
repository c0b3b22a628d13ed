/*
 * Shows a paged list of user summaries recommended for one selected open position, with a popup to
 * switch positions, a filter screen, and a toggle between two sort orders. onCreateView binds the
 * views, picks a selected position in the shared UserDetailDataCache.RECOMMEND_INSTANCE and wires
 * the listeners; onActivityCreated then loads page 0 off the main thread and builds the adapter.
 * After that, refreshes go through refresh, onRefreshFinish, refreshRecommendResult and
 * getRecommendData, while onLoadMore appends later pages. latestReqTime lets a response be dropped
 * when a newer request has started, and page 0 is saved to shared preferences so it can be shown
 * again when the network check fails.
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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.android.adapter.FindUserSimpleAdapter;
import com.example.android.adapter.JobInfoFromBossAdapter;
import com.example.android.data.UserDetailDataCache;
import com.example.android.ui.boss.PositionManagementActivity;
import com.example.android.ui.boss.UserFilterActivity;
import com.example.android.ui.boss.UserSearchActivity;
import com.example.android.utils.CommonUtil;
import com.example.android.utils.Utility;
import com.example.android.view.MyLoadingMoreFooter;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.UserApiImpl;
import com.hyphenate.common.cache.CommonFilterCache;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.model.Item;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.position.PositionShortInfo;
import com.hyphenate.common.model.user.UserRecommendRequest;
import com.hyphenate.common.model.user.UserSummaryData;
import com.hyphenate.common.model.user.UserSummaryInfo;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.common.utils.SharedPreUtil;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import f.u.a.LoadMoreListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

public class FindUserFragment extends Fragment {

    public static final String TAG = "FindUserFragment";
    public Activity activity;
    public TextView tv_job;
    public TextView tv_filter;
    public TextView tv_newest;
    public TextView tv_recommend;
    public TextView tv_note;
    public XRecyclerView mRecyclerView;
    public ListView lv_positions;
    public LinearLayoutManager linearLayoutManager;
    public TextView tv_search;
    public ImageView iv_add;
    public ImageView iv_search;
    public View view;
    public LinearLayout ll_empty;
    public LinearLayout ll_condition;
    /**
     * Measured total height of the position list rows, compared against the space below ll_top to
     * decide whether the popup height must be capped.
     */
    public int positionListChildHeight;
    public SwipeRefreshLayout swipeRefreshLayout;
    public LinearLayout ll_empty_view;
    public RelativeLayout rl_content;
    public FindUserSimpleAdapter mAdapter;
    /**
     * Number of filters chosen on the filter screen; sent to it when it opens and read back from
     * its result to restyle tv_filter.
     */
    public int selectedCount;
    public LinearLayout ll_loading;
    public LinearLayout ll_top;
    public TextView tv_post_position;
    /**
     * Used for the delayed posts: the 1 s refresh delay, the 300 ms load-more delay and hiding
     * tv_note after 3 s.
     */
    public Handler handler = new Handler();
    public View mPopView;
    public PopupWindow mPopupWindow;
    public List<PositionShortInfo> openPositions;
    /**
     * Last list of users handed to the adapter; an empty cache is what lets the stored page 0 JSON
     * be used as a fallback.
     */
    public List<UserSummaryInfo> cache = new ArrayList<>();
    /**
     * Set false by onActivityResult so the onResume that follows a returned result does not
     * rebuild the positions; onResume sets it back to true afterwards.
     */
    public boolean requireRefresh = true;
    /**
     * Timestamp of the newest request; a response whose own timestamp is smaller is discarded.
     * Example: refresh at 1000 sets it to 1000, a second refresh at 1500 sets it to 1500, so when
     * the first reply arrives 1000 < 1500 and it returns null.
     */
    public AtomicLong latestReqTime = new AtomicLong();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_find_user, container, false);
        activity = this.getActivity();
        linearLayoutManager = new LinearLayoutManager(activity);
        tv_filter = view.findViewById(R.id.tv_filter);
        tv_newest = view.findViewById(R.id.tv_newest);
        tv_recommend = view.findViewById(R.id.tv_recommend);
        tv_job = view.findViewById(R.id.tv_job);
        tv_post_position = view.findViewById(R.id.tv_post_position);
        tv_note = view.findViewById(R.id.tv_note);
        tv_search = view.findViewById(R.id.tv_search);
        iv_add = view.findViewById(R.id.iv_add);
        iv_search = view.findViewById(R.id.iv_search);
        ll_empty = view.findViewById(R.id.ll_empty);
        ll_condition = view.findViewById(R.id.ll_condition);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        rl_content = view.findViewById(R.id.rl_content);
        ll_empty_view = view.findViewById(R.id.ll_empty_view);
        swipeRefreshLayout.setColorSchemeColors(activity.getColor(R.color.colorGreen),
                activity.getResources().getColor(R.color.colorBottom),
                activity.getResources().getColor(R.color.colorAccent));
        ll_top = view.findViewById(R.id.ll_top);
        ll_loading = view.findViewById(R.id.ll_loading);
        mRecyclerView = view.findViewById(R.id.find_user_recyclerView);
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setEmptyView(ll_empty_view);
        // Every new view starts on the RECOMMEND order, matching the default selection of the two
        // order labels.
        UserDetailDataCache.RECOMMEND_INSTANCE.setRecommendType(Type.RECOMMEND);
        initViewFoot();
        initPopWindow();
        // Runs before onActivityCreated has created mAdapter, so on first creation
        // refreshRecommendResult returns early and the first load comes from the AsyncTask
        // instead.
        initOrRefreshPositionTitles();
        initEvent();

        return view;
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        new AsyncTask<String, Integer, List<UserSummaryInfo>>(){

            @Override
            public List<UserSummaryInfo> doInBackground(String... strings) {

                // A non-empty cache means a list already exists (for example when the view is
                // recreated), so no request is sent and that list is reused.
                if (cache.isEmpty()) {
                    List<UserSummaryInfo> result = getRecommendData(0L);
                    if (result != null) {
                        cache = result;
                    }
                }

                // doInBackground runs on a worker thread, so view changes are posted to the UI
                // thread; rl_content stays hidden when no position is selected.
                Objects.requireNonNull(activity).runOnUiThread(() -> {
                    ll_loading.setVisibility(View.GONE);
                    if (UserDetailDataCache.RECOMMEND_INSTANCE.getSelectedPosition() != null) {
                        rl_content.setVisibility(View.VISIBLE);
                    }
                });

                return cache;
            }

            @Override
            public void onPostExecute(List<UserSummaryInfo> userSummaryInfos) {

                // The adapter is created here only, and mAdapter stays null until this runs;
                // refreshRecommendResult relies on that to skip refreshing before the first load.
                mAdapter = new FindUserSimpleAdapter(activity,
                        userSummaryInfos,
                        UserDetailDataCache.RECOMMEND_INSTANCE.getSelectedPosition());
                mAdapter.setUserDetailDataCache(UserDetailDataCache.RECOMMEND_INSTANCE);
                mRecyclerView.setAdapter(mAdapter);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
                super.onPostExecute(userSummaryInfos);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no Intent is ignored entirely, including RESULT_OK, so requireRefresh
        // stays true and onResume reloads the positions.
        if (data == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            requireRefresh = false;
            switch (requestCode) {
                // Code 2 is the request code used when tv_filter opens UserFilterActivity.
                case 2: {
                    selectedCount = data.getIntExtra("selectedCount", 0);
                    Drawable drawable;
                    if (selectedCount == 0) {
                        tv_filter.setText("筛选");
                        tv_filter.setTextColor(Objects.requireNonNull(this.activity).getColor(R.color.colorDarkGrey));
                        tv_filter.setBackgroundResource(R.drawable.round_bg_label);
                        drawable = this.activity.getDrawable(R.mipmap.triangle_gray);
                    } else {
                        // Example: selectedCount 3 shows the label followed by " • 3" in green
                        // with the selected background; 0 restores the grey plain style.
                        tv_filter.setText("筛选" + " \u2022 " + selectedCount);
                        tv_filter.setTextColor(this.activity.getColor(R.color.colorGreen));
                        tv_filter.setBackgroundResource(R.drawable.round_bg_label_selected);
                        drawable = this.activity.getDrawable(R.mipmap.triangle_green);
                    }
                    // setCompoundDrawables draws nothing unless bounds are set, so the drawable is
                    // sized to its minimum width and height first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_filter.setCompoundDrawables(null, null, drawable, null);
                    refresh();
                    break;
                }
                case 9024: {
                    // The returned index is scrolled to only when it is 0 or more; -1, the default
                    // when the extra is missing, leaves the list where it is.
                    int location = data.getIntExtra("index", -1);
                    if (location >= 0) {
                        Utility.moveToPosition(mRecyclerView, location);
                    }
                    break;
                }
                // Any other request code with RESULT_OK and data reloads the list.
                default:
                    refresh();
            }
        }
    }

    private void initEvent() {

        tv_job.setOnClickListener((v) -> showPopWindow());
        iv_add.setOnClickListener((v) -> {
            if (!Utility.isValidClick()) {
                return;
            }
            Intent intent = new Intent(activity, PositionManagementActivity.class);
            intent.putExtra("index", 0);
            intent.putExtra("resetIndex", true);
            startActivity(intent);
        });
        iv_search.setOnClickListener((v) -> {
            if (!Utility.isValidClick()) {
                return;
            }
            startActivity(new Intent(activity, UserSearchActivity.class));
        });
        tv_filter.setOnClickListener((v) -> {
            if (!Utility.isValidClickWithNetWorkCheck(activity)) {
                return;
            }
            Intent intent = new Intent(activity, UserFilterActivity.class);
            intent.putExtra("selectedCount", selectedCount);
            startActivityForResult(intent, 2);
        });
        tv_newest.setOnClickListener((v) -> {
            if (!Utility.isValidClickWithNetWorkCheck(activity)) {
                return;
            }
            // Tapping the order that is already active does nothing, so no repeat request is sent.
            if (UserDetailDataCache.RECOMMEND_INSTANCE.getRecommendType() == Type.NEWEST) {
                return;
            }
            Utility.changeSelection(activity, tv_newest, tv_recommend);
            // refresh only posts work and the request starts after a 1 s delay, so the order set
            // on the next line is already in place when getRecommendData reads it.
            refresh();
            UserDetailDataCache.RECOMMEND_INSTANCE.setRecommendType(Type.NEWEST);
        });
        tv_recommend.setOnClickListener((v) -> {
            if (!Utility.isValidClickWithNetWorkCheck(activity)) {
                return;
            }
            if (UserDetailDataCache.RECOMMEND_INSTANCE.getRecommendType() == Type.RECOMMEND) {
                return;
            }
            Utility.changeSelection(activity, tv_recommend, tv_newest);
            refresh();
            UserDetailDataCache.RECOMMEND_INSTANCE.setRecommendType(Type.RECOMMEND);
        });
        swipeRefreshLayout.setOnRefreshListener(this::onRefreshFinish);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {

                if (UserDetailDataCache.RECOMMEND_INSTANCE.getPagination() != null) {
                    // Pages are counted from 0, so more remain while page < pageCount - 1.
                    // Example: page 0 of pageCount 3 loads page 1; page 2 of 3 marks the list as
                    // having no more items.
                    if (UserDetailDataCache.RECOMMEND_INSTANCE.getPagination().getPage() < UserDetailDataCache.RECOMMEND_INSTANCE.getPagination().getPageCount() -1) {
                        int page = UserDetailDataCache.RECOMMEND_INSTANCE.getPagination().getPage() + 1;
                        // Waits 300 ms on the main thread, then sends the request on the network
                        // pool and returns to the UI thread to append.
                        handler.postDelayed(() -> ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                            mAdapter = (FindUserSimpleAdapter) mRecyclerView.getAdapter();
                            // Passing 0 makes getRecommendData take a new timestamp, which also
                            // makes any refresh begun earlier count as stale.
                            List<UserSummaryInfo> data = getRecommendData(page, 0L);
                            Objects.requireNonNull(activity).runOnUiThread(() -> {
                                // A null result is turned into an empty list so loadMoreComplete
                                // still runs and the footer leaves its loading state.
                                mAdapter.addData(data == null ? new ArrayList<>() : data);
                                mRecyclerView.loadMoreComplete();
                            });
                        }), 300);
                    } else {
                        System.out.println("全部加载完成");
                        setFoot();
                    }
                }
            }
        });
        tv_post_position.setOnClickListener((v) -> {
            Intent intent = new Intent(activity, PositionManagementActivity.class);
            intent.putExtra("index", 0);
            intent.putExtra("resetIndex", true);
            startActivity(intent);
        });
        tv_search.setOnClickListener((v) -> startActivity(new Intent(activity, UserSearchActivity.class)));
    }

    private void initViewFoot() {

        View view = getLayoutInflater().inflate(R.layout.view_foot_no_more, null);
        TextView tv_prefix = view.findViewById(R.id.tv_prefix);
        TextView tv_search = view.findViewById(R.id.tv_search);
        TextView tv_suffix = view.findViewById(R.id.tv_suffix);
        tv_prefix.setText("没有更多人才了，去 ");
        tv_search.setText("人才搜索");
        tv_search.setOnClickListener((v) -> {
            if (!Utility.isValidClickWithNetWorkCheck(activity)) {
                return;
            }
            startActivity(new Intent(activity, UserSearchActivity.class));
        });
        tv_suffix.setText(" 获取更多人才～");
        // The footer shows its states through MyLoadingMoreFooter.setState: 2 when no-more is set
        // true, 0 while loading and 1 when loading finishes; a no-more call with false changes
        // nothing.
        mRecyclerView.setFootView(new MyLoadingMoreFooter(activity, view), new LoadMoreListener() {
            @Override
            public void onSetNoMore(View view, boolean noMore) {
                if (!noMore) {
                    return;
                }
                ((MyLoadingMoreFooter)view).setState(2);
            }

            @Override
            public void onLoadingMore(View view) {
                ((MyLoadingMoreFooter)view).setState(0);
            }

            @Override
            public void onLoadMoreComplete(View view) {
                ((MyLoadingMoreFooter)view).setState(1);
            }
        });
    }

    private void showPopWindow() {

        mPopupWindow.setAnimationStyle(R.style.position_animation);
        // Opens the position list under the top bar and dims the window to 0.7; the dismiss
        // listener set in initPopWindow restores it to 1.0.
        mPopupWindow.showAsDropDown(ll_top, 0, 0, Gravity.BOTTOM);
        Utility.bgAlpha(0.7F, activity);
    }

    /**
     * Loads page 0; a reqTime of 0 makes getRecommendData claim a fresh timestamp.
     */
    private List<UserSummaryInfo> getRecommendData(long reqTime) {
        return getRecommendData(0, reqTime);
    }

    /**
     * Clears pagination and the no-more state so paging starts over, records a new latest
     * timestamp, and after 1 s requests page 0 with that timestamp so only the newest refresh is
     * applied.
     */
    private void onRefreshFinish() {

        UserDetailDataCache.RECOMMEND_INSTANCE.setPagination(null);
        mRecyclerView.setNoMore(false);
        long requestTimeStamp = System.currentTimeMillis();
        latestReqTime.set(requestTimeStamp);
        handler.postDelayed(() -> refreshRecommendResult(true, requestTimeStamp), 1000);
    }

    private void refresh() {
        // Posting to swipeRefreshLayout's queue shows the spinner once the view can handle it and
        // then starts the reload.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            onRefreshFinish();
        });
    }

    private void initPopWindow() {

        mPopView = getLayoutInflater().inflate(R.layout.position_status, null);
        mPopView.setBackgroundColor(Objects.requireNonNull(activity).getResources().getColor(R.color.transparent));
        int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        // The popup is 200 px narrower than the display and as tall as its content;
        // initPositionList may lower the height later.
        mPopupWindow = new PopupWindow(mPopView, screenWidth - 200, WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.pop_right_bottom_round_shape));
        mPopupWindow.setFocusable(true);
        // Undoes the 0.7 dimming that showPopWindow applies, however the popup is closed.
        mPopupWindow.setOnDismissListener(() -> Utility.bgAlpha(1.0F, activity));
    }

    private void initPositionList() {

        lv_positions = mPopView.findViewById(R.id.lv_item);
        lv_positions.setBackground(Objects.requireNonNull(activity).getDrawable(R.drawable.left_pop_shape));
        // The adapter is given the open positions and the current selection so it can mark the
        // selected row.
        JobInfoFromBossAdapter adapter = new JobInfoFromBossAdapter(activity, openPositions, UserDetailDataCache.RECOMMEND_INSTANCE.getSelectedPosition());
        lv_positions.setAdapter(adapter);
        lv_positions.setOnItemClickListener((parent, view, position, id) -> {
            if (!Utility.isValidClickWithNetWorkCheck(activity)) {
                return;
            }
            PositionShortInfo item = openPositions.get(position);
            mPopupWindow.dismiss();
            // Positions are compared by reference; when a different one is chosen the city, the
            // selection mark and the title are updated. Both branches then reload the list.
            if (item != UserDetailDataCache.RECOMMEND_INSTANCE.getSelectedPosition()) {
                UserDetailDataCache.RECOMMEND_INSTANCE.setSelectedPosition(item);
                RecruiterData.INSTANCE.setCurrentCityName(UserDetailDataCache.RECOMMEND_INSTANCE.getSelectedPosition().getCity());
                adapter.refreshSelection(item);
                tv_job.setText(UserDetailDataCache.RECOMMEND_INSTANCE.getSelectedPosition().getPositionName());
            }
            refresh();
        });
        positionListChildHeight = Utility.calculateListHeightBasedOnChildren(lv_positions);
        // Space left for the popup is the display height minus the top bar height minus 80 dp; a
        // list taller than that is capped to it.
        int availablePopupWindowHeight = activity.getWindowManager().getDefaultDisplay().getHeight() - ll_top.getHeight() - Utility.dip2px(activity, 80.0F);
        if (mPopupWindow != null && positionListChildHeight > availablePopupWindowHeight) {
            mPopupWindow.setHeight(availablePopupWindowHeight);
        }
    }

    private void initOrRefreshPositionTitles() {

        // The open positions come from RecruiterData; the code after this assumes a non-null list,
        // since it calls size() on it directly.
        openPositions = RecruiterData.INSTANCE.getOpenPositions(activity);
        System.out.println("开放职位条数为:" + openPositions.size());
        refreshPositionTitle();
        if (!openPositions.isEmpty()) {
            ll_empty.setVisibility(View.GONE);
            ll_condition.setVisibility(View.VISIBLE);

            // The previous selection is kept only when it is still among the open positions
            // (contains uses equals); otherwise the first open position becomes the selection and
            // its city becomes the current city.
            if (UserDetailDataCache.RECOMMEND_INSTANCE.getSelectedPosition() != null && openPositions.contains(UserDetailDataCache.RECOMMEND_INSTANCE.getSelectedPosition())) {
                tv_job.setText(UserDetailDataCache.RECOMMEND_INSTANCE.getSelectedPosition().getPositionName());
            } else {
                PositionShortInfo item = openPositions.get(0);
                UserDetailDataCache.RECOMMEND_INSTANCE.setSelectedPosition(item);
                RecruiterData.INSTANCE.setCurrentCityName(UserDetailDataCache.RECOMMEND_INSTANCE.getSelectedPosition().getCity());
                tv_job.setText(item.getPositionName());
            }
            initPositionList();
            rl_content.setVisibility(View.VISIBLE);
            refreshRecommendResult(false, 0L);
        } else {
            // With no open positions the selection and city are cleared, so getRecommendData
            // returns null until a position exists.
            UserDetailDataCache.RECOMMEND_INSTANCE.setSelectedPosition(null);
            RecruiterData.INSTANCE.setCurrentCityName(null);
            rl_content.setVisibility(View.GONE);
            ll_empty.setVisibility(View.VISIBLE);
            ll_condition.setVisibility(View.GONE);
        }
    }

    private void refreshPositionTitle() {

        if (openPositions.isEmpty()) {
            tv_job.setVisibility(View.INVISIBLE);
            return;
        }
        tv_job.setVisibility(View.VISIBLE);
        Drawable dr;
        // With a single position there is nothing to switch to, so the arrow is removed and the
        // title is made not clickable; with two or more the down arrow is shown.
        if (openPositions.size() == 1) {
            tv_job.setCompoundDrawables(null, null, null, null);
            tv_job.setClickable(false);
        } else {
            dr = Objects.requireNonNull(activity).getDrawable(R.mipmap.arrow_down_while);
            if (dr != null) {
                dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
                tv_job.setCompoundDrawables(null, null, dr, null);
            }
            tv_job.setClickable(true);
        }
    }

    private void refreshRecommendResult(boolean resetList, long requestTimeStamp) {

        // Before onActivityCreated has built the adapter there is nothing to refresh, so only the
        // spinner is stopped.
        if (mAdapter == null) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            List<UserSummaryInfo> data = getRecommendData(requestTimeStamp);
            Objects.requireNonNull(activity).runOnUiThread(() -> {
                // A null result leaves the current list in place; the spinner is stopped either
                // way.
                if (data != null) {
                    cache = data;
                    mAdapter.refresh(this.cache, UserDetailDataCache.RECOMMEND_INSTANCE.getSelectedPosition(), null);
                    // The note banner only appears on a user refresh, and only when it is not
                    // already showing; the list is also scrolled back to the top and the banner
                    // fades out after 3 s.
                    if (resetList && tv_note.getVisibility() == View.GONE) {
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
     * Runs on worker threads and blocks on the network call. Returns null when there is no
     * selected position, when authentication fails, when the result is stale, or when a fallback
     * is not allowed; otherwise it returns the server list or the stored page 0.
     */
    private List<UserSummaryInfo> getRecommendData(int nextPage, long requestTimeStamp) {

        // 0 means "no timestamp yet": a new one is taken and stored as the latest, so this call
        // itself becomes the newest request.
        if (requestTimeStamp == 0L) {
            requestTimeStamp = System.currentTimeMillis();
            latestReqTime.set(requestTimeStamp);
        }
        UserRecommendRequest content;
        RequestInfo<UserRecommendRequest> request;
        ResponseBody<UserSummaryData> userSummaryData;
        String userSummaryDataJson = null;
        if (UserDetailDataCache.RECOMMEND_INSTANCE.getSelectedPosition() == null) {
            return null;
        }
        // When Utility.isValidClickWithNetWorkCheck returns false, no request is sent and the else
        // branch decides whether stored data may be shown.
        if (Utility.isValidClickWithNetWorkCheck(activity,activity)) {
            content = new UserRecommendRequest();
            // Sort order and filters are read at send time, so a change made before the request
            // starts is included.
            addFilterInRecommendRequest(content);
            content.setPage(nextPage);
            content.setPositionId(UserDetailDataCache.RECOMMEND_INSTANCE.getSelectedPosition().getId());
            content.setOrderBy(UserDetailDataCache.RECOMMEND_INSTANCE.getRecommendType().value());
            request = new RequestInfo<>();
            request.setToken(IdentityCache.INSTANCE.getToken(activity));
            request.setRequestBody(content);
            userSummaryData = UserApiImpl.getInstance().postUserRecommend(request);
            if (!Utility.authenticationValid(activity, userSummaryData.getCode())) {
                return null;
            }

        } else {
            if (requestTimeStamp < latestReqTime.get()) {
                Log.e(TAG, "无效的请求");
                return null;
            }
            // Only page 0 can come from the stored copy; later pages return null when offline.
            if (nextPage != 0) {
                return null;
            }
            // The stored JSON is used only when nothing is shown yet; a non-empty cache returns
            // null so the list on screen is kept.
            if ((cache == null || cache.isEmpty()) &&
                    !TextUtils.isEmpty(userSummaryDataJson = SharedPreUtil.getString(activity, "local_user_recommend_Result"))) {
                return JsonUtil.getEntityList(userSummaryDataJson,UserSummaryInfo.class);
            }
            return null;
        }

        // a newer request has been started, so this result is dropped
        if (requestTimeStamp < latestReqTime.get()) {
            Log.e(TAG, "无效的请求");
            return null;
        }
        // Only code 200 is treated as success; pagination is stored first because onLoadMore reads
        // it to choose the next page.
        if (userSummaryData.getCode() == 200) {
            UserDetailDataCache.RECOMMEND_INSTANCE.setPagination(userSummaryData.getData().getPagination());
            List<UserSummaryInfo> result = userSummaryData.getData().getUserLists();
            // Only page 0 is saved, so the stored copy is always a first page and can be shown in
            // place of a fresh load.
            if (nextPage == 0) {
                SharedPreUtil.putString(activity, "local_user_recommend_Result", JsonUtil.toJson(result));
            }
            // A single page that is page 0 means nothing more can load, so the footer is set to
            // no-more right away instead of waiting for onLoadMore.
            if (UserDetailDataCache.RECOMMEND_INSTANCE.getPagination().getPageCount() == 1 && UserDetailDataCache.RECOMMEND_INSTANCE.getPagination().getPage() == 0) {
                Objects.requireNonNull(activity).runOnUiThread(this::setFoot);
            }
            return result;
        } else {
            // The error message is shown on the UI thread, then the same page 0 fallback as the
            // offline branch applies.
            Objects.requireNonNull(activity).runOnUiThread(() -> Utility.showErrorMsgByResponse(userSummaryData, activity));
            if (nextPage != 0) {
                return null;
            }
            if ((cache == null || cache.isEmpty()) &&
                    !TextUtils.isEmpty(userSummaryDataJson = SharedPreUtil.getString(activity, "local_user_recommend_Result"))) {
                return JsonUtil.getEntityList(userSummaryDataJson,UserSummaryInfo.class);
            }
            return null;
        }
    }

    private void setFoot() {
        // Completing the load before setting no-more takes the footer out of its loading state
        // first.
        mRecyclerView.loadMoreComplete();
        mRecyclerView.setNoMore(true);
    }

    @Override
    public void onResume() {

        super.onResume();
        // Skipped once after a result from startActivityForResult, because onActivityResult runs
        // before onResume and has already handled the reload.
        if (requireRefresh) {
            System.out.println("FindUserFragment:恢复页面");
            initOrRefreshPositionTitles();
            // Re-enables load more, since the positions and list may have changed while the screen
            // was away.
            mRecyclerView.setNoMore(false);
        }
        requireRefresh = true;
    }

    /**
     * Builds two lines: the position name and salary, then the address, degree and experience,
     * with the parts on each line separated by two spaces.
     */
    private String getMsg(PositionShortInfo positionShortInfo) {

        return new StringBuilder(positionShortInfo.getPositionName()).append("  ")
                .append(CommonUtil.getSalary(positionShortInfo.getSalaryDown(), positionShortInfo.getSalaryUp()))
                .append("\n")
                .append(CommonUtil.getAddress(positionShortInfo.getCity(), positionShortInfo.getArea(), positionShortInfo.getBusinessArea()))
                .append("  ")
                .append(CommonUtil.getDegree(positionShortInfo.getEducation()))
                .append("  ")
                .append(CommonUtil.getExp(positionShortInfo.getWorkExperience()))
                .toString();
    }

    /**
     * Copies the filters kept in CommonFilterCache's recommend instance into the request: four as
     * comma-joined id strings, age as the list of map values when an age map exists, and gender as
     * stored.
     */
    private void addFilterInRecommendRequest(UserRecommendRequest request) {

        request.setEducation(getFilter(CommonFilterCache.getRecommendUserCacheInstance().getEduFilterCache()));
        request.setWorkExperience(getFilter(CommonFilterCache.getRecommendUserCacheInstance().getExpFilterCache()));
        request.setWorkStatus(getFilter(CommonFilterCache.getRecommendUserCacheInstance().getWorkStatusCache()));
        request.setSalary(getFilter(CommonFilterCache.getRecommendUserCacheInstance().getSalaryFilterCache()));
        Map<Integer, Integer> ageCache = CommonFilterCache.getRecommendUserCacheInstance().getAgeCache();
        if (ageCache != null) {
            request.setAge(new ArrayList<>(ageCache.values()));
        }
        request.setGender(CommonFilterCache.getRecommendUserCacheInstance().getGenderCache());
    }

    /**
     * Joins the ids of the map values with commas and drops the last comma. Example: items with
     * ids 1 and 3 give "1,3,", then "1,3". A null or empty map gives "".
     */
    private String getFilter(Map<Integer, ? extends Item> source) {

        StringBuilder sb = new StringBuilder("");
        String result;
        if (source != null) {
            for (Item item : source.values()) {
                sb.append(item.getId()).append(",");
            }
        }
        if (!(result = sb.toString()).isEmpty()) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * Sort order of the recommendation list; value is sent as the request's orderBy, and the
     * active one is kept in UserDetailDataCache.RECOMMEND_INSTANCE.
     */
    public enum Type {

        RECOMMEND("recommend"),
        NEWEST("newest"),
        ;
        public String value;

        Type(String value) {
            this.value = value;
        }
        public String value() {
            return value;
        }
    }
}
