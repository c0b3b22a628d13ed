/*
 * Shows a paged feed of community posts from CommunityApiImpl, with buttons that open post search,
 * post editing and the user's own community screen. onActivityCreated loads page 0 on a background
 * AsyncTask and installs the adapter. A swipe on the SwipeRefreshLayout clears pagination and
 * reloads page 0 after a delay. Scrolling to the end of the XRecyclerView fetches the next page on
 * the network thread pool. getRecommendData is the one fetch path: it updates the shared
 * pagination field, saves page 0 to SharedPreferences and falls back to that saved JSON when a
 * page-0 request fails and cache is empty. onActivityResult edits cache for posts created or
 * changed in other screens.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.android.adapter.PostSimpleAdapter;
import com.example.android.ui.user.MyCommunityActivity;
import com.example.android.ui.user.PostEditActivity;
import com.example.android.ui.user.PostSearchActivity;
import com.example.android.utils.Utility;
import com.example.android.view.MyLoadingMoreFooter;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.CommunityApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.model.Pagination;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.community.Post;
import com.hyphenate.common.model.community.PostSummaryInfo;
import com.hyphenate.common.model.user.User;
import com.hyphenate.common.utils.ImageLoaderUtils;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.common.utils.SharedPreUtil;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import f.u.a.d_2;

import java.util.ArrayList;
import java.util.List;

public class Community_Fragment extends Fragment {

    public LinearLayoutManager linearLayoutManager;
    public XRecyclerView mRecyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Starts empty, so the first load fetches only when nothing is held yet; a refresh replaces
     * it, load-more appends to it and onActivityResult inserts, moves or updates entries in it.
     */
    public List<Post> cache = new ArrayList<>();
    /**
     * Created when the fragment is constructed; used only to delay the swipe-refresh work by 1000
     * ms.
     */
    public Handler handler = new Handler();
    public RelativeLayout rl_post, rl_my;
    public Activity activity;
    public PostSimpleAdapter mAdapter;
    public Button bt_search;
    public TextView tv_note;
    /**
     * Page info from the last successful response; null before any load or while a refresh is
     * pending, in which case onLoadMore only closes the footer's loading state.
     */
    public Pagination pagination;
    public LinearLayout ll_empty;
    public CircleImageView header;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community, null);
        activity = getActivity();
        linearLayoutManager = new LinearLayoutManager(getContext());
        ll_empty = view.findViewById(R.id.ll_empty);
        bt_search = view.findViewById(R.id.bt_search);
        tv_note = view.findViewById(R.id.tv_note);
        rl_post = view.findViewById(R.id.rl_post);
        rl_my = view.findViewById(R.id.rl_my);
        header = view.findViewById(R.id.header_url);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        // 设置卷内的颜色
        swipeRefreshLayout.setColorSchemeColors(getContext().getColor(R.color.colorGreen),
                getContext().getColor(com.hyphenate.easeui.R.color.colorBottom),
                getContext().getColor(com.mobile.auth.R.color.colorAccent));
        mRecyclerView = view.findViewById(R.id.find_company_recyclerView);
        // The list's own pull-to-refresh is turned off so the SwipeRefreshLayout handles the pull
        // gesture; this is why the loading listener's onRefresh is empty.
        mRecyclerView.setPullRefreshEnabled(false);
        // initView uses swipeRefreshLayout, mRecyclerView and ll_empty, so it must run after they
        // are looked up.
        initView();
        // The avatar is loaded from the stored user with that user's gender; with no stored user
        // the header is left unchanged.
        User user = UserData.INSTANCE.getUser(activity);
        if (user != null) {
            ImageLoaderUtils.loadHeadUser(user.getUserInfo().getHeadImg(), header, user.getUserInfo().getGender());
        }
        bt_search.setOnClickListener((v) -> {
            // Each button returns early when Utility.isValidClick rejects the click, so an extra
            // tap does not open a second screen.
            if (!Utility.isValidClick()) {
                return;
            }
            Intent intent = new Intent(activity, PostSearchActivity.class);
            startActivity(intent);
        });
        rl_post.setOnClickListener((v) -> {
            if (!Utility.isValidClick()) {
                return;
            }
            Intent intent = new Intent(activity, PostEditActivity.class);
            // Request code 901 is what onActivityResult matches to put the newly written post at
            // the top.
            startActivityForResult(intent, 901);
        });
        rl_my.setOnClickListener((v) -> {
            if (!Utility.isValidClick()) {
                return;
            }
            Intent intent = new Intent(activity, MyCommunityActivity.class);
            startActivity(intent);
        });
        return view;
    }

    /**
     * Page-0 shortcut used by both the first load and swipe refresh.
     */
    private List<Post> getRecommendData() {
        return getRecommendData(0);
    }

    /**
     * Makes a blocking network call, so it must run off the main thread; every view change inside
     * goes through runOnUiThread. It returns the page's posts, the saved page-0 list, or null.
     */
    private List<Post> getRecommendData(int page) {
        // When the network check fails it returns null at once and skips the saved-list fallback.
        if (!Utility.isValidClickWithNetWorkCheck(activity, activity)) {
            return null;
        }
        ResponseBody responseBody = CommunityApiImpl.INSTANCE
                .getPosts(IdentityCache.INSTANCE.getToken(activity), page);
        if (responseBody != null && responseBody.getCode() == 200) {
            // Overwritten on each successful page; onLoadMore reads it to pick the next page
            // number.
            pagination = ((PostSummaryInfo) responseBody.getData()).getPagination();
            Log.i("FindUser", "总页数:" + pagination.getPageCount() + ",当前页:" + pagination.getPage());
            List<Post> lists = ((PostSummaryInfo) responseBody.getData()).getLists();
            if (page == 0) {
                // Only page 0 is saved, so the offline fallback always holds the latest first
                // page.
                SharedPreUtil.putString(activity, "local_post_Result", JsonUtil.toJson(lists));
            }
            // A result of one page total means there is nothing to load: with pageCount 1 and page
            // 0 the footer goes straight to its no-more state.
            if (pagination.getPageCount() == 1 && pagination.getPage() == 0) {
                activity.runOnUiThread(() -> {
                            mRecyclerView.setNoMore(true);
                        }
                );
            }
            return ((PostSummaryInfo) responseBody.getData()).getLists();
        } else {
            // After showing the error on the UI thread, control falls through to the page-0
            // fallback below.
            activity.runOnUiThread(() -> Utility.showErrorMsgByResponse(responseBody, activity));
        }
        // 请求失败时，首页回退到本地缓存
        if (page == 0) {
            // The saved list is used only when nothing is shown yet; a failed refresh with posts
            // on screen returns null and the shown list stays.
            if (cache == null || cache.isEmpty()) {
                String json = SharedPreUtil.getString(activity, "local_post_Result");
                if (!TextUtils.isEmpty(json)) {
                    return JsonUtil.getEntityList(json, Post.class);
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
                // No pagination means no page has loaded or a refresh has reset it, so no request
                // is made here.
                if (pagination != null) {
                    // Pages are zero-based: with pageCount 3 and page 1, 1 < 2 so page 2 is
                    // requested; at page 2 the test fails and no-more is set.
                    if (pagination.getPage() < (pagination.getPageCount() - 1)) {
                        int page = pagination.getPage() + 1;
                        // Swipe refresh is blocked while a page loads, so it cannot reset
                        // pagination mid-request; it is turned back on in the UI callback.
                        swipeRefreshLayout.setEnabled(false);
                        // The request starts 300 ms later on the network thread pool, and its
                        // result returns to the UI thread.
                        new Handler().postDelayed(() ->
                                        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                                            mAdapter = (PostSimpleAdapter) mRecyclerView.getAdapter();
                                            List<Post> recommend = getRecommendData(page);
                                            if (recommend != null) {
                                                cache.addAll(recommend);
                                            }
                                            activity.runOnUiThread(() -> {
                                                // A failed page passes an empty list so that
                                                // loadMoreComplete still runs and the footer leaves
                                                // its loading state.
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
        // ll_empty is the view XRecyclerView shows in place of the list when it has no items.
        mRecyclerView.setEmptyView(ll_empty);
        // The d_2 callbacks map the footer's loading, done and no-more events to three setState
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
                // A reset to "more available" leaves the footer state alone; only true switches it
                // to the no-more state.
                if (!isNoMore) {
                    return;
                }
                ((MyLoadingMoreFooter) headView).setState(2);
            }
        });
    }

    private void onRefreshFinish() {
        // Clearing pagination makes any load-more during the refresh delay do nothing until page 0
        // comes back.
        pagination = null;
        mRecyclerView.setNoMore(false);
        // After 1000 ms this starts the fetch, stops the spinner and scrolls to the top; the fetch
        // finishes later and stops the spinner again.
        handler.postDelayed(() -> {        //刷新结束后的方法回调，一般用于网络请求访问服务器获取刷新的数据。
            refreshRecommendResult();
            swipeRefreshLayout.setRefreshing(false);
            Utility.moveToPosition(mRecyclerView, 0);
        }, 1000);
    }

    private void refreshRecommendResult() {
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            List<Post> recommend = getRecommendData();
            activity.runOnUiThread(() -> {
                if (recommend != null) {
                    // The fresh page replaces cache; an adapter is built here if the first load
                    // never set one.
                    this.cache = recommend;
                    if (mAdapter == null) {
                        mAdapter = new PostSimpleAdapter(activity, cache);
                        mRecyclerView.setAdapter(mAdapter);
                    } else {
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
        new AsyncTask<String, Integer, List<Post>>() {
            @Override
            public List<Post> doInBackground(String... strings) {
                // Reuses cache when it already holds posts; otherwise fetches page 0 and keeps the
                // old empty list when that yields null.
                if (cache.isEmpty()) {
                    List<Post> recommend = getRecommendData();
                    if (recommend != null) {
                        cache = recommend;
                    }
                }
                return cache;
            }

            @Override
            public void onPostExecute(List<Post> result) {
                // The adapter gets whatever doInBackground returned, which may be the empty cache
                // if the fetch failed.
                mAdapter = new PostSimpleAdapter(activity, result);
                mRecyclerView.setAdapter(mAdapter);
                mRecyclerView.setLayoutManager(
                        new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
                );
                super.onPostExecute(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the 901 edit screen: the new post from the "post" extra goes to index 0 and
        // the list scrolls to it.
        if (requestCode == 901 && resultCode == Activity.RESULT_OK) {
            Post post = (Post) data.getSerializableExtra("post");
            cache.add(0, post);
            mAdapter.notifyDataSetChanged();
            mRecyclerView.scrollToPosition(0);
            return;
        }
        if (requestCode == 902 && resultCode == Activity.RESULT_OK) {
            Post post = (Post) data.getSerializableExtra("post");
            if (post == null) return;
            boolean change = data.getBooleanExtra("change", false);
            // Finds the returned post in cache by id; a post not present is ignored.
            int position = -1;
            for (int i = 0; i < cache.size(); i++) {
                if (cache.get(i).getId() == post.getId()) {
                    position = i;
                    break;
                }
            }
            if (position < 0) return;
            // When "change" is false the shown entry copies the returned post's fields and keeps
            // its place, with no scroll.
            if (!change) {
                cache.get(position).copy(post);
                mAdapter.notifyDataSetChanged();
                return;
            } else {
                // When "change" is true the entry is taken out and put back at the top, unless the
                // post reports isRemoved, in which case it is dropped.
                cache.remove(position);
                if (!post.isRemoved()) {
                    cache.add(0, post);
                }
            }
            mAdapter.notifyDataSetChanged();
            mRecyclerView.scrollToPosition(0);
        }
    }

}
