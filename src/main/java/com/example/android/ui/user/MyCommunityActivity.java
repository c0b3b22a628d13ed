/*
 * Shows the signed-in user's profile header, their own posts in a paged list, and counts of likes,
 * comments and favourites on those posts. Page 0 is loaded by an AsyncTask started from every
 * onResume. Further pages come from the list's load-more callback on the network thread pool,
 * using the shared pagination field to pick the next page. The adapter receives a main-thread
 * Handler whose message codes adjust the shown counts locally. refreshStatistic later replaces
 * those counts with server values. Taps elsewhere open the avatar preview or other post
 * activities.
 */
package com.example.android.ui.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.android.adapter.PostSimpleAdapter;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.CommonUtil;
import com.example.android.utils.Utility;
import com.example.android.view.MyLoadingMoreFooter;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.CommunityApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.model.Pagination;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.community.Post;
import com.hyphenate.common.model.community.PostFollowResponse;
import com.hyphenate.common.model.community.PostSummaryInfo;
import com.hyphenate.common.model.user.User;
import com.hyphenate.common.utils.ImageLoaderUtils;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.common.utils.SharedPreUtil;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import f.u.a.FootStateListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import s.a.StatusBarHelper;
import c.a.a.ImagePreviewBuilder;

public class MyCommunityActivity extends EpinBaseActivity {
    public PostSimpleAdapter mAdapter;
    public User user;
    public TextView tv_number;
    public TextView tv_name;
    public TextView tv_tag;
    public XRecyclerView mRecyclerView;
    public Handler handler;
    public Pagination pagination;
    /**
     * Page 0 as last returned by getData; it is replaced on each onResume and used for the post
     * count and as the fallback for a failed page 0 request.
     */
    public List<Post> postCache;
    public CircleImageView header;
    public LinearLayout ll_empty;
    public TextView tv_msg_no, tv_like_no, tv_favor_no;
    /**
     * Local copy of the statistics. The handler edits it incrementally, and a successful
     * refreshStatistic replaces the whole object.
     */
    public PostFollowResponse followResponse = new PostFollowResponse();


    /**
     * Runs on a worker thread. It returns null only when the network check fails. On a failed
     * request, page 0 falls back to the cached JSON of the last successful first page, unless
     * posts are already shown; in that case the shown posts are kept.
     */
    private List<Post> getData(int page) {
        if (!Utility.isValidClickWithNetWorkCheck(this, this)) {
            return null;
        }
        ResponseBody<PostSummaryInfo> response = CommunityApiImpl.INSTANCE.getPosts(IdentityCache.INSTANCE.getToken(this)
                , page, "", user.getUserInfo().getUuid());
        // On success, pagination is overwritten with the server's value, so onLoadMore always
        // computes the next page from the latest response.
        if (response != null && response.getCode() == 200) {
            pagination = response.getData().getPagination();
            Log.i("FindPost", "总页数:" + pagination.getPageCount() + ",当前页:" + pagination.getPage());
            List<Post> result = response.getData().getLists();
            // Only page 0 is cached under "local_post_Result_my"; it is the JSON that the failure
            // branch reads back.
            if (page == 0) {
                SharedPreUtil.putString(this, "local_post_Result_my", JsonUtil.toJson(result));
            }
            // With one page in total, the first response already marks the list as finished, so
            // the footer shows its no-more state without a scroll.
            if (pagination.getPageCount() == 1 && pagination.getPage() == 0) {
                runOnUiThread(() -> mRecyclerView.setNoMore(true));
            }
            return response.getData().getLists();
        } else {
            // The error message is shown for every failure, including when cached posts are
            // returned instead.
            runOnUiThread(() -> Utility.showErrorMsgByResponse(response, this));
            if (page == 0) {
                if (postCache != null && !postCache.isEmpty()) {
                    return postCache;
                }
                String localPost = SharedPreUtil.getString(this, "local_post_Result_my");
                if (!TextUtils.isEmpty(localPost)) {
                    return JsonUtil.getEntityList(localPost, Post.class);
                } else {
                    return new ArrayList<>();
                }
            } else {
                return new ArrayList<>();
            }
        }
    }

    /**
     * Needs the header views found in onCreate first. Without a cached user the header stays
     * blank.
     */
    private void initData() {
        user = UserData.INSTANCE.getUser(this);
        if (getIntent() != null && user != null) {
            tv_name.setText(user.getUserInfo().getName());
            tv_tag.setText(CommonUtil.getTitle(user));
            ImageLoaderUtils.loadHeadUser(user.getUserInfo().getHeadImg(), header, user.getUserInfo().getGender());
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void initView() {
        // Started with executeOnExecutor(THREAD_POOL_EXECUTOR), so page 0 loads in parallel rather
        // than on the serial AsyncTask queue.
        AsyncTask<String, Integer, List<Post>> task = new AsyncTask<String, Integer, List<Post>>() {
            //后台数据处理,子线程中操作
            @Override
            public List<Post> doInBackground(String... params) {
                // A null from a failed network check becomes an empty list, so onPostExecute and
                // the post count never see null.
                postCache = getData(0);
                if (postCache == null) {
                    postCache = new ArrayList<Post>();
                }
                return postCache;
            }

            //UI操作,主线程中操作
            @Override
            public void onPostExecute(List<Post> integers) {
                // A new adapter is built on every onResume. It replaces the previous one with page
                // 0 and drops any pages loaded after it.
                mAdapter = new PostSimpleAdapter(MyCommunityActivity.this, integers);
                mAdapter.setCallback(handler);
                mRecyclerView.setAdapter(mAdapter);
                tv_number.setText("" + postCache.size());
                mRecyclerView.setLayoutManager(new LinearLayoutManager(MyCommunityActivity.this, LinearLayoutManager.VERTICAL, false));
                super.onPostExecute(integers);
            }
        };
        //启动异步任务
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        //上拉加载数据
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                if (pagination != null) {
                    // Pages are zero-based. With pageCount 3, page 1 loads page 2, and at page 2
                    // the list is marked as having no more.
                    if (pagination.getPage() < pagination.getPageCount() - 1) {
                        final int nextPage = pagination.getPage() + 1;
                        // After a 300 ms delay, the fetch runs on the network pool, and the result
                        // is added on the UI thread.
                        new Handler().postDelayed(() -> {
                            ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                                List<Post> result = getData(nextPage);
                                runOnUiThread(() -> {
                                    // A null result is added as an empty list, and
                                    // loadMoreComplete still runs, so the footer leaves its
                                    // loading state.
                                    mAdapter.addData(result == null ? new ArrayList<>() : result);
                                    mRecyclerView.loadMoreComplete();
                                });
                            });
                        }, 300);
                    } else {
                        //加载数据完成, 不能再加载了
                        mRecyclerView.setNoMore(true);
                    }
                }
            }
        });
        View footView = getLayoutInflater().inflate(R.layout.view_foot_no_more, null);
        //设置没有数据的视图,如果不设置,在没有数据的时候,没有数据的视图就不会出现
        mRecyclerView.setEmptyView(ll_empty);
        // The footer listener sets a different MyLoadingMoreFooter state for loading, load
        // complete and no more; setNoMore(false) is ignored by onSetNoMore.
        mRecyclerView.setFootView(new MyLoadingMoreFooter(this, footView), new FootStateListener() {
            @Override
            public void onLoadingMore(View yourFootView) {
                ((MyLoadingMoreFooter) yourFootView).setState(0);
            }

            @Override
            public void onLoadMoreComplete(View yourFootView) {
                ((MyLoadingMoreFooter) yourFootView).setState(1);
            }

            @Override
            public void onSetNoMore(View yourFootView, boolean noMore) {
                if (!noMore) {
                    return;
                }
                ((MyLoadingMoreFooter) yourFootView).setState(2);
            }
        });
        // Resets the no-more flag each time initView runs, since it is called again on every
        // resume.
        mRecyclerView.setNoMore(false);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class's isResuming flag is set, the views and handler are left unset.
        if (isResuming.get()) {
            return;
        }
        setContentView(R.layout.activity_community_my);
        StatusBarHelper.setStatusBarColor(this, getColor(R.color.colorGreen));
        mRecyclerView = findViewById(R.id.post_recyclerView);
        //关闭下拉刷新
        mRecyclerView.setPullRefreshEnabled(false);
        tv_number = findViewById(R.id.tv_number);
        tv_name = findViewById(R.id.tv_name);
        tv_tag = findViewById(R.id.tv_tag);
        tv_msg_no = findViewById(R.id.tv_msg_no);
        tv_like_no = findViewById(R.id.tv_like_no);
        tv_favor_no = findViewById(R.id.tv_favor_no);
        header = findViewById(R.id.header_url);
        ll_empty = findViewById(R.id.ll_empty);
        // Bound to the main looper, so the adapter can send messages from any thread and the
        // TextViews are still updated on the UI thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int newNumberShown = 0;
                switch (msg.what) {
                    default:
                        // any other message carries a change of the comment count
                        followResponse.setComment(followResponse.getComment() + msg.what);
                        tv_msg_no.setText(followResponse.getComment() + "");
                        break;
                    // 801 adds one like and 802 removes one, clamped at 0. For example, 0 likes
                    // and a 802 message still show 0.
                    case 801:
                    case 802:
                        newNumberShown = msg.what == 801 ?
                                followResponse.getPraise() + 1 : Math.max(0, followResponse.getPraise() - 1);
                        followResponse.setPraise(newNumberShown);
                        tv_like_no.setText(newNumberShown + "");
                        break;
                    // 901 and 902 work like the like codes but on the favourite count.
                    case 901:
                    case 902:
                        newNumberShown = msg.what == 901 ?
                                followResponse.getFavorite() + 1 : Math.max(0, followResponse.getFavorite() - 1);
                        followResponse.setFavorite(newNumberShown);
                        tv_favor_no.setText(newNumberShown + "");
                        break;
                    // Re-shows the size of postCache, the page 0 list, and fetches fresh
                    // statistics from the server.
                    case 1001:
                        tv_number.setText("" + postCache.size());
                        refreshStatistic();
                        break;
                }
            }
        };
        initData();
    }

    @Override
    public void onResume() {
        // initView runs before refreshStatistic on every resume, so returning from another screen
        // reloads page 0 and the counts.
        initView();
        refreshStatistic();
        super.onResume();
    }

    /**
     * Only a code 200 response updates the counts; on any failure the locally adjusted numbers
     * stay shown.
     */
    private void refreshStatistic() {
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            //获取统计信息
            ResponseBody<PostFollowResponse> response = CommunityApiImpl.INSTANCE.getPostFollowStatistic(user.getUserInfo().getUuid(), IdentityCache.INSTANCE.getToken(this));
            if (response != null && response.getCode() == 200) {
                runOnUiThread(() -> {
                    followResponse = response.getData();
                    tv_like_no.setText("" + followResponse.getPraise());
                    tv_msg_no.setText("" + followResponse.getComment());
                    tv_favor_no.setText("" + followResponse.getFavorite());
                });
            }
        });
    }

    public void showBigPicture(View view) {
        if (!Utility.isValidClick()) {
            return;
        }
        String picPath;
        // Uses the image loader's disk-cached copy of the avatar when one exists, otherwise passes
        // the head image URL string to the preview.
        File cacheFile = ImageLoader.getInstance().getDiskCache().get(user.getUserInfo().getHeadImg());
        if (cacheFile == null) {
            picPath = user.getUserInfo().getHeadImg();
        } else {
            picPath = cacheFile.getAbsolutePath();
        }
        ImagePreviewBuilder preview = ImagePreviewBuilder.create();
        preview.setContext(this);
        preview.setImage(picPath);
        // One image is shown, so the page indicator is turned off.
        preview.setShowIndicator(false);
        preview.start();
    }

    public void jumpToLikeReceived(View view) {
        startActivity(new Intent(this, MyPostLikeReceivedActivity.class));
    }

    public void jumpToCommentReceived(View view) {
        startActivity(new Intent(this, MyPostCommentReceivedActivity.class));
    }

    public void jumpToFavorite(View view) {
        startActivity(new Intent(this, MyFavoritePostActivity.class));
    }

    public void onPostAdd(View v) {
        startActivity(new Intent(this, PostEditActivity.class));
    }
}
