/*
 * Lets a recruiter search candidates by free text, by one of their open positions, by job type, by
 * city and by filter settings, then shows paged results. Every input writes its part of the query
 * into the shared UserDetailDataCache.SEARCH_INSTANCE (city code, position type and id, key,
 * pagination) or into CommonFilterCache's search state. A search goes from performSearch to
 * refresh to refreshSearchResult, which builds the request in getSearchData on a network thread
 * and hands page 0 back to the adapter on the UI thread. Load-more reads the stored pagination to
 * fetch the next page. Sub-screens use request codes 1 (city), 2 (filters) and 3 (job type), and
 * onActivityResult handles their results.
 */
package com.example.android.ui.boss;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dpizarro.autolabel.library.AutoLabelUI;
import com.example.android.adapter.FindUserSimpleAdapter;
import com.example.android.data.UserDetailDataCache;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.ui.JobTypeActivity;
import com.example.android.ui.user.CityActivity;
import com.example.android.utils.CommonUtil;
import com.example.android.utils.Utility;
import com.example.android.view.MyLoadingMoreFooter;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.UserApiImpl;
import com.hyphenate.common.cache.CommonFilterCache;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.CityDataHolder;
import com.hyphenate.common.data.holder.WorkExpItemHolder;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.model.Item;
import com.hyphenate.common.model.Pagination;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.city.CityItem;
import com.hyphenate.common.model.position.PositionShortInfo;
import com.hyphenate.common.model.user.UserSearchRequest;
import com.hyphenate.common.model.user.UserSummaryData;
import com.hyphenate.common.model.user.UserSummaryInfo;
import com.hyphenate.common.utils.SearchType;
import com.hyphenate.common.utils.SharedPreUtil;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zhy.view.flowlayout.TagFlowLayout;

import com.dpizarro.autolabel.library.Label;
import f.r0.a.a.FlowLayout;
import f.r0.a.a.TagAdapter;
import f.u.a.LoadingMoreFooterListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserSearchActivity extends EpinBaseActivity {
    public ImageView iv_clear_history,iv_cancel;
    public TextView tv_cancel, tv_city, tv_filter,tv_position_type;
    public XRecyclerView rv_content;
    public SwipeRefreshLayout swipeRefreshLayout;
    public LinearLayout ll_dynamic, ll_empty, ll_history;
    public AutoLabelUI history_tags;
    public TagFlowLayout position_tags;
    public AutoCompleteTextView actv_msg;
    public FindUserSimpleAdapter mAdapter;
    /**
     * Holds the last page-0 result list. initRecycleView gives it to the adapter and
     * refreshSearchResult replaces it; pages added by load-more go only into the adapter, not into
     * this list.
     */
    public List<UserSummaryInfo> cache = new ArrayList<>();
    /**
     * Number of filters selected on UserFilterActivity, as returned with request code 2. It is
     * sent back on the next launch, and 0 restores the plain filter label.
     */
    public int filterCount;
    /**
     * Created while the activity is constructed on the main thread, so every delayed task posted
     * through it runs on the UI thread.
     */
    public Handler handler = new Handler();

    /**
     * Filter value that getFilter(String, List) treats the same as an empty value, giving no
     * range.
     */
    public static final String NO_FILTER = "不限";
    /**
     * Filled once by initPositionList and then used by the position tags, by the name match in
     * refreshTargetPositionByKey and by the type match in performSearchByType; the code expects it
     * to be non-null.
     */
    public List<PositionShortInfo> openPositions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base activity's isResuming flag is set, all view setup is skipped and every
        // view field stays null.
        if (isResuming.get()) {
            return;
        }
        setContentView(R.layout.activity_boss_user_search);
        tv_city = findViewById(R.id.tv_city);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_filter = findViewById(R.id.tv_filter);
        tv_position_type=findViewById(R.id.tv_position_type);
        iv_cancel=findViewById(R.id.iv_cancel);
        history_tags = findViewById(R.id.history_tags);
        position_tags = findViewById(R.id.position_tags);
        iv_clear_history = findViewById(R.id.iv_clear_history);
        rv_content = findViewById(R.id.rv_content);
        ll_dynamic = findViewById(R.id.ll_dynamic);
        ll_empty = findViewById(R.id.ll_empty);
        ll_history = findViewById(R.id.ll_history);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorGreen)
                , getResources().getColor(R.color.colorBottom)
                , getResources().getColor(R.color.colorAccent));
        actv_msg = findViewById(R.id.actv_msg);
        // Focus and the soft keyboard are given to the search box so the user can type at once.
        actv_msg.requestFocus();
        Utility.showSoftBoard(this);
        initPositionList();
        initSearchHistory();
        // Sets the search city code before any search can run, so the first request already
        // carries the recruiter's current city.
        initCity();
        // The list's own pull-refresh is turned off because swipeRefreshLayout handles refreshing;
        // the empty view appears whenever the adapter has no rows.
        rv_content.setPullRefreshEnabled(false);
        rv_content.setEmptyView(ll_empty);
        initViewFoot();

        tv_cancel.setOnClickListener(v->finish());

        iv_cancel.setOnClickListener(v->{
            actv_msg.setText("");
        });

        iv_clear_history.setOnClickListener(v -> {
            // History is keyed by SearchType.USER, the literal 2 and the user's uuid, the same
            // three values used by saveSearchHistory and getSearchHistory, so they must stay in
            // step. The refresh that follows finds an empty list and hides the history section.
            SharedPreUtil.clearSearchHistory(getApplicationContext(), SearchType.USER
                    ,2,IdentityCache.INSTANCE.getUuid(this));
            refreshSearchHistoryContent(false);
        });

        tv_filter.setOnClickListener(v -> {
            if (Utility.isValidClickWithNetWorkCheck(this, true)) {
                Intent intent = new Intent(UserSearchActivity.this, UserFilterActivity.class);
                // The current count goes to the filter screen, and its result comes back under
                // request code 2.
                intent.putExtra("selectedCount", filterCount);
                intent.putExtra("isSearch", true);
                startActivityForResult(intent, 2);
            }
        });

        tv_city.setOnClickListener(v-> {
            if (Utility.isValidClickWithNetWorkCheck(this, true)) {
                Intent intent = new Intent(this, CityActivity.class);
                // Sends the city now shown so the picker can mark it; the result returns under
                // request code 1.
                intent.putExtra("cityShortName", tv_city.getText().toString());
                startActivityForResult(intent, 1);
            }
        });

        tv_position_type.setOnClickListener(v->{
            // Only the click debounce applies here, with no network check, unlike the city and
            // filter buttons.
            if(!Utility.isValidClick()){
                return;
            }
            startActivityForResult(new Intent(UserSearchActivity.this,JobTypeActivity.class),3);
        });

        actv_msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any text shows the clear icon. When the box becomes empty, whether by typing or
                // through iv_cancel, the results and position sections hide, and 200 ms later the
                // history reloads with animation and the position section shows again.
                if(actv_msg.getText().toString().length()>0){
                    iv_cancel.setVisibility(View.VISIBLE);
                }else{
                    findViewById(R.id.ll_position).setVisibility(View.GONE);
                    iv_cancel.setVisibility(View.INVISIBLE);
                    ll_dynamic.setVisibility(View.GONE);
                    handler.postDelayed(()->{
                        refreshSearchHistoryContent(true);
                        findViewById(R.id.ll_position).setVisibility(View.VISIBLE);
                    },200);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        actv_msg.setOnEditorActionListener((textView, i, keyEvent) -> {
            // Only the IME search action is consumed. Blank or all-whitespace input just shows a
            // toast; returning true stops the default handling of that action, while other actions
            // return false and pass through.
            if(i == EditorInfo.IME_ACTION_SEARCH){
                if(actv_msg.getText().toString().trim().isEmpty()){
                   Utility.showToastMsg("搜索内容不能为空",this);
                }else{
                    performSearchByKey();
                }
                return true;
            }
            return false;
        });

        initRecycleView();
        // A pull-to-refresh waits 1000 ms and then reloads page 0 with the current query values.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            handler.postDelayed(() -> {
                refreshSearchResult();
            }, 1000);
        });
        rv_content.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Pagination is null before the first result arrives and after refreshSearchResult
                // resets it; in that case nothing loads.
                Pagination pagination = UserDetailDataCache.SEARCH_INSTANCE.getPagination();
                if (pagination != null) {
                    // The page index is zero-based. With page 0 and pageCount 3, 0 < 2, so page 1
                    // is fetched. With page 2 and pageCount 3, 2 < 2 fails and the no-more footer
                    // is set instead.
                    if (pagination.getPage() < pagination.getPageCount() - 1) {
                        int nextPage = pagination.getPage() + 1;
                        // After a 300 ms delay the request runs on the network pool, and the rows
                        // are appended on the UI thread. loadMoreComplete then lets the list
                        // trigger the next load.
                        new Handler().postDelayed(() ->
                                ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                                    // Taken from the list rather than the field, because the field
                                    // is only assigned once initRecycleView's async step has
                                    // finished.
                                    mAdapter = (FindUserSimpleAdapter) rv_content.getAdapter();
                                    List<UserSummaryInfo> result = getSearchData(nextPage);
                                    runOnUiThread(() -> {
                                        mAdapter.addData(result);
                                        rv_content.loadMoreComplete();
                                    });
                                })
                                , 300);
                    } else {
                        System.out.println("全部加载完成");
                        setFoot();
                    }
                }
            }
        });
    }

    /**
     * Puts a custom footer on the list with the "no more candidates" text. States 0, 1 and 2 stand
     * for loading, load finished and nothing more. A setNoMore(false) call is ignored here, so the
     * footer keeps its current state until the next loading callback.
     */
    private void initViewFoot() {
        View viewFooter = getLayoutInflater().inflate(R.layout.view_foot_no_more, null);
        TextView tv_prefix = viewFooter.findViewById(R.id.tv_prefix);
        tv_prefix.setText("没有更多人才了～");
        rv_content.setFootView(new MyLoadingMoreFooter(this, viewFooter), new LoadingMoreFooterListener() {
            @Override
            public void onLoadingMore(View yourFooterView) {
                ((MyLoadingMoreFooter) yourFooterView).setState(0);
            }

            @Override
            public void onLoadMoreComplete(View yourFooterView) {
                ((MyLoadingMoreFooter) yourFooterView).setState(1);
            }

            @Override
            public void onSetNoMore(View yourFooterView, boolean noMore) {
                if (!noMore) {
                    return;
                }
                ((MyLoadingMoreFooter) yourFooterView).setState(2);
            }
        });
    }

    /**
     * Ends the current load and then marks the list as finished. It is called when the last page
     * is reached and when page 0 is the only page; refreshSearchResult clears the flag again with
     * setNoMore(false).
     */
    private void setFoot() {
        rv_content.loadMoreComplete();
        rv_content.setNoMore(true);
    }

    private void initCity() {
        // If the recruiter's current city name does not resolve to a CityItem, the label keeps its
        // layout text and the cached city code is left unchanged.
        String cityName = RecruiterData.INSTANCE.getCurrentCityName();
        CityItem item = CityDataHolder.INSTANCE.getCityByName(cityName, this);
        if (item != null) {
            tv_city.setText(item.getShortName());
            UserDetailDataCache.SEARCH_INSTANCE.setCityCode(item.getCode());
        }
    }

    private void initPositionList() {
        initOpenPositions();
        // The open-positions section is hidden when there are none; the tag adapter is still set
        // with the empty list.
        if(openPositions.isEmpty()){
            findViewById(R.id.ll_position).setVisibility(View.GONE);
        }
        position_tags.setAdapter(new TagAdapter<PositionShortInfo>(openPositions) {
            @Override
            public View getView(FlowLayout parent, int position, PositionShortInfo positionItem) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.open_position_item, position_tags, false);
                TextView tv_name = view.findViewById(R.id.tv_name);
                TextView tv_city = view.findViewById(R.id.tv_city);
                TextView tv_salary = view.findViewById(R.id.tv_salary);
                tv_name.setText(positionItem.getPositionName());
                tv_city.setText(positionItem.getCity());
                // Salary text is formatted from the lower bound, upper bound and month count by
                // CommonUtil.getSalaryAndMonth.
                tv_salary.setText(CommonUtil.getSalaryAndMonth(positionItem.getSalaryDown(),
                        positionItem.getSalaryUp(), positionItem.getSalaryMonth()));
                return view;
            }
        });

        // 设置点击监听
        position_tags.setOnTagClickListener((view, position, parent) -> {
            PositionShortInfo positionInfo = openPositions.get(position);
            String positionName = positionInfo.getPositionName();
            actv_msg.setText(positionName);
            // The cursor goes to the trimmed length, which is never greater than the text length,
            // so the index stays valid even for names with trailing spaces.
            actv_msg.setSelection(actv_msg.getText().toString().trim().length());
            performSearchByPosition(positionInfo);
            return true;
        });
    }

    /**
     * The background step only returns the current cache. The adapter is built in onPostExecute on
     * the UI thread with the current key and cached position id, so mAdapter is null until this
     * task has finished.
     */
    @SuppressLint("StaticFieldLeak")
    private void initRecycleView() {
        new AsyncTask<String, Integer, List<UserSummaryInfo>>() {
            @Override
            public List<UserSummaryInfo> doInBackground(String... strings) {
                return cache;
            }

            @Override
            public void onPostExecute(List<UserSummaryInfo> items) {
                String searchKey = actv_msg.getText().toString();
                int positionId = UserDetailDataCache.SEARCH_INSTANCE.getPositionId();
                mAdapter = new FindUserSimpleAdapter(UserSearchActivity.this, items, searchKey, positionId);
                mAdapter.setUserDetailDataCache(UserDetailDataCache.SEARCH_INSTANCE);
                rv_content.setAdapter(mAdapter);
                rv_content.setLayoutManager(new LinearLayoutManager(UserSearchActivity.this, RecyclerView.VERTICAL, false));
                super.onPostExecute(items);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroy() {
        // Clears CommonFilterCache's search state when the screen is destroyed.
        // UserDetailDataCache.SEARCH_INSTANCE is not cleared here, so its city code, position
        // values and pagination remain.
        CommonFilterCache.clearSearchCache();
        super.onDestroy();
    }

    private void initSearchHistory() {
        refreshSearchHistoryContent(false);
        // Tapping a history label puts its text in the box, moves the cursor to the end and runs a
        // plain keyword search.
        history_tags.setOnLabelClickListener(view -> {
            if(!Utility.isValidClick()){
                return;
            }
            Label labelView = (Label) view;
            actv_msg.setText(labelView.getText());
            actv_msg.setSelection(actv_msg.getText().toString().trim().length());
            performSearchByKey();
        });
    }

    private void performSearchByKey(){
        // Position type and id are reset to 0 first, so a keyword search never keeps the previous
        // position. The name match that follows may set both again, because it is called with
        // true.
        UserDetailDataCache.SEARCH_INSTANCE.setSearchPositionType(0);
        UserDetailDataCache.SEARCH_INSTANCE.setSearchPositionId(0);
        refreshTargetPositionByKey(true);
        performSearch();
    }

    /**
     * Takes type and id from the tapped position. If the position's city resolves and differs from
     * the one shown, the city label and cached city code switch to it before searching.
     */
    private void performSearchByPosition(PositionShortInfo info){
        UserDetailDataCache.SEARCH_INSTANCE.setSearchPositionType(info.getPositionType());
        UserDetailDataCache.SEARCH_INSTANCE.setSearchPositionId(info.getId());
        // 需要更改地区
        CityItem item = CityDataHolder.INSTANCE.getCityByName(info.getCity(), this);
        if (item != null && !tv_city.getText().toString().equals(item.getShortName())) {
            tv_city.setText(item.getShortName());
            UserDetailDataCache.SEARCH_INSTANCE.setCityCode(item.getCode());
        }
        performSearch();
    }

    private void performSearchByType(int type){
        UserDetailDataCache.SEARCH_INSTANCE.setSearchPositionType(type);
        UserDetailDataCache.SEARCH_INSTANCE.setSearchPositionId(0);
        // performSearch only posts the request, and the request runs at least 1000 ms later, so
        // the position id chosen below is already set by then. The first open position whose type
        // equals the given type wins; for example, type 12 with open positions of types 5 and 12
        // picks the second.
        performSearch();
        for(PositionShortInfo info : openPositions){
            if(type == info.getPositionType()){
                UserDetailDataCache.SEARCH_INSTANCE.setSearchPositionId(info.getId());
                return;
            }
        }
        // 在岗职位列表里没有这个type
        if(UserDetailDataCache.SEARCH_INSTANCE.getPositionId() == 0){
            refreshTargetPositionByKey(false);
        }
    }

    private void performSearch(){
        // Starts the delayed refresh, switches from history to results, hides the keyboard and
        // saves the untrimmed box text to history. That text is also saved for position and
        // job-type searches, where it holds the position or job-type name.
        refresh();
        ll_dynamic.setVisibility(View.VISIBLE);
        ll_history.setVisibility(View.GONE);
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.hideSoftInputFromWindow(actv_msg.getWindowToken(), 0);
        SharedPreUtil.saveSearchHistory(getApplicationContext(), actv_msg.getText().toString()
                , SearchType.USER,2,
                IdentityCache.INSTANCE.getUuid(this));
    }

    private void refreshSearchHistoryContent(boolean animation) {
        // Labels are always rebuilt from storage rather than added to, so duplicates never build
        // up on screen. An empty stored list hides the whole section.
        history_tags.clear();
        List<String> historyList = SharedPreUtil.getSearchHistory(getApplicationContext()
                , SearchType.USER,2,
                IdentityCache.INSTANCE.getUuid(this));
        if (historyList.isEmpty()) {
            ll_history.setVisibility(View.GONE);
            return;
        }
        for (String label : historyList) {
            history_tags.addLabel(label);
        }
        if (animation) {
            Utility.smoothVisibleSlow(ll_history);
        } else {
            ll_history.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with no intent are ignored, and so is any result code other than RESULT_OK, so
        // cancelling a sub-screen changes nothing.
        if (data == null) {
            return;
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                String cityShortName = data.getStringExtra("name");
                // An empty city name ignores the result. A missing city code changes the label but
                // keeps the old cached code. This path reloads directly, without showing the
                // refresh spinner.
                if (!TextUtils.isEmpty(cityShortName)) {
                    tv_city.setText(cityShortName);
                    String cityCode = data.getStringExtra("cityCode");
                    if (!TextUtils.isEmpty(cityCode)) {
                        UserDetailDataCache.SEARCH_INSTANCE.setCityCode(cityCode);
                    }
                    refreshSearchResult();
                }
            } else if (requestCode == 2) {
                // The count picks the label style; for example, 3 gives the green label with " •
                // 3" and the green arrow, and 0 restores the grey plain label.
                filterCount = data.getIntExtra("selectedCount", 0);
                Drawable drawable;
                if (filterCount == 0) {
                    tv_filter.setText("筛选");
                    tv_filter.setTextColor(getColor(R.color.colorDarkGrey));
                    tv_filter.setBackgroundResource(R.drawable.round_bg_label);
                    drawable = getDrawable(R.mipmap.triangle_gray);
                } else {
                    tv_filter.setText("筛选 • " + filterCount);
                    tv_filter.setTextColor(getColor(R.color.colorGreen));
                    tv_filter.setBackgroundResource(R.drawable.round_bg_label_selected);
                    drawable = getDrawable(R.mipmap.triangle_green);
                }
                //调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                tv_filter.setCompoundDrawables(null, null, drawable, null);
                refreshWithFilter();
            }else if(requestCode == 3){
                // The job item's id is used as the position type and its name as the search text.
                Item item = (Item) data.getSerializableExtra("jobItem");
                if(item!=null){
                    actv_msg.setText(item.getName());
                    actv_msg.setSelection(actv_msg.getText().toString().trim().length());
                    performSearchByType(item.getId());
                }
            }
        }
    }

    private void refreshSearchResult() {
        // Clearing pagination makes onLoadMore do nothing until page 0 returns, and
        // setNoMore(false) re-enables the footer. Page 0 is fetched off the UI thread, then the
        // cache and adapter rows are replaced and the spinner stops.
        UserDetailDataCache.SEARCH_INSTANCE.setPagination(null);
        rv_content.setNoMore(false);
        rv_content.setLoadingMoreEnabled(true);
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            cache = getSearchData();
            runOnUiThread(() -> {
                mAdapter.refresh(cache, null, actv_msg.getText().toString()
                        , UserDetailDataCache.SEARCH_INSTANCE.getPositionId());
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        });
    }

    // 刷新目标职位
    private void refreshTargetPositionByKey(boolean setPositionType) {
        // An empty box leaves the cached position values untouched.
        String key = actv_msg.getText().toString();
        if (TextUtils.isEmpty(key)) {
            return;
        }
        for (PositionShortInfo info : openPositions) {
            String name = info.getPositionName();
            // Names are compared after trimming both sides, so a key of " Java " matches a
            // position named "Java". The first match wins.
            if (!TextUtils.isEmpty(name) && key.trim().equals(name.trim())) {
                UserDetailDataCache.SEARCH_INSTANCE.setSearchPositionId(info.getId());
                if(setPositionType){
                    UserDetailDataCache.SEARCH_INSTANCE.setSearchPositionType(info.getPositionType());
                }
                return;
            }
        }
        // With no name match and no cached position id, the position selected on the recommend
        // screen is used, if there is one.
        if (UserDetailDataCache.SEARCH_INSTANCE.getPositionId() == 0
                && UserDetailDataCache.RECOMMEND_INSTANCE.getSelectedPosition() != null) {
            UserDetailDataCache.SEARCH_INSTANCE.setSearchPositionId(UserDetailDataCache.RECOMMEND_INSTANCE.getSelectedPosition().getId());
        }
    }

    private void refreshWithFilter() {
        // Skipped while a refresh is already showing. Otherwise the spinner starts and the reload
        // runs 1000 ms later; refreshSearchResult stops the spinner when results arrive.
        if (swipeRefreshLayout.isRefreshing()) {
            return;
        }
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            handler.postDelayed(() -> {
                refreshSearchResult();
            }, 1000);
        });
    }

    private void refresh() {
        // Unlike refreshWithFilter, there is no in-progress check. The spinner is switched off as
        // soon as the request has been dispatched, and refreshSearchResult switches it off again
        // when results arrive.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            handler.postDelayed(() -> {
                refreshSearchResult();
                swipeRefreshLayout.setRefreshing(false);
            }, 1000);
        });
    }

    private void initOpenPositions() {
        openPositions = RecruiterData.INSTANCE.getOpenPositions(this);
    }

    private List<UserSummaryInfo> getSearchData() {
        // Always the first page, index 0.
        return getSearchData(0);
    }

    private int getWorkYearIdByValue(String name) {
        // Returns the id of the first experience item whose name ends with the given text, and 0
        // when the list is missing or nothing matches.
        List<Item> expList = (List) WorkExpItemHolder.INSTANCE.getData(this);
        if (expList == null) {
            return 0;
        }
        for (Item item : expList) {
            if (item.getName().endsWith(name)) {
                return item.getId();
            }
        }
        return 0;
    }

    private int getAgeIdByValue(String name) {
        // Reads the number before the age unit, for example 25 from "25岁", through getIdByValue.
        return getIdByValue(name, "岁");
    }

    private int getIdByValue(String alias, String letter) {
        // Only the part before the first occurrence of the letter is parsed. A missing letter or a
        // non-numeric prefix gives -1.
        if (alias.indexOf(letter) < 0) {
            return -1;
        }
        try {
            return Integer.valueOf(alias.substring(0, alias.indexOf(letter)));
        } catch (Exception e) {
            return -1;
        }
    }

    private List<UserSummaryInfo> getSearchData(int page) {
        // Runs on a network-pool thread. If the network check fails, it returns an empty list
        // without sending a request.
        if (!Utility.isValidClickWithNetWorkCheck(this, this)) {
            return new ArrayList<>();
        }
        RequestInfo<UserSearchRequest> info = new RequestInfo<>();
        info.setToken(IdentityCache.INSTANCE.getToken(this));
        UserSearchRequest requestBody = new UserSearchRequest();
        requestBody.setPage(page);
        requestBody.setKey(actv_msg.getText().toString().trim());
        // The trimmed key goes into the request and is also stored in the search cache.
        UserDetailDataCache.SEARCH_INSTANCE.setSearchKey(actv_msg.getText().toString().trim());
        // 省市
        if (!TextUtils.isEmpty(UserDetailDataCache.SEARCH_INSTANCE.getCityCode())) {
            requestBody.setCityId(Integer.valueOf(UserDetailDataCache.SEARCH_INSTANCE.getCityCode()));
        }
        // positionType
        if(UserDetailDataCache.SEARCH_INSTANCE.getSearchPositionType() > 0){
            requestBody.setPositionType(UserDetailDataCache.SEARCH_INSTANCE.getSearchPositionType());
        }
        // 筛选
        addFilterInSearchRequest(requestBody);
        info.setRequestBody(requestBody);
        ResponseBody<UserSummaryData> body = UserApiImpl.getInstance().postUserSearch(info);
        if (body == null || !Utility.authenticationValid(this, body.getCode())) {
            return new ArrayList<>();
        }
        // On code 200 the pagination is stored for load-more. A single page (pageCount 1, page 0)
        // sets the no-more footer at once; zero results, with pageCount 0, leave that to the empty
        // view.
        if (body != null && body.getCode() == 200) {
            Pagination pagination = body.getData().getPagination();
            UserDetailDataCache.SEARCH_INSTANCE.setPagination(pagination);
            if (pagination.getPageCount() == 1 && pagination.getPage() == 0) {
                runOnUiThread(() -> setFoot());
            }
            return body.getData().getUserLists();
        } else {
            // Any other code shows the server message and turns off load-more, and an empty list
            // is returned.
            runOnUiThread(() -> {
                Utility.showToastMsg(body.getMessage(), UserSearchActivity.this);
                rv_content.setLoadingMoreEnabled(false);
            });
            return new ArrayList<>();
        }
    }

    private void addFilterInSearchRequest(UserSearchRequest requestBody) {
        // 学历
        requestBody.setEducation(getFilter(CommonFilterCache.getSearchUserCacheInstance().getEduFilterCache()));
        // 经验
        requestBody.setWorkExperience(getFilter(CommonFilterCache.getSearchUserCacheInstance().getExpFilterCache()));
        // 到岗时间
        requestBody.setWorkStatus(getFilter(CommonFilterCache.getSearchUserCacheInstance().getWorkStatusCache()));
        // 期望薪资
        requestBody.setSalary(getFilter(CommonFilterCache.getSearchUserCacheInstance().getSalaryFilterCache()));
        // 年龄
        if(CommonFilterCache.getSearchUserCacheInstance().getAgeCache()!=null){
            requestBody.setAge(new ArrayList<>(CommonFilterCache.getSearchUserCacheInstance().getAgeCache().values()));
        }
        // 性别
        requestBody.setGender(CommonFilterCache.getSearchUserCacheInstance().getGenderCache());
    }

    /**
     * @param filterValue 筛选框中的值
     * @param list        对应的筛选容器类里的list
     */
    private <T extends Item> int[] getFilter(String filterValue, List<T> list) {
        // Returns {minId, maxId}, which stays {0, 0} for an empty value, the NO_FILTER value or a
        // missing list. A value without "-" sets both ends to the matching item's id, and the last
        // match wins. For "A-B", the id of item A goes to index 0 and the id of item B to index 1,
        // and an end that finds no match stays 0.
        int[] result = new int[2];
        if (TextUtils.isEmpty(filterValue) || filterValue.equals(NO_FILTER) || list == null || list.isEmpty()) {
            return result;
        }
        System.out.println("筛选返回的信息：" + filterValue);
        if (!filterValue.contains("-")) {
            // 只有最小值
            for (T item : list) {
                if (item.getName().equals(filterValue)) {
                    result[0] = item.getId();
                    result[1] = item.getId();
                }
            }
        } else {
            String[] strs = filterValue.split("-");
            for (T item : list) {
                if (item.getName().equals(strs[0])) {
                    result[0] = item.getId();
                }
                if (item.getName().equals(strs[1])) {
                    result[1] = item.getId();
                }
            }
        }
        return result;
    }

    private String getFilter(Map<Integer,? extends Item> filterMap) {
        String result = "";
        // Ids are joined in the map's iteration order, then the trailing comma is removed; for
        // example, ids 3 and 5 give "3,5". A null or empty map gives an empty string.
        StringBuilder builder = new StringBuilder("");
        if(filterMap!=null){
            for(Item item:filterMap.values()){
                builder.append(item.getId());
                builder.append(",");
            }
        }
        result = builder.toString();
        if(!result.isEmpty()){
            result = result.substring(0,result.length() - 1);
        }
        return result;
    }
}
