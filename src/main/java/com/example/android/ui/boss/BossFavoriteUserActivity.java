/*
 * Lists the users the recruiter has favorited. onCreate binds the list and its empty view and
 * shows a loading dialog. Each onResume refetches the favorites on the network pool, refreshes the
 * shared favorite-id holder with their uuids, and then builds or updates the adapter on the UI
 * thread.
 */
package com.example.android.ui.boss;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.android.adapter.SummaryUserAdapter;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.RecruiterApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.recruiter.RecruiterFavoriteUserIdHolder;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.user.SummaryUserData;
import com.hyphenate.common.model.user.SummaryUserInfo;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalLoadingDialog;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏的用户
 */
public class BossFavoriteUserActivity extends EpinBaseActivity {

    public LinearLayout ll_empty;
    public SummaryUserAdapter userAdapter;
    public XRecyclerView user_info_list;
    /**
     * Starts as an empty list; each successful fetch replaces it with the list from the server.
     */
    public List<SummaryUserInfo> favoriteUserInfoList = new ArrayList<>();

    private void initData() {
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            String uuid = IdentityCache.INSTANCE.getUuid(BossFavoriteUserActivity.this);
            String token = IdentityCache.INSTANCE.getToken(this);
            ResponseBody<SummaryUserData> responseBody = RecruiterApiImpl.getInstance().getFavoriteUserData(uuid, token);
            // The loading dialog is stopped before the result is checked, so it closes whether the
            // request succeeds or fails; authenticationValid then decides from the code whether to
            // go on.
            NormalLoadingDialog.stopLoading();
            if (responseBody == null || !Utility.authenticationValid(this, responseBody.getCode())) {
                return;
            }

            if (responseBody != null && responseBody.getCode() == 200) {
                SummaryUserData summaryUserData = responseBody.getData();
                favoriteUserInfoList = summaryUserData.getUserLists();
                // Uuids are collected in list order and handed to RecruiterFavoriteUserIdHolder,
                // so the cached favorite ids follow the server; this is skipped when the server
                // list is null.
                if (favoriteUserInfoList != null) {
                    List<String> favoriteIdList = new ArrayList<>();
                    for (int i = 0; i < favoriteUserInfoList.size(); i++) {
                        favoriteIdList.add(favoriteUserInfoList.get(i).getUuid());
                    }
                    RecruiterFavoriteUserIdHolder.getInstance().refreshData(favoriteIdList, this);
                } else {
                    favoriteUserInfoList = new ArrayList<>();
                }
                runOnUiThread(() -> {
                    initView();
                });
            }
        });
    }

    /**
     * The first call creates the adapter and a vertical layout manager; later calls from
     * subsequent resumes reuse that adapter and pass it the new list through changeData.
     */
    private void initView() {
        if (userAdapter == null) {
            System.out.println("初始化:" + favoriteUserInfoList.size());
            userAdapter = new SummaryUserAdapter(favoriteUserInfoList, BossFavoriteUserActivity.this, 4);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            user_info_list.setLayoutManager(linearLayoutManager);
            user_info_list.setAdapter(userAdapter);
        } else {
            userAdapter.changeData(favoriteUserInfoList);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isResuming.get()) return;
        setContentView(R.layout.activity_boss_favorite_user);
        Button button = findViewById(R.id.bt_return);
        ll_empty = findViewById(R.id.ll_empty_view);
        user_info_list = findViewById(R.id.user_info_list);
        // Pull-to-refresh is off because the list is reloaded on every resume; ll_empty is shown
        // when the list has no items.
        user_info_list.setPullRefreshEnabled(false);
        user_info_list.setEmptyView(ll_empty);
        // The loading dialog shown here is dismissed by the background task in initData once the
        // first response arrives.
        NormalLoadingDialog.showLoading(this);
        button.setOnClickListener((View v) -> {
            boolean isValid = Utility.isValidClick();
            if (!isValid) return;
            finish();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isResuming.get()) return;
        // Fetching in onResume rather than onCreate means favorites changed on other screens show
        // up on return.
        initData();
    }
}
