/*
 * Shows a paged list of users linked to one position. Which of three RecruiterApiImpl queries is
 * used, and which titles appear, depends on the "positionActionType" extra. onCreate calls
 * initData, which reads the extras, sets the texts and requests page 0. The first successful
 * response sets up the XRecyclerView through initView. Later pages come from onLoadMore and are
 * added through the adapter. The fetch thread writes currentPage and totalPage, and the load-more
 * check reads them.
 */
package com.example.android.ui.boss;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.android.adapter.SummaryUserAdapter;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.RecruiterApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.recruiter.Recruiter;
import com.hyphenate.common.model.user.SummaryUserData;
import com.hyphenate.common.model.user.SummaryUserInfo;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalLoadingDialog;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class PositionTargetUserActivity extends EpinBaseActivity {
    public XRecyclerView mRecyclerView;
    public SummaryUserAdapter summaryUserAdapter;
    /**
     * Zero-based index of the last page loaded, as reported by the server's pagination. totalPage
     * is the server's page count, and onLoadMore compares the two.
     */
    public int currentPage;
    public int totalPage;
    /**
     * Replaced by the page 0 list when it arrives. Later pages are added through
     * summaryUserAdapter instead.
     */
    public List<SummaryUserInfo> summaryUserInfos = new ArrayList<>();
    public TextView tv_title,tv_remark,tv_empty;
    /**
     * The values 1, 2 and 3 select the query and the texts. Any other value, including the default
     * 0, sends no request and sets no texts.
     */
    public int positionActionType;
    public int positionId;

    public Recruiter recruiter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isResuming.get()){
            return;
        }
        setContentView(R.layout.activity_position_target_user);
        mRecyclerView = findViewById(R.id.user_info_list);
        tv_title = findViewById(R.id.tv_title);
        tv_remark = findViewById(R.id.tv_remark);
        tv_empty = findViewById(R.id.tv_empty);
        initData();
    }

    private void initView(){
        // Pull-to-refresh is off and only load-more is on. The view given here is shown while the
        // list is empty.
        mRecyclerView.setEmptyView(findViewById(R.id.ll_empty_view));
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadingMoreEnabled(true);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onLoadMore() {
                // Example: with totalPage 3, pages 0 to 2 exist. Once page 2 has loaded,
                // currentPage 2 is at least 2, so no more pages are requested and setNoMore is
                // called.
                if (currentPage >= totalPage - 1){
                    mRecyclerView.setNoMore(true);
                    mRecyclerView.loadMoreComplete();
                }else{
                    // Requests the next page after 300 ms. loadMoreComplete is called once the
                    // fetch's result arrives.
                    new Handler().postDelayed(()->{
                        fetchData(currentPage + 1);
                    },300);
                }
            }
        });//set OnRefreshListener

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        summaryUserAdapter = new SummaryUserAdapter(summaryUserInfos,this);
        mRecyclerView.setAdapter(summaryUserAdapter);
    }
    private void initData(){
        recruiter = RecruiterData.INSTANCE.getRecruiter(this);
        // Missing extras fall back to 0 for both type and position.
        if (getIntent() != null){
            positionActionType = getIntent().getIntExtra("positionActionType",0);
            positionId = getIntent().getIntExtra("positionId",0);
        }
        // Sets the title and empty text before any data arrives. The remark row is hidden because
        // the list is still empty.
        setTextView();
        fetchData(0);
    }
    @SuppressLint("NotifyDataSetChanged")
    private void fetchData(int page){
        // The loading dialog is opened here and closed from the worker thread once the request
        // returns.
        NormalLoadingDialog.showLoading(this);
        ThreadPoolUtil.getGetNetworkThreadPool().execute(()->{
            ResponseBody<SummaryUserData> responseBody = null;
            switch (positionActionType){
                case 1:
                    // Each page asks for 10 users from the recruiter's uuid for this position.
                    // Every query uses the same arguments.
                    responseBody = RecruiterApiImpl.getInstance().getInChatUserData(recruiter.getRecruiterInfo().getUuid(), IdentityCache.INSTANCE.getToken(this),page,10,positionId);
                    break;
                case 2:
                    responseBody = RecruiterApiImpl.getInstance().getFollowMeUserData(recruiter.getRecruiterInfo().getUuid(), IdentityCache.INSTANCE.getToken(this),page,10,positionId);
                    break;
                case 3:
                    responseBody = RecruiterApiImpl.getInstance().getPeepUserData(recruiter.getRecruiterInfo().getUuid(), IdentityCache.INSTANCE.getToken(this),page,10,positionId);
                    break;
            }
            NormalLoadingDialog.stopLoading();
            // Returns silently when the authentication check rejects the code. By this point the
            // dialog is already closed.
            if (responseBody != null && !Utility.authenticationValid(this,responseBody.getCode())){
                return;
            }
            if (responseBody != null && responseBody.getCode() == 200){
                // These fields are written on the worker thread and read later by onLoadMore on
                // the main thread.
                currentPage = responseBody.getData().getPagination().getPage();
                totalPage = responseBody.getData().getPagination().getPageCount();
                // The server's total count is stored as UserData's in-chat number, whichever query
                // type produced it.
                UserData.INSTANCE.setInChatPositionNumber(responseBody.getData().getPagination().getTotalCount());
                List<SummaryUserInfo> userInfoList = responseBody.getData().getUserLists();
                runOnUiThread(()->{
                    // Page 0 replaces the list and builds the RecyclerView and its adapter. The
                    // list view is set up only when page 0 comes back with code 200.
                    if (page == 0){
                        summaryUserInfos = userInfoList;
                        initView();
                    }
                    else if (summaryUserInfos != null){
                        summaryUserAdapter.addData(userInfoList);
                    }
                    setTextView();
                    if (page != 0) {
                        mRecyclerView.loadMoreComplete();
                    }
                });
            } else if (page != 0) {
                runOnUiThread(() -> mRecyclerView.loadMoreComplete());
            }
        });
    }

    private void setTextView(){
        // The remark row is hidden while no users are loaded.
        if (summaryUserInfos.isEmpty()){
            findViewById(R.id.ll_remark).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_remark).setVisibility(View.VISIBLE);
        }
        switch (positionActionType){
            case 1:
                tv_title.setText("沟通过的人才");
                // The remark uses the number of users loaded so far, not the pagination's total
                // count.
                tv_remark.setText(summaryUserInfos.size() + "位人才沟通过该职位");
                tv_empty.setText("仅显示最近一年的数据, 暂无人才沟通过该职位");
                break;
            case 2:
                tv_title.setText("感兴趣的人才");
                tv_remark.setText(summaryUserInfos.size() + "位人才对该职位感兴趣");
                tv_empty.setText("暂无人才对该职位感兴趣");
                break;
            case 3:
                tv_title.setText("查看过的人才");
                tv_remark.setText(summaryUserInfos.size() + "位人才查看了您的职位");
                tv_empty.setText("仅显示最近一年的数据, 暂无人才查看过该职位");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isResuming.get()){

        }

    }
}
