/*
 * Shows the users who followed the current recruiter as a paged list. Each page of 10 is fetched
 * on a background thread pool through RecruiterApiImpl, then rendered on the UI thread.
 * onCreateView loads page 0 at once, and a swipe refresh reloads page 0 after a one-second delay.
 * Scrolling to the bottom loads the next page until the last one is reached. currentPage and
 * totalPage are written from each successful response and drive that paging. Only the first load
 * compares item creation times with a stored timestamp to set the follow-me badge on the parent
 * Message_Fragment.
 */
package com.example.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.android.adapter.SummaryUserAdapter;
import com.example.android.utils.Utility;
import com.example.android.view.MyLoadingMoreFooter;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.RecruiterApiImpl;
import com.hyphenate.common.data.CommonDataType;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.recruiter.Recruiter;
import com.hyphenate.common.model.user.SummaryUserData;
import com.hyphenate.common.model.user.SummaryUserInfo;
import com.hyphenate.common.utils.SharedPreUtil;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import f.u.a.FootStateListener;

import java.util.ArrayList;
import java.util.List;

import r.a.a.BadgeView;

public class BossFollowMeFragment extends Fragment {

    /**
     * Written on the worker thread in fetchData and read on the UI thread in onLoadMore.
     */
    public int currentPage;
    public int totalPage;

    public LinearLayout ll_empty_view;
    public SwipeRefreshLayout swipeRefreshLayout;
    public Context context;
    public Recruiter recruiter;


    public XRecyclerView mRecyclerView;
  
    /**
     * Replaced by the page-0 list on each reload. Later pages go to the adapter through addData,
     * not into this field.
     */
    public List<SummaryUserInfo> summaryUserInfos = new ArrayList<>();
    public SummaryUserAdapter userAdapter;
    public Activity activity;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_msg_boss_follow_me, null);
        mRecyclerView = viewRoot.findViewById(R.id.user_info_list);
        swipeRefreshLayout = viewRoot.findViewById(R.id.swipe_refresh_layout);
        ll_empty_view = viewRoot.findViewById(R.id.ll_empty_view);
        context = getContext();
        activity = getActivity();
        swipeRefreshLayout.setColorSchemeColors(getContext().getResources().getColor(R.color.colorGreen),
                getContext().getResources().getColor(com.hyphenate.easeui.R.color.colorBottom),
                getContext().getResources().getColor(com.mobile.auth.R.color.colorAccent));
        initViewFoot();
        // Passing true makes this first load update the badge; swipe refreshes pass false and
        // leave the badge unchanged.
        initData(true);
        swipeRefreshLayout.setOnRefreshListener(() -> new Handler().postDelayed(() -> initData(false), 1000));
        return viewRoot;
    }

    /**
     * Runs only when page 0 arrives and no adapter is attached, so the adapter and layout manager
     * exist only after the first successful load. Pull refresh is off here because the
     * SwipeRefreshLayout handles refreshing.
     */
    private void initView() {
        mRecyclerView.setEmptyView(ll_empty_view);
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadingMoreEnabled(true);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Pages are 0-based. With totalPage 3, page 2 is the last, so 2 >= 3 - 1 marks no
                // more, and no further page is fetched.
                if (currentPage >= totalPage - 1) {
                    mRecyclerView.setNoMore(true);
                    mRecyclerView.loadMoreComplete();
                    return;
                }
                // After a 300 ms delay, fetches the page after the last one received, without the
                // badge check.
                new Handler().postDelayed(() -> {
                    fetchData(currentPage + 1, false);
                }, 300);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        userAdapter = new SummaryUserAdapter(summaryUserInfos, getActivity(), "收藏了");
        mRecyclerView.setAdapter(userAdapter);
    }

    /**
     * Maps each XRecyclerView footer callback to a MyLoadingMoreFooter state: 0 while loading, 1
     * when a load completes, and 2 when there are no more pages.
     */
    private void initViewFoot() {
        View footView = getLayoutInflater().inflate(R.layout.view_foot_simple, null);
        mRecyclerView.setFootView(new MyLoadingMoreFooter(context, footView), new FootStateListener() {
            @Override
            public void onLoadingMore(View view) {
                MyLoadingMoreFooter footer = (MyLoadingMoreFooter) view;
                footer.setState(0);
            }

            @Override
            public void onLoadMoreComplete(View view) {
                MyLoadingMoreFooter footer = (MyLoadingMoreFooter) view;
                footer.setState(1);
            }

            @Override
            public void onSetNoMore(View view, boolean noMore) {
                // Clearing no-more, as a page-0 reload does, leaves the footer state as it is.
                if (!noMore) {
                    return;
                }
                MyLoadingMoreFooter footer = (MyLoadingMoreFooter) view;
                footer.setState(2);
            }
        });
    }


    /**
     * Reloads the recruiter before each page-0 fetch, because fetchData reads its uuid for the
     * request.
     */
    private void initData(boolean checkNewFollow) {
        recruiter = RecruiterData.INSTANCE.getRecruiter(context);
        fetchData(0, checkNewFollow);
    }

    /**
     * A null body or a code other than 200 ends the refresh spinner and returns.
     */
    private void fetchData(int page, boolean checkNewFollow) {
        // When the check fails, returns before any request is made and before any spinner or
        // footer is updated.
        if (!Utility.isValidClickWithNetWorkCheck(getContext())) {
            return;
        }
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            ResponseBody<SummaryUserData> body = RecruiterApiImpl.getInstance().getFollowMeUserData(recruiter.getRecruiterInfo().getUuid(), IdentityCache.INSTANCE.getToken(context),
                    page, 10);
            if (body == null || body.getCode() != 200) {
                activity.runOnUiThread(() -> {
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    // Only load-more requests have a footer to finish; page 0 comes from the first
                    // load or a swipe refresh.
                    if (page != 0) {
                        mRecyclerView.loadMoreComplete();
                    }
                });
                return;
            }
            // Page fields are set on the worker thread before the UI update is posted, so the next
            // onLoadMore sees the new values.
            currentPage = body.getData().getPagination().getPage();
            totalPage = body.getData().getPagination().getPageCount();
            activity.runOnUiThread(() -> {
                if (page == 0) {
                    mRecyclerView.setNoMore(false);
                    summaryUserInfos = body.getData().getUserLists();
                    // When the adapter is already attached, its data is swapped. Otherwise this is
                    // the first load, and initView builds the adapter around summaryUserInfos.
                    if (userAdapter != null && mRecyclerView.getAdapter() != null) {
                        userAdapter.changeData(summaryUserInfos);
                    } else {
                        initView();
                    }
                } else {
                    if (summaryUserInfos != null) {
                        userAdapter.addData(body.getData().getUserLists());
                    }
                    mRecyclerView.loadMoreComplete();
                }
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // Swipe refreshes stop here, so only the first load recomputes the badge.
                if (!checkNewFollow) {
                    return;
                }
                long timeStamp = 0L;

                // Last stored time for this user's follow-me list; it is 0 when nothing has been
                // stored.
                timeStamp=SharedPreUtil.getLong(context, CommonDataType.COMMON_FOLLOW_ME + IdentityCache.INSTANCE.getUuidWithPrefix(context),0L);

                List<SummaryUserInfo> summaryUserInfos = userAdapter.getmList();
                long curStamp;
                long dif = 0;
                // Stops at the first item created after the stored time, which leaves dif
                // positive. For example, with a stored time of 1000 and items at 900 then 1200,
                // dif is 200 and the badge is set to -1. With items at 900 then 800, dif ends at
                // -200 and the badge is 0, and an empty list keeps dif at 0.
                for (SummaryUserInfo summaryUserInfo : summaryUserInfos) {
                    curStamp = summaryUserInfo.getCreatedTimeStamp();
                    dif = curStamp - timeStamp;
                    Log.e("收藏", "时间差为:" + dif + ",上次时间为:" + timeStamp);
                    if (dif > 0) {
                        break;
                    }
                }
                // Assumes the parent is a Message_Fragment; any other non-null parent type would
                // make the cast throw a ClassCastException.
                Message_Fragment parentFragment = (Message_Fragment) getParentFragment();
                if (parentFragment!=null){
                    BadgeView badge = parentFragment.qBadgeFollowMe;
                    if (badge!=null){
                        badge.setBadgeCount(dif > 0 ? -1 : 0);
                    }
                }

            });
        });
    }
}
