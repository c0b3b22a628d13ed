/*
 * Lets the user search either job positions or companies by keyword, city, area or distance and
 * extra filters, with a search-history tag panel and live keyword suggestions. Typing, tapping a
 * suggestion or a history tag, or pressing the keyboard's search key all end in performSearch.
 * That shows the active tab's spinner and, after a delay, calls refreshSearchResult, which fetches
 * page zero on a network thread and hands the list to that tab's adapter on the UI thread.
 * Scrolling to the end loads the next page using the stored pagination. Search criteria live in
 * the shared JobDetailDataCache.SEARCH_INSTANCE and in the static CommonFilterCache; the city,
 * area and filter screens update them through onActivityResult, and the filter cache is cleared in
 * onDestroy.
 */
package com.example.android.ui.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dpizarro.autolabel.library.AutoLabelUI;
import com.example.android.adapter.CompanySimpleAdapter;
import com.example.android.adapter.JobSimpleAdapter;
import com.example.android.adapter.KeywordAdapter;
import com.example.android.data.JobDetailDataCache;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.Utility;
import com.example.android.view.MyLoadingMoreFooter;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.CompanyApiImpl;
import com.hyphenate.common.api.ElasticSearchApiImpl;
import com.hyphenate.common.api.PositionApiImpl;
import com.hyphenate.common.cache.CommonFilterCache;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.CityAreaDataHolder;
import com.hyphenate.common.data.holder.CityDataHolder;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.model.GenericType;
import com.hyphenate.common.model.Pagination;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.city.AreaSelections;
import com.hyphenate.common.model.company.CompanySearchRequest;
import com.hyphenate.common.model.company.CompanySummaryData;
import com.hyphenate.common.model.company.CompanySummaryInfo;
import com.hyphenate.common.model.es.KeywordResponse;
import com.hyphenate.common.model.position.PositionRequest;
import com.hyphenate.common.model.position.PositionSummaryData;
import com.hyphenate.common.model.position.PositionSummaryInfo;
import com.hyphenate.common.utils.SearchType;
import com.hyphenate.common.utils.SharedPreUtil;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import com.dpizarro.autolabel.library.Label;
import f.u.a.d_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Holds the UI state of both tabs at once; searchType alone decides which tab's views, cache,
 * pagination and filter count a call acts on.
 */
public class JobCompanySearchActivity extends EpinBaseActivity {
    public TextView tv_city, tv_cancel, tv_filter, tv_search_position, tv_search_company, tv_location;
    public ImageView iv_cancel, iv_clear_history;
    public AutoLabelUI history_tags;
    public LinearLayout ll_empty_company, ll_empty_position, ll_dynamic, ll_history;

    public RelativeLayout rl_position, rl_company;
    public ListView lv_keyword;
    public AutoCompleteTextView actv_msg;

    /**
     * Pagination of the last successful company response. It is null until then and is reset to
     * null at each refresh, and while it is null the company onLoadMore does nothing. Job
     * pagination is kept in JobDetailDataCache.SEARCH_INSTANCE instead.
     */
    public Pagination companyPage;
    /**
     * Selected-filter counts per tab, as returned by the filter screen. Switching tabs restores
     * the badge from the matching count, and the filter screen is opened with it.
     */
    public int companyFilterCount;
    public int jobFilterCount;
    /**
     * Lists handed to the adapters when the views are built and replaced by each page-zero result;
     * later pages go through the adapters' addData.
     */
    public List<PositionSummaryInfo> positionCache = new ArrayList<>();
    public List<CompanySummaryInfo> companyCache = new ArrayList<>();

    public XRecyclerView rv_position;
    public XRecyclerView rv_company;
    public SwipeRefreshLayout swipeRefreshLayoutCompany;
    public SwipeRefreshLayout swipeRefreshLayoutPosition;
    public JobSimpleAdapter mJobAdapter;
    public CompanySimpleAdapter mCompanyAdapter;

    public KeywordAdapter keywordAdapter;

    /**
     * Active tab, JOB until initViews reads the intent. It selects which fetch, swipe layout,
     * history list and filter type every action uses.
     */
    public SearchType searchType = SearchType.JOB;
    /**
     * Created with the activity on the main thread, so its delayed posts run there; used for the
     * refresh and load-more delays.
     */
    public final Handler handler = new Handler();
    public static final String TAG = "JobCompanySearch";
    /**
     * When false, the next text change skips the keyword suggestions and sets it back to true; the
     * history tag click clears it before putting the tag into the input.
     */
    public boolean pop = true;

    /**
     * 公司筛选选项条件封装
     *
     * @param requestBody requestBody
     */
    private void addFilterInCompanySearchRequest(CompanySearchRequest requestBody) {
        // Copies the three company filters (industry, scale, financing stage) from the company
        // search cache into the request. The job variant below reads the separate job cache, so
        // each tab keeps its own choices.
        requestBody.setIndustryId(CommonFilterCache.getFilter(CommonFilterCache.getSearchCompanyCacheInstance().getIndustryFilterCache()));

        requestBody.setCompanyScale(CommonFilterCache.getFilter(CommonFilterCache.getSearchCompanyCacheInstance().getCompanyScaleCache()));

        requestBody.setFinancing(CommonFilterCache.getFilter(CommonFilterCache.getSearchCompanyCacheInstance().getCompanyStageCache()));
    }

    /**
     * 职位筛选选项条件封装
     *
     * @param requestBody requestBody
     */
    private void addFilterInJobSearchRequest(PositionRequest requestBody) {
        // 学历
        requestBody.setEducation(CommonFilterCache.getFilter(CommonFilterCache.getSearchJobCacheInstance().getEduFilterCache()));

        // 经验
        requestBody.setWorkExperience(CommonFilterCache.getFilter(CommonFilterCache.getSearchJobCacheInstance().getExpFilterCache()));

        // 行业
        requestBody.setIndustry(CommonFilterCache.getFilter(CommonFilterCache.getSearchJobCacheInstance().getIndustryFilterCache()));

        // 公司规模
        requestBody.setCompanyScale(CommonFilterCache.getFilter(CommonFilterCache.getSearchJobCacheInstance().getCompanyScaleCache()));

        // 融资阶段
        requestBody.setFinancing(CommonFilterCache.getFilter(CommonFilterCache.getSearchJobCacheInstance().getCompanyStageCache()));

        // 薪金
        requestBody.setSalary(CommonFilterCache.getFilter(CommonFilterCache.getSearchJobCacheInstance().getSalaryFilterCache()));

        // 工作类型
        requestBody.setWorkNature(CommonFilterCache.getFilterValue(CommonFilterCache.getSearchJobCacheInstance().getNatureFilterCache()));
    }

    /**
     * Builds and sends a company search for the given zero-based page and returns its list.
     * Callers run it on the network thread pool, and the UI work inside it goes through
     * runOnUiThread; failures come back as an empty list.
     */
    private List<CompanySummaryInfo> getCompanySearchData(int pageNo) {
        // When the utility's network check fails, no request is made and an empty list is
        // returned.
        if (!Utility.isValidClickWithNetWorkCheck(this, this)) {
            return new ArrayList<CompanySummaryInfo>();
        }
        RequestInfo<CompanySearchRequest> requestInfo = new RequestInfo<>();
        requestInfo.setToken(IdentityCache.INSTANCE.getToken(this));

        CompanySearchRequest companySearchRequest = new CompanySearchRequest();

        companySearchRequest.setPage(pageNo);

        // 预设选项
        companySearchRequest.setCityId(Integer.valueOf(JobDetailDataCache.SEARCH_INSTANCE.getCityCode()));
        // The keyword is the trimmed text of the input box at the moment of the call, not a saved
        // copy.
        companySearchRequest.setKey(actv_msg.getText().toString().trim());

        // Area criteria apply only after the area picker returned a selection; a city change
        // resets them to null.
        if (JobDetailDataCache.SEARCH_INSTANCE.getAreaSelections() != null) {
            List<GenericType> genericTypeList = CityAreaDataHolder.getInstance(JobDetailDataCache.SEARCH_INSTANCE.getCityCode()).getData(this);

            // Type 0 with a loaded area tree uses the area fields; any other type, or a missing
            // tree, falls to the distance branch.
            if (JobDetailDataCache.SEARCH_INSTANCE.getAreaSelections().getType() == 0 && genericTypeList != null) {
                // selectedArea is an index among the children of the tree's first node, and the
                // area id sent is the id of that child's own first child.
                GenericType area = genericTypeList.get(0).getChild().get(JobDetailDataCache.SEARCH_INSTANCE.getAreaSelections().getSelectedArea());
                companySearchRequest.setAreaId(area.getChild().get(0).getId());

                // Each selected business-area index is looked up among the area's children and its
                // id appended with a comma. For indexes {2, 5} with ids 101 and 104 the builder
                // holds "101,104," and the trailing comma is cut to give "101,104". A null or
                // empty set leaves the business area unset.
                Set<Integer> businessAreas = JobDetailDataCache.SEARCH_INSTANCE.getAreaSelections().getSelectedBusinessArea();
                StringBuilder businessAreaStringBuilder = new StringBuilder();
                if (businessAreas != null) {
                    for (int business : businessAreas) {
                        businessAreaStringBuilder.append(area.getChild().get(business).getId()).append(",");
                    }
                    if (!businessAreaStringBuilder.toString().isEmpty()) {
                        companySearchRequest.setBusinessArea(businessAreaStringBuilder.substring(0, businessAreaStringBuilder.length() - 1));
                    }
                }
            } else {
                String distance = JobDetailDataCache.SEARCH_INSTANCE.getAreaSelections().getDistance();
                // '不限' is sent as distance "0"; any other value loses its "km" text, so "5km"
                // becomes "5". Latitude and longitude are added only when an address was chosen.
                companySearchRequest.setDistance(distance.equals("不限") ? "0" : distance.replace("km", ""));
                if (JobDetailDataCache.SEARCH_INSTANCE.getAreaSelections().getAddress() != null) {
                    companySearchRequest.setLatitude(JobDetailDataCache.SEARCH_INSTANCE.getAreaSelections().getAddress().getLatitude());
                    companySearchRequest.setLongitude(JobDetailDataCache.SEARCH_INSTANCE.getAreaSelections().getAddress().getLongitude());
                }
            }
        }
        addFilterInCompanySearchRequest(companySearchRequest);

        requestInfo.setRequestBody(companySearchRequest);

        ResponseBody<CompanySummaryData> companySearchResult = CompanyApiImpl.getInstance().postCompanySearch(requestInfo);
        // Only code 200 counts as success; a null response or any other code takes the error path.
        if (companySearchResult != null && companySearchResult.getCode() == 200) {
            // The pagination is kept for the company onLoadMore. A single page at page 0 means
            // everything arrived, so the list is marked as having no more data at once instead of
            // waiting for a scroll.
            companyPage = companySearchResult.getData().getPagination();

            if (companyPage.getPageCount() == 1 && companyPage.getPage() == 0) {
                runOnUiThread(() -> setFoot(rv_company));
            }

            return companySearchResult.getData().getCompanyLists();
        } else {
            // On failure, load-more is turned off for the company list and the response's error is
            // shown; both touch views, so they run on the UI thread.
            runOnUiThread(() -> {
                rv_company.setLoadingMoreEnabled(false);
                Utility.showErrorMsgByResponse(companySearchResult, JobCompanySearchActivity.this);
            });
            return new ArrayList<>();
        }
    }

    /**
     * Job counterpart of getCompanySearchData with more filters. Besides building the request, it
     * records the keyword and the returned pagination in JobDetailDataCache.SEARCH_INSTANCE, which
     * the job adapter is given and which the job onLoadMore reads.
     */
    private List<PositionSummaryInfo> getJobSearchData(int pageNo) {
        if (!Utility.isValidClickWithNetWorkCheck(this, this)) {
            return new ArrayList<PositionSummaryInfo>();
        }
        RequestInfo<PositionRequest> requestInfo = new RequestInfo<>();
        requestInfo.setToken(IdentityCache.INSTANCE.getToken(this));

        PositionRequest positionRequest = new PositionRequest();

        positionRequest.setPage(pageNo);

        // 预设选项
        positionRequest.setCityId(JobDetailDataCache.SEARCH_INSTANCE.getCityCode());
        // The keyword is stored in the shared cache before the request, so it is updated even when
        // the request fails.
        JobDetailDataCache.SEARCH_INSTANCE.setSearchKey(actv_msg.getText().toString().trim());
        positionRequest.setKey(actv_msg.getText().toString().trim());

        if (JobDetailDataCache.SEARCH_INSTANCE.getAreaSelections() != null) {
            if (JobDetailDataCache.SEARCH_INSTANCE.getAreaSelections().getType() == 0 && CityAreaDataHolder.getInstance(JobDetailDataCache.SEARCH_INSTANCE.getCityCode()).getData(this) != null) {
                GenericType area = CityAreaDataHolder.getInstance(JobDetailDataCache.SEARCH_INSTANCE.getCityCode()).getData(this).get(0).getChild().get(JobDetailDataCache.SEARCH_INSTANCE.getAreaSelections().getSelectedArea());
                positionRequest.setAreaId(area.getChild().get(0).getId());

                Set<Integer> businessAreas = JobDetailDataCache.SEARCH_INSTANCE.getAreaSelections().getSelectedBusinessArea();
                StringBuilder businessAreaStringBuilder = new StringBuilder();
                if (businessAreas != null) {
                    for (int business : businessAreas) {
                        businessAreaStringBuilder.append(area.getChild().get(business).getId()).append(",");
                    }
                    if (!businessAreaStringBuilder.toString().isEmpty()) {
                        positionRequest.setBusinessArea(businessAreaStringBuilder.substring(0, businessAreaStringBuilder.length() - 1));
                    }
                }
            } else {
                String distance = JobDetailDataCache.SEARCH_INSTANCE.getAreaSelections().getDistance();
                positionRequest.setDistance(distance.equals("不限") ? "0" : distance.replace("km", ""));
                if (JobDetailDataCache.SEARCH_INSTANCE.getAreaSelections().getAddress() != null) {
                    positionRequest.setLatitude(JobDetailDataCache.SEARCH_INSTANCE.getAreaSelections().getAddress().getLatitude());
                    positionRequest.setLongitude(JobDetailDataCache.SEARCH_INSTANCE.getAreaSelections().getAddress().getLongitude());
                }
            }
        }
        addFilterInJobSearchRequest(positionRequest);

        requestInfo.setRequestBody(positionRequest);

        ResponseBody<PositionSummaryData> positionSearchResult = PositionApiImpl.getInstance().getPositionSearchResult(requestInfo);
        if (positionSearchResult != null && positionSearchResult.getCode() == 200) {
            Pagination pagination = positionSearchResult.getData().getPagination();
            // Stored in the shared cache rather than in a field; refreshSearchResult resets it to
            // null before fetching page zero.
            JobDetailDataCache.SEARCH_INSTANCE.setPagination(pagination);

            if (pagination.getPageCount() == 1 && pagination.getPage() == 0) {
                runOnUiThread(() -> setFoot(rv_position));
            }

            return positionSearchResult.getData().getPositionLists();
        } else {
            runOnUiThread(() -> {
                rv_position.setLoadingMoreEnabled(false);
                Utility.showErrorMsgByResponse(positionSearchResult, JobCompanySearchActivity.this);
            });
            return new ArrayList<>();
        }
    }

    /**
     * Fetches page zero for the active tab. The unchecked cast lets the caller assign the result
     * to either typed cache, and a type matching neither case gives null.
     */
    @SuppressWarnings("unchecked")
    private <T> List<T> getSearchData() {
        switch (searchType) {
            case JOB: {
                return (List<T>) getJobSearchData(0);
            }
            case COMPANY: {
                return (List<T>) getCompanySearchData(0);
            }
        }
        return null;
    }

    /**
     * Attaches the company adapter and a vertical layout manager. The background step only returns
     * companyCache, so the adapter is built on the UI thread around that list as it is at that
     * moment.
     */
    private void initCompanyView() {
        @SuppressLint("StaticFieldLeak") AsyncTask<String, Integer, List<CompanySummaryInfo>> getDataTask =
                new AsyncTask<String, Integer, List<CompanySummaryInfo>>() {
                    @Override
                    protected List<CompanySummaryInfo> doInBackground(String... params) {
                        return companyCache;
                    }

                    @Override
                    protected void onPostExecute(List<CompanySummaryInfo> strings) {
                        mCompanyAdapter = new CompanySimpleAdapter(JobCompanySearchActivity.this, strings);
                        rv_company.setAdapter(mCompanyAdapter);
                        rv_company.setLayoutManager(new LinearLayoutManager(JobCompanySearchActivity.this, RecyclerView.VERTICAL, false));
                        super.onPostExecute(strings);
                    }
                };
        getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same as initCompanyView for jobs; the adapter is also given the shared search cache and
     * setVisibleCity(false).
     */
    private void initPositionView() {
        @SuppressLint("StaticFieldLeak") AsyncTask<String, Integer, List<PositionSummaryInfo>> getDataTask =
                new AsyncTask<String, Integer, List<PositionSummaryInfo>>() {

                    @Override
                    protected List<PositionSummaryInfo> doInBackground(String... params) {
                        return positionCache;
                    }

                    @Override
                    protected void onPostExecute(List<PositionSummaryInfo> strings) {
                        mJobAdapter = new JobSimpleAdapter(JobCompanySearchActivity.this, strings);
                        mJobAdapter.setJobDataCache(JobDetailDataCache.SEARCH_INSTANCE);
                        mJobAdapter.setVisibleCity(false);
                        rv_position.setAdapter(mJobAdapter);

                        rv_position.setLayoutManager(new LinearLayoutManager(JobCompanySearchActivity.this, RecyclerView.VERTICAL, false));
                        super.onPostExecute(strings);
                    }
                };
        getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Loads the saved history tags without animation and makes each tag run a search for its text.
     */
    private void initSearchHistory() {
        refreshSearchHistoryContent(false);
        // 搜索历史标签点击事件
        history_tags.setOnLabelClickListener(anchorView -> {
            // Clicks that the utility rejects as too quick are ignored.
            if (!Utility.isValidClick()) {
                return;
            }
            Label v = (Label) anchorView;
            // 隐藏软键盘
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(actv_msg.getWindowToken(), 0);

            // Cleared before setText so the text watcher does not open keyword suggestions for
            // this programmatic change.
            pop = false;
            actv_msg.setText(v.getText());
            actv_msg.setSelection(actv_msg.getText().toString().trim().length());
            iv_cancel.setVisibility(View.VISIBLE);
            // The search starts before the text is saved to history; the save uses the text now in
            // the box and the active tab.
            performSearch();

            // 保存本次搜索记录
            SharedPreUtil.saveSearchHistory(getApplicationContext(),
                    actv_msg.getText().toString(),
                    searchType,
                    1,
                    IdentityCache.INSTANCE.getUuid(this));
        });
    }

    /**
     * Gives a recycler view a footer built from the no-more layout with the given prefix text, and
     * maps the list's load callbacks to footer states: 0 while loading, 1 when a load finishes, 2
     * once no-more is set.
     */
    private void initViewFoot(XRecyclerView xRecyclerView, String prefix) {
        View footView = getLayoutInflater().inflate(R.layout.view_foot_no_more, null);
        TextView tv_prefix = footView.findViewById(R.id.tv_prefix);
        tv_prefix.setText(prefix);
        xRecyclerView.setFootView(new MyLoadingMoreFooter(this, footView), new d_2() {
            @Override
            public void onLoadMoreComplete(View footView) {
                ((MyLoadingMoreFooter) footView).setState(1);
            }

            @Override
            public void onLoadingMore(View footView) {
                ((MyLoadingMoreFooter) footView).setState(0);
            }

            @Override
            public void onSetNoMore(View footView, boolean isNoMore) {
                // Turning no-more off leaves the footer state unchanged; the next load sets it
                // again.
                if (!isNoMore) {
                    return;
                }
                ((MyLoadingMoreFooter) footView).setState(2);
            }
        });
    }

    /**
     * Sets up both tabs once from onCreate. It picks the starting tab from the intent and seeds
     * the search city from the user's current city. It then wires footers, empty views, swipe
     * refresh and load-more for each list, and hides the inactive tab's container.
     */
    private void initViews() {
        int type = getIntent().getIntExtra("searchType", 1); // 不传默认为岗位搜索
        String cityName = CityDataHolder.INSTANCE.getCityShortNameByCode(UserData.INSTANCE.getCurrentCityCode(), this);

        // Values above 1 open the company tab; 1, the default when the extra is absent, and
        // anything lower open the job tab. For example, 2 gives COMPANY and 0 gives JOB.
        searchType = (type > 1) ? SearchType.COMPANY : SearchType.JOB;

        tv_city.setText(cityName);
        tv_location.setText(cityName);
        // Both fetches read the city code from the shared cache, so it must be seeded before any
        // search runs.
        JobDetailDataCache.SEARCH_INSTANCE.setCityCode(UserData.INSTANCE.getCurrentCityCode());

        // The lists' own pull-to-refresh is off; pulling is handled by the surrounding swipe
        // layouts instead.
        rv_position.setPullRefreshEnabled(false);
        rv_position.setEmptyView(ll_empty_position);
        rv_company.setPullRefreshEnabled(false);
        rv_company.setEmptyView(ll_empty_company);

        // 初始界面
        initViewFoot(rv_position, "没有更多职位了");
        initViewFoot(rv_company, "没有更多公司了");

        initPositionView();

        // A swipe waits one second on the main handler and then refetches page zero.
        // refreshSearchResult switches on searchType, so either layout reloads whichever tab is
        // active and stops the spinner it was given.
        swipeRefreshLayoutPosition.setOnRefreshListener(() -> handler.postDelayed(() -> refreshSearchResult(swipeRefreshLayoutPosition), 1000));

        swipeRefreshLayoutCompany.setOnRefreshListener(() -> handler.postDelayed(() -> refreshSearchResult(swipeRefreshLayoutCompany), 1000));

        rv_position.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // 下拉刷新逻辑，如果不需要可以选择屏蔽掉
            }

            @Override
            public void onLoadMore() {
                // Pages are zero-based: with pageCount 3, page 1 loads page 2, while page 2 is the
                // last, so the list is marked as having no more data. Before the first result, the
                // pagination is null and nothing happens.
                Pagination pagination = JobDetailDataCache.SEARCH_INSTANCE.getPagination();
                if (pagination != null) {
                    if (pagination.getPage() < pagination.getPageCount() - 1) {
                        int pageNo = pagination.getPage() + 1;
                        // After a 300 ms delay, the fetch runs on the network pool; the adapter
                        // update and loadMoreComplete go back to the UI thread, and a failed fetch
                        // appends an empty list.
                        handler.postDelayed(() -> {
                            ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                                // The field is reassigned from the adapter the view currently
                                // holds before the new page is appended to it.
                                mJobAdapter = (JobSimpleAdapter) rv_position.getAdapter();
                                List<PositionSummaryInfo> datas = getJobSearchData(pageNo);

                                // 刷新主线程数据
                                runOnUiThread(() -> {
                                    mJobAdapter.addData(datas);
                                    rv_position.loadMoreComplete();
                                });
                            });
                        }, 300);
                    } else {
                        System.out.println("全部加载完成");
                        setFoot(rv_position);
                    }
                }
            }
        });

        // 公司Tab
        initCompanyView();

        // Company load-more follows the same rules as the job list but reads companyPage.
        rv_company.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // 下拉刷新逻辑，如果不需要可以选择屏蔽掉
            }

            @Override
            public void onLoadMore() {
                if (companyPage != null) {
                    if (companyPage.getPage() < companyPage.getPageCount() - 1) {
                        int pageNo = companyPage.getPage() + 1;
                        handler.postDelayed(() -> {
                            ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                                mCompanyAdapter = (CompanySimpleAdapter) rv_company.getAdapter();
                                List<CompanySummaryInfo> datas = getCompanySearchData(pageNo);

                                // 刷新主线程数据
                                runOnUiThread(() -> {
                                    mCompanyAdapter.addData(datas);
                                    rv_company.loadMoreComplete();
                                });
                            });
                        }, 300);
                    } else {
                        System.out.println("全部加载完成");
                        setFoot(rv_company);
                    }
                }
            }
        });

        // Only the container of the starting tab stays visible.
        switch (searchType) {
            case JOB: {
                rl_company.setVisibility(View.GONE);
                break;
            }
            case COMPANY: {
                rl_position.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Starts a refetch for the active tab, bolds that tab's label, and swaps the history panel for
     * the results panel.
     */
    private void performSearch() {
        refresh();
        switch (searchType) {
            case JOB: {
                tv_search_position.setTypeface(Utility.LIGHT_BOLD);
                tv_search_company.setTypeface(Utility.LIGHT_NORMAL);
                break;
            }
            case COMPANY: {
                tv_search_company.setTypeface(Utility.LIGHT_BOLD);
                tv_search_position.setTypeface(Utility.LIGHT_NORMAL);
                break;
            }
        }
        ll_dynamic.setVisibility(View.VISIBLE);
        ll_history.setVisibility(View.GONE);
    }

    /**
     * Picks the swipe layout of the active tab; if it is already spinning, this call does nothing,
     * so repeated triggers do not schedule overlapping fetches.
     */
    private void refresh() {
        SwipeRefreshLayout refreshLayout;
        if (searchType == SearchType.JOB) {
            refreshLayout = swipeRefreshLayoutPosition;
        } else {
            refreshLayout = swipeRefreshLayoutCompany;
        }
        if (refreshLayout.isRefreshing()) {
            return;
        }

        SwipeRefreshLayout finalRefreshLayout = refreshLayout;
        // The spinner is switched on from the layout's own queue. The fetch starts one second
        // later on the main handler, and refreshSearchResult stops the spinner when the data
        // arrives.
        refreshLayout.post(() -> {
            finalRefreshLayout.setRefreshing(true);
            // 获取服务端数据
            handler.postDelayed(() -> refreshSearchResult(finalRefreshLayout), 1000);
        });
    }

    /**
     * Rebuilds the history tags from the list saved for the active tab and the current user. An
     * empty list hides the whole panel; otherwise the panel is shown either with the slow
     * visibility animation or at once.
     */
    private void refreshSearchHistoryContent(boolean isAnim) {
        history_tags.clear(); // 先clear

        List<String> history = SharedPreUtil.getSearchHistory(getApplicationContext(), searchType, 1, IdentityCache.INSTANCE.getUuid(this));
        if (history.isEmpty()) {
            ll_history.setVisibility(View.GONE);
        } else {
            for (String label : history) {
                history_tags.addLabel(label);
            }
            // 启动动画
            if (isAnim) {
                Utility.smoothVisibleSlow(ll_history);
            } else {
                ll_history.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Refetches page zero for the active tab on the network pool. Pagination and the no-more state
     * are reset first so load-more starts again from the new result. The cache is then replaced
     * and, on the UI thread, given to the adapter before the spinner is stopped.
     */
    private void refreshSearchResult(SwipeRefreshLayout refreshLayout) {
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                    Runnable refreshUI = null;
                    switch (searchType) {
                        case JOB: {
                            JobDetailDataCache.SEARCH_INSTANCE.setPagination(null);
                            rv_position.setNoMore(false);
                            positionCache = getSearchData();
                            refreshUI = () -> {
                                mJobAdapter.setmDatas(positionCache);
                                refreshLayout.setRefreshing(false);
                            };
                            break;
                        }
                        case COMPANY: {
                            companyPage = null;
                            rv_company.setNoMore(false);
                            companyCache = getSearchData();
                            refreshUI = () -> {
                                mCompanyAdapter.setmDatas(companyCache);
                                refreshLayout.setRefreshing(false);
                            };
                            break;
                        }
                        default: {
                            return;
                        }
                    }
                    // UI线程刷新UI
                    runOnUiThread(refreshUI);
                }
        );
    }

    /**
     * Shows the active filter count on the filter button. A count of 0 gives the plain grey label
     * with a grey arrow; any other count gives the green selected style, so 3 shows "筛选 • 3".
     */
    private void setFilterNumber(int count) {
        Drawable right;
        if (count == 0) {
            tv_filter.setText("筛选");
            tv_filter.setTextColor(getResources().getColor(com.hyphenate.easeui.R.color.colorDarkGrey));
            tv_filter.setBackgroundResource(R.drawable.round_bg_label);

            right = getDrawable(R.mipmap.triangle_gray);
        } else {
            tv_filter.setText("筛选 • " + count);
            tv_filter.setTextColor(getResources().getColor(R.color.colorGreen));
            tv_filter.setBackgroundResource(R.drawable.round_bg_label_selected);

            right = getDrawable(R.mipmap.triangle_green);
        }
        //要让图片显示出来，必须调用此方法
        right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
        // The arrow sits to the right of the text and uses the bounds set just above.
        tv_filter.setCompoundDrawables(null, null, right, null);
    }

    /**
     * Marks the list as having no more pages to load.
     */
    private void setFoot(XRecyclerView xRecyclerView) {
        xRecyclerView.setNoMore(true);
    }

    /**
     * On each finger-down, hides the soft keyboard when the touch falls outside the focused text
     * field, then dispatches as usual. Other actions go straight to the window and, if it does not
     * consume them, to onTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the view is an EditText and the touch lies outside its rectangle in
     * window coordinates. For a field at left 40, top 100, 200 wide and 50 high, a touch at (300,
     * 120) gives true and (100, 120) gives false. Points exactly on an edge count as outside
     * because the comparisons are strict.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        }
        // 如果焦点不是EditText则忽略
        return false;
    }

    /**
     * Handles the three screens this one starts: 100 for the city picker, 1 for the area picker
     * and 2 for the filter screen. Results without data or not RESULT_OK are ignored. A handled
     * result ends in refresh(), while unknown codes and an unchanged city return early without
     * refetching.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100: { // 城市切换
                    String cityName = data.getStringExtra("name");
                    if (!TextUtils.isEmpty(cityName)) {
                        // Picking the city already shown returns before refresh, so no new search
                        // is made.
                        if (cityName.equals(tv_city.getText().toString())) {
                            // 没有发生切换，不需要刷新
                            return;
                        }
                        // Area choices are dropped on a city change, and the location label goes
                        // back to its unselected look showing the city name.
                        JobDetailDataCache.SEARCH_INSTANCE.setAreaSelections(null);
                        tv_city.setText(cityName);

                        tv_location.setTextColor(getColor(com.hyphenate.easeui.R.color.colorDarkGrey));
                        tv_location.setBackgroundResource(R.drawable.round_bg_label);
                        tv_location.setText(cityName);
                    }

                    // The city code is read separately from the name, so it is applied even when
                    // the name was empty.
                    String cityCode = data.getStringExtra("cityCode");
                    if (!TextUtils.isEmpty(cityCode)) {
                        JobDetailDataCache.SEARCH_INSTANCE.setCityCode(cityCode);
                    }
                    break;
                }
                // The area picker returns a label and the selection; a null selection restores the
                // unselected look. The city code it returns may change the search city, so the
                // city label is refreshed from the cache.
                case 1: {
                    String title = data.getStringExtra("title");
                    if (title != null) {
                        tv_location.setText(title);
                        JobDetailDataCache.SEARCH_INSTANCE.setAreaSelections((AreaSelections) data.getSerializableExtra("selected"));

                        if (JobDetailDataCache.SEARCH_INSTANCE.getAreaSelections() != null) {
                            tv_location.setTextColor(getResources().getColor(R.color.colorMidGreen));
                            tv_location.setBackgroundResource(R.drawable.round_bg_label_selected);
                        } else {
                            tv_location.setTextColor(getResources().getColor(com.hyphenate.easeui.R.color.colorDarkGrey));
                            tv_location.setBackgroundResource(R.drawable.round_bg_label);
                        }
                        String cityCode = data.getStringExtra("cityCode");
                        if (!TextUtils.isEmpty(cityCode)) {
                            JobDetailDataCache.SEARCH_INSTANCE.setCityCode(cityCode);
                        }
                        String cityNameByCode = CityDataHolder.INSTANCE.getCityShortNameByCode(JobDetailDataCache.SEARCH_INSTANCE.getCityCode(), this);
                        tv_city.setText(cityNameByCode);
                        break;
                    }
                } // 没有返回标题时，继续按筛选数量处理
                // The filter screen returns only a count; the filters themselves are read from the
                // shared filter cache when a request is built. The count is stored for whichever
                // tab is active.
                case 2: {
                    // 筛选数量
                    int selectedCount = data.getIntExtra("selectedCount", 0);
                    setFilterNumber(selectedCount);
                    if (searchType == SearchType.COMPANY) {
                        companyFilterCount = selectedCount;
                    } else {
                        jobFilterCount = selectedCount;
                    }
                    break;
                }
                default: {
                    return;
                }
            }
            //更新搜索内容
            refresh();
        }
    }

    /**
     * Opens the city picker with the current search city; its result arrives as request code 100.
     */
    public void onCityChange(View view) {
        if (!Utility.isValidClickWithNetWorkCheck(this)) {
            return;
        }
        Intent intent = new Intent(this, CityActivity.class);
        intent.putExtra("cityCode", JobDetailDataCache.SEARCH_INSTANCE.getCityCode());
        startActivityForResult(intent, 100);
    }

    /**
     * Binds all views, then loads history and builds both tabs, then registers the listeners;
     * initSearchHistory and initViews use the bound views, so they must come after the lookups.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class's isResuming flag is set, the whole setup is skipped.
        if (isResuming.get()) {
            return;
        }
        setContentView(R.layout.activity_user_job_company_search);

        tv_city = findViewById(R.id.tv_city);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_filter = findViewById(R.id.tv_filter);
        tv_search_position = findViewById(R.id.tv_search_position);
        tv_search_company = findViewById(R.id.tv_search_company);
        tv_location = findViewById(R.id.tv_location);
        iv_cancel = findViewById(R.id.iv_cancel);
        history_tags = findViewById(R.id.history_tags);
        rl_position = findViewById(R.id.rl_position);
        rl_company = findViewById(R.id.rl_company);
        iv_clear_history = findViewById(R.id.iv_clear_history);
        rv_position = findViewById(R.id.rv_position);
        rv_company = findViewById(R.id.rv_company);
        ll_dynamic = findViewById(R.id.ll_dynamic);
        ll_history = findViewById(R.id.ll_history);
        lv_keyword = findViewById(R.id.lv_keyword);
        swipeRefreshLayoutPosition = findViewById(R.id.position_swipe_refresh_layout);
        swipeRefreshLayoutCompany = findViewById(R.id.company_swipe_refresh_layout);
        swipeRefreshLayoutPosition.setColorSchemeColors(getResources().getColor(R.color.colorGreen),
                getResources().getColor(com.hyphenate.easeui.R.color.colorBottom),
                getResources().getColor(com.mobile.auth.R.color.colorAccent));
        swipeRefreshLayoutCompany.setColorSchemeColors(getResources().getColor(R.color.colorGreen),
                getResources().getColor(com.hyphenate.easeui.R.color.colorBottom),
                getResources().getColor(com.mobile.auth.R.color.colorAccent));

        ll_empty_position = findViewById(R.id.ll_empty_position);
        ll_empty_company = findViewById(R.id.ll_empty_company);

        actv_msg = findViewById(R.id.actv_msg);
        // The input is focused and the soft keyboard shown as the screen opens.
        actv_msg.requestFocus();
        Utility.showSoftBoard(this);

        initSearchHistory();
        initViews();

        // 注册监听
        tv_cancel.setOnClickListener(v -> finish());

        // Clearing the text triggers the watcher's empty-text branch, which hides results and
        // brings back the history.
        iv_cancel.setOnClickListener(v -> actv_msg.setText(""));

        // Deletes the saved history of the active tab for this user and redraws the now-empty
        // panel.
        iv_clear_history.setOnClickListener(v -> {
            SharedPreUtil.clearSearchHistory(getApplicationContext(), searchType, 1, IdentityCache.INSTANCE.getUuid(this));
            refreshSearchHistoryContent(false);
        });

        // 打开筛选活动
        tv_filter.setOnClickListener(v -> {
            if (!Utility.isValidClickWithNetWorkCheck(this)) {
                return;
            }
            Intent intent = new Intent(this, JobCompanyFilterActivity.class);
            // The filter screen gets the tab's current count, plus type 3 for companies or 2 for
            // jobs; its result comes back as request code 2.
            if (searchType == SearchType.COMPANY) {
                intent.putExtra("filterCount", companyFilterCount);
                intent.putExtra("type", 3);
            } else {
                intent.putExtra("filterCount", jobFilterCount);
                intent.putExtra("type", 2);
            }
            startActivityForResult(intent, 2);
        });

        // 编辑监听 根据内容显示关键字页面
        actv_msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A cleared pop flag swallows exactly one change and re-arms itself.
                if (!pop) {
                    pop = true;
                } else if (!actv_msg.getText().toString().trim().isEmpty()) {
                    iv_cancel.setVisibility(View.VISIBLE);
                    lv_keyword.setVisibility(View.VISIBLE);

                    // Suggestions are fetched off the UI thread for the text as it is when the
                    // task runs; only successful responses update the list, and others are
                    // ignored.
                    ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                                String keyword = actv_msg.getText().toString();
                                ResponseBody<List<KeywordResponse>> searchResult = ElasticSearchApiImpl.getInstance().keywordSearch(keyword, "epin_keyword");
                                if (searchResult != null && searchResult.getCode() == 200) {
                                    List datas = searchResult.getData();
                                    Log.e(TAG, "根据" + keyword + "匹配到的结果集:" + datas);
                                    runOnUiThread(() -> keywordAdapter.changeData(datas));
                                }
                            }
                    );
                } else {
                    // Empty or blank text hides the cancel icon, results and suggestions, and
                    // after 200 ms redraws the history with the animation.
                    iv_cancel.setVisibility(View.INVISIBLE);
                    ll_dynamic.setVisibility(View.GONE);
                    lv_keyword.setVisibility(View.GONE);
                    // 恢复历史搜索标签
                    handler.postDelayed(() -> refreshSearchHistoryContent(true), 200);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // 搜索按钮的事件
        actv_msg.setOnEditorActionListener((v, actionId, event) -> {
            // Only the keyboard's search action is handled. Blank input shows a toast and the
            // action is still consumed; otherwise the text is saved to history before the search
            // starts.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (actv_msg.getText().toString().trim().isEmpty()) {
                    Utility.showToastMsg("搜索内容不能为空", this);
                    return true;
                }
                // 保存本次搜索记录
                SharedPreUtil.saveSearchHistory(getApplicationContext(),
                        actv_msg.getText().toString(),
                        searchType,
                        1,
                        IdentityCache.INSTANCE.getUuid(this));

                performSearch();
                lv_keyword.setVisibility(View.GONE);
                Utility.switchSoftKeybordStatus(this);
                return true;
            }
            return false;
        });

        keywordAdapter = new KeywordAdapter(this, new ArrayList<>());
        lv_keyword.setAdapter(keywordAdapter);

        // Choosing a suggestion puts its text in the box, saves it to history and runs a search.
        lv_keyword.setOnItemClickListener((parent, view, position, id) -> {
            KeywordResponse item = (KeywordResponse) keywordAdapter.getItem(position);

            actv_msg.setText(item.getContent());
            actv_msg.setSelection(actv_msg.getText().toString().trim().length());
            // Hidden after setText because the watcher, with pop true, has just made the
            // suggestion list visible again for this text.
            lv_keyword.setVisibility(View.GONE);

            // 保存本次搜索记录
            SharedPreUtil.saveSearchHistory(getApplicationContext(),
                    actv_msg.getText().toString(),
                    searchType,
                    1,
                    IdentityCache.INSTANCE.getUuid(this));
            performSearch();
        });

        // Switching to the job tab acts only when it is not already active and the click is not a
        // fast double tap. It restores the job filter badge, shows the job list, hides its footer
        // view and refetches.
        tv_search_position.setOnClickListener(v -> {
            if (searchType != SearchType.JOB && !Utility.isFastDoubleClick()) {
                searchType = SearchType.JOB;
                setFilterNumber(jobFilterCount);
                tv_search_position.setTypeface(Utility.LIGHT_BOLD);
                tv_search_company.setTypeface(Utility.LIGHT_NORMAL);

                rl_position.setVisibility(View.VISIBLE);
                rl_company.setVisibility(View.GONE);
                rv_position.getFootView().setVisibility(View.GONE);
                // 更新搜索内容
                refresh();
            }
        });

        // Mirror of the job tab switch, for companies.
        tv_search_company.setOnClickListener(v -> {
            if (searchType != SearchType.COMPANY && !Utility.isFastDoubleClick()) {
                searchType = SearchType.COMPANY;
                setFilterNumber(companyFilterCount);
                tv_search_company.setTypeface(Utility.LIGHT_BOLD);
                tv_search_position.setTypeface(Utility.LIGHT_NORMAL);

                rl_company.setVisibility(View.VISIBLE);
                rl_position.setVisibility(View.GONE);
                rv_company.getFootView().setVisibility(View.GONE);
                //更新搜索内容
                refresh();
            }
        });
    }

    /**
     * Clears the shared filter cache so the filter selections made here are gone the next time it
     * is read.
     */
    @Override
    public void onDestroy() {
        // 清除缓存
        CommonFilterCache.clearSearchCache();
        super.onDestroy();
    }

    /**
     * Opens the area picker with the current city and selection; its result arrives as request
     * code 1.
     */
    public void onLocationClick(View view) {
        if (!Utility.isValidClickWithNetWorkCheck(this)) {
            return;
        }
        Intent intent = new Intent(JobCompanySearchActivity.this, AreaFilterActivity.class);
        intent.putExtra("cityCode", JobDetailDataCache.SEARCH_INSTANCE.getCityCode());
        intent.putExtra("selected", JobDetailDataCache.SEARCH_INSTANCE.getAreaSelections());
        startActivityForResult(intent, 1);
    }
}
