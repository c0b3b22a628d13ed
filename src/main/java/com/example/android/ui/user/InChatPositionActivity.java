/*
 * Pages through the positions the user is chatting about, ten per request, using XRecyclerView's
 * load-more. onCreate loads the user and requests page 0; fetchInChatData performs each request on
 * a network pool thread, records the pagination and total count, then hands results to the UI
 * thread. Page 0 replaces the list and builds the adapter through initView; later pages append
 * through the adapter and end the load-more spinner. currentPage and totalPage are written on the
 * worker thread and read by the load-more listener.
 */
package com.example.android.ui.user;

import android.os.Bundle;
import android.os.Handler;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

public class InChatPositionActivity extends EpinBaseActivity {
    public JobSimpleAdapter jobSimpleAdapter;
    /**
     * Its uuid is read by every fetch, so it must be set in initData before the first request.
     */
    public User user;
    public XRecyclerView mRecyclerView;
    public List<PositionSummaryInfo> positionSummaryInfoLists = new ArrayList<>();
    public int totalPage;
    public int currentPage;

    /**
     * index is the requested page number, and each request asks for 10 items.
     */
    private void fetchInChatData(int index) {
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            ResponseBody<PositionSummaryData> inChatPositionBody = UserApiImpl.getInstance().getInChatPositions(user.getUserInfo().getUuid(), IdentityCache.INSTANCE.getToken(this), index, 10);
            // Called from the worker thread as soon as any response returns, before the
            // authentication check.
            NormalLoadingDialog.stopLoading();
            if (inChatPositionBody != null && !Utility.authenticationValid(this, inChatPositionBody.getCode())) {
                return;
            }
            if (inChatPositionBody == null || inChatPositionBody.getCode() != 200) {
                Utility.showErrorMsgByResponse(inChatPositionBody, this);
                // A failed first page still runs initView so the empty view and load-more listener
                // get installed; a failed later page only ends the spinner.
                if (index == 0) {
                    runOnUiThread(() -> {
                        initView();
                    });
                } else {
                    runOnUiThread(() -> mRecyclerView.loadMoreComplete());
                }
            } else {
                // Stored before the UI post, so the next onLoadMore compares against the page that
                // was just received.
                currentPage = inChatPositionBody.getData().getPagination().getPage();
                totalPage = inChatPositionBody.getData().getPagination().getPageCount();
                // Publishes the server's total count to the shared UserData.
                UserData.INSTANCE.setInChatPositionNumber(inChatPositionBody.getData().getPagination().getTotalCount());
                runOnUiThread(() -> {
                    if (index == 0) {
                        // The reference is swapped before initView, because initView builds a new
                        // adapter from this field.
                        positionSummaryInfoLists = inChatPositionBody.getData().getPositionLists();
                        initView();
                    } else {
                        // New rows go through the adapter's addData; the field itself keeps the
                        // first page's list.
                        if (positionSummaryInfoLists != null) {
                            jobSimpleAdapter.addData(inChatPositionBody.getData().getPositionLists());
                        }
                        mRecyclerView.loadMoreComplete();
                    }
                });
            }
        });
    }

    private void initData() {
        user = UserData.INSTANCE.getUser(this);
        NormalLoadingDialog.showLoading(this);
        fetchInChatData(0);
    }

    private void initView() {
        // XRecyclerView shows ll_empty_view when the adapter has no rows.
        mRecyclerView.setEmptyView(findViewById(R.id.ll_empty_view));
        // Only load-more is used; onRefresh below is left empty.
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadingMoreEnabled(true);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // The last page is totalPage - 1; e.g. with totalPage 3 and currentPage 2, loading
                // stops and setNoMore(true) shows the end footer.
                if (currentPage >= totalPage - 1) {
                    mRecyclerView.setNoMore(true);
                    mRecyclerView.loadMoreComplete();
                } else {
                    // The fetch runs after 300 ms. loadMoreComplete is called once its response
                    // has been handled.
                    new Handler().postDelayed(() -> {
                        fetchInChatData(currentPage + 1);
                    }, 300);
                }
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Mode 1 here, while the favorites screen uses mode 4 for the same adapter.
        jobSimpleAdapter = new JobSimpleAdapter(this, positionSummaryInfoLists, 1);
        mRecyclerView.setAdapter(jobSimpleAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isResuming.get()) {
            return;
        }
        setContentView(R.layout.activity_inchat_position);

        mRecyclerView = findViewById(R.id.position_info_list);

        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
