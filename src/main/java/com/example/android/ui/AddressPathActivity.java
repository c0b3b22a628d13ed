/*
 * Displays a destination on an AMap map with a fixed marker, shows the straight-line distance from
 * the device's current position, and offers to open the destination in an installed external map
 * app. init takes the destination's address, latitude and longitude from intent extras. initLocate
 * asks for fine location permission, and once it is granted, locate starts a one-shot
 * high-accuracy fix whose result arrives in onLocationChanged. The MapView lifecycle is forwarded
 * from onCreate, onResume, onPause and onDestroy. The navigation popup is built once in
 * initPopWindow and shown by showPopWindow when the go button is tapped.
 */
package com.example.android.ui;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.example.amap.navigation.BaiduMap;
import com.example.amap.navigation.GaodeMap;
import com.example.amap.navigation.TengxunMap;
import com.example.amap.util.AMapUtil;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.permission.UsesPermission;
import com.hyphenate.common.permission.com_hjq_permissions.Permission;

import java.text.DecimalFormat;
import java.util.ArrayList;

import s.a.StatusBarLightUtil;

/**
 * description：地图定位
 */
public class AddressPathActivity extends EpinBaseActivity implements AMapLocationListener {
	public final static String TAG = "AddressPathActivity";
	public TextView tv_address;
	/**
	 * Metres per kilometre; onLocationChanged divides the metre distance by it.
	 */
	public static final double K = 1000d;
	/**
	 * Formats the kilometre value with exactly one decimal place.
	 */
	public static final DecimalFormat DF = new DecimalFormat("0.0");
	public TextView tv_distance;
	public MapView mapView;
	public AMap aMap;
	/**
	 * Destination taken from the intent extras; mStart holds the device position from the latest
	 * location fix.
	 */
	public LatLng mEnd;
	public Button bt_go;
	public Button bt_back;
	public AMapLocationClient mLocationClient;
	public LatLng mStart;

	public View mPopViewNav;
	public PopupWindow mPopupNav;
	public TextView tv_gaode;
	public TextView tv_baidu;
	public TextView tv_tengxun;

	private void init() {
		initPopWindow();
		if (getIntent() != null) {
			tv_address.setText(getIntent().getStringExtra("address"));
			// Double.valueOf throws NumberFormatException for a non-numeric extra and
			// NullPointerException when the extra is missing, so callers must pass both
			// coordinates as numeric strings.
			mEnd = new LatLng(Double.valueOf(getIntent().getStringExtra("latitude")),
							Double.valueOf(getIntent().getStringExtra("longitude")));
		}
		// Map setup runs only while aMap is unset, so the camera move and the marker are applied
		// once.
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.getUiSettings().setLogoBottomMargin(-70);
			// Centers on the destination at zoom 14; the marker uses the locate icon and cannot be
			// dragged or clicked.
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mEnd, 14f));
			Marker marker = aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.locate))).position(mEnd));
			marker.setDraggable(false);
			marker.setVisible(true);
			marker.setClickable(false);
		}
	}

	private void initLocate() {
		new UsesPermission(AddressPathActivity.this, Permission.ACCESS_FINE_LOCATION) {

			@Override
			public void onComplete(@NonNull ArrayList<String> allGranted, @NonNull ArrayList<String> success, @NonNull ArrayList<String> failed, @NonNull ArrayList<String> rationale, @NonNull ArrayList<String> forbided) {
				// Locating starts only if fine location is in allGranted; otherwise a toast shows
				// the permission_location_tips text and no distance is filled in.
				if (allGranted.contains(Permission.ACCESS_FINE_LOCATION)) {
					AddressPathActivity.this.locate();
				} else {
					Utility.showToastMsg(AddressPathActivity.this.getResources().getString(R.string.permission_location_tips), AddressPathActivity.this);
				}
			}

			@Override
			public String onTips(int index, @NonNull ArrayList<String> permissions, boolean isRationale) {
				return null;
			}
		};
	}

	private void initPopWindow() {
		mPopViewNav = getLayoutInflater().inflate(R.layout.navigation_view_pop, null);
		tv_gaode = mPopViewNav.findViewById(R.id.tv_gaode);
		tv_baidu = mPopViewNav.findViewById(R.id.tv_baidu);
		tv_tengxun = mPopViewNav.findViewById(R.id.tv_tengxun);
		// Each row opens mEnd, labelled with the current address text, through a different
		// navigation class: GaodeMap, BaiduMap or TengxunMap.
		tv_gaode.setOnClickListener(v -> new GaodeMap().openMap(mEnd, tv_address.getText().toString(), AddressPathActivity.this));
		tv_baidu.setOnClickListener(v -> new BaiduMap().openMap(mEnd, tv_address.getText().toString(), AddressPathActivity.this));
		tv_tengxun.setOnClickListener(v -> new TengxunMap().openMap(mEnd, tv_address.getText().toString(), AddressPathActivity.this));

		mPopupNav = new PopupWindow(mPopViewNav, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupNav.setOutsideTouchable(false);
		mPopupNav.setFocusable(true);
		mPopupNav.setAnimationStyle(R.style.bottomSheet_animation);
		mPopupNav.setBackgroundDrawable(getDrawable(com.hyphenate.easeui.R.color.colorWhite));
		// Restores full background opacity on dismiss, reversing the 0.7 dim that showPopWindow
		// applies before showing the popup.
		mPopupNav.setOnDismissListener(() -> Utility.bgAlpha(1, AddressPathActivity.this));
	}

	private void showPopWindow() {
		// Becomes true when at least one of the three map app packages is installed; the row for
		// each installed app is made visible.
		boolean flagEnable = false;
		// 判断是否安装高德地图
		if (AMapUtil.checkMapAppsIsExist(this, "com.autonavi.minimap")) {
			tv_gaode.setVisibility(View.VISIBLE);
			flagEnable = true;
		}

		// 判断是否安装百度地图
		if (AMapUtil.checkMapAppsIsExist(this, "com.baidu.BaiduMap")) {
			tv_baidu.setVisibility(View.VISIBLE);
			flagEnable = true;
		}

		// 判断是否安装腾讯地图
		if (AMapUtil.checkMapAppsIsExist(this, "com.tencent.map")) {
			tv_tengxun.setVisibility(View.VISIBLE);
			flagEnable = true;
		}

		// With none of the apps installed, only a toast appears and the popup is not shown.
		if (!flagEnable) {
			Utility.showToastMsg("请先安装地图软件(高德地图、百度地图或腾讯地图)", this);
		} else {
			Utility.bgAlpha(0.7f, this);
			TextView tv_cancel = mPopViewNav.findViewById(R.id.tv_cancel);
			// The cancel listener is set again on every show and only dismisses the popup.
			tv_cancel.setOnClickListener(v -> mPopupNav.dismiss());
			// Anchored at the bottom of the root view, matching the bottom-sheet animation style
			// set in initPopWindow.
			mPopupNav.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
		}
	}

	private void locate() {
		// The client is created only while mLocationClient is null, so repeated calls do not start
		// extra requests.
		if (null == mLocationClient) {
			mLocationClient = new AMapLocationClient(getApplicationContext());
			AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// 设置是否只定位一次
			mLocationOption.setOnceLocation(true);
			// Fixes are delivered to onLocationChanged on this activity.
			mLocationClient.setLocationListener(this);
			mLocationClient.setLocationOption(mLocationOption);
			mLocationClient.startLocation();
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (isResuming.get()) {
			return;
		}

		if (isResuming.get()) {
			return;
		}

		setContentView(R.layout.activity_address_map);
		StatusBarLightUtil.setup(this, true);
		bt_go = findViewById(R.id.bt_go);
		bt_back = findViewById(R.id.bt_back);
		tv_address = findViewById(R.id.tv_address);
		tv_distance = findViewById(R.id.tv_distance);
		mapView = findViewById(R.id.map);
		// The MapView receives onCreate with the saved state before init calls getMap.
		mapView.onCreate(savedInstanceState);
		bt_back.setOnClickListener(v -> finish());
		// init runs before initLocate, so mEnd is already set when a location result computes the
		// distance.
		init();
		initLocate();
		bt_go.setOnClickListener(v -> showPopWindow());
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mapView != null) {
			mapView.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mapView != null) {
			mapView.onPause();
		}
	}

	@Override
	public void onDestroy() {
		// The location client is stopped and destroyed before the map view and super.onDestroy,
		// then nulled.
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
			mLocationClient.onDestroy();
			mLocationClient = null;
		}
		if (mapView != null) {
			mapView.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// A positive error code means there is no usable fix. The toast says location services are
		// off when AMapUtil reports them disabled; otherwise it appends the error code. The
		// distance text is left unchanged.
		if (aMapLocation.getErrorCode() > 0) {
			String msg = "定位失败";
			if (!AMapUtil.isLocationEnabled(AddressPathActivity.this)) {
				msg = "手机位置服务未开启，定位失败";
			} else {
				msg += " -" + aMapLocation.getErrorCode();
			}
			Utility.showToastMsg(msg, AddressPathActivity.this);
			return;
		}

		mStart = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
		// calculateLineDistance gives a straight-line distance in metres, not a route; for
		// example, 2460 m divided by K is 2.46, which is shown as "2.5km".
		float distance = AMapUtils.calculateLineDistance(mStart, mEnd);
		tv_distance.setText(DF.format(distance / K) + "km");
	}
}
