/*
 * Shows the signed-in user's favorite positions in a vertical list, or an empty-state panel when
 * the list is empty. onCreate inflates the layout, starts the loading dialog and builds a
 * main-looper Handler. Each onResume fetches the favorites on a network pool thread, pushes their
 * ids into UserFavoritePositionIdHolder, and messages that handler so the view update runs on the
 * UI thread. positionSummaryInfoLists is shared: the worker thread replaces it and the handler
 * reads it, so the handler created in onCreate is what onResume's task posts to.
 */
package com.example.android.ui.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.android.adapter.JobSimpleAdapter;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.UserApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.user.UserFavoritePositionIdHolder;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.position.PositionSummaryData;
import com.hyphenate.common.model.position.PositionSummaryInfo;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalLoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class FavoritePositionActivity extends EpinBaseActivity {
    /**
     * Bound to the main looper so initView touches views on the UI thread; the message's what
     * value is never inspected.
     */
    public Handler handler;
    public JobSimpleAdapter jobSimpleAdapter;
    public LinearLayout ll_position_list;
    public LinearLayout ll_empty;
    public RecyclerView position_info_list;
    /**
     * Replaced wholesale by the fetched list, and can become null when the response carries no
     * list, which the handler repairs before use.
     */
    public List<PositionSummaryInfo> positionSummaryInfoLists = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class's isResuming flag is set, all setup is skipped and the views and
        // handler stay unassigned.
        if (isResuming.get()) {
            return;
        }
        setContentView(R.layout.activity_favorite_position);
        // Stays visible until initView calls stopLoading, which only happens once the handler
        // receives a message.
        NormalLoadingDialog.showLoading(this);
        Button bt_return = findViewById(R.id.bt_return);
        ll_empty = findViewById(R.id.empty_list);
        ll_position_list = findViewById(R.id.favorite_list);
        position_info_list = findViewById(R.id.position_info_list);

        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // getPositionLists may have returned null on the worker thread; an empty list lets
                // initView show the empty panel instead of failing on size().
                if (positionSummaryInfoLists == null) {
                    positionSummaryInfoLists = new ArrayList<>();
                }
                initData();
            }
        };

        bt_return.setOnClickListener(v -> {
            if (!Utility.isValidClick()) {
                return;
            }
            finish();
        });
    }

    private void initData() {
        initView();
    }

    private void initView() {
        NormalLoadingDialog.stopLoading();
        // For example, three favorites hide the empty panel and fill the list, while zero
        // favorites show the panel and hide the list.
        if (positionSummaryInfoLists.size() > 0) {
            ll_empty.setVisibility(View.GONE);
            ll_position_list.setVisibility(View.VISIBLE);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            position_info_list.setLayoutManager(linearLayoutManager);
            // The first non-empty result creates the adapter with mode 4; later refreshes pass the
            // new list to setmDatas instead of building another adapter.
            if (jobSimpleAdapter == null) {
                jobSimpleAdapter = new JobSimpleAdapter(this, positionSummaryInfoLists, 4);
                position_info_list.setAdapter(jobSimpleAdapter);
            } else {
                jobSimpleAdapter.setmDatas(positionSummaryInfoLists);
            }
        } else {
            ll_empty.setVisibility(View.VISIBLE);
            ll_position_list.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isResuming.get()) {
            return;
        }
        // Runs on every resume, so coming back from another screen reloads the favorites.
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            // getCode() is read for the authentication check only when a body came back; a null
            // body falls through to the error branch below.
            ResponseBody<PositionSummaryData> favoritePositionDataResponseBody = UserApiImpl.getInstance().getFavoritePositionData(IdentityCache.INSTANCE.getUuid(this), IdentityCache.INSTANCE.getToken(this));
            // When authenticationValid rejects the code, the task returns without messaging the
            // handler, so the list and loading dialog are left as they are.
            if (favoritePositionDataResponseBody != null && !Utility.authenticationValid(this, favoritePositionDataResponseBody.getCode())) {
                return;
            }
            // A missing body or non-200 code shows the error and leaves the list untouched; the
            // handler is still messaged so the view refreshes with whatever it already held.
            if (favoritePositionDataResponseBody == null || favoritePositionDataResponseBody.getCode() != 200) {
                Utility.showErrorMsgByResponse(favoritePositionDataResponseBody, this);
            }
            else {
                if (favoritePositionDataResponseBody.getData() != null) {
                    positionSummaryInfoLists = favoritePositionDataResponseBody.getData().getPositionLists();
                    if (positionSummaryInfoLists != null) {
                        // Collects each position's id in response order; the holder's copy is
                        // refreshed only when a list came back.
                        List<Integer> positionIdList = new ArrayList<>();
                        for (int i = 0; i < positionSummaryInfoLists.size(); i++) {
                            positionIdList.add(positionSummaryInfoLists.get(i).getPosition().getId());
                        }
                        UserFavoritePositionIdHolder.getInstance().refreshData(positionIdList, this);
                    }
                }
            }
            // Sent on every path that passes the authentication check, including error and
            // empty-data responses.
            handler.sendEmptyMessage(1);
        });
    }
}
