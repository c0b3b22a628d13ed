/*
 * Shows a paged list of recommended companies from CompanyApiImpl, with a search button that opens
 * JobCompanySearchActivity with searchType 2. onActivityCreated loads page 0 on a background
 * AsyncTask and installs the adapter. A swipe refresh clears pagination and reloads page 0 after
 * 1000 ms. Scrolling to the end fetches the next page on the network thread pool and passes it to
 * the adapter. getRecommendData wraps the page number and token in a request and updates the
 * shared pagination field. It saves page 0 to SharedPreferences and returns that saved list when a
 * page-0 request fails while cache is empty.
 */
package com.example.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.android.adapter.CompanySimpleAdapter;
import com.example.android.ui.user.JobCompanySearchActivity;
import com.example.android.utils.Utility;
import com.example.android.view.MyLoadingMoreFooter;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.CompanyApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.model.Pagination;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.company.CompanyRecommendRequest;
import com.hyphenate.common.model.company.CompanySummaryData;
import com.hyphenate.common.model.company.CompanySummaryInfo;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.common.utils.SharedPreUtil;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import f.u.a.d_2;

import java.util.ArrayList;
import java.util.List;

public class Company_Fragment extends Fragment{

    public LinearLayoutManager linearLayoutManager;
    public XRecyclerView mRecyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Starts empty so the first load fetches; a successful refresh replaces it with the new first
     * page.
     */
    public List<CompanySummaryInfo> cache = new ArrayList<>();
    public Handler handler = new Handler();
    /**
     * Set in onCreateView; background tasks use it for the token, preferences and runOnUiThread.
     */
    public Activity activity;
    public CompanySimpleAdapter mAdapter;
    public Button bt_search;
    public TextView   tv_note;
    /**
     * Page info from the last successful response; null before any load or after a refresh reset,
     * in which case load-more only closes the footer.
     */
    public Pagination pagination;
    public LinearLayout ll_empty;

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup   container,
                             @Nullable Bundle      savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_company, null);
        activity = getActivity();
        linearLayoutManager = new LinearLayoutManager(getContext());
        ll_empty = view.findViewById(R.id.ll_empty);
        bt_search = view.findViewById(R.id.bt_search);
        tv_note = view.findViewById(R.id.tv_note);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        // 设置卷内的颜色
        swipeRefreshLayout.setColorSchemeColors(getContext().getResources()
                .getColor(R.color.colorGreen), getContext().getResources()
                .getColor(com.hyphenate.easeui.R.color.colorBottom), getContext().getResources()
                .getColor(com.mobile.auth.R.color.colorAccent));
        mRecyclerView = view.findViewById(R.id.find_company_recyclerView);
        // The list's own pull-to-refresh is off, so only the SwipeRefreshLayout reacts to a pull.
        mRecyclerView.setPullRefreshEnabled(false);
        // Must run after swipeRefreshLayout, mRecyclerView and ll_empty are found, since initView
        // wires all three.
        initView();
        bt_search.setOnClickListener((v) -> {
            if (!Utility.isValidClick()) {
                return;
            }
            Intent intent = new Intent(activity, JobCompanySearchActivity.class);
            // searchType 2 is passed to the search screen unchanged.
            intent.putExtra("searchType",2);
            startActivity(intent);
        });
        return view;
    }

    private List<CompanySummaryInfo> getRecommendData() {
        return getRecommendData(0);
    }

    /**
     * A blocking network call that must run off the main thread. It returns the requested page,
     * the saved page-0 list, or null, and any view change is posted with runOnUiThread.
     */
    private List<CompanySummaryInfo> getRecommendData(int page) {
        // A failed network check returns null right away, without the saved-list fallback.
        if (!Utility.isValidClickWithNetWorkCheck(activity, activity)) {
            return null;
        }
        // The page number goes in a CompanyRecommendRequest, which RequestInfo carries together
        // with the user's token.
        CompanyRecommendRequest companyRecommendRequest = new CompanyRecommendRequest();
        companyRecommendRequest.setPage(page);
        RequestInfo<CompanyRecommendRequest> requestInfo = new RequestInfo<>();
        requestInfo.setToken(IdentityCache.INSTANCE.getToken(activity));
        requestInfo.setRequestBody(companyRecommendRequest);
        ResponseBody responseBody = CompanyApiImpl
                .getInstance()
                .postCompanyRecommend(requestInfo);
        if (responseBody != null && responseBody.getCode() == 200) {
            // Replaced on each successful page; onLoadMore derives the next page number from it.
            pagination = ((CompanySummaryData) responseBody.getData()).getPagination();
            Log.i("FindUser", "总页数:" + pagination.getPageCount() + "," +
                    "当前页:" + pagination.getPage());
            List<CompanySummaryInfo> recommendResult = ((CompanySummaryData) responseBody.getData()).getCompanyLists();
            // Only the first page is saved, which is what the offline fallback reads back.
            if (page == 0) {
                SharedPreUtil.putString(activity, "local_company_recommend_Result",
                        JsonUtil.toJson(recommendResult));
            }
            // A one-page result (pageCount 1, page 0) sets the footer to no-more at once.
            if (pagination.getPageCount() == 1 && pagination.getPage() == 0) {
                activity.runOnUiThread(() -> {
                    mRecyclerView.setNoMore(true);
                });
            }
            return ((CompanySummaryData) responseBody.getData()).getCompanyLists();
        } else {
            // After the error is shown, control falls through to the page-0 fallback below.
            activity.runOnUiThread(() -> Utility.showErrorMsgByResponse(responseBody, activity));
        }
        // 请求失败时，首页回退到本地缓存
        if (page == 0) {
            // The saved list is used only when nothing is shown yet, so a failed refresh leaves
            // the current companies in place.
            if (cache == null || cache.isEmpty()) {
                String json = SharedPreUtil.getString(activity, "local_company_recommend_Result");
                if (!TextUtils.isEmpty(json)) {
                    return JsonUtil.getEntityList(json, CompanySummaryInfo.class);
                }
            }
        }
        return null;
    }

    private void initView() {
        swipeRefreshLayout.setOnRefreshListener(() -> {
            onRefreshFinish();


        });
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                if (pagination != null) {
                    // Zero-based paging: with pageCount 4 and page 2, 2 < 3 so page 3 is
                    // requested; at page 3 no-more is set instead.
                    if (pagination.getPage() < (pagination.getPageCount() - 1)) {
                        int page = pagination.getPage() + 1;
                        // Swipe refresh is off while the page loads so pagination cannot be reset
                        // mid-request; the UI callback turns it back on.
                        swipeRefreshLayout.setEnabled(false);
                        new Handler().postDelayed(() ->
                                        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                                            mAdapter = (CompanySimpleAdapter) mRecyclerView.getAdapter();
                                            List<CompanySummaryInfo> recommend = getRecommendData(page);
                                            activity.runOnUiThread(() -> {
                                                // A null result becomes an empty list so that
                                                // loadMoreComplete and the swipe re-enable still
                                                // run.
                                                mAdapter.addData(recommend == null ? new ArrayList<>() : recommend);
                                                mRecyclerView.loadMoreComplete();
                                                swipeRefreshLayout.setEnabled(true);

                                            });
                                        }),
                                300);
                    } else {
                        System.out.println("全部加载完成");
                        mRecyclerView.setNoMore(true);
                    }
                } else {
                    mRecyclerView.loadMoreComplete();
                }
            }

        });


        // set footView
        View footView = getLayoutInflater().inflate(R.layout.view_foot_no_more, null);
        TextView prefix = footView.findViewById(R.id.tv_prefix);
        prefix.setText("我是有底线的 ");
        mRecyclerView.setEmptyView(ll_empty);
        // The d_2 callbacks turn the footer's loading, done and no-more events into three setState
        // values on MyLoadingMoreFooter.
        mRecyclerView.setFootView(new MyLoadingMoreFooter(activity, footView), new d_2() {
            @Override
            public void onLoadingMore(View headView) {
                ((MyLoadingMoreFooter) headView).setState(0);
            }

            @Override
            public void onLoadMoreComplete(View headView) {
                ((MyLoadingMoreFooter) headView).setState(1);
            }

            @Override
            public void onSetNoMore(View headView, boolean isNoMore) {
                // Only a switch to no-more changes the footer; a reset to false is ignored here.
                if (!isNoMore) return;
                ((MyLoadingMoreFooter) headView).setState(2);
            }
        });
    }

    private void onRefreshFinish() {
        // With pagination null, load-more during the refresh delay makes no request.
        pagination = null;
        mRecyclerView.setNoMore(false);
        // After 1000 ms this starts the page-0 fetch, stops the spinner and scrolls to the top;
        // the fetch callback stops the spinner again when it finishes.
        handler.postDelayed(() -> {        //刷新结束后的方法回调，一般用于网络请求访问服务器获取刷新的数据。
            refreshRecommendResult();
            swipeRefreshLayout.setRefreshing(false);
            Utility.moveToPosition(mRecyclerView, 0);
        }, 1000);
    }

    private void refreshRecommendResult() {
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            List<CompanySummaryInfo> recommend = getRecommendData();
            activity.runOnUiThread(() -> {
                if (recommend != null) {
                    this.cache = recommend;
                    // The adapter exists only once the initial load has run onPostExecute.
                    if (mAdapter != null) {
                        mAdapter.setmDatas(cache);
                    }
                }
                swipeRefreshLayout.setRefreshing(false);
            });
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new AsyncTask<String, Integer, List<CompanySummaryInfo>>() {
            @Override
            public List<CompanySummaryInfo> doInBackground(String... strings) {
                // Fetches only while cache is empty; a null result keeps the empty list, so the
                // adapter still gets a non-null list.
                if (cache.isEmpty()) {
                    List<CompanySummaryInfo> recommend = getRecommendData();
                    if (recommend != null) {
                        cache = recommend;
                    }
                }
                return cache;
            }

            @Override
            public void onPostExecute(List<CompanySummaryInfo> result) {
                // The adapter is created here from the loaded list, and the vertical layout
                // manager is attached alongside it.
                mAdapter = new CompanySimpleAdapter(activity, result);
                mRecyclerView.setAdapter(mAdapter);
                mRecyclerView.setLayoutManager(
                        new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
                );
                super.onPostExecute(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
