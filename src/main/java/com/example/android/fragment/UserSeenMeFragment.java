/*
 * Shows positions from getPeepPositions, ten per request, refreshed by the SwipeRefreshLayout and
 * paged through the XRecyclerView footer. Requests run on the network thread pool, and results are
 * posted to the UI thread. There, page 0 replaces the list, building the adapter through initView
 * the first time, and later pages are appended. currentPage and totalPage come from each
 * successful response and gate onLoadMore. On the first load only, position creation times are
 * checked against a stored timestamp, and the result goes to the parent Message_Fragment's
 * qBadgeSeenMe.
 */
package com.example.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.android.adapter.JobSimpleAdapter;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.UserApiImpl;
import com.hyphenate.common.data.CommonDataType;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.position.PositionSummaryData;
import com.hyphenate.common.model.position.PositionSummaryInfo;
import com.hyphenate.common.model.user.User;
import com.hyphenate.common.utils.SharedPreUtil;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import r.a.a.e_2;

public class UserSeenMeFragment extends Fragment {

    public XRecyclerView mRecyclerView;
    public LinearLayout ll_empty_view;
    public JobSimpleAdapter jobSimpleAdapter;
    /**
     * Swapped for the page-0 result on each refresh; initView hands this reference to the adapter.
     */
    public List<PositionSummaryInfo> positionSummaryInfoLists = new ArrayList<>();
    public Context context;
    public Activity activity;
    /**
     * Written from the response pagination on the pool thread and read by onLoadMore on the UI
     * thread.
     */
    public int totalPage, currentPage;
    public User user;
    public SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg_user_seen_me, null);
        mRecyclerView = view.findViewById(R.id.position_info_list);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        ll_empty_view = view.findViewById(R.id.ll_empty_view);
        context = getContext();
        activity = getActivity();
        //设置刷新时动画的颜色
        swipeRefreshLayout.setColorSchemeColors(context.getColor(R.color.colorGreen),
                context.getColor(com.hyphenate.easeui.R.color.colorBottom),
                context.getColor(com.mobile.auth.R.color.colorAccent));

        // Only this first load checks the badge.
        initData(true);
        // A swipe waits 1000 ms, then reloads page 0 without the badge check.
        swipeRefreshLayout.setOnRefreshListener(() -> new Handler().postDelayed(() -> initData(false), 1000));
        return view;
    }

    private void initData(boolean checkBadge) {
        user = UserData.INSTANCE.getUser(context);
        fetchData(0, checkBadge);
    }

    /**
     * Runs only when the current recycler has no adapter, so the listener and layout are set once
     * per view. Pull refresh on the recycler is off because the SwipeRefreshLayout handles
     * swiping, and the adapter gets 2 as its third argument.
     */
    private void initView() {
        mRecyclerView.setEmptyView(ll_empty_view);
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadingMoreEnabled(true);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                //不用实现刷新逻辑
            }

            @Override
            public void onLoadMore() {
                // Pages count from 0; after marking no more, no further page is requested.
                if (currentPage >= totalPage - 1) {
                    mRecyclerView.setNoMore(true);
                    mRecyclerView.loadMoreComplete();
                    return;
                }
                // Requests the next page after 300 ms; its response ends the footer's loading
                // state.
                new Handler().postDelayed(() -> {
                    fetchData(currentPage + 1, false);
                }, 300);
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        jobSimpleAdapter = new JobSimpleAdapter(getActivity(), positionSummaryInfoLists, 2);
        mRecyclerView.setAdapter(jobSimpleAdapter);
    }

    /**
     * Returns at once when the network check fails. Otherwise it uses the user set in initData and
     * its token with page size 10, and runs the request on the pool thread.
     */
    private void fetchData(int page, boolean checkBadge) {
        if (!Utility.isValidClickWithNetWorkCheck(getContext(), getActivity()))
            return;
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            final ResponseBody<PositionSummaryData> responseBody = UserApiImpl.getInstance().getPeepPositions(user.getUserInfo().getUuid(),
                    IdentityCache.INSTANCE.getToken(context), page, 10);
            // A failed or null response stops the refresh spinner and shows the error.
            if (responseBody == null || responseBody.getCode() != 200) {
                activity.runOnUiThread(() -> {
                    if (swipeRefreshLayout != null)
                        swipeRefreshLayout.setRefreshing(false);
                    // Only load-more requests have a footer spinner to stop.
                    if (page != 0)
                        mRecyclerView.loadMoreComplete();
                    Utility.showErrorMsgByResponse(responseBody, context);
                });
            } else {
                // Stored before the UI post, so the next onLoadMore sees the new page count.
                currentPage = responseBody.getData().getPagination().getPage();
                totalPage = responseBody.getData().getPagination().getPageCount();
                activity.runOnUiThread(() -> {
                    if (page == 0) {
                        positionSummaryInfoLists = responseBody.getData().getPositionLists();
                        // Reuses the existing adapter and clears any end-of-list mark; the
                        // initView path does not call setNoMore.
                        if (jobSimpleAdapter != null && mRecyclerView.getAdapter() != null) {
                            jobSimpleAdapter.setmDatas(positionSummaryInfoLists);
                            mRecyclerView.setNoMore(false);
                        } else
                            initView();
                    } else {
                        // Appends the page, then ends the footer's loading state.
                        if (positionSummaryInfoLists != null)
                            jobSimpleAdapter.addData(responseBody.getData().getPositionLists());
                        mRecyclerView.loadMoreComplete();
                    }

                    if (swipeRefreshLayout != null)
                        swipeRefreshLayout.setRefreshing(false);

                    if (!checkBadge)
                        return;

                    int isNew_message = 0;
                    // The key is COMMON_SEEN_ME plus the prefixed user id. With nothing stored,
                    // the default 0 makes any positive creation time count as new.
                    long timeStamp = SharedPreUtil.getLong(context, CommonDataType.COMMON_SEEN_ME +
                            IdentityCache.INSTANCE.getUuidWithPrefix(context), 0);
                    List<PositionSummaryInfo> collectList = jobSimpleAdapter.getmDatas();
                    // Stops at the first position created after the stored time and gives -1;
                    // otherwise 0 is sent. Example: a stored 2000 with items at 1800 and 2500
                    // gives -1.
                    for (PositionSummaryInfo info : collectList) {
                        long time = info.getPosition().getCreatedTimeStamp();
                        if (time > timeStamp) {
                            isNew_message = -1;
                            break;
                        }
                    }
                    // A parent that is not a Message_Fragment fails this cast; with no parent, the
                    // badge is left untouched.
                    Message_Fragment father = (Message_Fragment) getParentFragment();
                    if (father != null) {
                        e_2 qBadgeSeenMe = father.qBadgeSeenMe;
                        if (qBadgeSeenMe != null)
                            qBadgeSeenMe.b(isNew_message);
                    }
                });
            }
        });
    }
}
