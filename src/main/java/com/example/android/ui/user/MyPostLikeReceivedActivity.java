/*
 * Shows a paged list of the current user's posts that received likes, loaded from the community
 * API. onCreate binds the views and then calls initViews, which installs the list footer, loads
 * page 0 in an AsyncTask and wires swipe-to-refresh and load-more. Every fetch runs getTargetPost
 * on a background thread, and the pagination that call stores is what onLoadMore reads to choose
 * the next page. List and footer changes are posted back with runOnUiThread. Touch dispatch also
 * hides the soft keyboard when a press lands outside the focused EditText.
 */
package com.example.android.ui.user;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.android.adapter.TargetPostAdapter;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.Utility;
import com.example.android.view.MyLoadingMoreFooter;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.CommunityApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.model.Pagination;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.community.TargetPost;
import com.hyphenate.common.model.community.TargetPostSummaryInfo;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import f.u.a.d_2;

import java.util.ArrayList;
import java.util.List;

public class MyPostLikeReceivedActivity extends EpinBaseActivity {

    public static final String TAG = "MyPostLikeReceivedActivity";
    public LinearLayout ll_empty_post;
    public RelativeLayout rl_post;
    public XRecyclerView rv_post;
    public LinearLayout ll_dynamic;
    public SwipeRefreshLayout swipeRefreshLayoutPost;
    public TargetPostAdapter mPostAdapter;
    /**
     * Holds the latest page-0 result; the initial load and each refresh replace it rather than
     * append to it.
     */
    public List<TargetPost> postCache = new ArrayList<>();
    /**
     * Metadata of the most recent successful fetch, written on background threads and read by
     * onLoadMore; while it is null, load-more does nothing. Pages are zero-based.
     */
    public Pagination pagination;

    /**
     * Built during activity construction, so its delayed callbacks run on the main thread.
     */
    public final Handler handler = new Handler();

    /**
     * 收到的点赞
     */
    private List<TargetPost> getTargetPost(int page) {
        // When this check fails, an empty list is returned without calling the API, so callers
        // show or append nothing.
        if (!Utility.isValidClickWithNetWorkCheck(this, this)) {
            return new ArrayList<>();
        }
        // A blocking network call, which is why every caller invokes getTargetPost from a worker
        // thread.
        ResponseBody t = CommunityApiImpl.INSTANCE.getPraisedPosts(IdentityCache.INSTANCE.getToken(this), IdentityCache.INSTANCE.getUuid(this), page);
        if (t != null && t.getCode() == 200) {
            pagination = ((TargetPostSummaryInfo) t.getData()).getPagination();
            runOnUiThread(() -> rv_post.setLoadingMoreEnabled(true));
            // Example: pageCount 1 and page 0 mean a single page, so the footer is switched to
            // no-more at once and scrolling to the bottom never requests page 1.
            if (pagination.getPageCount() == 1 && pagination.getPage() == 0) {
                // 接口访问得到的结果只有一页数据  此时上滑不允许刷新
                runOnUiThread(() -> setFoot(rv_post));
            }
            return ((TargetPostSummaryInfo) t.getData()).getLists();
        } else {
            // On failure, load-more is turned off and the error is shown, yet an empty list is
            // still returned so the caller's UI step finishes normally.
            runOnUiThread(() -> {
                rv_post.setLoadingMoreEnabled(false);
                Utility.showErrorMsgByResponse(t, this);
            });
            return new ArrayList<>();
        }
    }

    /**
     * 帖子设置适配器
     */
    @SuppressLint("StaticFieldLeak")
    private void initPostView() {
        new AsyncTask<String, Integer, List<TargetPost>>() {
            @Override
            public List<TargetPost> doInBackground(String... strings) {
                postCache = getTargetPost(0);
                return postCache;
            }

            @Override
            public void onPostExecute(List<TargetPost> data) {
                // The adapter is created only here; refresh and load-more later reuse it through
                // mPostAdapter or rv_post.getAdapter().
                mPostAdapter = new TargetPostAdapter(MyPostLikeReceivedActivity.this, data, 1);
                rv_post.setAdapter(mPostAdapter);
                rv_post.setLayoutManager(new LinearLayoutManager(MyPostLikeReceivedActivity.this, RecyclerView.VERTICAL, false));
                super.onPostExecute(data);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 设置刷新和加载组件
     */
    private void initViews() {
        // XRecyclerView's own pull-to-refresh is disabled so only the SwipeRefreshLayout triggers
        // a reload.
        rv_post.setPullRefreshEnabled(false);
        rv_post.setEmptyView(ll_empty_post);
        // The custom footer goes in before the first load so that setFoot from getTargetPost has a
        // footer to switch.
        initViewFoot(rv_post, "没有更多点赞了");
        initPostView();
        // 使用 SwipeRefreshLayout 实现顶部下拉刷新
        swipeRefreshLayoutPost.setOnRefreshListener(() -> handler.postDelayed(
                () -> refreshResult(swipeRefreshLayoutPost), 1000
        ));
        rv_post.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // 避免重复下拉刷新，操作交给 SwipeRefreshLayout 来完成
            }

            @Override
            public void onLoadMore() {
                if (pagination != null) {
                    // Example: page 0 of 3 gives 0 < 2, so page 1 is fetched; at page 2, 2 < 2
                    // fails and the footer is set to no-more.
                    if (pagination.getPage() < pagination.getPageCount() - 1) {
                        // 有下一页数据
                        final int nextNum = pagination.getPage() + 1;
                        // Waits 300 ms, fetches on the network pool, then appends on the UI
                        // thread; loadMoreComplete moves the footer back to state 1.
                        handler.postDelayed(() -> ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                            mPostAdapter = (TargetPostAdapter) rv_post.getAdapter();
                            List<TargetPost> data = getTargetPost(nextNum);
                            runOnUiThread(() -> {
                                // 更新数据
                                mPostAdapter.addData(data);
                                rv_post.loadMoreComplete();
                            });
                        }), 300);
                    } else {
                        System.out.println("全部加载完成");
                        setFoot(rv_post);
                    }
                }
            }
        });
    }

    /**
     * 刷新界面
     */
    private void refreshResult(SwipeRefreshLayout swipeRefreshLayout) {
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            // Clears the no-more flag so load-more works again after the list is reset to page 0.
            rv_post.setNoMore(false);
            postCache = getTargetPost(0);
            runOnUiThread(() -> {
                // 放在更新线程中设置
                if (mPostAdapter != null) {
                    mPostAdapter.setmDatas(postCache);
                }
                swipeRefreshLayout.setRefreshing(false);
            });
        });
    }

    /**
     * 设置列表分页自定义组件
     *
     * @param xRecyclerView 列表控件
     * @param hint          提示
     */
    private void initViewFoot(XRecyclerView xRecyclerView, String hint) {
        // Inflated with no parent because the footer view is attached by the XRecyclerView.
        View view = getLayoutInflater().inflate(R.layout.view_foot_no_more, null);
        TextView tv = view.findViewById(R.id.tv_prefix);
        tv.setText(hint);
        // Maps list events to footer states: loading gives 0, complete gives 1, no-more gives 2.
        // Clearing no-more leaves the current state unchanged.
        xRecyclerView.setFootView(new MyLoadingMoreFooter(this, view), new d_2() {
            @Override
            public void onLoadingMore(View footView) {
                MyLoadingMoreFooter loadingMoreFooter = (MyLoadingMoreFooter) footView;
                loadingMoreFooter.setState(0);
            }

            @Override
            public void onLoadMoreComplete(View footView) {
                MyLoadingMoreFooter loadingMoreFooter = (MyLoadingMoreFooter) footView;
                loadingMoreFooter.setState(1);
            }

            @Override
            public void onSetNoMore(View footView, boolean noMore) {
                if (!noMore) {
                    return;
                }
                MyLoadingMoreFooter loadingMoreFooter = (MyLoadingMoreFooter) footView;
                loadingMoreFooter.setState(2);
            }
        });
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * window bounds, with edges counted as outside. Example: left 100 and width 200 give right
     * 300, so x = 300 hides the keyboard.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && v instanceof EditText) {
            int[] leftTop = {0, 0};
            // 获取输入框当前的 location 位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only presses are checked; the event is still passed to super, so normal dispatch goes
        // on.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 需要解决点击系统按钮造成子界面输入框点失去的问题
            View v = getCurrentFocus();
            if (isShouldHideInput(v, event)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }
        // touch 事件没有被消耗则交给当前界面的 {@onTouchEvent} 方法
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        // Other actions go to the window first, and onTouchEvent handles them only if nothing
        // consumed them.
        return onTouchEvent(event);
    }



    private void setFoot(XRecyclerView xRecyclerView) {
        // setNoMore(true) stops further load-more calls and, through onSetNoMore, puts the footer
        // into state 2.
        xRecyclerView.setNoMore(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class's isResuming flag is set, the method returns before any view binding
        // or listener setup.
        if (isResuming.get()) {
            return;
        } else {
            setContentView(R.layout.activity_my_post_like_received);
            rl_post = findViewById(R.id.rl_post);
            rv_post = findViewById(R.id.rv_post);
            ll_dynamic = findViewById(R.id.ll_dynamic);
            swipeRefreshLayoutPost = findViewById(R.id.post_swipe_refresh_layout);
            swipeRefreshLayoutPost.setColorSchemeColors(getColor(R.color.colorGreen), getColor(com.hyphenate.easeui.R.color.colorBottom), getColor(com.mobile.auth.R.color.colorAccent));
            ll_empty_post = findViewById(R.id.ll_empty_post);
        }
        // Must come after the findViewById calls, since initViews uses rv_post, ll_empty_post and
        // swipeRefreshLayoutPost.
        initViews();
    }
}
