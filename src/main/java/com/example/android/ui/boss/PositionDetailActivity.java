/*
 * Shows one job position to its recruiter and lets them edit, open or close, refresh and share it.
 * initPosition first fills the header from a cached short-info entry matching the intent's "id",
 * then fetches the full PositionDetail on a network pool thread. That thread stores positionDetail
 * and posts 0 or -1 to the main-looper handler, which runs initData or shows the failure panel.
 * initData fills the text, tags, map, company and statistics, and initCompany ends by calling
 * setLoadingStatus(LOAD_COMPLETE), which shows the content and the action buttons that suit the
 * position's status. A successful status change clears the cached short-info list and moves to the
 * management screen, while a successful refresh sets dataUpdate, which back() returns to the
 * caller.
 */
package com.example.android.ui.boss;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.daasuu.bl.BubbleLayout;
import com.dpizarro.autolabel.library.AutoLabelUI;
import com.example.android.fragment.ShareDialogFragment;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.ui.user.CompanyViewActivity;
import com.example.android.utils.CommonUtil;
import com.example.android.utils.LoadingStatus;
import com.example.android.utils.Utility;
import com.example.android.view.EpinInfoWindowAdapter;
import com.example.android.view.ShowMoreTextView;
import com.example.jobAndroid.R;
import com.hyphenate.common.RemoteLocationHolder;
import com.hyphenate.common.api.PositionApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.PositionStatusItemHolder;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.model.Address;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.position.Position;
import com.hyphenate.common.model.position.PositionCompanySummary;
import com.hyphenate.common.model.position.PositionDetail;
import com.hyphenate.common.model.position.PositionShortInfo;
import com.hyphenate.common.model.recruiter.Recruiter;
import com.hyphenate.common.utils.ImageLoaderUtils;
import com.hyphenate.common.utils.NetUtil;
import com.hyphenate.common.utils.StringUtil;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalProgressDialog;
import com.hyphenate.easeui.widget.EaseAlertDialog;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class PositionDetailActivity extends EpinBaseActivity {
    public TextView tv_title;
    public ShowMoreTextView tv_desc;
    public TextView tv_salary;
    public TextView tv_location;
    public TextView tv_degree;
    public TextView tv_exp;
    public TextView tv_nature;
    public TextView tv_company_name;
    public TextView tv_company_info;
    public TextView tv_name;
    public TextView tv_status;
    public TextView tv_load_failed;
    /**
     * Bound in onCreate and looked up again in initAmapMarker when the first map is needed; it
     * receives the activity's onCreate, onResume, onPause and onDestroy calls.
     */
    public TextureMapView mMapView = null;
    /**
     * Stays null until initAmapMarker first runs and gets the map from mMapView; later loads reuse
     * the same map.
     */
    public AMap aMap = null;
    public Button bt_edit;
    public Button bt_dynamic;
    public ScrollView sv_content;
    public RoundedImageView iv_company_logo;
    public ImageView iv_data_help;
    public ImageView iv_share;
    public ImageView iv_refresh;
    public BubbleLayout bl_help;
    public AutoLabelUI position_tags;
    /**
     * Created on the main looper, so messages sent from pool threads run their view updates on the
     * UI thread.
     */
    public Handler handler;
    /**
     * Written by the network thread in initPosition just before message 0 is sent, and null until
     * the first successful load. initData, setLoadingStatus's default branch and the click
     * handlers dereference it.
     */
    public PositionDetail positionDetail;
    public Recruiter recruiter;
    /**
     * The cached summary whose id matches the intent's "id", or null when no entry matches.
     */
    public PositionShortInfo positionShortInfo;
    public TextView no_chat;
    public TextView no_scan;
    public TextView no_interest;
    public TextView no_share;
    public LinearLayout ll_loading;
    public LinearLayout ll_content;
    public LinearLayout ll_load_failed;
    /**
     * Becomes true only after a successful refresh, and back() reports it to the calling activity.
     */
    public boolean dataUpdate = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class's isResuming flag is set, the method returns at once, so no layout,
        // views, handler or listeners are set up.
        if (isResuming.get()) {
            return;
        }
        setContentView(R.layout.activity_position_detail);

        recruiter = RecruiterData.INSTANCE.getRecruiter(this);

        bt_edit = findViewById(R.id.bt_edit);
        bt_dynamic = findViewById(R.id.bt_dynamic);
        tv_title = findViewById(R.id.tv_title);
        tv_salary = findViewById(R.id.tv_salary);
        tv_location = findViewById(R.id.tv_location);
        tv_degree = findViewById(R.id.tv_degree);
        tv_exp = findViewById(R.id.tv_exp);
        tv_desc = findViewById(R.id.tv_desc);
        tv_nature = findViewById(R.id.tv_nature);
        tv_company_name = findViewById(R.id.tv_company_name);
        tv_company_info = findViewById(R.id.tv_company_info);
        tv_name = findViewById(R.id.tv_name);
        tv_status = findViewById(R.id.tv_status);
        tv_load_failed = findViewById(R.id.tv_load_failed);
        sv_content = findViewById(R.id.sv_content);
        iv_company_logo = findViewById(R.id.iv_company_logo);
        iv_data_help = findViewById(R.id.iv_data_help);
        iv_share = findViewById(R.id.iv_share);
        iv_refresh = findViewById(R.id.iv_refresh);
        bl_help = findViewById(R.id.bl_help);
        position_tags = findViewById(R.id.position_tags);
        no_chat = findViewById(R.id.no_chat);
        no_scan = findViewById(R.id.no_scan);
        no_interest = findViewById(R.id.no_interest);
        no_share = findViewById(R.id.no_share);
        // This id comes from the easeui library's R class, not the app's.
        ll_loading = findViewById(com.hyphenate.easeui.R.id.ll_loading);
        ll_load_failed = findViewById(R.id.ll_load_failed);
        ll_content = findViewById(R.id.ll_content);
        mMapView = findViewById(R.id.position_map);

        // Message codes: -1 shows the failure panel, 0 means positionDetail is ready and runs
        // initData, and any other value marks loading complete.
        handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case -1:
                        setLoadingStatus(LoadingStatus.LOAD_FAILED);
                        break;
                    case 0:
                        initData();
                        break;
                    default:
                        setLoadingStatus(LoadingStatus.LOAD_COMPLETE);
                }
            }
        };
        // 地图视图需随 activity 一起创建
        mMapView.onCreate(savedInstanceState);

        // Must come after the handler and map view are set, because the background request posts
        // to handler and initData draws on the map.
        initPosition();

        // The edit button is hidden while loading or after a failure and is shown only by
        // setLoadingStatus's default branch, so positionDetail is loaded by the time it can be
        // tapped.
        bt_edit.setOnClickListener(view -> {
            if (!Utility.isValidClickWithNetWorkCheck(PositionDetailActivity.this)) {
                return;
            }
            Intent intent = new Intent(getApplicationContext(), PositionPostActivity.class);
            // Type 2 and the full Position object are handed to PositionPostActivity for editing.
            intent.putExtra("type", 2);
            intent.putExtra("position", this.positionDetail.getPosition());
            startActivity(intent);
        });

        iv_data_help.setOnClickListener(view -> bl_help.setVisibility(View.VISIBLE));

        // 分享职位详情
        iv_share.setOnClickListener(view -> {
            if(!Utility.isValidClickWithNetWorkCheck(PositionDetailActivity.this)) {
                return;
            }
            ShareDialogFragment dialogFragment = new ShareDialogFragment();
            Bundle mBundle = new Bundle();
            // The share link is the remote station base followed by "#/job/detail/" and the
            // position id; for id 42 it ends in "#/job/detail/42".
            mBundle.putString("url", RemoteLocationHolder.getmStation() + "#/job/detail/"
                + this.positionDetail.getPosition().getId());
            mBundle.putString("image", this.positionDetail.getCompany().getLogo());
            mBundle.putString("title", this.positionDetail.getCompany().getShortName()+"正在热招「"
                + this.positionDetail.getPosition().getPositionName() + "」");
            mBundle.putString("salay", "薪资：" + CommonUtil.getSalaryAndMonth(
                this.positionDetail.getPosition().getSalaryDown(),
                this.positionDetail.getPosition().getSalaryUp(),
                this.positionDetail.getPosition().getSalaryMonth()));
            // The subtitle joins city, required experience and degree with " • ".
            mBundle.putString("address", this.positionDetail.getPosition().getAddress().getCity()
                +" • "+ CommonUtil.getExp(this.positionDetail.getPosition().getWorkExperience())
                +" • "+CommonUtil.getDegree(this.positionDetail.getPosition().getEducation()));

            dialogFragment.setArguments(mBundle);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The dialog is added with an empty tag, and commitAllowingStateLoss lets the
            // transaction commit even after the activity's state has been saved.
            transaction.add(dialogFragment,"");
            transaction.commitAllowingStateLoss();
        });

        bt_dynamic.setOnClickListener(view -> {
            if (!Utility.isValidClickWithNetWorkCheck(PositionDetailActivity.this)) {
                return;
            }
            // 职位开放中则确认后关闭，否则直接开放
            if (positionDetail.getPosition().getStatus() == 2) {
                EaseAlertDialog mDialog = new EaseAlertDialog(
                    PositionDetailActivity.this,
                    "", "确认关闭职位吗?", null, (confirmed, bundle) -> {
                    if (confirmed) {
                        submit(-1);
                    }
                }, true);
                mDialog.show();
                // The rounded background is applied after show(), once the dialog's window exists.
                mDialog.getWindow().setBackgroundDrawableResource(com.hyphenate.easeui.R.drawable.round_white);
            } else {
                submit(2);
            }
        });

        // The cast selects View.OnScrollChangeListener. Scrolling 50 px or more reveals the title
        // copy in tv_name, and any scroll hides the status label.
        sv_content.setOnScrollChangeListener((View.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            if (scrollY >= 50) {
                tv_name.setVisibility(View.VISIBLE);
            } else {
                tv_name.setVisibility(View.GONE);
            }
            tv_status.setVisibility(View.GONE);
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // An ACTION_DOWN anywhere hides the help bubble, and the event is still dispatched
        // normally, so the tapped view also receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && bl_help.getVisibility() == View.VISIBLE) {
            bl_help.setVisibility(View.GONE);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isResuming.get()) {
            return;
        }
        // 在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            // 在activity执行onDestroy时执行mMapView.onDestroy ()，实现地图生命周期管理
            mMapView.onDestroy();
        }
    }

    /**
     * 初始化职位详情
     * 成功获取
     */
    private void initData() {
        // Runs on the main thread from handler message 0. It expects positionDetail, its Position
        // and Address to be non-null.
        Position position = positionDetail.getPosition();
        // The basic-info block may have been hidden by initBasicData when no cached entry was
        // found, so it is shown again here.
        findViewById(R.id.ll_basic_info).setVisibility(View.VISIBLE);
        tv_title.setText(position.getPositionName());
        tv_name.setText(position.getPositionName());
        // The status name is wrapped in parentheses, for example "(" + name + ")".
        tv_status.setText("(" + PositionStatusItemHolder.INSTANCE.getDisplayNameById(position.getStatus(),
            PositionDetailActivity.this) + ")");
        tv_salary.setText(CommonUtil.getSalaryAndMonth(position.getSalaryDown(), position.getSalaryUp(),
            position.getSalaryMonth()));
        tv_degree.setText(CommonUtil.getDegree(position.getEducation()));
        tv_exp.setText(CommonUtil.getExp(position.getWorkExperience()));
        tv_location.setText(CommonUtil.getAddress(position.getAddress().getCity(),
            position.getAddress().getArea(), position.getAddress().getBusinessArea()));
        // Tags come from a comma-separated string, and each piece becomes one label on the
        // AutoLabelUI.
        for (String tag : StringUtil.getCommaSplitArray(position.getPositionTags())) {
            position_tags.addLabel(tag);
        }
        // Status -1 is the closed state, so the toggle button is relabelled to open; other
        // statuses keep the layout's text.
        if (position.getStatus() == -1) {
            bt_dynamic.setText("开放职位");
        }

        initJobDetail(position.getPositionDesc());
        initAmapMarker();

        initCompany();

        // By this point initCompany has already switched the screen to loaded, and the statistics
        // are filled just after.
        initStatistics();

        // Nothing is set when the nature is empty or full-time. Part-time gets a blue stroke and
        // text, internship an orange one, and any other value shows its text with the layout's
        // default style.
        if (!TextUtils.isEmpty(position.getWorkNature()) && !"全职".equals(position.getWorkNature())) {
            tv_nature.setText(position.getWorkNature());
            if (position.getWorkNature().equals("兼职")) {
                tv_nature.setBackground(getDrawable(com.hyphenate.easeui.R.drawable.blue_stroke));
                tv_nature.setTextColor(getResources().getColor(com.hyphenate.easeui.R.color.btn_blue_normal));
            } else if (position.getWorkNature().equals("实习")) {
                tv_nature.setBackground(getDrawable(com.hyphenate.easeui.R.drawable.orange_stroke));
                tv_nature.setTextColor(getResources().getColor(com.hyphenate.easeui.R.color.orange));
            }
        }
    }

    /**
     * 初始化职位地图
     */
    private void initAmapMarker() {
        // A placeholder covers the map while the camera and marker are set, and is faded out 500
        // ms later.
        findViewById(R.id.empty_map).setVisibility(View.VISIBLE);
        if (this.aMap == null) {
            mMapView = findViewById(R.id.position_map);
            this.aMap = mMapView.getMap();
        }

        Address address = positionDetail.getPosition().getAddress();
        // Latitude and longitude arrive as strings. Double.valueOf throws NumberFormatException on
        // text it cannot parse and NullPointerException on null.
        double latitudeTemp = Double.valueOf(address.getLatitude());
        double longitudeTemp = Double.valueOf(address.getLongitude());
        LatLng latLng = new LatLng(latitudeTemp, longitudeTemp);

        // The map is a fixed preview: the logo margin is moved, gestures and zoom controls are
        // off, and the camera is centred on the position at zoom level 15.
        this.aMap.getUiSettings().setLogoBottomMargin(-50);
        this.aMap.getUiSettings().setAllGesturesEnabled(false);
        this.aMap.getUiSettings().setZoomControlsEnabled(false);
        // 设置氛围地图地图中心点
        this.aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));

        this.aMap.setInfoWindowAdapter(new EpinInfoWindowAdapter(this));
        // 创建一个 markerOption 对象
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.locate);

        MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(bitmap))
            .position(latLng)
            .title(address.toFormatString());
        // The marker's title is the formatted address, and showInfoWindow draws it through the
        // EpinInfoWindowAdapter set above.
        Marker marker = aMap.addMarker(markerOptions);
        marker.setDraggable(false);
        marker.setVisible(true);
        marker.showInfoWindow();
        // 延迟隐藏地图占位视图
        handler.postDelayed(() -> Utility.smoothGoneSlow(findViewById(R.id.empty_map)),500);
    }

    /**
     * Gives an immediate header from cached data before the network result arrives. Without a
     * cached entry the whole basic-info block is hidden until initData shows it again.
     */
    private void initBasicData() {
        if (positionShortInfo != null) {
            tv_title.setText(positionShortInfo.getPositionName());
            tv_name.setText(positionShortInfo.getPositionName());
            tv_status.setText("(" + PositionStatusItemHolder.INSTANCE.getDisplayNameById(positionShortInfo.getStatus(),
                PositionDetailActivity.this) + ")");
            tv_salary.setText(CommonUtil.getSalaryAndMonth(positionShortInfo.getSalaryDown(), positionShortInfo.getSalaryUp(),
                positionShortInfo.getSalaryMonth()));
            tv_degree.setText(CommonUtil.getDegree(positionShortInfo.getEducation()));
            tv_exp.setText(CommonUtil.getExp(positionShortInfo.getWorkExperience()));
            tv_location.setText(CommonUtil.getAddress(positionShortInfo.getCity(),
                positionShortInfo.getArea(), positionShortInfo.getBusinessArea()));
        } else {
            findViewById(R.id.ll_basic_info).setVisibility(View.GONE);
        }

    }

    /**
     * The four counters are numbers written out as decimal strings.
     */
    private void initStatistics() {
        no_chat.setText(String.valueOf(positionDetail.getStatistics().getConversation()));
        no_scan.setText(String.valueOf(positionDetail.getStatistics().getLookOver()));
        no_interest.setText(String.valueOf(positionDetail.getStatistics().getInterested()));
        no_share.setText(String.valueOf(positionDetail.getStatistics().getShare()));
    }

    /**
     * 公司信息填充
     */
    private void initCompany() {
        PositionCompanySummary companySummary = this.positionDetail.getCompany();

        // The logo is loaded only when it is present and not blank. The company name and info
        // are always filled, and loading is still marked complete.
        if (!TextUtils.isEmpty(companySummary.getLogo()) && !companySummary.getLogo().trim().isEmpty()) {
            ImageLoaderUtils.loadLogo(companySummary.getLogo(), iv_company_logo);
        }
        tv_company_name.setText(companySummary.getShortName());
        tv_company_info.setText(Utility.getCompanyInfo(companySummary.getIndustryId(),
            companySummary.getCompanyScale(), companySummary.getFinancing(), this));
        // Switching to LOAD_COMPLETE here is what reveals the content and the status-dependent
        // buttons after a successful load.
        setLoadingStatus(LoadingStatus.LOAD_COMPLETE);
    }

    /**
     * 跳转到公司信息
     * @param view View
     */
    public void jumpToCompany(View view) {
        // Can be tapped before or without a successful load, so it does nothing until the company
        // summary exists.
        if (this.positionDetail == null || this.positionDetail.getCompany() == null) {
            return;
        }
        Intent intent = new Intent(this, CompanyViewActivity.class);
        intent.putExtra("companyId", this.positionDetail.getCompany().getId());
        intent.putExtra("name", this.positionDetail.getCompany().getShortName());
        // Role 2 is passed to CompanyViewActivity along with the company id and short name.
        intent.putExtra("role", 2);
        startActivity(intent);
    }

    /**
     * onClickInChat, onClickFollow and onClickSeen differ only in positionActionType (1, 2 and 3)
     * sent to PositionTargetUserActivity with the position id.
     */
    public void onClickInChat(View v){
        if (!Utility.isValidClickWithNetWorkCheck(PositionDetailActivity.this)) {
            return;
        }
        Intent intent = new Intent(this, PositionTargetUserActivity.class);
        intent.putExtra("positionActionType", 1);
        intent.putExtra("positionId", this.positionDetail.getPosition().getId());
        startActivity(intent);
    }

    public void onClickFollow(View v){
        if (!Utility.isValidClickWithNetWorkCheck(PositionDetailActivity.this)) {
            return;
        }
        Intent intent = new Intent(this, PositionTargetUserActivity.class);
        intent.putExtra("positionActionType", 2);
        intent.putExtra("positionId", this.positionDetail.getPosition().getId());
        startActivity(intent);
    }

    public void onClickSeen(View v){
        if (!Utility.isValidClickWithNetWorkCheck(PositionDetailActivity.this)) {
            return;
        }
        Intent intent = new Intent(this, PositionTargetUserActivity.class);
        intent.putExtra("positionActionType", 3);
        intent.putExtra("positionId", this.positionDetail.getPosition().getId());
        startActivity(intent);
    }

    /**
     * 从缓存的职位列表中查找对应的职位简要信息
     */
    private void initPositionShortInfo(int positionID) {
        // An id of 0 or less, including the default 0 when the intent lacks "id", skips the lookup
        // and leaves positionShortInfo unchanged.
        if (positionID <= 0) {
            return;
        }
        List<PositionShortInfo> positionShortInfoList = RecruiterData.INSTANCE.getPositionShortInfoList(PositionDetailActivity.this);
        if (positionShortInfoList != null) {
            for (PositionShortInfo searchPosition : positionShortInfoList) {
                // The first matching entry wins. With no match, positionShortInfo keeps its
                // previous value, which is null on first use.
                if (searchPosition.getId() == positionID) {
                    positionShortInfo = searchPosition;
                    break;
                }
            }
        }
    }

    /**
     * type is the new status to send: 2 opens and -1 closes, as the toggle button passes. All
     * work, including the loading dialog calls, runs on a network pool thread.
     */
    private void submit(int type) {
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            int positionId = this.positionDetail.getPosition().getId();
            String positionAction;
            if (type == 2) {
                positionAction = "开放职位";
            } else {
                positionAction = "关闭职位";
            }
            NormalProgressDialog.showLoading(PositionDetailActivity.this, "正在" + positionAction + "...");
            ResponseBody responseBody = PositionApiImpl.getInstance().patchPositionStatus(positionId, type,
                IdentityCache.INSTANCE.getToken(PositionDetailActivity.this));
            NormalProgressDialog.stopLoading();
            // A null response is ignored; otherwise authentication is checked first.
            if (responseBody != null && Utility.authenticationValid(this, responseBody.getCode())) {
                // On code 200 the cached short-info list is cleared so that the list rebuilds,
                // then PositionManagementActivity starts and this activity finishes. back() is not
                // reached, so dataUpdate is not returned on this path.
                if (responseBody != null && responseBody.getCode() == 200) {
                    String finalPositionAction = positionAction;
                    runOnUiThread(() -> Utility.showToastMsg(finalPositionAction + "成功", PositionDetailActivity.this));
                    Intent intent = new Intent(this, PositionManagementActivity.class);
                    RecruiterData.INSTANCE.setPositionShortInfoList(null, PositionDetailActivity.this);
                    startActivity(intent);
                    finish();
                    return;
                } else if (responseBody != null) {
                    // Any other code from a call that passed the authentication check is shown
                    // through showErrorMsgByResponse.
                    Utility.showErrorMsgByResponse(responseBody, PositionDetailActivity.this);
                }
            }
        });
    }

    private void initJobDetail(String jobDetail) {
        // The description collapses to 30 lines with green "查看全部" and "收起" toggles.
        tv_desc.setShowingLine(30);
        tv_desc.addShowMoreText("查看全部");
        tv_desc.addShowLessText("收起");
        tv_desc.setShowMoreColor(getResources().getColor(R.color.colorGreen));
        tv_desc.setShowLessTextColor(getResources().getColor(R.color.colorGreen));
        tv_desc.setText(jobDetail);
    }

    private void initPosition() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing "id" extra gives 0, which skips the cache lookup, and the detail request
            // is still sent with id 0.
            final int positionID = intent.getIntExtra("id", 0);
            initPositionShortInfo(positionID);
            initBasicData();

            // A result of 1 is treated as no connection and shows the offline message without
            // making a request.
            if (NetUtil.getNetWorkStart(PositionDetailActivity.this) == 1) {
                setLoadingStatus(LoadingStatus.LOAD_FAILED_NO_CONNECTION);
            } else {
                setLoadingStatus(LoadingStatus.LOADING);
                ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                    ResponseBody<PositionDetail> responseBody = PositionApiImpl.getInstance().getPositionDetailById(positionID,
                        IdentityCache.INSTANCE.getToken(PositionDetailActivity.this));
                    // When the authentication check fails, the thread returns without posting, so
                    // the loading panel stays as it is.
                    if(responseBody != null && !Utility.authenticationValid(this,responseBody.getCode())) {
                        return;
                    }
                    // A null response or any code other than 200 posts -1, which shows the generic
                    // failure panel.
                    if (responseBody != null && responseBody.getCode() == 200) {
                        positionDetail = responseBody.getData();
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(-1);
                    }
                });
            }
        }
    }

    public void onPositionRefresh(View view) {
        // Uses the overload of the click check that takes an extra true flag.
        if(!Utility.isValidClickWithNetWorkCheck(PositionDetailActivity.this, true)) {
            return;
        }
        NormalProgressDialog.showLoading(PositionDetailActivity.this, "正在请求职位刷新...");
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            ResponseBody responseBody = PositionApiImpl.getInstance().refreshPosition(positionDetail.getPosition().getId(),
                IdentityCache.INSTANCE.getToken(PositionDetailActivity.this));
            NormalProgressDialog.stopLoading();
            // Success clears the cached short-info list and sets dataUpdate, so the caller learns
            // of the change through back(); failure shows the server's message.
            if (responseBody.getCode() == 200) {
                Utility.showToastMsg("刷新职位成功", PositionDetailActivity.this);
                RecruiterData.INSTANCE.setPositionShortInfoList(null, PositionDetailActivity.this);
                dataUpdate = true;
            } else {
                Utility.showToastMsg(responseBody.getMessage(), PositionDetailActivity.this);
            }
        });
    }

    /**
     * Switches between the loading, failed and content panels and sets which header icons and
     * action buttons are visible.
     */
    private void setLoadingStatus(LoadingStatus status) {
        switch (status) {
            // default covers LOAD_COMPLETE and any other status. The share and refresh icons
            // appear only when the loaded position has status 2. Edit and toggle appear when its
            // status is not 1, and otherwise keep their current visibility.
            default:
                ll_load_failed.setVisibility(View.GONE);
                ll_loading.setVisibility(View.GONE);
                Utility.smoothVisibleSlow(ll_content);
                // Reaching this branch dereferences positionDetail, so it is only used after a
                // successful load. For example, status 2 shows share, refresh, edit and the
                // toggle; status -1 hides share and refresh but shows edit and the toggle; status
                // 1 hides share and refresh and leaves edit and the toggle as LOADING left them,
                // which is hidden.
                if (this.positionDetail.getPosition().getStatus() == 2) {
                    iv_share.setVisibility(View.VISIBLE);
                    iv_refresh.setVisibility(View.VISIBLE);

                } else {
                    iv_share.setVisibility(View.GONE);
                    iv_refresh.setVisibility(View.GONE);
                }

                if (this.positionDetail.getPosition().getStatus() != 1) {
                    bt_edit.setVisibility(View.VISIBLE);
                    bt_dynamic.setVisibility(View.VISIBLE);
                }
                break;
            // While loading, content, failure panel, header icons and both action buttons are all
            // hidden.
            case LOADING:
                ll_content.setVisibility(View.GONE);
                ll_load_failed.setVisibility(View.GONE);
                ll_loading.setVisibility(View.VISIBLE);
                iv_share.setVisibility(View.GONE);
                iv_refresh.setVisibility(View.GONE);
                bt_dynamic.setVisibility(View.GONE);
                bt_edit.setVisibility(View.GONE);
                break;
            // This failure and the no-connection case below differ only in the message string.
            case LOAD_FAILED:
                ll_content.setVisibility(View.GONE);
                ll_load_failed.setVisibility(View.VISIBLE);
                ll_loading.setVisibility(View.GONE);
                iv_share.setVisibility(View.GONE);
                iv_refresh.setVisibility(View.GONE);
                bt_dynamic.setVisibility(View.GONE);
                bt_edit.setVisibility(View.GONE);
                tv_load_failed.setText(getString(R.string.network_bad_page));
                break;
            case LOAD_FAILED_NO_CONNECTION:
                ll_content.setVisibility(View.GONE);
                ll_load_failed.setVisibility(View.VISIBLE);
                ll_loading.setVisibility(View.GONE);
                iv_share.setVisibility(View.GONE);
                iv_refresh.setVisibility(View.GONE);
                bt_dynamic.setVisibility(View.GONE);
                bt_edit.setVisibility(View.GONE);
                tv_load_failed.setText(getString(R.string.network_unavailable_page));
                break;
        }
    }

    /**
     * Repeats the whole initPosition flow, including the cache lookup, the header refill and a new
     * detail request.
     */
    public void reload(View view) {
        if (!Utility.isValidClickWithNetWorkCheck(PositionDetailActivity.this)) {
            return;
        }
        initPosition();
    }

    @Override
    public void back(View view) {
        // Returns RESULT_OK along with whether a refresh succeeded, so the caller can decide
        // whether to reload its data.
        Intent result = new Intent();
        result.putExtra("dataUpdate", dataUpdate);
        setResult(RESULT_OK, result);
        finish();
    }
}
