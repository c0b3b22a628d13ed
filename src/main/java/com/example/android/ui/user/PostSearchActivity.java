/*
 * Search screen for community posts: the user types a query and presses the keyboard's search key,
 * or taps a saved history label, and matching posts are fetched page by page into a list. A search
 * saves the query to history, swaps the history panel for the results panel, then shows the
 * refresh spinner and waits 1000 ms before fetching page 0 on the network pool. Each fetch stores
 * the server's `pagination`, which `onLoadMore` reads to decide whether another page exists.
 * History is read, saved and cleared through `SharedPreUtil` with the same key of `searchType`, 1
 * and the user's uuid. The `pop` flag lets a label tap set the query text without the text watcher
 * treating it as an edit.
 */
package com.example.android.ui.user;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dpizarro.autolabel.library.AutoLabelUI;
import com.example.android.adapter.PostSimpleAdapter;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.Utility;
import com.example.android.view.MyLoadingMoreFooter;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.CommunityApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.model.Pagination;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.community.Post;
import com.hyphenate.common.model.community.PostSummaryInfo;
import com.hyphenate.common.utils.SearchType;
import com.hyphenate.common.utils.SharedPreUtil;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import com.dpizarro.autolabel.library.Label;
import f.u.a.FootStateListener;

import java.util.ArrayList;
import java.util.List;

public class PostSearchActivity extends EpinBaseActivity {

    public static final String TAG = "PostSearchActivity";
    public TextView                 tv_cancel;
    public ImageView iv_cancel;
    public AutoLabelUI              history_tags;
    public RelativeLayout           rl_post;
    public ImageView                iv_clear_history;
    public XRecyclerView rv_post;
    public LinearLayout             ll_dynamic;
    public LinearLayout             ll_history;
    public SwipeRefreshLayout       swipeRefreshLayoutPost;
    public LinearLayout             ll_empty_post;
    public PostSimpleAdapter        mPostAdapter;

    public AutoCompleteTextView actv_msg;
    //动态缓存
    public List<Post>               postCache         = new ArrayList<>();
    /**
     * Null until a fetch succeeds, and `onLoadMore` does nothing while it is null; each later
     * successful fetch replaces it with that page's pagination, so the page number moves forward
     * with each load-more.
     */
    public Pagination               pagination;
    //搜索类型
    public SearchType               searchType        = SearchType.POST;

    /**
     * Built while the activity is being created, so every delayed runnable posted here runs on the
     * UI thread.
     */
    public final Handler handler = new Handler();

    //为 false 时跳过下一次文本变化的处理
    public boolean pop = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class reports `isResuming`, layout, view lookups and listeners are all
        // skipped.
        if (isResuming.get()) {
            return;
        }
        setContentView(R.layout.activity_post_search);
        tv_cancel = findViewById(R.id.tv_cancel);
        iv_cancel = findViewById(R.id.iv_cancel);
        history_tags = findViewById(R.id.history_tags);
        rl_post = findViewById(R.id.rl_post);
        iv_clear_history = findViewById(R.id.iv_clear_history);
        rv_post = findViewById(R.id.rv_post);
        ll_dynamic = findViewById(R.id.ll_dynamic);
        ll_history = findViewById(R.id.ll_history);
        swipeRefreshLayoutPost = findViewById(R.id.post_swipe_refresh_layout);
        swipeRefreshLayoutPost.setColorSchemeColors(getColor(R.color.colorGreen), getColor(com.hyphenate.easeui.R.color.colorBottom), getColor(com.mobile.auth.R.color.colorAccent));
        ll_empty_post = findViewById(R.id.ll_empty_post);
        actv_msg = findViewById(R.id.actv_msg);

        // The query box takes focus and the soft keyboard opens, so the user can type at once.
        actv_msg.requestFocus();
        Utility.showSoftBoard(this);
        // History labels are filled before `initViews` hides the results panel, so the screen
        // opens on the history panel.
        initSearchHistory();
        initViews();

        tv_cancel.setOnClickListener((View) -> finish());
        iv_cancel.setOnClickListener((View) -> actv_msg.setText(""));
        iv_clear_history.setOnClickListener((View) -> {
            // Uses the same key arguments as save and get. The history list is now empty, so the
            // refresh that follows hides the history panel.
            SharedPreUtil.clearSearchHistory(getApplicationContext(), searchType, 1, IdentityCache.INSTANCE.getUuid(this));
            refreshSearchHistoryContent(false);
        });
        actv_msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A false flag swallows exactly one text change and is reset here, so the next
                // real edit is handled again.
                if (!pop) {
                    pop = true;
                    return;
                }
                // Non-blank text shows the clear icon. Blank text only does something while
                // results are on screen: it hides the icon and the results, then after 200 ms
                // brings the history panel back with the slide animation. If the results are not
                // showing, blank text changes nothing.
                if (!actv_msg.getText().toString().trim().isEmpty()) {
                    iv_cancel.setVisibility(View.VISIBLE);
                } else if (ll_dynamic.getVisibility() == View.VISIBLE) {
                    iv_cancel.setVisibility(View.INVISIBLE);
                    ll_dynamic.setVisibility(View.GONE);
                    handler.postDelayed(() -> {
                        refreshSearchHistoryContent(true);
                    }, 200);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Only `IME_ACTION_SEARCH` is consumed. Returning false for other actions leaves them to
        // the default handling.
        actv_msg.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) { // 搜索按钮
                String msg = actv_msg.getText().toString();
                // A blank query shows a toast and still returns true, so the key press is used up
                // and nothing is saved or fetched. The saved query is the untrimmed text.
                if (msg.trim().isEmpty()) {
                    Utility.showToastMsg("搜索内容不能为空", this);
                    return true;
                }
                SharedPreUtil.saveSearchHistory(getApplicationContext(), actv_msg.getText().toString(), searchType, 1, IdentityCache.INSTANCE.getUuid(this));
                performSearch();
                //关闭键盘
                Utility.switchSoftKeybordStatus(this);
                return true;
            } else {
                return false;
            }
        });
    }

    /**
     * Pull-to-refresh is turned off on the list because the outer `SwipeRefreshLayout` handles
     * refreshing. The list only loads more at its bottom.
     */
    private void initViews() {

        ll_dynamic.setVisibility(View.GONE);
        rv_post.setPullRefreshEnabled(false);
        rv_post.setEmptyView(ll_empty_post);
        initViewFoot(rv_post, "没有更多职言了");
        initPostView();
        // A manual swipe waits 1000 ms, then refetches page 0 and replaces the adapter's data.
        swipeRefreshLayoutPost.setOnRefreshListener(() -> {
            // 执行具体的刷新逻辑
            handler.postDelayed(() -> {
                refreshSearchResult(swipeRefreshLayoutPost);
            }, 1000); // 延迟1000毫秒执行刷新逻辑
        });
        rv_post.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            public void onLoadMore() {
                // 执行具体的加载更多逻辑
                if(pagination == null)
                    return;
                // Pages count from zero, so another page exists while page < pageCount − 1.
                // Example: pageCount 3 and page 1 gives nextPage 2; when page is 2, no request is
                // made and the no-more footer is shown.
                if (pagination.getPage() < pagination.getPageCount() - 1) {
                    int nextPage = pagination.getPage() + 1;
                    handler.postDelayed(() -> {
                        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                            // 获取当前查找的数据类型
                            mPostAdapter = (PostSimpleAdapter) rv_post.getAdapter();
                            // This call blocks on the network and updates `pagination` for the
                            // next scroll. On failure it returns an empty list and turns off
                            // load-more.
                            List<Post> moreData = getPostSearchData(nextPage);
                            // 追加新的数据项集合到适配器中
                            runOnUiThread(() -> {
                                // New posts are appended. The first page from a refresh is not
                                // appended; it replaces the data through `setmDatas`.
                                mPostAdapter.addData(moreData);
                                // 通知刷新完成
                                rv_post.loadMoreComplete();
                            });
                        });
                    }, 300);
                } else {
                    // 更新完毕，底部显示提醒
                    System.out.println("全部加载完成");
                    // Sets no-more on the list, which the footer listener turns into footer state
                    // 2.
                    setFoot(rv_post);
                    // All data has been loaded, show a message that no more posts are available
                }
            }
        });
    }

    /**
     * On a finger-down that lands outside the focused text field, the keyboard is hidden and the
     * event is then dispatched normally. All other events go to the window first and fall back to
     * `onTouchEvent` only if nothing in the window consumed them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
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
     * Builds the focused `EditText`'s rectangle from its location in the window and its size, then
     * tests the event coordinates with strict bounds, so a touch exactly on an edge counts as
     * outside. Example: a view at (0,100) sized 500×80 has bottom 180; y=150 returns false and
     * y=200 returns true. A null or non-`EditText` view always returns false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * The background step only hands back the current `postCache`. The adapter and the vertical
     * layout manager are attached in `onPostExecute` on the UI thread, so `mPostAdapter` stays
     * null until then.
     */
    private void initPostView() {
        AsyncTask<String, Integer, List<Post>> task = new AsyncTask<String, Integer, List<Post>>() {
            @Override
            public List<Post> doInBackground(String... strings) {
                return postCache;
            }

            @Override
            public void onPostExecute(List<Post> data) {
                // 设置适配器并更新数据
                mPostAdapter = new PostSimpleAdapter(PostSearchActivity.this, data);
                rv_post.setAdapter(mPostAdapter);
                //RecyclerView设置LayoutManager
                rv_post.setLayoutManager(new LinearLayoutManager(PostSearchActivity.this, RecyclerView.VERTICAL, false));
                super.onPostExecute(data);
            }
        };

        // 执行异步任务
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * `refresh` only schedules the fetch. The panels switch at once, and the empty view is hidden
     * so it does not show before results arrive.
     */
    private void performSearch() {
        // 切换到搜索结果界面
        refresh();
        ll_dynamic.setVisibility(View.VISIBLE);
        ll_history.setVisibility(View.GONE);
        ll_empty_post.setVisibility(View.GONE);
    }

    /**
     * Runs on a pool thread because the API call blocks; every view change is posted with
     * `runOnUiThread`. The query is read from the box at call time. A failed network check returns
     * an empty list. A null response or a code other than 200 turns off load-more, shows the error
     * and returns an empty list.
     */
    private List<Post> getPostSearchData (int page) {
        if (!Utility.isValidClickWithNetWorkCheck(this,this)) {
            return new ArrayList<>();
        }
        ResponseBody<PostSummaryInfo> responseBody = CommunityApiImpl.INSTANCE.getPosts(IdentityCache.INSTANCE.getToken(this),page, actv_msg.getText().toString(), "");
        if (responseBody == null || responseBody.getCode() != 200) {
            runOnUiThread(() -> {
                rv_post.setLoadingMoreEnabled(false);
                Utility.showErrorMsgByResponse(responseBody,this);
            });            return new ArrayList<>();
        }
        runOnUiThread(() -> rv_post.setLoadingMoreEnabled(true));
        pagination = ((PostSummaryInfo) responseBody.getData()).getPagination();
        // A result that fits in one page (pageCount 1, page 0) shows the no-more footer at once,
        // because `onLoadMore` would never reach its own no-more branch.
        if (pagination.getPageCount() == 1 && pagination.getPage() == 0) {
            runOnUiThread(() -> {
                //没有加载的数据了
                setFoot(rv_post);
            });
        }
        return ((PostSummaryInfo) responseBody.getData()).getLists();
    }

    private List<Post> getSearchData () {
        return getPostSearchData(0);
    }

    /**
     * The first fill has no animation. A label tap fills the query box, closes the keyboard, runs
     * the search, then saves the query so it moves within history.
     */
    private void initSearchHistory(){
        refreshSearchHistoryContent(false);
        history_tags.setOnLabelClickListener((View label) -> {
            if (!Utility.isValidClick()) {
                return;
            }
            InputMethodManager  imm   = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(actv_msg.getWindowToken(),0);
            //防止set setSelection后监听到变化
            pop =false;
            actv_msg.setText(((Label) label).getText());
            // The cursor is placed at the length of the trimmed text.
            actv_msg.setSelection(actv_msg.getText().toString().trim().length());
            iv_cancel.setVisibility(View.VISIBLE);
            performSearch();
            SharedPreUtil.saveSearchHistory(getApplicationContext(), actv_msg.getText().toString(), searchType, 1, IdentityCache.INSTANCE.getUuid(this));
        });
    }
    /**
     * Clears no-more on the list so paging can start again, fetches page 0 into `postCache`, then
     * on the UI thread gives that list to the adapter and stops the spinner.
     */
    private void refreshSearchResult(SwipeRefreshLayout swipeRefreshLayout) {
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            rv_post.setNoMore(false);
            postCache = getSearchData();
            runOnUiThread(() -> {
                mPostAdapter.setmDatas(postCache);
                swipeRefreshLayout.setRefreshing(false);
            });
        });
    }

    /**
     * Labels are always rebuilt from storage, so they match what is saved. An empty history hides
     * the panel whatever `anim` is.
     */
    private void refreshSearchHistoryContent(boolean anim) {
        //删除所有
        history_tags.clearLabels();
        List<String> history_arr = SharedPreUtil.getSearchHistory(getApplicationContext(), searchType, 1, IdentityCache.INSTANCE.getUuid(this));
        if (history_arr.isEmpty()) {
            ll_history.setVisibility(View.GONE);
        } else {
            for (String k : history_arr) {
                history_tags.addLabel(k);
            }
            if (anim) {
                //开始动画
                Utility.smoothVisibleSlow(ll_history);
            } else {
                ll_history.setVisibility(View.VISIBLE);
            }

        }
    }
    /**
     * Skips the call while the spinner is already running, so a second search during that time
     * does not start a second fetch. Calling `setRefreshing(true)` does not fire the refresh
     * listener, so the delayed fetch is scheduled here directly.
     */
    private void refresh() {
        if (swipeRefreshLayoutPost.isRefreshing()) {
            return;
        }
        swipeRefreshLayoutPost.post(() -> {
            swipeRefreshLayoutPost.setRefreshing(true);
            //自动刷新代码
            // 执行具体的刷新逻辑
            handler.postDelayed(() -> {
                refreshSearchResult(swipeRefreshLayoutPost);
            }, 1000); // 延迟1000毫秒执行刷新逻辑
        });
    }
    /**
     * Wraps the inflated footer with its custom text in `MyLoadingMoreFooter`, and maps list
     * events to footer states: 0 while loading, 1 when a load completes, 2 for no more. Clearing
     * no-more leaves the footer's state unchanged.
     */
    private void initViewFoot(XRecyclerView view, String content){
        View foot = getLayoutInflater().inflate(R.layout.view_foot_no_more,null);
        TextView tv_prefix = foot.findViewById(R.id.tv_prefix);
        tv_prefix.setText(content);
        view.setFootView(new MyLoadingMoreFooter(this, foot), new FootStateListener() {
            @Override
            public void onLoadMoreComplete(View rootView) {
                ((MyLoadingMoreFooter) rootView).setState(1);
            }

            @Override
            public void onLoadingMore(View rootView) {
                ((MyLoadingMoreFooter) rootView).setState(0);
            }

            @Override
            public void onSetNoMore(View rootView, boolean noMore) {
                if (!noMore) {
                    return;
                }
                ((MyLoadingMoreFooter) rootView).setState(2);
            }
        });
    }

    private void setFoot(XRecyclerView view) {
        view.setNoMore(true);
    }
}
