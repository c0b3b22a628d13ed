/*
 * Lists the comments the user has received, fetched a page at a time from the community API, with
 * swipe-to-refresh and load-more. Page 0 is loaded off the UI thread at startup, and its result
 * becomes the adapter's data. Scrolling to the end appends the next page, chosen from the shared
 * pagination field that each successful fetch overwrites. A pull-down reloads page 0 and replaces
 * all shown data. Presses outside a focused text field hide the soft keyboard.
 */
package com.example.android.ui.user;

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

// 收到的评论界面
public class MyPostCommentReceivedActivity extends EpinBaseActivity {
    public static final String TAG = "MyPostCommentReceivedActivity";

    public RelativeLayout rl_post;
    public LinearLayout ll_dynamic;
    public LinearLayout ll_empty_post;

    public XRecyclerView rv_post;
    public SwipeRefreshLayout swipeRefreshLayoutPost;

    public TargetPostAdapter mPostAdapter;
    /**
     * The most recent page-0 result. Only the first load and refresh assign it; appended pages go
     * straight to the adapter.
     */
    public List<TargetPost> postCache = new ArrayList<>();
    /**
     * Null until a fetch succeeds; while it is null, onLoadMore does nothing.
     */
    public Pagination pagination;
    /**
     * Built on the main thread with the activity, so delayed refresh and load-more work starts
     * there.
     */
    public final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base activity reports isResuming, setup ends here and the list is never
        // initialized.
        if (isResuming.get())
            return;
        // Every view lookup below depends on this layout being set first.
        setContentView(R.layout.activity_my_post_comment_received);

        rl_post = findViewById(R.id.rl_post);
        rv_post = findViewById(R.id.rv_post);
        ll_dynamic = findViewById(R.id.ll_dynamic);

        swipeRefreshLayoutPost = findViewById(R.id.post_swipe_refresh_layout);
        swipeRefreshLayoutPost.setColorSchemeColors(getColor(R.color.colorGreen),
                getColor(com.hyphenate.easeui.R.color.colorBottom), getColor(com.mobile.auth.R.color.colorAccent));
        ll_empty_post = findViewById(R.id.ll_empty_post);

        initViews();
    }

    // 询问评论数据，获取调整为渲染页面
    private List<TargetPost> getTargetPost(int page) {
        // Called from worker threads. A failed check yields an empty list and leaves pagination
        // unchanged.
        if(!Utility.isValidClickWithNetWorkCheck(this, this)){
            return new ArrayList<>();
        }
        ResponseBody commentsResp = CommunityApiImpl.INSTANCE.getComments(IdentityCache.INSTANCE.getToken(this),
                IdentityCache.INSTANCE.getUuid(this), page);
        // On a null response or a code other than 200, load-more is turned off and an error is
        // shown on the UI thread. The returned empty list then replaces the data if this was a
        // refresh.
        if (commentsResp == null || commentsResp.getCode() != 200) {
            runOnUiThread(() -> {
                rv_post.setLoadingMoreEnabled(false);
                Utility.showErrorMsgByResponse(commentsResp, MyPostCommentReceivedActivity.this);
            });
            return new ArrayList<>();
        }
        // Stored for onLoadMore; after page 1 of 4 the next request is page 2.
        pagination = ((TargetPostSummaryInfo)commentsResp.getData()).getPagination();
        runOnUiThread(() -> rv_post.setLoadingMoreEnabled(true));
        // Zero-based paging: page 0 out of 1 means nothing more exists, so the end footer is shown
        // right away.
        if(pagination.getPageCount() == 1 && pagination.getPage() == 0){
            // 设置数据已全部加载
            runOnUiThread(() -> setFoot(rv_post));
        }
        return ((TargetPostSummaryInfo)commentsResp.getData()).getLists();
    }

    // 添加社区内容列表，为内容列表注册适配器
    private void initPostView() {
        // Runs the first fetch on the AsyncTask pool and attaches the adapter on the UI thread,
        // even if the result is empty.
        new AsyncTask<String, Integer, List<TargetPost>>() {
            @Override
            public List<TargetPost> doInBackground(String... voids) {
                postCache = getTargetPost(0);
                return postCache;
            }

            @Override
            public void onPostExecute(List<TargetPost> result) {
                // The adapter is built once here, and later updates only change its data. It
                // receives this list and a fixed 0 argument.
                mPostAdapter = new TargetPostAdapter(MyPostCommentReceivedActivity.this, result, 0);
                rv_post.setAdapter(mPostAdapter);
                rv_post.setLayoutManager(new LinearLayoutManager(MyPostCommentReceivedActivity.this, LinearLayoutManager.VERTICAL, false));
                super.onPostExecute(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Installs a custom footer showing the given text and forwards the list's footer events to it
     * as numbered states.
     */
    private void initViewFoot(final XRecyclerView recyclerView, String prefix) {
        View footView = getLayoutInflater().inflate(R.layout.view_foot_no_more, null);
        // 更换提示词
        TextView textView = footView.findViewById(R.id.tv_prefix);
        textView.setText(prefix);

        // 自定义的Footer View：MyLoadingMoreFooter
        MyLoadingMoreFooter loadingMoreFooterView = new MyLoadingMoreFooter(this, footView);

        // 使用自定义的Footer View：
        recyclerView.setFootView(loadingMoreFooterView, new d_2() {
            @Override
            public void onSetNoMore(View foot, boolean noMore) {
                // A false flag leaves the footer unchanged; only true switches it to state 2.
                if(!noMore) return;
                // 已经加载了全部数据，设置Foot 提示
                ((MyLoadingMoreFooter) foot).setState(2);
            }

            @Override
            public void onLoadMoreComplete(View foot) {
                ((MyLoadingMoreFooter) foot).setState(1);
            }

            @Override
            public void onLoadingMore(View foot) {
                ((MyLoadingMoreFooter) foot).setState(0);
            }
        });
    }

    /**
     * 初始化动态、信息组件内容
     */
    private void initViews() {
        // 关闭列表自身的下拉刷新
        rv_post.setPullRefreshEnabled(false);
        // 添加空状态页
        rv_post.setEmptyView(ll_empty_post);
        // 设置数据加载完毕底部
        initViewFoot(rv_post, "\u6ca1\u6709\u66f4\u591a\u8bc4\u8bba\u4e86");

        // 添加社区内容
        initPostView();
        // Reloading starts one second after the pull-down, on the handler.
        swipeRefreshLayoutPost.setOnRefreshListener(() -> handler.postDelayed(() -> refreshResult(swipeRefreshLayoutPost), 1000));

        rv_post.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }
            @Override
            public void onLoadMore() {
                // No page has been fetched successfully, so there is nothing to continue from.
                if (pagination == null) {
                    return;
                }
                final int curPageNum = pagination.getPage();
                final int pageCount = pagination.getPageCount();
                // With pageCount 4, pages 0 to 2 fetch the next page, and page 3 falls through to
                // the end marker.
                if (curPageNum < pageCount - 1) {
                    // 下一页
                    int next = curPageNum + 1;
                    // The fetch runs on the network pool 300 ms later, and the rows are added on
                    // the UI thread. loadMoreComplete runs even if the page came back empty.
                    handler.postDelayed(() -> ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                        // Uses the adapter currently attached to the list.
                        mPostAdapter = (TargetPostAdapter) rv_post.getAdapter();
                        List<TargetPost> listData = getTargetPost(next);
                        runOnUiThread(() -> {
                            mPostAdapter.addData(listData);
                            rv_post.loadMoreComplete();
                        });
                    }), 300);
                } else {
                    // Prints a fixed message to standard output before setting the end marker.
                    System.out.println("\u5168\u90e8\u52a0\u8f7d\u5b8c\u6210");
                    setFoot(rv_post);
                }
            }
        });
    }

    // 刷新数据
    private void refreshResult(SwipeRefreshLayout swipeRefreshLayoutPost) {
        // Fetches page 0 on the network pool, then on the UI thread replaces the adapter's data
        // and stops the spinner.
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            // Reset first, so scrolling can load more pages after the refresh.
            rv_post.setNoMore(false);
            postCache = getTargetPost(0);
            runOnUiThread(() -> {
                // Skipped if the first load has not attached an adapter yet; the spinner is
                // stopped in either case.
                if (mPostAdapter != null) mPostAdapter.setmDatas(postCache);
                swipeRefreshLayoutPost.setRefreshing(false);
            });
        });
    }

    // 加载全部
    private void setFoot(XRecyclerView recyclerView){
        // Reached from the one-page check in getTargetPost and from onLoadMore's last-page branch.
        recyclerView.setNoMore(true);
    }

    // 继承后用于隐藏软键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Focus is checked only on a press, and the press is then dispatched as usual.
            View v = getCurrentFocus();
            if (isShouldHideInput(v, event)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // isShouldHideInput returns true only for a non-null EditText, so v is safe to
                    // use here.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }
        // 非按下事件交给窗口分发，未处理时再由自身处理
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    /**
     * True only if the focused view is an EditText and the touch falls outside its rectangle in
     * the window.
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
            // Comparisons are strict, so an edge touch counts as outside; a field with top 200 and
            // height 50 treats y = 250 as outside.
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        // 如果焦点不是EditText则忽略
        return false;
    }
}
