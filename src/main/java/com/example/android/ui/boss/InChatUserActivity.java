/*
 * Shows a paged list of the users the current recruiter is chatting with, loading 10 per page from
 * RecruiterApiImpl on a network thread pool. onCreate shows a loading dialog and fetches page 0.
 * That first result, success or failure, builds the recycler view and its adapter around the
 * returned list. The load-more listener then fetches later pages and appends them. currentPage and
 * totalPage come from each response's pagination and decide when loading stops, and the total
 * count is stored in RecruiterData.
 */
package com.example.android.ui.boss;

import android.os.Bundle;
import android.os.Handler;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.android.adapter.SummaryUserAdapter;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.RecruiterApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.recruiter.Recruiter;
import com.hyphenate.common.model.user.SummaryUserData;
import com.hyphenate.common.model.user.SummaryUserInfo;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalLoadingDialog;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class InChatUserActivity extends EpinBaseActivity {

    public Recruiter recruiter;

    public List<SummaryUserInfo> summaryUserInfos = new ArrayList<>();

    public int totalPage;
    public int currentPage;


    public XRecyclerView mRecyclerView;

    public SummaryUserAdapter summaryUserAdapter;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the base class's isResuming flag is set, layout setup and the first fetch are
        // skipped.
        if (isResuming.get()) return;

        setContentView(R.layout.activity_inchat_user);

        mRecyclerView = findViewById(R.id.user_info_list);

        // fetchInChatData dismisses this dialog once a response returns, whatever its result.
        NormalLoadingDialog.showLoading(this);

        initData();
    }

    /**
     * Runs only after page 0 returns, so the adapter wraps the list from that response; the empty
     * view covers the case where the list has no rows.
     */
    private void initView() {
        mRecyclerView.setEmptyView(findViewById(R.id.ll_empty_view));
        // Only load-more is used, and onRefresh stays empty.
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadingMoreEnabled(true);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Pages are zero-based: with totalPage 3, page 2 is the last one, so at
                // currentPage 2 the list reports no more instead of fetching.
                if(currentPage >= totalPage - 1) {
                    mRecyclerView.setNoMore(true);
                    mRecyclerView.loadMoreComplete();
                } else {
                    // loadMoreComplete runs once the fetch's result arrives.
                    new Handler().postDelayed(() -> {
                        fetchInChatData(currentPage + 1);
                    }, 300);
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        summaryUserAdapter = new SummaryUserAdapter(summaryUserInfos, this);
        mRecyclerView.setAdapter(summaryUserAdapter);
    }

    private void initData(){
        // The recruiter must be loaded before the first fetch, because the request reads its uuid.
        recruiter = RecruiterData.INSTANCE.getRecruiter(this);
        fetchInChatData(0);
    }

    private void fetchInChatData(int refreshPage) {
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            // Runs on the pool thread, with the page size fixed at 10.
            ResponseBody body = RecruiterApiImpl.getInstance().getInChatUserData(recruiter.getRecruiterInfo().getUuid(), IdentityCache.INSTANCE.getToken(this), refreshPage, 10);
            NormalLoadingDialog.stopLoading();
            // Stops here when a returned code fails Utility.authenticationValid.
            if (body != null && !Utility.authenticationValid(this, body.getCode())) return;
            if (body != null && body.getCode() == 200) {
                // Pagination from the latest page overwrites the values that onLoadMore compares.
                currentPage = ((SummaryUserData)body.getData()).getPagination().getPage();
                totalPage = ((SummaryUserData)body.getData()).getPagination().getPageCount();
                RecruiterData.INSTANCE.setInChatUserNum(((SummaryUserData)body.getData()).getPagination().getTotalCount());
                runOnUiThread(() -> {
                    // Page 0 replaces the list and builds the view, while later pages are appended
                    // through the adapter.
                    if (refreshPage == 0) {
                        summaryUserInfos = ((SummaryUserData)body.getData()).getUserLists();
                        initView();
                    } else if (summaryUserInfos != null) {
                        summaryUserAdapter.addData(((SummaryUserData)body.getData()).getUserLists());
                    }
                    if (refreshPage != 0) {
                        mRecyclerView.loadMoreComplete();
                    }
                });
            } else {
                Utility.showErrorMsgByResponse(body, this);
                // A failed page 0 still builds the view so the empty view can appear; a failed
                // later page only ends the load-more spinner.
                if (refreshPage == 0) {
                    runOnUiThread(() -> {
                        initView();
                    });
                } else {
                    runOnUiThread(() -> mRecyclerView.loadMoreComplete());
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
