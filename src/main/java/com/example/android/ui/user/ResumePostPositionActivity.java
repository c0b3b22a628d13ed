/*
 * Shows the current user's resume-posted positions as a paged list that loads more on scroll.
 * initData shows a loading dialog and requests page 0 on a network thread pool. Each successful
 * response updates currentPage, totalPage and the stored total count. Page 0 replaces the list and
 * builds the recycler view on the UI thread, while later pages are appended through the adapter.
 * The load-more listener reads the same currentPage and totalPage fields to decide whether to
 * request another page.
 */
package com.example.android.ui.user;

import android.os.Bundle;
import android.os.Handler;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.android.adapter.JobSimpleAdapter;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.UserApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.position.PositionSummaryData;
import com.hyphenate.common.model.position.PositionSummaryInfo;
import com.hyphenate.common.model.user.User;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalLoadingDialog;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ResumePostPositionActivity extends EpinBaseActivity {
    public XRecyclerView mRecyclerView;
    /**
     * Starts empty, so if the first request fails the view is still built over an empty list and
     * the empty view shows.
     */
    public List<PositionSummaryInfo> positionSummaryInfoLists = new ArrayList<>();
    public JobSimpleAdapter jobSimpleAdapter;
    public User user;
    public int currentPage;
    public int totalPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skips layout and data setup entirely when isResuming is set.
        if (isResuming.get()) return;
        setContentView(R.layout.activity_resume_post_position);
        mRecyclerView = (XRecyclerView) findViewById(R.id.position_info_list);
        initData();
    }

    private void initData() {
        user = UserData.INSTANCE.getUser(this);
        NormalLoadingDialog.showLoading(this);
        fetchData(0);
    }

    private void fetchData(int page) {
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            // Runs off the main thread and requests ten items per page for the user's uuid with
            // the cached token.
            ResponseBody responseBody = UserApiImpl.getInstance().getResumePostPositions(user.getUserInfo().getUuid(), IdentityCache.INSTANCE.getToken(this), page, 10);
            NormalLoadingDialog.stopLoading();
            // Stops processing a non-null response whose code fails the authentication check; a
            // null response falls through to the error branch.
            if (responseBody != null && !Utility.authenticationValid(this, responseBody.getCode())) return;
            if (responseBody != null && responseBody.getCode() == 200) {
                // Written on the worker thread and later read by onLoadMore on the UI thread.
                currentPage = ((PositionSummaryData) responseBody.getData()).getPagination().getPage();
                totalPage = ((PositionSummaryData) responseBody.getData()).getPagination().getPageCount();
                UserData.INSTANCE.setResumePostNumber(((PositionSummaryData) responseBody.getData()).getPagination().getTotalCount());
                if (page == 0) {
                    // Replaces the list reference instead of appending, so initView must run
                    // afterwards to hand the new list to a fresh adapter.
                    positionSummaryInfoLists = ((PositionSummaryData) responseBody.getData()).getPositionLists();
                    recyclerViewInit();
                } else {
                    // Guards against a null list from an earlier page-0 response before appending.
                    if (positionSummaryInfoLists == null) return;
                    runOnUiThread(() -> {
                        jobSimpleAdapter.addData(((PositionSummaryData) responseBody.getData()).getPositionLists());
                        mRecyclerView.loadMoreComplete();
                    });
                }
            } else {
                Utility.showErrorMsgByResponse(responseBody, this);
                // A failed later page only ends the load-more spinner; a failed first page still
                // builds the view.
                if (page != 0) {
                    runOnUiThread(() -> mRecyclerView.loadMoreComplete());
                    return;
                }
                recyclerViewInit();
            }
        });
    }

    private void recyclerViewInit() {
        runOnUiThread(() -> {
            initView();
        });
    }

    private void initView() {
        mRecyclerView.setEmptyView(findViewById(R.id.ll_empty_view));
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadingMoreEnabled(true);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Pages are zero-based, so the last page is totalPage - 1
                if (currentPage >= (totalPage - 1)) {
                    mRecyclerView.setNoMore(true);
                    mRecyclerView.loadMoreComplete();
                    return;
                }
                // Waits 300 ms before requesting the next page; loadMoreComplete runs once the
                // request returns.
                new Handler().postDelayed(() -> {
                    fetchData(currentPage+1);
                }, 300);
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // The adapter is created over the same list that page 0 stored, and later pages go through
        // addData.
        jobSimpleAdapter = new JobSimpleAdapter(this, positionSummaryInfoLists, 1);
        mRecyclerView.setAdapter(jobSimpleAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
