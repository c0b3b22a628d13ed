/*
 * Shows one company's page. onCreate binds views and listeners, then initCommonData loads the
 * welfare map and, when it exists, initData reads the intent and, on a pooled network thread,
 * fetches addresses, the viewer's followed companies and the company itself before filling the
 * header, description, pictures, welfare and popups on the UI thread. For role 2 the position
 * sheet and address are hidden and a one-time notice may appear; otherwise a bottom sheet lists
 * the company's positions ten per page through getSearchData, narrowed by four filters whose
 * selected indexes live in fields. Background threads write fields such as company, addresses,
 * pagination and positionCache, and posted UI code reads them.
 */
package com.example.android.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import c.a.a.a_2;

import com.example.android.adapter.CompanyFilterArrayAdapter;
import com.example.android.adapter.JobSimpleAdapter;
import com.example.android.fragment.ShareDialogFragment;
import com.example.android.ui.AddressPathActivity;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.ui.ReportActivity;
import com.example.android.utils.CommonUtil;
import com.example.android.utils.LoadingStatus;
import com.example.android.utils.Utility;
import com.example.android.view.MyLoadingMoreFooter;
import com.example.android.view.ShowMoreTextView;
import com.example.android.view.XRecyclerView;
import com.example.jobAndroid.R;
import com.github.zagum.expandicon.ExpandIconView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.hyphenate.common.RemoteLocationHolder;
import com.hyphenate.common.api.CompanyApiImpl;
import com.hyphenate.common.api.PositionApiImpl;
import com.hyphenate.common.api.UserApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.CityDataHolder;
import com.hyphenate.common.data.holder.CompanyScaleItemHolder;
import com.hyphenate.common.data.holder.CompanyStageItemHolder;
import com.hyphenate.common.data.holder.CompanyWelfareItemHolder;
import com.hyphenate.common.data.holder.SalaryFilterHolder;
import com.hyphenate.common.data.holder.WorkExpItemHolder;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.model.Address;
import com.hyphenate.common.model.Item;
import com.hyphenate.common.model.ItemWithAlias;
import com.hyphenate.common.model.Pagination;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.city.CityItem;
import com.hyphenate.common.model.company.Company;
import com.hyphenate.common.model.company.CompanyAdmin;
import com.hyphenate.common.model.company.CompanyFavoriteBasicInfo;
import com.hyphenate.common.model.company.CompanyFavoriteData;
import com.hyphenate.common.model.company.CompanyWelfare;
import com.hyphenate.common.model.company.Welfare;
import com.hyphenate.common.model.position.PositionSummaryData;
import com.hyphenate.common.model.position.PositionSummaryInfo;
import com.hyphenate.common.utils.ImageLoaderUtils;
import com.hyphenate.common.utils.NetUtil;
import com.hyphenate.common.utils.SharedPreUtil;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.easeui.widget.EaseAlertDialog;
import com.makeramen.roundedimageview.RoundedImageView;

import f.u.a.d_2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class CompanyViewActivity extends EpinBaseActivity {

	/**
	 * Tag for the log lines written by the scroll-view gesture handler.
	 */
	public static final String TAG = "CompanyViewActivity";
	public LinearLayout ll_empty_view;
	public TextView tv_work_time, tv_weekend, tv_ot;

	/**
	 * First address returned by the server, shown as the default address and opened by showAmap;
	 * it stays null when the company has no addresses.
	 */
	public Address checkedAddress;

	public TextView tv_name;

	/**
	 * Replaced on a network thread by initCompanyAddresses with the server list cast to ArrayList;
	 * read by the address popup rows.
	 */
	public ArrayList<Address> addresses;

	public LinearLayout ll_pic;

	public RelativeLayout root;

    public ShowMoreTextView tv_description;

    public LinearLayout ll_desc;

	public ImageView iv_privacy, iv_tip;

	public Button bt_back;

	public FrameLayout fl_content;

	public ImageView iv_collect;

	public Button bt_share;

	/**
	 * Ids of companies the viewer follows, filled by initFavoriteCompanyInfo and changed by
	 * collectCompany; whether it contains companyId decides both the icon and whether a tap
	 * follows or unfollows.
	 */
	public ArrayList<Integer> favoriteCompanyIds = new ArrayList<>();

	/**
	 * Read from the "companyId" intent extra in initData, 0 when the extra is absent; sent with
	 * the company, address, admin and follow requests.
	 */
	public int companyId;

	/**
	 * Read from the "role" extra, default 1; the value 2 hides the follow bar, address row and
	 * position sheet and enables the non-owner notice.
	 */
	public int role = 1;

	public LinearLayout ll_loading, ll_load_failed, ll_address;

	public Company company;

	public TextView tv_website;

	public LinearLayout ll_website;

	/**
	 * Paging data from the last 200 response of getSearchData, null until one arrives; onLoadMore
	 * compares its page and page count to decide whether another page exists.
	 */
	public Pagination pagination;

	/**
	 * City picked in the filter popup; while null getSearchData sends 0 as the city filter.
	 */
	public CityItem filterCityItem;

	public View mPopViewPosition;
	public View mPopViewAddress;

	public PopupWindow mPopupWindowPosition;

	public PopupWindow mPopupWindowAddress;

	public TextView tv_city;

	public TextView tv_position_type;

	/**
	 * Index into positionTypeData and also into the children of ll_filter_list, which are added in
	 * the same order, so 0 is the inserted "all" entry.
	 */
	public int positionTypeIndex = 0;

	public TextView tv_exp;

	/**
	 * Index into expData; 0 is the entry inserted at the front with id 0.
	 */
	public int expIndex = 0;

	public TextView tv_salary;

	/**
	 * Index into salaryData; 0 is the entry inserted at the front with id 0.
	 */
	public int salaryIndex = 0;

	/**
	 * Index into the city list built in initPositionView; 0 is the all-cities entry inserted at
	 * its front.
	 */
	public int cityIndex = 0;

	/**
	 * Built from the first successful position search, so it stays null until then and getId sends
	 * 0 for it.
	 */
	public List<Item> positionTypeData;

	public List<Item> expData;

	public List<ItemWithAlias> salaryData;

	public HorizontalScrollView hsv_filter_list;

	public LinearLayout ll_filter_list;

	public TextView tv_more_address;

	public ListView lv_item;

	public TextView tv_load_failed;

	public LinearLayout ll_position;

	public ScrollView sv_content;

	/**
	 * Y position of the last ACTION_DOWN on sv_content, compared with the ACTION_UP position to
	 * tell a drag down from a drag up.
	 */
	public double before_press_Y;
	public JobSimpleAdapter mJobAdapter;

    public TextView tv_num;
	public TextView tv_num2;

    public TextView tv_sub_title;

    public TextView tv_admin;

	public View mBottomSheet;
	/**
	 * Latest slide offset reported by the bottom sheet; a delayed task compares it with the offset
	 * of an earlier call.
	 */
	public float mSlideOffset = 0.0f;
	public BottomSheetBehavior mBottomSheetBehavior;
	public ExpandIconView mExpandIconView;

	public TextView tv_short_name;
	public LinearLayout ll_filter;
	public XRecyclerView positionRecycleView;
	public TextView tv_default_company_address;
	public LinearLayout ll_go_address;
	public ListView lv_address;

	/**
	 * Column mapping for the address popup's SimpleAdapter: the "name" key of each row map goes
	 * into the tv_address view.
	 */
	public int[] LikeIds = new int[]{R.id.tv_address};
	public String[] LikeKeys = new String[]{"name"};
	/**
	 * Session token read in initData and sent with the company, address, favorite and position
	 * requests.
	 */
	public String token;
	/**
	 * Admin contact cached after the first successful fetch in onAdminVisible, so later openings
	 * fill the popup without a request.
	 */
	public CompanyAdmin companyAdmin;
	/**
	 * Set from the "position" extra; asks setPositionSheetLayout to open the position sheet
	 * expanded.
	 */
	public boolean positionVisible;
	/**
	 * Set on the UI thread once the first position page arrives. setPositionSheetLayout can run
	 * before that, so requirePositionPop records the pending request and the first-page callback
	 * opens the sheet.
	 */
	public boolean positionInitDone;
	public boolean requirePositionPop;
	/**
	 * Created on the UI thread; used to delay load-more requests by 300 ms.
	 */
	public final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the base class flag isResuming is set, setup stops before the layout is set, so
		// none of the view fields below are bound.
		if (isResuming.get()) {
			return;
		}
		// The layout must be set before any findViewById call below, which would otherwise return
		// null.
		setContentView(R.layout.activity_company_view);

		s.a.a_2.a(this, getResources().getColor(com.hyphenate.easeui.R.color.colorLightBlack));

		root = findViewById(R.id.rl_root);

		fl_content = findViewById(R.id.fl_content);

		tv_short_name = findViewById(R.id.tv_short_name);
		tv_sub_title = findViewById(R.id.tv_sub_title);
		tv_work_time = findViewById(R.id.tv_work_time);
		tv_weekend = findViewById(R.id.tv_weekend);
		tv_ot = findViewById(R.id.tv_ot);

        tv_description = findViewById(R.id.tv_description);

		tv_website = findViewById(R.id.tv_website);

		tv_more_welfare = findViewById(R.id.tv_more_welfare);

		tv_name = findViewById(R.id.tv_name);

		bt_share = findViewById(R.id.share);

		tv_city = findViewById(R.id.tv_city);
		tv_position_type = findViewById(R.id.tv_position_type);
		tv_exp = findViewById(R.id.tv_exp);
		tv_salary = findViewById(R.id.tv_salary);

		tv_load_failed = findViewById(R.id.tv_load_failed);

		tv_num = findViewById(R.id.tv_num);
        tv_num2 = findViewById(R.id.tv_num2);

        tv_admin = findViewById(R.id.tv_admin);

		iv_collect = findViewById(R.id.collect);

		iv_privacy = findViewById(R.id.privacy);

		iv_tip = findViewById(R.id.tip);

		hsv_filter_list = findViewById(R.id.hsv_filter_list);

		iv_logo = findViewById(R.id.iv_logo);

		ll_welfare_list = findViewById(R.id.ll_welfare_list);

		ll_welfare = findViewById(R.id.ll_welfare);

		ll_pic_list = findViewById(R.id.ll_pic_list);

        ll_desc = findViewById(R.id.ll_desc);

		ll_pic = findViewById(R.id.ll_pic);

		ll_website = findViewById(R.id.ll_website);

		ll_empty_view = findViewById(R.id.ll_empty_view);

		tv_default_company_address = findViewById(R.id.default_company_address);
		ll_go_address = findViewById(R.id.go_address);
		tv_more_address = findViewById(R.id.more_address);
		ll_filter_list = findViewById(R.id.ll_filter_list);
		ll_loading = findViewById(com.hyphenate.easeui.R.id.ll_loading);
		ll_load_failed = findViewById(R.id.ll_load_failed);
		bt_back = findViewById(R.id.bt_back);

		ll_position = findViewById(R.id.ll_position);
		sv_content = findViewById(R.id.sv_content);
		mBottomSheet = findViewById(R.id.bottom_sheet);
		ll_filter = findViewById(R.id.ll_filter);
		ll_address = findViewById(R.id.ll_address);
		positionRecycleView = findViewById(R.id.mRecyclerView);

		mExpandIconView = (ExpandIconView) mBottomSheet.findViewById(R.id.expandIconView);
		tv_more_address.setOnClickListener(v -> {
			showAddressPopWindow();
		});

		bt_back.setOnClickListener(v -> {
			finish();
		});

		// Acts only when the content nearly fills the scroll view (see isContentExactOverlapped).
		// On release, a drag of more than 50 px down sets the bottom padding to 15 dp; more than
		// 50 px up sets it to 80 dp and scrolls to the end. Returning true consumes the release;
		// other events fall through to normal scrolling.
		sv_content.setOnTouchListener((v, event) -> {
			switch (event.getAction()){
				// 手指放下
				case MotionEvent.ACTION_DOWN:
					before_press_Y = event.getY();
					break;
				case MotionEvent.ACTION_MOVE: break;
				case MotionEvent.ACTION_UP:
					if(!isContentExactOverlapped()) return false;
					double dis = event.getY() - before_press_Y;
					if(dis > 50){
						Log.i(TAG,"下拉事件");
						int dp = 15;
						sv_content.setPadding(0, 0, 0, Utility.dip2px(this, dp));
						return true;
					}else if(before_press_Y - event.getY() > 50){
						Log.i(TAG,"上滑事件");
						int dp = 80;
						sv_content.setPadding(0, 0, 0, Utility.dip2px(this, dp));
						sv_content.fullScroll(ScrollView.FOCUS_DOWN);
						return true;
					}
					break;
				case MotionEvent.ACTION_CANCEL: break;
			}
			return false;
		});

		sv_content.setOnScrollChangeListener((View.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // The content is at the bottom when its height is no more than the visible height plus
            // the scroll; for example, 2000 px of content in a 1500 px view reaches it at scrollY
            // 500. The bottom padding is 80 dp there and 15 dp elsewhere, and the title appears
            // once scrollY reaches 100 px.
            boolean recyclerBottom = sv_content.getChildAt(0).getMeasuredHeight() <= sv_content.getHeight() + scrollY;
            int dp = recyclerBottom ? 80 : 15;
            sv_content.setPadding(0, 0, 0, Utility.dip2px(this, dp));
            tv_name.setVisibility(scrollY >= 100 ? View.VISIBLE : View.GONE);
        });


		ll_welfare.setOnClickListener(v -> showWelfarePopWindow());

		ll_welfare_list.setOnClickListener(v -> showWelfarePopWindow());

		ll_go_address.setOnClickListener(v -> showAmap());

		// Starts the data load; the listeners above only act on views, while those set below use
		// company data that arrives later on the UI thread.
		initCommonData();

		// An empty listener still makes the sheet clickable, so taps on its empty areas are
		// consumed by the sheet instead of passing to the views beneath it.
		mBottomSheet.setOnClickListener(v -> {

		});

		iv_collect.setOnClickListener(
				v -> collectCompany()
		);

		// The privacy icon becomes visible only in the LOAD_COMPLETE state, so company is set when
		// this runs. After confirmation it opens the company-blocking search screen with the short
		// name and full id.
		iv_privacy.setOnClickListener(v -> {
			if(Utility.isValidClickWithNetWorkCheck(this)) {
				EaseAlertDialog alertDialog = new EaseAlertDialog(this, "屏蔽公司", "屏蔽该公司后，平台将不再向你推荐该公司的职位，也不再将你推荐给对方", null, (confirmed, bundle) -> {
					if (confirmed) {
						startActivity(new Intent(this, SearchPrivacyCompanyActivity.class)
								.putExtra("privacy", company.getBasicInfo().getShortName())
								.putExtra("companyId", company.getBasicInfo().getFullId()));
					}
				}, true);
				alertDialog.setMsgStyleStart(true);
				alertDialog.show();
				alertDialog.getWindow().setBackgroundDrawableResource(com.hyphenate.easeui.R.drawable.round_white);
			}
		});

		iv_tip.setOnClickListener(v -> {
			if(!Utility.isValidClickWithNetWorkCheck(this)) return;
			// Opens the report screen with fixed role 1 and type 2 for this company.
			startActivity(new Intent(CompanyViewActivity.this, ReportActivity.class)
					.putExtra("role", 1)
					.putExtra("type", 2)
					.putExtra("companyId", companyId));
		});

		tv_website.setOnClickListener(v -> {
			if(Utility.isValidClickWithNetWorkCheck(this)) {
				Intent intent = new Intent();
				// Only http and https URIs are opened with ACTION_VIEW; any other scheme,
				// including text with no scheme, shows a toast instead.
				Uri uri = Uri.parse(tv_website.getText().toString().trim());
				if (uri != null && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))){
					intent.setData(uri);
					intent.setAction(Intent.ACTION_VIEW);
					startActivity(intent);
				}else{
					Utility.showToastMsg("无效的公司官网地址，无法跳转", CompanyViewActivity.this);
				}
			}
		});
	}

	/**
	 * Also called by reload. The welfare map is needed to pick welfare icons, so when the holder
	 * returns null nothing is requested and the loading views stay as they are.
	 */
	private void initCommonData() {
		welfares = CompanyWelfareItemHolder.INSTANCE.getWelfareMap(this);
		if(welfares != null){
			initData();
		}

	}

	/**
	 * True when the content is shorter than the scroll view by more than 0 and less than 80 dp;
	 * for example, a 1500 px view with 1400 px of content at density 3 gives 100 px, under the 240
	 * px limit, so true.
	 */
	private boolean isContentExactOverlapped() {
		View view = sv_content.getChildAt(0);
		int dis = sv_content.getHeight()-view.getMeasuredHeight();
		return dis < Utility.dip2px(this, 80) && dis > 0;
	}

	/**
	 * Membership of companyId in favoriteCompanyIds chooses unfollow or follow. The request runs
	 * on the network pool; the list and icon change on the UI thread only after a 200 response,
	 * and a null response counts as code 400 so an error message is shown.
	 */
	private void collectCompany() {
		if(!Utility.isValidClickWithNetWorkCheck(this)) return;
		if (favoriteCompanyIds.contains(companyId)) {
			ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
				System.out.println("取消关注公司开始--------------------：");
				ResponseBody result = UserApiImpl.getInstance().deleteFavoriteCompany(IdentityCache.INSTANCE.getUuid(this), IdentityCache.INSTANCE.getToken(this), companyId);
				int code = result == null ? 400 : result.getCode();
				if (code==200) {
					runOnUiThread(()->{
						// Every matching id is removed, so duplicates added by repeated loads are
						// cleared as well.
						Iterator<Integer> iterator = favoriteCompanyIds.iterator();
						while (iterator.hasNext()) {
							if (iterator.next().equals(companyId)) {
								iterator.remove();
							}
						}
						initCollectView();
						Utility.showToastMsgCenter("取消关注", CompanyViewActivity.this);
					});
				} else {
					runOnUiThread(() -> Utility.showErrorMsgByResponse(result, CompanyViewActivity.this));
				}
			});
		} else {
			ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
				System.out.println("关注公司开始--------------------：");
				// The follow request sends companyId as a form field, with the uuid and token
				// carried in the RequestInfo wrapper.
				FormBody.Builder builder = new FormBody.Builder();
				builder.add("companyId", String.valueOf(companyId));
				FormBody body = builder.build();
				RequestInfo<RequestBody> requestInfo = new RequestInfo<>();
				requestInfo.setUuid(IdentityCache.INSTANCE.getUuid(this));
				requestInfo.setToken(IdentityCache.INSTANCE.getToken(this));
				requestInfo.setRequestBody(body);
				ResponseBody result = UserApiImpl.getInstance().addFavoriteCompany(requestInfo);
				int code = result == null ? 400 : result.getCode();
				if (code==200) {
					runOnUiThread(()->{
						favoriteCompanyIds.add(companyId);
						initCollectView();
						Utility.showToastMsgCenter("关注成功", CompanyViewActivity.this);
					});
				} else {
					runOnUiThread(() -> Utility.showErrorMsgByResponse(result, CompanyViewActivity.this));
				}
			});
		}

	}

	private void initCollectView() {
		// Chooses the filled or outline follow icon from the favorite list.
		iv_collect.setImageResource(favoriteCompanyIds.contains(companyId) ? R.mipmap.follow_select : R.mipmap.follow_white);
	}

	/**
	 * Reads the intent, then on one pooled thread runs the address and favorite requests in
	 * sequence before the company request, so checkedAddress and the favorite list are already set
	 * when the UI is filled from the company.
	 */
	private void initData() {

		Intent intent = getIntent();

		if (intent != null) {
			companyId = intent.getIntExtra("companyId", 0);

			String name = intent.getStringExtra("name");

			if(name != null){
				tv_name.setText(name);
			}

			role = intent.getIntExtra("role", 1);

			token = IdentityCache.INSTANCE.getToken(this);

			positionVisible = intent.getBooleanExtra("position", false);

			// A result of 1 is treated as no connection and shows the no-connection failure page
			// without any request.
			if (NetUtil.getNetWorkStart(this) == 1) {
				setLoadingStatus(LoadingStatus.LOAD_FAILED_NO_CONNECTION);
			}else{
				setLoadingStatus(LoadingStatus.LOADING);
				ThreadPoolUtil.getGetNetworkThreadPool().execute(()->{
					initCompanyAddresses();
					initFavoriteCompanyInfo();
					ResponseBody<Company> responseBody = CompanyApiImpl.getInstance().getCompany(companyId, token);
					// A null or non-200 response shows the failed page and leaves company
					// unchanged.
					if(responseBody != null && responseBody.getCode() == 200){
						company = responseBody.getData();
						runOnUiThread(()-> {
							ImageLoaderUtils.loadLogo(company.getBasicInfo().getLogo(), iv_logo);
							// For viewers other than role 2, setUpViews must create the bottom
							// sheet behavior before initPositionView, whose first-page callback
							// may expand it; the page stays in LOADING until that first page
							// arrives.
							if(role != 2){
								setUpViews();
								ll_position.setVisibility(View.VISIBLE);
								initPositionView();
							}else{
								ll_address.setVisibility(View.GONE);
								setLoadingStatus(LoadingStatus.LOAD_COMPLETE);
								RecruiterData.INSTANCE.setRecruiterCompany(company, CompanyViewActivity.this);
								System.out.println("aaa:"+ RecruiterData.INSTANCE.getRecruiter(this).getRecruiterInfo().getOwner());
								// A non-owner recruiter sees the admin entry; the notice dialog
								// appears once per uuid, remembered in shared preferences under
								// "nonAdminNotice_" plus the uuid.
								if(RecruiterData.INSTANCE.getRecruiter(this).getRecruiterInfo().getOwner() == 0){
									tv_admin.setVisibility(View.VISIBLE);
									initAdminPopWindow();
									if (!SharedPreUtil.getBoolean(CompanyViewActivity.this,
											"nonAdminNotice_"+IdentityCache.INSTANCE.getUuid(this), false)) {
										EaseAlertDialog dialog = new EaseAlertDialog(this, "温馨提示", "公司主页信息只能由公司管理员编辑", "我知道了", null, (confirmed, bundle) -> {
										});
										dialog.show();
										dialog.getWindow().setBackgroundDrawableResource(com.hyphenate.easeui.R.drawable.round_white);
										SharedPreUtil.putBoolean(CompanyViewActivity.this,
												"nonAdminNotice_"+IdentityCache.INSTANCE.getUuid(this), true);
									}
								}
							}
							tv_short_name.setText(company.getBasicInfo().getShortName());
							tv_name.setText(company.getBasicInfo().getShortName());
							// Order matters: initWelfarePopWindow inflates mPopViewWelfare before
							// initWelfareItems and initWorkTime read it, and
							// initCompanyAddressesPopWindow comes before initCompanyAddressesItems
							// for the same reason.
							setPositionSheetLayout();
                            initDesc();
							initWebSite();
							initPic();
							initWelfare();
							initWelfarePopWindow();
							initWelfareItems();
							initCompanyAddressesPopWindow();
							initCompanyAddressesItems();
							initBasicInfoPopWindow();
							initWorkTime();
							initSubTitle();
							findViewById(R.id.ll_basic).setVisibility(View.VISIBLE);
							if(role == 2){
								mBottomSheet.setVisibility(View.GONE);
							}else {
							    mBottomSheet.setVisibility(View.VISIBLE);
                            }
						});
					}else {
						setLoadingStatus(LoadingStatus.LOAD_FAILED);
					}
				});
			}
		}

	}

    private void initDesc() {
		// An empty or null description hides the whole section; otherwise the text collapses to 30
		// lines with green expand and collapse labels.
		String desc = company.getDescription();
		if (TextUtils.isEmpty(desc)) {
            ll_desc.setVisibility(View.GONE);
        } else {
            tv_description.setShowingLine(30);
            tv_description.addShowMoreText("查看全部");
            tv_description.addShowLessText("收起");
            tv_description.setShowMoreColor(getColor(R.color.colorGreen));
            tv_description.setShowLessTextColor(getColor(R.color.colorGreen));
            tv_description.setText(desc);
        }
    }

	/**
	 * Runs on the network thread. Role 2 hides the top bar on the UI thread and makes no request;
	 * otherwise each returned id is appended, and the icon is refreshed only when at least one id
	 * came back.
	 */
	private void initFavoriteCompanyInfo() {
		if(role == 2){
			runOnUiThread(()-> findViewById(com.hyphenate.easeui.R.id.ll_top).setVisibility(View.GONE));
			return;
		}
		ResponseBody<CompanyFavoriteData> responseBody = UserApiImpl.getInstance().getFavoriteCompanyData(IdentityCache.INSTANCE.getUuid(this), token);

		if(responseBody != null && responseBody.getCode()==200){
			List<CompanyFavoriteBasicInfo> favoriteInfos = responseBody.getData().getCompanyLists();
			if (favoriteInfos.size()>0){
				for (int i = 0; i < favoriteInfos.size(); i++) {
					favoriteCompanyIds.add(favoriteInfos.get(i).getId());
				}
				runOnUiThread(this::initCollectView);
			}
		}
	}

	private void initSubTitle() {
		// The subtitle text comes from Utility.getCompanyInfo with the company's industry id,
		// scale and financing values.
		tv_sub_title.setText(Utility.getCompanyInfo(company.getBasicInfo().getIndustryId(),
				company.getBasicInfo().getCompanyScale(), company.getBasicInfo().getFinancing(), this));
	}

	/**
	 * Runs on the network thread; a failed or empty response leaves addresses and checkedAddress
	 * as they were.
	 */
	private void initCompanyAddresses() {
		System.out.println("开始请求公司的地址--------------------：" + companyId);
		ResponseBody<List<Address>> responseBody = CompanyApiImpl.getInstance().getCompanyAddressesByCompany(token, companyId);
		if(responseBody != null && responseBody.getCode() == 200){
			addresses = (ArrayList<Address>) responseBody.getData();
			if(addresses != null && !addresses.isEmpty()) {
				// An empty list leaves checkedAddress unset.
				checkedAddress = addresses.get(0);
				runOnUiThread(()->{
					// With one address there is nothing more to show, so the more-addresses link
					// is hidden.
					if(addresses.size() <= 1){
						tv_more_address.setVisibility(View.GONE);
					}
					tv_default_company_address.setText(checkedAddress.toString());
				});
			}
		}
	}

	private void initCompanyAddressesPopWindow() {
		// Full width with wrap-content height at first; showAddressPopWindow resizes it after
		// measuring the list. Being focusable, it takes touch and back-key events while open.
		mPopViewAddress = getLayoutInflater().inflate(R.layout.address_view_pop, null);
		mPopupWindowAddress = new PopupWindow(mPopViewAddress, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindowAddress.setOutsideTouchable(false);
		mPopupWindowAddress.setFocusable(true);
		mPopupWindowAddress.setAnimationStyle(R.style.bottomSheet_animation);
		mPopupWindowAddress.setBackgroundDrawable(getDrawable(R.drawable.bottom_pop_shape));
	}

	/**
	 * Builds the work-time line in the welfare popup from the range plus rest and overtime labels,
	 * joined by three spaces. rest and overTime are 1-based indexes into string arrays with 0
	 * meaning none, so rest 2 reads restTime[1].
	 */
	private void initWorkTime() {
		TextView tv_content = mPopViewWelfare.findViewById(R.id.tv_work_time);
		if (company.getWorkTime().isEmpty()) {
			mPopViewWelfare.findViewById(R.id.ll_work_time).setVisibility(View.GONE);
		}
		StringBuilder workTime = new StringBuilder(company.getWorkTime().getWorkTimeRange());
		int rest = company.getWorkTime().getRest();
		if (rest > 0) {
			workTime.append("   ");
			workTime.append(getResources().getStringArray(R.array.restTime)[rest-1]);
		}
		int overTime = company.getWorkTime().getOverTime();
		if (overTime > 0) {
			workTime.append("   ");
			workTime.append(getResources().getStringArray(R.array.overTime)[overTime-1]);
		}
		tv_content.setText(workTime.toString());
	}

	public Map<String, Welfare> welfares;

	private void initCompanyAddressesItems() {
		lv_address = mPopViewAddress.findViewById(R.id.lv_address_listView);
		// One row map per address, keyed "name" with the address text; a null list gives an empty
		// popup.
		List<Map<String,String>> data = new ArrayList<>();
		if(addresses != null) {
			for (Address item : addresses) {
				Map<String, String> map = new HashMap<>();
				map.put("name", item.toString());
				data.add(map);
			}
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, data, R.layout.company_view_popup_address_item, LikeKeys, LikeIds){
			@NonNull
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				view.setOnClickListener(view1 -> {
					if(!Utility.isValidClickWithNetWorkCheck(CompanyViewActivity.this)) return;
					// The tapped row's text is matched back to Address objects by toString, and
					// every match starts the route screen with its coordinates.
					String address = (String) data.get(position).get("name");
					for (Address item : addresses) {
						if(address.equals(item.toString())) {
							startActivity(new Intent(CompanyViewActivity.this, AddressPathActivity.class)
									.putExtra("latitude", item.getLatitude())
									.putExtra("longitude", item.getLongitude())
									.putExtra("address", item.toString()));
						}
					}
				});
				return view;
			}
		};
		lv_address.setAdapter(simpleAdapter);
	}

	private void initWelfarePopWindow() {
		mPopViewWelfare = getLayoutInflater().inflate(R.layout.welfare_view_pop, null);
		// The welfare popup is full width and 7/8 of the display height; a 2400 px display gives
		// 2100 px.
		int height = getWindowManager().getDefaultDisplay().getHeight();
		mPopupWindowWelfare = new PopupWindow(mPopViewWelfare, ViewGroup.LayoutParams.MATCH_PARENT, height * 7 / 8);
		mPopupWindowWelfare.setOutsideTouchable(false);
		mPopupWindowWelfare.setFocusable(true);
		mPopupWindowWelfare.setAnimationStyle(R.style.bottomSheet_animation);
		mPopupWindowWelfare.setBackgroundDrawable(getDrawable(R.drawable.bottom_pop_shape));
	}

	/**
	 * Adds one chip per welfare to the header strip; the more link is hidden when there are fewer
	 * than 3. The icon is looked up in the welfare map by title, with a fallback image when
	 * absent.
	 */
	private void initWelfareList() {
		List<CompanyWelfare> welfareItems = company.getWelfare();
		if(welfareItems == null || welfareItems.isEmpty()){
			ll_welfare_list.setVisibility(View.GONE);
			tv_more_welfare.setVisibility(View.GONE);
		}else{
			if(welfareItems.size() < 3){
				tv_more_welfare.setVisibility(View.GONE);
			}
			for (CompanyWelfare item : welfareItems) {
				View v = getLayoutInflater().inflate(R.layout.company_welfare_item, null);
				TextView tv_name = v.findViewById(R.id.tv_name);
				ImageView iv_icon = v.findViewById(R.id.iv_icon);
				tv_name.setText(item.getTitle());
				if(welfares.get(item.getTitle()) != null) {
					ImageLoaderUtils.loadImage(welfares.get(item.getTitle()).getIcon_white(), iv_icon);
				} else {
					iv_icon.setImageResource(R.mipmap.others_white);
				}
				// When the title is empty the chip shows the category instead; called on the UI
				// thread, runOnUiThread runs this at once and replaces the text set above.
				String text = item.getTitle().isEmpty() ? item.getCategory() : item.getTitle();

				runOnUiThread(()->tv_name.setText(text));

				ll_welfare_list.addView(v);

			}
		}
	}

	/**
	 * Fills the welfare popup with one row per welfare, using the larger icon from the same map
	 * and the description; the check mark and edit controls of the shared row layout are hidden.
	 */
	private void initWelfareItems() {
		LinearLayout ll_welfare = mPopViewWelfare.findViewById(R.id.ll_welfare);
		List<CompanyWelfare> welfareItems = company.getWelfare();
		// Like initWelfareList, a null or empty list hides the section.
		if(welfareItems == null || welfareItems.isEmpty()){
			mPopViewWelfare.findViewById(R.id.ll_welfare).setVisibility(View.GONE);
			return;
		}
		for (CompanyWelfare item : welfareItems) {
			View v = getLayoutInflater().inflate(R.layout.welfare_item, null);
			ImageView iv_item = v.findViewById(R.id.iv_item);
			v.findViewById(R.id.iv_checked).setVisibility(View.GONE);
			v.findViewById(R.id.tv_edit).setVisibility(View.GONE);
			TextView tv_title = v.findViewById(R.id.tv_title);
			TextView tv_desc = v.findViewById(R.id.tv_desc);
			Welfare welfare = welfares.get(item.getTitle());
			if(welfare != null) {
				ImageLoaderUtils.loadImage(welfare.getIcon(), iv_item);
			}else {
				iv_item.setImageResource(R.mipmap.others);
			}
			String text = item.getTitle().isEmpty() ? item.getCategory() : item.getTitle();
			tv_title.setText(text);
			String desc = item.getDescription();
			tv_desc.setText(desc);
			ll_welfare.addView(v);
		}
	}

	private void initWebSite() {
		// A null or blank URL hides the website row, so the click handler in onCreate only sees
		// set text.
		String webSite = company.getBasicInfo().getWebsiteUrl();
		if(webSite != null && !webSite.trim().isEmpty()){
			tv_website.setText(webSite);
		}else{
			ll_website.setVisibility(View.GONE);
		}
	}

	/**
	 * A null or empty list hides the picture section. Each thumbnail opens viewBigPicture at its
	 * own position; the per-iteration copy index is needed because the lambda can only capture an
	 * effectively final value.
	 */
	private void initPic() {
		List<String> pics = company.getImages();
		if (pics == null || pics.isEmpty()){
			ll_pic.setVisibility(View.GONE);
			return;
		}
		for(int i=0; i<pics.size(); i++) {
			int index = i;
			String pic = pics.get(i);
			View v = getLayoutInflater().inflate(R.layout.company_image_item_view, null);
			RoundedImageView iv_pic = v.findViewById(R.id.iv_pic);
			com.hyphenate.common.utils.ImageLoaderUtils.loadImage(pic, iv_pic);
			iv_pic.setOnClickListener(view -> viewBigPicture(pics, index));
			ll_pic_list.addView(v);
		}
	}

	private void viewBigPicture(List<String> list, int index) {
		// Builds a path list in the same order as the URLs, so the index passed in still points at
		// the tapped picture.
		List<String> newList = new ArrayList<>(list.size());
		for (String item : list) {
			// prefer the locally cached file when the image was already downloaded
			File file = f.d0.a.b.d_2.c().b().a(item);
			String url = item;
			if(file != null){
				url = file.getAbsolutePath();
			}
			newList.add(url);
		}
		a_2 imagePicker = a_2.A();
		imagePicker.a(this);
		imagePicker.b(index);
		imagePicker.a(newList);
		imagePicker.a(false);
		imagePicker.z();
	}

	private void initWelfare() {
		// Fills the header work-time row; an empty range hides the row, and rest and overtime use
		// the same 1-based lookup as initWorkTime, hiding their label when 0. The welfare chips
		// are added afterwards either way.
		String workTime = company.getWorkTime().getWorkTimeRange();
		if (workTime.isEmpty()) {
			ll_welfare.setVisibility(View.GONE);
		} else {
			tv_work_time.setText(workTime);
			int rest = company.getWorkTime().getRest();
			if (rest > 0) {
				tv_weekend.setText(getResources().getStringArray(R.array.restTime)[rest-1]);
			} else {
				tv_weekend.setVisibility(View.GONE);
			}
			int overTime = company.getWorkTime().getOverTime();
			if (overTime > 0) {
				tv_ot.setText(getResources().getStringArray(R.array.overTime)[overTime-1]);
			} else {
				tv_ot.setVisibility(View.GONE);
			}
		}

		initWelfareList();
	}

	private void initPositionView() {
		// Sets the end-of-list footer text and disables pull-to-refresh, since only load-more
		// paging is used.
		initViewFoot("没有更多职位了");
		positionRecycleView.setPullRefreshEnabled(false);
		new AsyncTask<String, Integer, List<PositionSummaryInfo>>() {
			@Override
			public List<PositionSummaryInfo> doInBackground(String... strings) {
				// positionCache is filled only on the first run. The UI callback below reads
				// pagination, which getSearchData sets only on a 200 response; on failure
				// pagination stays null and the count text is left unset.
				if (positionCache.isEmpty()) {
					positionCache = getSearchData(0);
					runOnUiThread(()-> {
						positionInitDone = true;
						setLoadingStatus(LoadingStatus.LOAD_COMPLETE);
						if (requirePositionPop) {
							mExpandIconView.setState(0, true);
							mBottomSheetBehavior.setState(3);
						}
						if (pagination != null) {
							tv_num.setText(""+pagination.getTotalCount());
							if(pagination.getTotalCount()>10){
								ll_filter.setVisibility(View.VISIBLE);
							}
							tv_num2.setText(""+pagination.getTotalCount());
						}
					});
				}
				return positionCache;
			}

			@Override
			public void onPostExecute(List<PositionSummaryInfo> positions) {
				// The adapter exists only after the first page returns, so refreshPositionList and
				// onLoadMore rely on the first load having finished.
				mJobAdapter = new JobSimpleAdapter(CompanyViewActivity.this, positions, true);
				positionRecycleView.setAdapter(mJobAdapter);
				positionRecycleView.setLayoutManager(new LinearLayoutManager(CompanyViewActivity.this, LinearLayoutManager.VERTICAL, false));
				super.onPostExecute(positions);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		positionRecycleView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {

				if (pagination != null) {

					// Pages are 0-based: with page 0 of 3 the next request is page 1, and at page
					// 2 the list is marked as having no more. The fetch waits 300 ms, runs on the
					// network pool, and appends the new items on the UI thread.
					if (pagination.getPage() < (pagination.getPageCount() - 1)) {
						int nextPage = pagination.getPage() + 1;
						handler.postDelayed(()->{
							ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
								mJobAdapter = (JobSimpleAdapter) positionRecycleView.getAdapter();

								List<PositionSummaryInfo> newItems = getSearchData(nextPage);
								runOnUiThread(() -> {
									mJobAdapter.addData(newItems);
									positionRecycleView.loadMoreComplete();
								});

							});
						}, 300);

					} else {
						System.out.println("全部加载完成");
						positionRecycleView.setNoMore(true);
					}

				}
			}
		});

		initPositionPopWindow();

		tv_position_type.setOnClickListener(v -> {
			if(!Utility.isValidClickWithNetWorkCheck(this)) return;
			initFilterData(positionTypeData, tv_position_type);
			showPositionPopWindow(tv_position_type);
		});

		// The supported cities with an all-cities entry inserted at index 0, matching cityIndex 0.
		List<CityItem> cityItemsClone = CityDataHolder.INSTANCE.getSupportedCities(this);
		cityItemsClone.add(0, CityItem.newAllCities());
		tv_city.setOnClickListener(v -> {
			if(!Utility.isValidClickWithNetWorkCheck(this)) return;
			initFilterData(cityItemsClone, tv_city);
			showPositionPopWindow(tv_city);
		});

		bt_share.setOnClickListener(v -> {
			if(!Utility.isValidClickWithNetWorkCheck(this)) return;
			// Sharing needs at least one position, because the title, salary and location lines
			// come from the first cached position. The link is the station address plus the
			// company id path; the key "salay" is read as written by the dialog fragment.
			if(positionCache.isEmpty()){
				Utility.showToastMsg("该公司暂未发布职位，无法分享～", this);
			}else{
				ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
				Bundle bundle = new Bundle();
				bundle.putString("url", RemoteLocationHolder.getmStation()+"#/company/detail/"+company.getId());
				bundle.putString("image", company.getBasicInfo().getLogo());
				bundle.putString("title", company.getBasicInfo().getShortName()+"正在热招「"+positionCache.get(0).getPosition().getPositionName()+"」等职位");
				bundle.putString("salay", "薪资："+ CommonUtil.getSalaryAndMonth(positionCache.get(0).getPosition().getSalaryDown(),
                        positionCache.get(0).getPosition().getSalaryUp(),
                        positionCache.get(0).getPosition().getSalaryMonth()));
				bundle.putString("address", positionCache.get(0).getPosition().getCity() + " • " +
                        CommonUtil.getExp(positionCache.get(0).getPosition().getWorkExperience()) + " • " +
                        CommonUtil.getDegree(positionCache.get(0).getPosition().getEducation()));
				shareDialogFragment.setArguments(bundle);
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.add(shareDialogFragment, "");
				ft.commitAllowingStateLoss();
			}
		});

		// Copies of the holder data with a front entry of id 0, so index 0 sends 0 as that filter.
		salaryData = new ArrayList<>((Collection) SalaryFilterHolder.INSTANCE.getData(this));
		salaryData.add(0, new ItemWithAlias(0,"不限","不限"));

		tv_salary.setOnClickListener(v -> {
			if(!Utility.isValidClickWithNetWorkCheck(this)) return;
			initFilterData(salaryData, tv_salary);
			showPositionPopWindow(tv_salary);
		});

		expData = new ArrayList<>((Collection) WorkExpItemHolder.INSTANCE.getData(this));
		expData.add(0, new Item(0,"不限"));

		tv_exp.setOnClickListener(v -> {
			if(!Utility.isValidClickWithNetWorkCheck(this)) return;
			initFilterData(expData, tv_exp);
			showPositionPopWindow(tv_exp);
		});
	}

	private void initAdminPopWindow() {
		mPopViewAdmin = getLayoutInflater().inflate(R.layout.company_admin_view_pop, null);
		// Admin contact popup, full width and 230 dp high, animated from the bottom.
		mPopupWindowAdmin = new PopupWindow(mPopViewAdmin, ViewGroup.LayoutParams.MATCH_PARENT, Utility.dip2px(this, 230));
		mPopupWindowAdmin.setOutsideTouchable(false);
		mPopupWindowAdmin.setFocusable(true);
		mPopupWindowAdmin.setAnimationStyle(R.style.bottomSheet_animation);
		mPopupWindowAdmin.setBackgroundDrawable(getDrawable(R.drawable.bottom_pop_shape));
	}

	private void initBasicInfoPopWindow() {
		mPopViewBasicInfo = getLayoutInflater().inflate(R.layout.company_info_view_pop, null);
		// Company details popup, full width and 400 dp high.
		mPopupWindowBasicInfo = new PopupWindow(mPopViewBasicInfo, ViewGroup.LayoutParams.MATCH_PARENT, Utility.dip2px(this, 400));
		mPopupWindowBasicInfo.setOutsideTouchable(false);
		mPopupWindowBasicInfo.setFocusable(true);
		mPopupWindowBasicInfo.setAnimationStyle(R.style.bottomSheet_animation);
		mPopupWindowBasicInfo.setBackgroundDrawable(getDrawable(R.drawable.bottom_pop_shape));
	}

	/**
	 * Installs the empty view and a footer showing the given text; the callback switches the
	 * footer's state for loading, loaded and no-more events. The footer starts hidden.
	 */
	private void initViewFoot(String empty) {
		View foot = getLayoutInflater().inflate(R.layout.view_foot_no_more, null);
		TextView tv_prefix =foot.findViewById(R.id.tv_prefix);
		tv_prefix.setText(empty);
		positionRecycleView.setEmptyView(ll_empty_view);
		positionRecycleView.setFootView(new MyLoadingMoreFooter(this, foot), new d_2() {
			@Override
			public void onLoadMoreComplete(View view) {
				((MyLoadingMoreFooter) view).setState(1);
			}

			@Override
			public void onLoadingMore(View view) {
				((MyLoadingMoreFooter) view).setState(0);
			}

			@Override
			public void onSetNoMore(View view, boolean noMore) {
				if (!noMore) {
					return;
				}
				((MyLoadingMoreFooter) view).setState(2);
			}

		});
		positionRecycleView.getFootView().setVisibility(View.GONE);

	}

	public List<PositionSummaryInfo> positionCache = new ArrayList<>();

	/**
	 * Runs off the UI thread and posts every view change. Requests one page of 10 with the ids of
	 * the selected filter entries and the numeric city code, and returns the position list on a
	 * 200 response or an empty list otherwise, which also turns load-more off.
	 */
	private List<PositionSummaryInfo> getSearchData(int pageIndex) {
		int filterCity = 0;
		if (filterCityItem != null) {
			try {
				filterCity = Integer.valueOf(filterCityItem.getCode());
			} catch (Exception e) {
				// a non-numeric city code leaves the city filter off
			}
		}

		ResponseBody<PositionSummaryData> result = PositionApiImpl.getInstance().getPositionSummaryListFromCompany(company.getId(),
				token,
                pageIndex,
                10,
				getId(salaryData, salaryIndex),
                getId(expData, expIndex),
                getId(positionTypeData, positionTypeIndex),
				filterCity
		);

		List<PositionSummaryInfo> newItems = new ArrayList<>();

		if (result != null && result.getCode() == 200) {
			pagination = result.getData().getPagination();
			// One page in total while on page 0 means there is nothing to load more.
			if(pagination.getPageCount() == 1 && pagination.getPage() == 0){
				runOnUiThread(()->positionRecycleView.setNoMore(true));
			}
			// The type chips come from the first successful response only; later searches keep the
			// same list.
			if(positionTypeData == null) {
				initPositionTypeData(result);
			}
			// An empty result hides the share button.
			if(result.getData().getPositionLists().size()==0){
				runOnUiThread(
					()->bt_share.setVisibility(View.INVISIBLE)
				);
			}
			return result.getData().getPositionLists();
		} else {
			// result may be null here, since a null response also reaches this branch through the
			// condition above; the message is shown only when a response exists.
			if (result != null) {
				runOnUiThread(()->Utility.showToastMsg(result.getMessage(), this));
			}
			runOnUiThread(()->positionRecycleView.setLoadingMoreEnabled(false));
		}

		return newItems;
	}

	private void initPositionTypeData(ResponseBody<PositionSummaryData> result) {

		// Inserts an "all" entry at index 0, then posts one chip per item in list order, so chip i
		// matches positionTypeData index i and positionTypeIndex addresses both.
		positionTypeData = result.getData().getPositionType();

		if(positionTypeData == null){
			positionTypeData = new ArrayList<>();
		}
		positionTypeData.add(0, new Item(0, "全部"));

		for (int i = 0; i < positionTypeData.size(); i++) {
			Item item = positionTypeData.get(i);
			int index = i;
			runOnUiThread(()-> {
				View v = getLayoutInflater().inflate(R.layout.tv_type, null);
				TextView tv_item = v.findViewById(R.id.tv_item);
				tv_item.setText(item.getName());

				if (positionTypeIndex == index) {
					tv_item.setTextColor(getResources().getColor(com.hyphenate.easeui.R.color.colorDarkGreen));
					tv_item.setBackground(getDrawable(R.drawable.round_bg_type_selected));
				}
				// Tapping another chip unhighlights the chip at the old index, highlights this
				// one, copies its text to the filter label, stores the index and reloads page 0.
				tv_item.setOnClickListener(v2 -> {
					if (positionTypeIndex == index) return;
					if(!Utility.isValidClickWithNetWorkCheck(this)) return;
					TextView lastSelectedTv = ll_filter_list.getChildAt(positionTypeIndex).findViewById(R.id.tv_item);
					lastSelectedTv.setTextColor(getResources().getColor(com.hyphenate.easeui.R.color.colorLightBlack));
					lastSelectedTv.setBackground(getDrawable(R.drawable.round_bg_type));
					tv_item.setTextColor(getResources().getColor(com.hyphenate.easeui.R.color.colorDarkGreen));
					tv_item.setBackground(getDrawable(R.drawable.round_bg_type_selected));
					tv_position_type.setText(tv_item.getText().toString());
					positionTypeIndex = index;
					refreshPositionList();
				});
				ll_filter_list.addView(v);
			});
		}
	}

	private void initPositionPopWindow() {
		mPopViewPosition = getLayoutInflater().inflate(R.layout.position_status, null);

		// One down arrow drawable at half its minimum size is shared by all four filter labels.
		Drawable drawable = getDrawable(R.mipmap.down);
		drawable.setBounds(0, 0, drawable.getMinimumWidth() / 2, drawable.getMinimumHeight() / 2);
		tv_city.setCompoundDrawables(null, null, drawable, null);
		tv_position_type.setCompoundDrawables(null, null, drawable, null);
		tv_exp.setCompoundDrawables(null, null, drawable, null);
		tv_salary.setCompoundDrawables(null, null, drawable, null);

		lv_item = (ListView) mPopViewPosition.findViewById(R.id.lv_item);

		mPopupWindowPosition = new PopupWindow(mPopViewPosition, ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.popupWindowsHeight));
		mPopupWindowPosition.setOutsideTouchable(false);
		mPopupWindowPosition.setFocusable(true);
		// On dismiss the popup restores the down arrows, removes the dim on ll_bottom and greys
		// the labels again.
		mPopupWindowPosition.setOnDismissListener(() -> {
			drawable.setBounds(0, 0, drawable.getMinimumWidth() / 2, drawable.getMinimumHeight() / 2);
			tv_city.setCompoundDrawables(null, null, drawable, null);
			tv_position_type.setCompoundDrawables(null, null, drawable, null);
			tv_exp.setCompoundDrawables(null, null, drawable, null);
			tv_salary.setCompoundDrawables(null, null, drawable, null);
			findViewById(R.id.ll_bottom).setBackgroundColor(getResources().getColor(com.hyphenate.easeui.R.color.transparent));
			tv_city.setTextColor(getResources().getColor(R.color.colorGrey));
			tv_position_type.setTextColor(getResources().getColor(R.color.colorGrey));
			tv_exp.setTextColor(getResources().getColor(R.color.colorGrey));
			tv_salary.setTextColor(getResources().getColor(R.color.colorGrey));
		});
	}

	/**
	 * Fills the shared filter popup with the given list, marking the current index for this label.
	 * A choice updates the label, keeps the type chips in step or stores the city, saves the index
	 * and reloads; the popup closes even when the click check fails.
	 */
	private <T2> void initFilterData(List<T2> items, TextView tv) {
		int backUpIndex = getIndexByType(tv);
		CompanyFilterArrayAdapter<T2> adapter = new CompanyFilterArrayAdapter<>
				(this, R.layout.list_item, R.id.tv_item, items, backUpIndex);
		lv_item.setAdapter(adapter);
		lv_item.setOnItemClickListener((parent, view, position, id) -> {
			if(Utility.isValidClickWithNetWorkCheck(this)) {
				adapter.select(position);
				adapter.notifyDataSetChanged();
				tv.setText(items.get(position).toString());
				if (tv == tv_position_type) {
					// Must run before setIndexByType, because it reads the old positionTypeIndex
					// to unhighlight that chip.
					changePositionTypeFilter(position);
				} else if (tv == tv_city) {
					filterCityItem = (CityItem) items.get(position);
				}
				setIndexByType(tv, position);
				refreshPositionList();
			}
			mPopupWindowPosition.dismiss();
		});
	}

	private void refreshPositionList() {
		// Clears the no-more state and re-enables load-more before page 0 is fetched with the new
		// filters; the result replaces positionCache and the adapter's data.
		positionRecycleView.setNoMore(false);
		positionRecycleView.setLoadingMoreEnabled(true);
		ThreadPoolUtil.getGetNetworkThreadPool().execute(()->{
			positionCache = getSearchData(0);
			runOnUiThread(()->{
				mJobAdapter.setmDatas(positionCache);
			});
		});
	}

	/**
	 * A null list, as positionTypeData is before the first search, gives 0; otherwise the id of
	 * the item at the index.
	 */
	private <T extends Item> int getId(List<T> items, int index) {
		if (items == null) return 0;
		return items.get(index).getId();
	}

	/**
	 * Maps a filter label to its stored index by identity; an unknown view gives 0.
	 */
	private int getIndexByType(TextView tv) {
		if (tv == tv_city) return cityIndex;
		else if (tv == tv_position_type) return positionTypeIndex;
		else if (tv == tv_exp) return expIndex;
		else if (tv == tv_salary) return salaryIndex;
		return 0;
	}

	private void setIndexByType(TextView tv, int index) {
		if (tv == tv_city) cityIndex = index;
		if (tv == tv_position_type) positionTypeIndex = index;
		if (tv == tv_exp) expIndex = index;
		if (tv == tv_salary) salaryIndex = index;
	}

	private void changePositionTypeFilter(int index) {
		if (positionTypeIndex == index) return;
		// Swaps the highlight from the chip at the old index to the one at the new index, then
		// scrolls the strip so the new chip starts 20 px from the left edge.
		TextView lastSelectedTv = ll_filter_list.getChildAt(positionTypeIndex).findViewById(R.id.tv_item);
		lastSelectedTv.setTextColor(getResources().getColor(com.hyphenate.easeui.R.color.colorLightBlack));
		lastSelectedTv.setBackground(getDrawable(R.drawable.round_bg_type));
		View v = ll_filter_list.getChildAt(index);
		TextView tv = v.findViewById(R.id.tv_item);
		tv.setTextColor(getResources().getColor(com.hyphenate.easeui.R.color.colorDarkGreen));
		tv.setBackground(getDrawable(R.drawable.round_bg_type_selected));
		scrollToPosition(v);
	}

	private void scrollToPosition(View view) {
		int x = view.getLeft();
		int offset = 20;
		hsv_filter_list.scrollTo(x - offset, 0);
	}

	private void showPositionPopWindow(TextView tv) {
		// Opens the filter list below the splitter, dims ll_bottom at alpha 100 of 255 and shows
		// an up arrow on the opened label only.
		tv.setTextColor(getResources().getColor(com.hyphenate.easeui.R.color.colorLightBlack));
		mPopupWindowPosition.showAsDropDown(findViewById(R.id.iv_splitter), 0, 0, Gravity.BOTTOM);
		mPopupWindowPosition.setClippingEnabled(true);
		findViewById(R.id.ll_bottom).setBackgroundColor(getResources().getColor(com.mobile.auth.R.color.colorPrimary));
		findViewById(R.id.ll_bottom).getBackground().setAlpha(100);//0~255透明度值
		Drawable drawable = getDrawable(R.mipmap.up);
		drawable.setBounds(0, 0, drawable.getMinimumWidth() / 2, drawable.getMinimumHeight() / 2);
		tv.setCompoundDrawables(null, null, drawable, null);
	}

	private void setLoadingStatus(LoadingStatus loadingStatus) {
		// Posts to the UI thread, so network threads may call it. Loading and both failure states
		// show the plain title and hide the follow and privacy icons; complete shows the content
		// and both icons.
		runOnUiThread(()-> {
			switch (loadingStatus) {
				case LOADING:
					ll_loading.setVisibility(View.VISIBLE);
					ll_load_failed.setVisibility(View.GONE);
					fl_content.setVisibility(View.GONE);
					tv_name.setVisibility(View.VISIBLE);
					iv_collect.setVisibility(View.GONE);
					iv_privacy.setVisibility(View.GONE);
					break;
				case LOAD_COMPLETE:
					ll_loading.setVisibility(View.GONE);
					ll_load_failed.setVisibility(View.GONE);
					fl_content.setVisibility(View.VISIBLE);
					tv_name.setVisibility(View.GONE);
					iv_collect.setVisibility(View.VISIBLE);
					iv_privacy.setVisibility(View.VISIBLE);
					break;
				case LOAD_FAILED:
					ll_loading.setVisibility(View.GONE);
					ll_load_failed.setVisibility(View.VISIBLE);
					fl_content.setVisibility(View.GONE);
					tv_name.setVisibility(View.VISIBLE);
					iv_collect.setVisibility(View.GONE);
					iv_privacy.setVisibility(View.GONE);
					tv_load_failed.setText(getString(R.string.network_bad_page));
					break;
				case LOAD_FAILED_NO_CONNECTION:
					ll_loading.setVisibility(View.GONE);
					ll_load_failed.setVisibility(View.VISIBLE);
					fl_content.setVisibility(View.GONE);
					tv_name.setVisibility(View.VISIBLE);
					iv_collect.setVisibility(View.GONE);
					iv_privacy.setVisibility(View.GONE);
					tv_load_failed.setText(getString(R.string.network_unavailable_page));
					break;
			}
		});
	}

	public void reload(View view) {
		// Runs initCommonData again, which repeats every request in initData.
		if(Utility.isValidClickWithNetWorkCheck(this)) {
			initCommonData();
		}
	}

	public View mPopViewWelfare;
	public View mPopViewAdmin;
	public View mPopViewBasicInfo;
	public PopupWindow mPopupWindowWelfare;
	public PopupWindow mPopupWindowAdmin;
	public PopupWindow mPopupWindowBasicInfo;
	public LinearLayout ll_welfare_list;
	public TextView tv_more_welfare;
	public LinearLayout ll_welfare;
	public LinearLayout ll_pic_list;
	public RoundedImageView iv_logo;

	/**
	 * Creates the bottom sheet behavior, starts it collapsed with a peek height of 0, and links
	 * the expand icon to its dragging and state changes.
	 */
	private void setUpViews() {

		mExpandIconView.setState(1, false);

		mBottomSheetBehavior = BottomSheetBehavior.from(mBottomSheet);

		mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
			@Override
			public void onSlide(@NonNull View bottomSheet, float slideOffset) {
				// After 250 ms the latest stored offset is compared with this call's offset; the
				// difference times 10, clamped to -1..1, maps to an icon fraction of 0..1. For
				// example 0.6 against 0.5 gives 1.0, and no change gives 0.5.
				mSlideOffset = slideOffset;
				new Handler().postDelayed(() -> {
					float slideOffsetInner = (mSlideOffset - slideOffset) * 10;

					if (slideOffsetInner > 1) {
						slideOffsetInner = 1;
					} else if (slideOffsetInner < -1) {
						slideOffsetInner = -1;
					}
					// state 1: the sheet is being dragged
					if (mBottomSheetBehavior.getState() == 1) {
						float amountMoved = slideOffsetInner * 0.5f + 0.5f;
						mExpandIconView.setFraction(amountMoved, false);
					}
				}, 250);
			}

			@Override
			public void onStateChanged(@NonNull View bottomSheet, int newState) {
				// 4: collapsed, 3: expanded
				if (newState == 4) {
					// Collapsing shows ll_position again, which expandPositionView hides.
					ll_position.setVisibility(View.VISIBLE);
					mExpandIconView.setState(1, true);
				} else if (newState == 3) {
					mExpandIconView.setState(0, true);
				}
			}
		});

		mBottomSheetBehavior.setPeekHeight((int) convertDpToPixel(0, this));
		mBottomSheetBehavior.setState(4);

		mExpandIconView.setOnClickListener(v -> {
			if (mBottomSheetBehavior.getState() == 4) {
				mBottomSheetBehavior.setState(3);
			}
			if (mBottomSheetBehavior.getState() == 3) {
				mBottomSheetBehavior.setState(4);
			}
		});

	}

	public float convertDpToPixel(float dp, Context context) {
		DisplayMetrics metrics = getDisplayMetrics(context);
		// Pixels are dp times densityDpi over 160; for example 10 dp at 480 dpi gives 30 px.
		return dp * (metrics.densityDpi / 160f);
	}

	public DisplayMetrics getDisplayMetrics(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics;
	}

	/**
	 * Hides the position header and opens the sheet fully.
	 */
	public void expandPositionView(View v) {
		ll_position.setVisibility(View.GONE);
		mExpandIconView.setState(0, true);
		mBottomSheetBehavior.setState(3);
	}

	private void setPositionSheetLayout() {
		// Waits 500 ms so the header views have been measured. The sheet height is the display
		// height minus the short-name and top-bar heights, converted to dp, less 30 and the
		// status-bar value, then set back in px. The sheet opens now if positions are loaded, or
		// is marked to open later.
		new Handler().postDelayed(() -> {
			int bottomSheetHeight = getWindowManager().getDefaultDisplay().getHeight()-tv_short_name.getHeight()-findViewById(com.hyphenate.easeui.R.id.ll_top).getHeight();
			int bottomSheetHeightDip = Utility.px2dip(this, bottomSheetHeight) - 30 - Utility.getStatusBarHeight(this);
			Utility.setViewLayoutParams(mBottomSheet, ViewGroup.LayoutParams.MATCH_PARENT, Utility.dip2px(this, bottomSheetHeightDip));
			if (positionVisible && positionInitDone) {
				mExpandIconView.setState(0, true);
				mBottomSheetBehavior.setState(3);
			} else if (positionVisible) {
				requirePositionPop = true;
			}
		}, 500);

	}

	private void showWelfarePopWindow() {
		// While the sheet is expanded, the first tap only collapses it and the popup is not shown.
		if(mBottomSheetBehavior != null && mBottomSheetBehavior.getState() == 3) {
			mBottomSheetBehavior.setState(4);
			return;
		}
		mPopViewWelfare.findViewById(R.id.iv_close).setOnClickListener(v -> mPopupWindowWelfare.dismiss());
		mPopupWindowWelfare.showAtLocation(root, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Refills the details popup each time it opens. The stage row is hidden when the financing
	 * value has no label, and the info link opens a web search for the full name.
	 */
	public void showBasicInfo(View v) {
		if(mBottomSheetBehavior != null && mBottomSheetBehavior.getState() == 3) {
			mBottomSheetBehavior.setState(4);
			return;
		}
		mPopViewBasicInfo.findViewById(R.id.iv_close).setOnClickListener(v2 -> mPopupWindowBasicInfo.dismiss());
		((TextView)mPopViewBasicInfo.findViewById(R.id.tv_short_name)).setText(company.getBasicInfo().getShortName());
		TextView tv_full_name = mPopViewBasicInfo.findViewById(R.id.tv_full_name);
		TextView tv_info = mPopViewBasicInfo.findViewById(R.id.tv_info);
		tv_full_name.setText(company.getBasicInfo().getName());
		tv_info.setOnClickListener(v2-> {
			if (Utility.isValidClickWithNetWorkCheck(this)) {
				Intent action = new Intent();
				Uri uri = Uri.parse("https://m.qcc.com/search?key=" + tv_full_name.getText().toString());
				action.setData(uri);
				action.setAction(Intent.ACTION_VIEW);
				startActivity(action);
			}
		});

		Map<Integer, String> stageItems = CompanyStageItemHolder.INSTANCE.getStageMap(this);
		String stage = stageItems.get(company.getBasicInfo().getFinancing());
		if(TextUtils.isEmpty(stage)){
			mPopViewBasicInfo.findViewById(R.id.ll_stage).setVisibility(View.GONE);
		}else {
			((TextView)mPopViewBasicInfo.findViewById(R.id.tv_stage)).setText(stage);
		}
		Map<Integer, String> scaleItems = CompanyScaleItemHolder.INSTANCE.getScaleMap(this);
		((TextView)mPopViewBasicInfo.findViewById(R.id.tv_scale)).setText(scaleItems.get(company.getBasicInfo().getCompanyScale()));
		((TextView)mPopViewBasicInfo.findViewById(R.id.tv_industry)).setText(company.getBasicInfo().getIndustry(this));
		ImageLoaderUtils.loadLogo(company.getBasicInfo().getLogo(), mPopViewBasicInfo.findViewById(R.id.iv_logo));
		mPopupWindowBasicInfo.showAtLocation(root, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Collapses the sheet only when it is expanded.
	 */
	public void closePositionPop(View view) {
		if(mBottomSheetBehavior != null && mBottomSheetBehavior.getState() == 3) {
			mBottomSheetBehavior.setState(4);
		}
	}

	private void showAddressPopWindow() {
		if(mBottomSheetBehavior != null && mBottomSheetBehavior.getState() == 3) {
			mBottomSheetBehavior.setState(4);
			return;
		}
		mPopViewAddress.findViewById(R.id.iv_close).setOnClickListener(v -> mPopupWindowAddress.dismiss());
		// The popup is shown once so the list is laid out, then measured and resized. The
		// height is the list height plus 55 dp, kept between 2/7 and 1/2 of the display; for
		// example, 2400 px gives a range of 685 to 1200 px.
		mPopupWindowAddress.showAtLocation(root, Gravity.BOTTOM, 0, 0);
		// Height comes from the display; msw is the upper and msh the lower limit.
		int height = getWindowManager().getDefaultDisplay().getHeight();
		mPopupWindowAddress.getContentView().measure(0, 0);
		int msw = height / 2;
		int msh = height*2/7;
		int h = Utility.calculateListHeightBasedOnChildren(lv_address);
		h = h + Utility.dip2px(this, 55);
		if(h > msw){
			h = msw;
		}else if(h < msh){
			h = msh;
		}
		mPopupWindowAddress.setHeight(h);
		mPopupWindowAddress.update(mPopupWindowAddress.getWidth(), h);
	}

	private void showAmap() {
		// Does nothing until an address has been loaded.
		if(checkedAddress == null) return;
		if(!Utility.isValidClickWithNetWorkCheck(this)) return;
		startActivity(new Intent(CompanyViewActivity.this, AddressPathActivity.class)
				.putExtra("latitude", checkedAddress.getLatitude())
				.putExtra("longitude", checkedAddress.getLongitude())
				.putExtra("address", checkedAddress.toString()));
	}

	/**
	 * Shows the cached admin contact or fetches it on the network pool and fills the popup when a
	 * 200 response arrives; a failed fetch leaves the fields as they were.
	 */
	public void onAdminVisible(View view) {
		if(mBottomSheetBehavior != null && mBottomSheetBehavior.getState() == 3) {
			mBottomSheetBehavior.setState(4);
			return;
		}
		TextView tv_phone = mPopViewAdmin.findViewById(R.id.tv_phone);
		mPopViewAdmin.findViewById(R.id.iv_close).setOnClickListener(v -> mPopupWindowAdmin.dismiss());
		if(companyAdmin != null){
			((TextView)mPopViewAdmin.findViewById(R.id.tv_name)).setText(companyAdmin.getName());
			((TextView)mPopViewAdmin.findViewById(R.id.tv_role)).setText(companyAdmin.getDuty());
			tv_phone.setText(companyAdmin.getMobile());
		}else {
			ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
				ResponseBody<CompanyAdmin> response = CompanyApiImpl.getInstance().getCompanyAdmin(companyId, IdentityCache.INSTANCE.getToken(this));
				if (response != null && response.getCode() == 200) {
					runOnUiThread(() -> {
						companyAdmin = new CompanyAdmin();
						companyAdmin.setName(response.getData().getName());
						companyAdmin.setDuty(response.getData().getDuty());
						companyAdmin.setMobile(response.getData().getMobile());
						((TextView) mPopViewAdmin.findViewById(R.id.tv_name)).setText(companyAdmin.getName());
						((TextView) mPopViewAdmin.findViewById(R.id.tv_role)).setText(companyAdmin.getDuty());
						tv_phone.setText(companyAdmin.getMobile());
					});
				}
			});
		}
		// Set on each opening, replacing the previous listener; an empty number does nothing,
		// otherwise the dialer opens with the number filled in.
		tv_phone.setOnClickListener(v -> {
			if(tv_phone.getText().toString().trim().isEmpty()){
				return;
			}
			Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+tv_phone.getText().toString()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		});
		mPopupWindowAdmin.showAtLocation(root, Gravity.BOTTOM, 0, 0);
	}
}
