/*
 * Lists positions from getFollowPositions, ten per request, with pull-to-refresh from the
 * SwipeRefreshLayout and paging from the XRecyclerView footer. Each request runs on the network
 * thread pool and posts its result to the UI thread. There, page 0 replaces the list, creating the
 * adapter through initView on first use, and later pages are appended. currentPage and totalPage
 * are written on the pool thread from the response pagination and decide in onLoadMore whether
 * another page exists. Only the initial load compares position creation times with a stored
 * timestamp and sends the outcome to the parent Message_Fragment's qBadgeFollowMe.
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

public class UserFollowMeFragment extends Fragment {

    public JobSimpleAdapter jobSimpleAdapter;
    public Context context;
    public Activity activity;
    public LinearLayout ll_empty_view;
    /**
     * Replaced by the page-0 result on each refresh; the adapter created in initView receives this
     * reference.
     */
    public List<PositionSummaryInfo> positionSummaryInfoLists = new ArrayList<>();
    public XRecyclerView mRecyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set from each successful response's pagination on the pool thread and read by onLoadMore on
     * the UI thread.
     */
    public int totalPage, currentPage;
    public User user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg_user_follow_me, null);
        mRecyclerView = view.findViewById(R.id.position_info_list);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        ll_empty_view = view.findViewById(R.id.ll_empty_view);
        context = getContext();
        activity = getActivity();
        //设置刷新时动画的颜色
        swipeRefreshLayout.setColorSchemeColors(context.getColor(R.color.colorGreen),
                context.getColor(com.hyphenate.easeui.R.color.colorBottom),
                context.getColor(com.mobile.auth.R.color.colorAccent));

        // The first load checks the badge; refreshes made by swiping do not.
        initData(true);
        // Each swipe waits 1000 ms, then reloads page 0; the spinner stops when the response is
        // handled.
        swipeRefreshLayout.setOnRefreshListener(() -> new Handler().postDelayed(() -> initData(false), 1000));
        return view;
    }

    private void initData(boolean checkBadge) {
        user = UserData.INSTANCE.getUser(context);
        fetchData(0, checkBadge);
    }

    /**
     * Called only from the page-0 success path when the recycler has no adapter yet, so it runs
     * once per recycler view, including a new one after the view is recreated. XRecyclerView's own
     * pull refresh is turned off because the SwipeRefreshLayout handles swiping.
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
                // Pages count from 0, so the last page is totalPage - 1. After marking no more,
                // no further page is requested.
                if (currentPage >= totalPage - 1) {
                    mRecyclerView.setNoMore(true);
                    mRecyclerView.loadMoreComplete();
                    return;
                }
                // The next page is requested 300 ms later, and loadMoreComplete is called when its
                // response arrives.
                new Handler().postDelayed(() -> {
                    fetchData(currentPage + 1, false);
                }, 300);

            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        jobSimpleAdapter = new JobSimpleAdapter(getActivity(), positionSummaryInfoLists, 3);
        mRecyclerView.setAdapter(jobSimpleAdapter);
    }

    /**
     * Does nothing when the network check fails. The request uses the stored user's uuid and token
     * with page size 10. The user is set in initData, so initData must run before any fetch.
     */
    private void fetchData(final int page, final boolean checkBadge) {
        if (!Utility.isValidClickWithNetWorkCheck(getContext(), getActivity()))
            return;
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            final ResponseBody<PositionSummaryData> responseBody = UserApiImpl.getInstance().getFollowPositions(user.getUserInfo().getUuid(),
                    IdentityCache.INSTANCE.getToken(context), page, 10);
            if (responseBody != null && responseBody.getCode() == 200) {
                // Both values are stored before posting to the UI thread, so onLoadMore sees the
                // new page even before the list updates.
                currentPage = responseBody.getData().getPagination().getPage();
                totalPage = responseBody.getData().getPagination().getPageCount();
                activity.runOnUiThread(() -> {
                    if (page == 0) {
                        // Clears any earlier end-of-list mark so paging works again after a
                        // refresh.
                        mRecyclerView.setNoMore(false);
                        positionSummaryInfoLists = responseBody.getData().getPositionLists();
                        // Reuses the adapter when the current recycler already has it; otherwise
                        // initView builds one around the new list.
                        if (jobSimpleAdapter != null && mRecyclerView.getAdapter() != null)
                            jobSimpleAdapter.setmDatas(positionSummaryInfoLists);
                        else
                            initView();
                    } else {
                        // Appends the page to the adapter, then ends the footer's loading state.
                        if (positionSummaryInfoLists != null)
                            jobSimpleAdapter.addData(responseBody.getData().getPositionLists());
                        mRecyclerView.loadMoreComplete();
                    }
                    if (swipeRefreshLayout != null)
                        swipeRefreshLayout.setRefreshing(false);

                    if (!checkBadge)
                        return;
                    int isNew_message = 0;
                    // The key combines COMMON_FOLLOW_ME with the prefixed user id. With nothing
                    // stored, the default 0 makes any position with a positive creation time count
                    // as new.
                    long timeStamp = SharedPreUtil.getLong(context, CommonDataType.COMMON_FOLLOW_ME +
                            IdentityCache.INSTANCE.getUuidWithPrefix(context), 0);
                    List<PositionSummaryInfo> collectList = jobSimpleAdapter.getmDatas();
                    // Example: a stored 1000 and a position created at 1500 set -1 and stop the
                    // scan; if no position is newer, the value stays 0. Only the adapter's current
                    // items, which are the first page at this point, are checked.
                    for (PositionSummaryInfo info : collectList) {
                        long time = info.getPosition().getCreatedTimeStamp();
                        Log.e("收藏", "时间差为:" + (time -timeStamp) +",上次时间为:"+timeStamp);
                        if (time > timeStamp) {
                            isNew_message = -1;
                            break;
                        }
                    }
                    // The cast requires any parent to be a Message_Fragment; with no parent, the
                    // badge is left alone.
                    Message_Fragment father = (Message_Fragment) getParentFragment();
                    if (father != null) {
                        e_2 qBadgeFollowMe = father.qBadgeFollowMe;
                        if (qBadgeFollowMe != null)
                            qBadgeFollowMe.b(isNew_message);
                    }
                });
            }else{
                // Posted to the UI thread; may receive a null response.
                activity.runOnUiThread(() -> {
                    if (swipeRefreshLayout != null)
                        swipeRefreshLayout.setRefreshing(false);
                    // Only load-more requests have a footer spinner to end.
                    if (page != 0)
                        mRecyclerView.loadMoreComplete();
                    Utility.showErrorMsgByResponse(responseBody, context);
                });
            }
        });
    }
}
