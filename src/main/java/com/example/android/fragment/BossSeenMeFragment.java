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

import f.u.a.d_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the users who viewed this recruiter, ten per page, with load-more paging and a badge
 * update on the parent Message_Fragment.
 */
public class BossSeenMeFragment extends Fragment {
    public XRecyclerView mRecyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;//下拉刷新
    public SummaryUserAdapter userAdapter;
    public Recruiter recruiter;
    public Context context;
    public Activity activity;
    public List<SummaryUserInfo> summaryUserInfos = new ArrayList<>();
    public LinearLayout ll_empty_view;
    public int currentPage;
    public int totalPage;

    /**
     * Pages are zero-based. Page 0 replaces the list, and any later page is appended. With refresh
     * set, the unread badge is recomputed after the list updates.
     */
    private void fetchData(int pageNum, boolean refresh) {
        if (!Utility.isValidClickWithNetWorkCheck(getContext(), getActivity())) {
            return;
        }
        // The request runs on a pool thread and all view work is posted back with runOnUiThread.
        // currentPage and totalPage are written on the pool thread before that post.
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            ResponseBody<SummaryUserData> responseBody = RecruiterApiImpl.getInstance()
                    .getPeepUserData(recruiter.getRecruiterInfo().getUuid(),
                            IdentityCache.INSTANCE.getToken(context), pageNum, 10);
            // A null body or any code other than 200 is dropped without a message; it ends the
            // refresh spinner and the footer's loading state.
            if (responseBody == null || responseBody.getCode() != 200) {
                activity.runOnUiThread(() -> {
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    if (pageNum != 0) {
                        mRecyclerView.loadMoreComplete();
                    }
                });
            }
            if (responseBody != null) {
                if (responseBody.getCode() == 200) {
                    currentPage = responseBody.getData().getPagination().getPage();
                    totalPage = responseBody.getData().getPagination().getPageCount();
                    activity.runOnUiThread(() -> {
                        // The first page either swaps data into the existing adapter or builds the
                        // list on first use. initView needs summaryUserInfos to be set first,
                        // because the adapter is created from it.
                        if (pageNum == 0) {
                            summaryUserInfos = responseBody.getData().getUserLists();
                            if (userAdapter != null && mRecyclerView.getAdapter() != null) {
                                userAdapter.changeData(summaryUserInfos);
                            } else {
                                initView();
                            }
                            // Pagination uses zero-based pages. With pageCount 3, pages 0 and 1
                            // leave more to load and page 2 is the last, so the footer is reset
                            // only when another page exists.
                            if (currentPage < (totalPage - 1)) {
                                mRecyclerView.setNoMore(false);
                            }
                        } else {
                            if (summaryUserInfos != null) {
                                userAdapter.addData(responseBody.getData().getUserLists());
                            }
                            mRecyclerView.loadMoreComplete();
                        }
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        // A pull-to-refresh calls initData(false), so it reloads the list but
                        // leaves the badge unchanged.
                        if (!refresh) return;
                        // The last-seen timestamp is stored per identity, with the user's prefixed
                        // uuid in the key. A missing value reads as 0, so any entry counts as new.
                        long seenTime = SharedPreUtil.getLong(context, CommonDataType.COMMON_SEEN_ME + IdentityCache.INSTANCE.getUuidWithPrefix(context), 0);
                        int count = 0;
                        for (SummaryUserInfo user : userAdapter.getmList()) {
                            Log.e("收藏","时间差为:"+(user.getCreatedTimeStamp() - seenTime)+",上次时间为:"+seenTime);
                            // Only the presence of a newer entry matters. count becomes -1 at the
                            // first entry created after seenTime, and stays 0 when none is newer.
                            if (user.getCreatedTimeStamp() > seenTime) {
                                count = -1;
                                break;
                            }
                        }
                        //更新未读
                        Message_Fragment parentFragment = (Message_Fragment) getParentFragment();
                        if (parentFragment != null && parentFragment.qBadgeSeenMe != null) {
                            parentFragment.qBadgeSeenMe.b(count);
                        }
                    });
                }
            }
        });
    }

    private void initData(boolean refresh) {

        // The recruiter must be loaded before fetchData, because the request reads its uuid.
        recruiter = RecruiterData.INSTANCE.getRecruiter(context);
        fetchData(0, refresh);
    }

    private void initView() {
        mRecyclerView.setEmptyView(ll_empty_view);
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadingMoreEnabled(true);
        // The list's own pull refresh is disabled because the surrounding SwipeRefreshLayout
        // handles refreshing, so onRefresh is left empty.
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                //判断当前页是否加载完毕
                if (currentPage >= (totalPage - 1)) {
                    mRecyclerView.setNoMore(true);
                } else {
                    // loadMoreComplete runs once the fetch's result arrives.
                    new Handler().postDelayed(() -> {
                        fetchData(currentPage + 1, false);
                    }, 300);
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        userAdapter = new SummaryUserAdapter(summaryUserInfos, getActivity(), "查看了");

        mRecyclerView.setAdapter(userAdapter);
    }

    private void initViewFoot() {
        View footView = getLayoutInflater().inflate(R.layout.view_foot_simple, null);
        // The footer callbacks map load-more events to MyLoadingMoreFooter states: 0 while
        // loading, 1 when done and 2 for no more. A false no-more signal leaves the state
        // unchanged.
        mRecyclerView.setFootView(new MyLoadingMoreFooter(context, footView), new d_2() {
            @Override
            public void onLoadMoreComplete(View mFootView) {
                ((MyLoadingMoreFooter) mFootView).setState(1);
            }

            @Override
            public void onLoadingMore(View mFootView) {
                ((MyLoadingMoreFooter) mFootView).setState(0);
            }

            @Override
            public void onSetNoMore(View mFootView, boolean isNoMore) {
                if (!isNoMore) {
                    return;
                }
                ((MyLoadingMoreFooter) mFootView).setState(2);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg_boss_seen_me, null);
        mRecyclerView = view.findViewById(R.id.user_info_list);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        ll_empty_view = view.findViewById(R.id.ll_empty_view);
        //下拉刷新的小圆圈颜色设置
        swipeRefreshLayout.setColorSchemeColors(
                getContext().getResources().getColor(R.color.colorGreen),
                getContext().getResources().getColor(com.hyphenate.easeui.R.color.colorBottom),
                getContext().getResources().getColor(com.mobile.auth.R.color.colorAccent));
        // context and activity must be captured before initData, because fetchData and its UI post
        // use them.
        context = getContext();
        activity = getActivity();
        initViewFoot();
        initData(true);
        // The refresh waits one second and then reloads page 0 without touching the badge.
        swipeRefreshLayout.setOnRefreshListener(() -> new Handler().postDelayed(() -> initData(false), 1000));
        return view;
    }
}
