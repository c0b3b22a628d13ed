/*
 * Lists the recruiter's published positions, with a status filter in a drop-down popup, an add
 * button and a share action. The full list (status 0, up to 100 items) is fetched from the server
 * only when RecruiterData holds no in-memory list. Otherwise loadPositionsFromCache filters that
 * stored list locally by status. initData needs the views already bound, because it reads
 * tv_status to build the status adapter and triggers the first load. Returning from
 * PositionDetailActivity with "dataUpdate" set rebuilds the status list and reloads, and back
 * always opens BossMainActivity with the static index.
 */
package com.example.android.ui.boss;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.example.android.adapter.PositionInfoAdapter;
import com.example.android.adapter.PositionStatusAdapter;
import com.example.android.fragment.ShareDialogFragment;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.CommonUtil;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.RemoteLocationHolder;
import com.hyphenate.common.api.PositionApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.PositionStatusItemHolder;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.position.PositionShortData;
import com.hyphenate.common.model.position.PositionShortInfo;
import com.hyphenate.common.model.recruiter.Recruiter;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 职位管理
 */
public class PositionManagementActivity extends EpinBaseActivity {

    /**
     * Request code for PositionDetailActivity. onActivityResult reacts only to this code.
     */
    public static final int DETAIL_CODE = 1048;
    public TextView tv_empty;
    public LinearLayout ll_empty;
    /**
     * Static, so it outlives any single instance. It is set only when an intent carries
     * resetIndex=true, defaulting to 2 without an "index" extra, and is passed to BossMainActivity
     * on back.
     */
    public static int index = -1;
    public Button bt_back;
    public Button bt_add;
    public TextView tv_status;
    public LinearLayout ll_view;
    public ImageView iv_share;
    public PopupWindow mPopupWindow;
    public ListView lv_item;
    public ListView lv_positions;
    public View mPopView;
    public Recruiter recruiter;
    /**
     * The last list loaded: either the server reply for the requested status or the whole cached
     * list. The share action uses its first entry.
     */
    public List<PositionShortInfo> positions;

    /**
     * The empty text depends on the filter label. The all-status label gets the general message;
     * any other label gets the filter-specific one.
     */
    private void checkEmptyResult(List<PositionShortInfo> result) {
        if (result.isEmpty()) {
            lv_positions.setVisibility(View.GONE);
            String emptyDes = "全部".equals(tv_status.getText().toString().trim()) ? "暂无职位" : "暂无相关职位";
            tv_empty.setText(emptyDes);
            ll_empty.setVisibility(View.VISIBLE);
        } else {
            lv_positions.setVisibility(View.VISIBLE);
            ll_empty.setVisibility(View.GONE);
        }
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getBooleanExtra("resetIndex", false)) {
                index = intent.getIntExtra("index", 2);
            }
        }
        recruiter = RecruiterData.INSTANCE.getRecruiter(PositionManagementActivity.this);

        // Inflated without a parent. lv_item must be bound here, before initOrRefreshStatusList
        // sets its adapter.
        mPopView = getLayoutInflater().inflate(R.layout.position_status, null);
        lv_item = mPopView.findViewById(R.id.lv_item);
        initOrRefreshStatusList(true);

        // The popup spans the full display width, and its height wraps the status list.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        mPopupWindow = new PopupWindow(mPopView, width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(getDrawable(R.drawable.bottom_pop_shape));
        mPopupWindow.setFocusable(true);
        // Dismissing undoes showPopWindow: it clears the overlay tint and restores the down arrow.
        mPopupWindow.setOnDismissListener(() -> {
            ll_view.setBackgroundColor(getResources().getColor(com.hyphenate.easeui.R.color.transparent));
            Drawable nav_up = getDrawable(R.mipmap.down);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            tv_status.setCompoundDrawables(null, null, nav_up, null);
        });
        // Copies the tapped label into tv_status, then maps it back to a status id by display
        // name. Labels must therefore match PositionStatusItemHolder's names.
        lv_item.setOnItemClickListener((adapterView, view, i, l) -> {
            TextView tv = (TextView) view.findViewById(R.id.tv_title);
            tv_status.setText(tv.getText().toString());
            mPopupWindow.dismiss();
            initOrRefreshPositionList(PositionStatusItemHolder.INSTANCE.getIdByDisplayName(tv_status.getText().toString(), PositionManagementActivity.this));
        });
    }

    /**
     * The server is asked only when the in-memory list is null or empty and the network check
     * passes; every other case filters the cache. Since only a status-0 fetch stores a list, once
     * one has succeeded later calls stay local.
     */
    private void initOrRefreshPositionList(int status) {
        Log.i("positionManagement","刷新发布职位列表");
        if (RecruiterData.INSTANCE.getPositionShortInfoListIgnoreDiskCache() == null || RecruiterData.INSTANCE.getPositionShortInfoListIgnoreDiskCache().isEmpty()) {
            if (!Utility.isValidClickWithNetWorkCheck(this)) {
                loadPositionsFromCache(status);
                return;
            }

            ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                NormalProgressDialog.showLoading(PositionManagementActivity.this, "正在刷新职位列表");
                ResponseBody<PositionShortData> summaryList = PositionApiImpl.getInstance()
                        .getPositionSummaryList(recruiter.getRecruiterInfo().getUuid(), IdentityCache.INSTANCE.getToken(PositionManagementActivity.this), status, 100);
                NormalProgressDialog.stopLoading();
                // On a failed authentication check the worker stops without touching the UI.
                if (summaryList != null && !Utility.authenticationValid(this, summaryList.getCode())) {
                    return;
                }
                if (summaryList != null && summaryList.getCode() == 200) {
                    positions = summaryList.getData().getPositionLists();
                    // Only the unfiltered status-0 result is cached, so the cache always holds
                    // every position and later local filtering sees all of them.
                    if (status == 0) {
                        RecruiterData.INSTANCE.setPositionShortInfoList(positions, this);
                    }
                    boolean hasOpenPosition = false;
                    // The share icon is shown only if at least one loaded position has status 2.
                    for (PositionShortInfo position : positions) {
                        if (position.getStatus() == 2) {
                            hasOpenPosition = true;
                            break;
                        }
                    }

                    boolean finalHasOpenPosition = hasOpenPosition;
                    runOnUiThread(() -> iv_share.setVisibility(finalHasOpenPosition ? View.VISIBLE : View.GONE));

                    // The adapter is built on the worker thread but attached on the UI thread.
                    // setListViewHeightBasedOnChildren then sizes the ListView to all its rows.
                    PositionInfoAdapter positionInfoAdapter = new PositionInfoAdapter(PositionManagementActivity.this, positions);
                    runOnUiThread(() -> {
                        lv_positions.setAdapter(positionInfoAdapter);
                        Utility.setListViewHeightBasedOnChildren(lv_positions);
                        checkEmptyResult(positions);
                    });

                    return;
                }

                // A non-200 reply falls back to the cached list and shows the server's error
                // message.
                runOnUiThread(() -> {
                    loadPositionsFromCache(status);
                    Utility.showErrorMsgByResponse(summaryList, this);
                });
            });
        } else {
            loadPositionsFromCache(status);
        }
    }

    /**
     * Rebuilds the popup adapter with the current label so it can mark the active status. Passing
     * true, from initData, also reloads the full list with status 0.
     */
    private void initOrRefreshStatusList(boolean updatePositionList) {
        //设置状态列表
        List list = (List) PositionStatusItemHolder.INSTANCE.getData(PositionManagementActivity.this);
        String text = tv_status.getText().toString();
        PositionStatusAdapter positionStatusAdapter = new PositionStatusAdapter(PositionManagementActivity.this, list, text);
        lv_item.setAdapter(positionStatusAdapter);

        if (updatePositionList) {
            initOrRefreshPositionList(0);
        }
    }

    /**
     * positions is always reset to the full cached list. The displayed list is that same list for
     * status 0, and otherwise only exact matches; for example, status 2 over statuses [2,1,2]
     * yields two rows.
     */
    private void loadPositionsFromCache(int status) {
        positions = RecruiterData.INSTANCE.getPositionShortInfoList(PositionManagementActivity.this);
        List<PositionShortInfo> positionShortInfoList;
        if (status == 0) {
            positionShortInfoList = RecruiterData.INSTANCE.getPositionShortInfoList(PositionManagementActivity.this);
        } else {
            positionShortInfoList = new ArrayList<>();
            for (PositionShortInfo positionShortInfo : RecruiterData.INSTANCE.getPositionShortInfoList(PositionManagementActivity.this)) {
                if (status == positionShortInfo.getStatus()) {
                    positionShortInfoList.add(positionShortInfo);
                }
            }
        }

        boolean hasOpenPosition = false;
        for (PositionShortInfo position : positionShortInfoList) {
            if (position.getStatus() == 2) {
                hasOpenPosition = true;
                break;
            }
        }
        iv_share.setVisibility(hasOpenPosition ? View.VISIBLE : View.GONE);

        PositionInfoAdapter positionInfoAdapter = new PositionInfoAdapter(PositionManagementActivity.this, positionShortInfoList);
        lv_positions.setAdapter(positionInfoAdapter);
        Utility.setListViewHeightBasedOnChildren(lv_positions);
        checkEmptyResult(positionShortInfoList);
    }

    /**
     * 显示悬浮框方法
     */
    private void showPopWindow() {
        // The popup drops below rl_top with a 48-pixel offset. While it is open, ll_view is tinted
        // at alpha 100 of 255 and the arrow flips to up.
        mPopupWindow.showAsDropDown(findViewById(R.id.rl_top), 0, 48, Gravity.BOTTOM);
        ll_view.setBackgroundColor(getResources().getColor(com.mobile.auth.R.color.colorPrimary));
        ll_view.getBackground().setAlpha(100);
        Drawable nav_up = getDrawable(R.mipmap.up);
        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
        tv_status.setCompoundDrawables(null, null, nav_up, null);
    }


    @Override
    public void back(View view) {
        // Back ignores the task history: it starts BossMainActivity with index, finishes, and
        // slides in from the left.
        if (!Utility.isValidClick()) {
            return;
        }
        Intent intent = new Intent(this, BossMainActivity.class);
        intent.putExtra("index", index);
        startActivity(intent);
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four conditions must hold. Other results from the detail screen leave the list as it
        // is.
        if (resultCode == RESULT_OK && data != null && requestCode == DETAIL_CODE && data.getBooleanExtra("dataUpdate", false)) {
            initOrRefreshStatusList(false);
            initOrRefreshPositionList(PositionStatusItemHolder.INSTANCE.getIdByDisplayName(tv_status.getText().toString(), PositionManagementActivity.this));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(isResuming.get()){
            return;
        }
        setContentView(R.layout.activity_position_management);

        bt_back = findViewById(R.id.bt_back);
        bt_add = findViewById(R.id.bt_add);
        tv_status = findViewById(R.id.tv_status);
        tv_empty = findViewById(R.id.tv_empty);
        ll_view = findViewById(R.id.ll_view);
        ll_empty = findViewById(R.id.ll_empty);
        lv_positions = findViewById(R.id.lv_positions);
        iv_share = findViewById(R.id.iv_share);

        initData();

        iv_share.setOnClickListener(view -> {
            if (!Utility.isValidClickWithNetWorkCheck(PositionManagementActivity.this)) {
                return;
            }
            // Sharing needs at least one loaded position. Everything else is built from
            // positions.get(0): the URL is the station base plus "#/job/more/" and its id, the
            // image is the recruiter's head image, and the title joins the company short name, the
            // recruiter name and the position name.
            if (positions.size() == 0) {
                Utility.showToastMsg("先去发布职位，再来分享吧～", PositionManagementActivity.this);
            } else {
                Fragment fragment = new ShareDialogFragment();
                Bundle bundle = new Bundle();
                System.out.println("头像：" + RecruiterData.INSTANCE.getRecruiter(PositionManagementActivity.this).getRecruiterInfo().getHeadImg());
                bundle.putString("url", RemoteLocationHolder.getmStation() + "#/job/more/" + positions.get(0).getId());
                bundle.putString("image", RecruiterData.INSTANCE.getRecruiter(PositionManagementActivity.this).getRecruiterInfo().getHeadImg());
                bundle.putString("title", RecruiterData.INSTANCE.getRecruiterCompany(PositionManagementActivity.this).getBasicInfo().getShortName()
                        + RecruiterData.INSTANCE.getRecruiter(PositionManagementActivity.this).getRecruiterInfo().getName() + "正在热招「" + positions.get(0).getPositionName() + "」等职位");
                bundle.putString("salay", "薪资：" + CommonUtil.getSalaryAndMonth(positions.get(0).getSalaryDown(), positions.get(0).getSalaryUp(), positions.get(0).getSalaryMonth()));
                bundle.putString("address", positions.get(0).getCity() + " • " + CommonUtil.getExp(positions.get(0).getWorkExperience()) + " • " + CommonUtil.getDegree(positions.get(0).getEducation()));
                fragment.setArguments(bundle);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Added without a container, so it shows as a dialog. commitAllowingStateLoss lets
                // the commit go through even after the activity's state has been saved.
                transaction.add(fragment, "");
                transaction.commitAllowingStateLoss();
            }

        });

        bt_add.setOnClickListener(view -> {
            if (!Utility.isValidClick()) {
                return;
            }
            Intent intent = new Intent(getApplicationContext(), PositionPostActivity.class);
            // Opens the post screen with type 1 and no result request, so onActivityResult does
            // not reload for it.
            intent.putExtra("type", 1);
            startActivity(intent);
        });

        tv_status.setOnClickListener(view -> {
            if (!Utility.isValidClick()) {
                return;
            }
            // Refreshes the popup's status adapter with the current label without reloading
            // positions, then shows the popup.
            initOrRefreshStatusList(false);
            showPopWindow();
        });

        lv_positions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!Utility.isValidClick()) {
                    return;
                }
                Intent intent = new Intent(getApplicationContext(), PositionDetailActivity.class);
                // The id is read from the adapter's item rather than from positions, because the
                // displayed list may be a filtered copy whose indexes differ.
                intent.putExtra("id", ((PositionShortInfo) lv_positions.getAdapter().getItem(position)).getId());
                startActivityForResult(intent, DETAIL_CODE);
            }
        });
    }
}
