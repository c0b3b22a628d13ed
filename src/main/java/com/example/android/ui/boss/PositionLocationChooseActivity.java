/*
 * Lets the user pick a place on an AMap map or from a list of nearby points of interest, then
 * returns the chosen Address and a list of nearby street names to the caller. At start-up the
 * start point comes from an address extra, a city extra, or a single device fix. The camera is
 * moved there, a marker is placed, and a 1000 m POI search fills the list. Each finished camera
 * move is reverse-geocoded to set mapCity and then re-searches POIs around the new center. Typing
 * runs a keyword POI search in the shown city. Tapping a row builds an Address and starts a
 * district search, whose callback checks the city, collects street names and finishes. The
 * asynchronous callbacks coordinate through shared fields: the latitude/longitude pair, query,
 * marker and initializing.
 */
package com.example.android.ui.boss;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.example.amap.util.AMapUtil;
import com.example.android.adapter.SearchLocationLvTwoAdapter;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.ui.user.CityActivity;
import com.example.android.utils.Utility;
import com.example.android.utils.gaode.SearchAddressUtil;
import com.example.android.view.EpinInfoWindowAdapter;
import com.example.jobAndroid.R;
import com.hyphenate.common.data.holder.CityDataHolder;
import com.hyphenate.common.model.Address;
import com.hyphenate.common.model.Location;
import com.hyphenate.common.permission.UsesPermission;
import com.hyphenate.common.permission.com_hjq_permissions.Permission;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.common.utils.progress.NormalProgressDialog;
import com.hyphenate.easeui.widget.EaseAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Serves as its own listener for location fixes, the map's location source, POI, camera, district
 * and geocode callbacks, so every asynchronous result arrives in a method of this class and works
 * on the same fields.
 */
public class PositionLocationChooseActivity extends EpinBaseActivity implements
        AMapLocationListener,
        LocationSource,
        PoiSearch.OnPoiSearchListener,
        AMap.OnCameraChangeListener,
        DistrictSearch.OnDistrictSearchListener,
        GeocodeSearch.OnGeocodeSearchListener {
    public static final String TAG = "PositionLocationChoose";

    //POI搜索类型
    public static final String POI_SEARCH_TYPE = "汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务|" +
            "生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|" +
            "交通设施服务|金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施";

    public Button bt_back;//返回
    public EditText et_location;//搜索栏
    public ListView lv_location;//列表
    public MapView mapView;//地图控件

    public AMap aMap;
    public Marker marker;//定位标记
    public AMapLocationClient mLocationClient;
    public LocationSource.OnLocationChangedListener mListener;
    public AMapLocationClientOption locationOption; // 定位参数
    public SearchLocationLvTwoAdapter searchLocationLvTwoAdapter;//适配器
    /**
     * Backs the list, and item clicks read from it by position. onPoiSearched replaces it with
     * each accepted result and hands the same list to the adapter, so positions match the rows
     * shown.
     */
    public List<PoiItem> mDatas = new ArrayList<>();//POI搜索列表

    /**
     * Last device fix. Both stay 0 until onLocationChanged succeeds, which is how
     * moveToDefaultLocation(true) tells whether a fix exists.
     */
    public double locateLat;//纬度
    public double locateLon;//经度
    public String locateCity;//定位获取到的城市名
    /**
     * Working coordinates. They are written by the fix, forward geocode and camera-finish
     * handlers, and read by moveToLocation(String) and onRegeocodeSearched.
     */
    public double latitude;//纬度
    public double longitude;//经度
    public Address address;//文本状态搜索或gps定位后点击item获取到的地址对象
    public String city;//默认打开的城市
    /**
     * City from the last successful reverse geocode. Once set, it replaces tv_city's text as the
     * city limit of nearby POI searches.
     */
    public String mapCity;//移动地图后的当前城市
    public LatLonPoint searchLatlonPoint;// 中心点坐标
    /**
     * The most recent POI query. onPoiSearched drops any result whose query differs, so a late
     * reply to an older search cannot overwrite the list.
     */
    public PoiSearch.Query query;
    public PoiSearch poiSearch;//poi 搜索对象


    public TextView tv_city;
    public TextView tv_cancel;//搜索时的取消
    public TextView tv_type;//地图顶部搜索地址对应的标题

    public GeocodeSearch geocodeSearch;//地理搜索，将地址转换成各种参数
    /**
     * Filled in onDistrictSearched and returned under the businessArea extra.
     */
    public ArrayList<String> businessAreas = new ArrayList<>();//选中地址所在的商圈
    public boolean allowCitySwitch = false;//是否允许切换城市
    public Set<String> supportedCities;

    /**
     * True until the first POI callback arrives. While true, onCameraChangeFinish does nothing and
     * the first result is reordered to put the marker's title first.
     */
    public boolean initializing = true;

    /**
     * 用于延时更新地图标记
     */
    public final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class reports isResuming, layout and map setup are skipped. mapView then
        // stays null, which onResume, onPause and onDestroy check.
        if (isResuming.get()) {
            return;
        }
        setContentView(R.layout.activity_position_location_choose);
        findView();
        //创建地图
        mapView.onCreate(savedInstanceState);
        initData();
    }

    private void findView() {
        bt_back = (Button) findViewById(R.id.bt_back);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_type = (TextView) findViewById(R.id.tv_type);
        et_location = (EditText) findViewById(R.id.et_location);
        lv_location = (ListView) findViewById(R.id.lv_location);
        mapView = (MapView) findViewById(R.id.map);
    }

    private void initData() {
        // The caller may pass a title for the header, whether switching cities is allowed, and a
        // city to open on.
        if (getIntent() != null) {
            String title = getIntent().getStringExtra("title");
            allowCitySwitch = getIntent().getBooleanExtra("allowCitySwitch", false);
            city = getIntent().getStringExtra("city");
            if (!TextUtils.isEmpty(title)) {
                tv_type.setText(title);
            }
        }
        // Exact city names checked in onLocationChanged and onDistrictSearched.
        supportedCities = CityDataHolder.INSTANCE.getSupportedCityNames(PositionLocationChooseActivity.this);
        aMap = mapView.getMap();
        aMap.getUiSettings().setLogoBottomMargin(-70);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        // With this activity set as location source just below, the enabled location layer makes
        // the map call activate, which runs its own start-point logic.
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.getUiSettings().setZoomControlsEnabled(false);//隐藏放大缩小按钮
        //设置定位源
        aMap.setLocationSource(this);
        // 设置监听回调
        aMap.setOnCameraChangeListener(this);//对amap添加移动地图事件监听器
        aMap.setInfoWindowAdapter(new EpinInfoWindowAdapter(this));
        // One GeocodeSearch serves both directions. Name-to-point results arrive in
        // onGeocodeSearched and point-to-name results in onRegeocodeSearched.
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
        // initLvAdapter also chooses and moves to the start point, so it must run after the map,
        // camera listener and geocoder are ready.
        initLvAdapter();
        // Cancel leaves search mode: it hides itself, shows the map, closes the keyboard, clears
        // the text and reloads POIs around the current camera center.
        tv_cancel.setOnClickListener(v -> {
            if (!Utility.isValidClickWithNetWorkCheck(PositionLocationChooseActivity.this)) {
                return;
            }
            tv_cancel.setVisibility(View.GONE);
            mapView.setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_location.getWindowToken(), 0);
            // Runs after tv_cancel is hidden, so the text watcher's empty-keyword branch shows the
            // map instead of only clearing the list.
            et_location.setText("");
            doSearchQuery(aMap.getCameraPosition().target.latitude, aMap.getCameraPosition().target.longitude);
        });
        et_location.setOnClickListener(v -> {
            tv_cancel.setVisibility(View.VISIBLE);
            mapView.setVisibility(View.GONE);
        });
        // Focusing the search box hides the map and empties the list until a keyword is typed.
        et_location.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                tv_cancel.setVisibility(View.VISIBLE);
                mapView.setVisibility(View.GONE);
                searchLocationLvTwoAdapter.setData(new ArrayList<>());
                searchLocationLvTwoAdapter.notifyDataSetChanged();
            }
        });
        et_location.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //文本命中地址列表查询
                String keyword = et_location.getText().toString();
                // Any non-empty text runs a keyword search limited to the city in tv_city. Empty
                // text restores the map if search mode was cancelled; otherwise it just clears the
                // list.
                if (!keyword.isEmpty()) {
                    mapView.setVisibility(View.GONE);
                    doSearchQueryByKeyWord(keyword, tv_city.getText().toString());
                } else {
                    if (tv_cancel.getVisibility() == View.GONE) {
                        mapView.setVisibility(View.VISIBLE);
                    } else {
                        searchLocationLvTwoAdapter.setData(new ArrayList<>());
                        searchLocationLvTwoAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The down-arrow drawable and the enabled state of tv_city both follow allowCitySwitch.
        if (allowCitySwitch) {
            Drawable img = getDrawable(R.mipmap.arrow_down_small);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            tv_city.setCompoundDrawables(null, null, img, null);
            tv_city.setEnabled(true);
        } else {
            tv_city.setEnabled(false);
            tv_city.setCompoundDrawables(null, null, null, null);
        }
    }

    private void initLvAdapter() {
        searchLocationLvTwoAdapter = new SearchLocationLvTwoAdapter(PositionLocationChooseActivity.this);
        searchLocationLvTwoAdapter.setData(mDatas);
        lv_location.setAdapter(searchLocationLvTwoAdapter);
        // Tapping a row converts that POI to an Address kept in the field, then runs a district
        // search on its area. onDistrictSearched decides whether to return it.
        lv_location.setOnItemClickListener((parent, view, position, id) -> {
            address = getAddressByPoiItem(mDatas.get(position));
            SearchAddressUtil.doDistrictSearch(address.getArea(),
                    PositionLocationChooseActivity.this,
                    PositionLocationChooseActivity.this);
        });
        // Start-point priority: an address extra wins, then a city extra, then a device fix after
        // the fine-location permission is requested.
        if (getIntent() != null) {
            Address address = (Address) getIntent().getSerializableExtra("address");
            if (address != null) {
                // Returning here skips both the city geocode and the permission request.
                moveToLocation(address);
                return;
            }
        }

        //传入了城市时直接定位到该城市
        if (!TextUtils.isEmpty(city)) {
            tv_city.setText(city);
            //移动到默认位置
            moveToDefaultLocation(false);
            return;
        }

        // With location services on and permission granted, a single fix is requested. Otherwise a
        // toast explains why, and moveToDefaultLocation(true) uses an earlier fix if one exists,
        // else geocodes the shown city.
        new UsesPermission(this, Permission.ACCESS_FINE_LOCATION) {
            @Override
            public void onComplete(@NonNull ArrayList<String> grantedList, @NonNull ArrayList<String> deniedList, @NonNull ArrayList<String> foreverDeniedList, @NonNull ArrayList<String> anonymousList, @NonNull ArrayList<String> grantedAnonymousList) {
                boolean locationEnabled = AMapUtil.isLocationEnabled(PositionLocationChooseActivity.this);
                if (locationEnabled && grantedList.contains(Permission.ACCESS_FINE_LOCATION)) {
                    locate();
                } else if (!locationEnabled) {

                    // The services-off toast and fallback run 500 ms later on a new handler.
                    new android.os.Handler().postDelayed(
                            () -> {
                                Utility.showToastMsg("手机位置服务未开启，无法定位", PositionLocationChooseActivity.this);
                                //移动到默认位置,使用定位值
                                moveToDefaultLocation(true);
                            },
                            500
                    );
                } else {

                    Utility.showToastMsg(PositionLocationChooseActivity.this.getResources().getString(R.string.permission_location_tips), PositionLocationChooseActivity.this);
                    //移动到默认位置,使用定位值
                    moveToDefaultLocation(true);
                }
            }

            @Override
            public String onTips(int requestType, @NonNull ArrayList<String> permissions, boolean foreverPermission) {
                return null;
            }
        };
    }

    private void locate() {
        //初始化定位
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(getApplicationContext());
            //初始化AMapLocationClientOption对象
            locationOption = new AMapLocationClientOption();
            //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // One-shot mode delivers a single fix to onLocationChanged and then stops.
            locationOption.setOnceLocation(true);//只定位一次就关闭定位
            //设置定位回调监听
            mLocationClient.setLocationListener(this);
            mLocationClient.setLocationOption(locationOption);
        }
        // The loading dialog is closed first thing in onLocationChanged, on success and on error
        // alike.
        NormalProgressDialog.showLoading(PositionLocationChooseActivity.this, "正在获取地理位置...");
        mLocationClient.startLocation();
    }


    //异步获取定位结果
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        NormalProgressDialog.stopLoading();
        // An error code above 0 is treated as a failure. The toast either reports disabled
        // location services or appends the code, and no map move follows.
        if (amapLocation.getErrorCode() > 0) {
            String msg = "定位失败";
            if (!AMapUtil.isLocationEnabled(this)) {
                msg = "手机位置服务未开启，定位失败";
            } else {
                msg = msg + " -" + amapLocation.getErrorCode();
            }
            Utility.showToastMsg(msg, PositionLocationChooseActivity.this);
        } else {
            Log.d(TAG, "获取定位结果:" + amapLocation);
            latitude = amapLocation.getLatitude();
            longitude = amapLocation.getLongitude();
            // Copied into the locateLat/locateLon pair so moveToDefaultLocation(true) can reuse
            // the fix after later moves overwrite the working coordinates.
            locateLat = latitude;
            locateLon = longitude;
            locateCity = amapLocation.getCity();
            Log.d("加载地图", "定位位置：经度:" + locateLat + ",纬度:" + locateLon + ",城市:" + locateCity);
            String supportedCity = "";
            // The fix's city must match a supported name exactly. On a match,
            // moveToLocation(String) uses the coordinates just stored. Otherwise the shown city,
            // or the built-in default when tv_city is empty, is geocoded.
            if (supportedCities.contains(amapLocation.getCity())) {
                supportedCity = amapLocation.getCity();
            }
            if (supportedCity.isEmpty()) {
                Utility.showToastMsg("你当前位置[" + amapLocation.getCity() + "]暂未开通，请手动选择意向城市", PositionLocationChooseActivity.this);
                //移动到默认位置
                moveToDefaultLocation(false);
            } else {
                moveToLocation(supportedCity);
            }
        }
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        // Called by the map, this repeats the start-point choice from initLvAdapter. An address
        // extra means nothing to do, and a city extra geocodes that city. Otherwise, once
        // permission is granted the listener is stored and a fix is requested. On denial the
        // built-in default city is put in tv_city and geocoded.
        if (getIntent() != null && getIntent().getSerializableExtra("address") != null) {
            return;
        }
        //传入了城市时直接定位到该城市
        if (!TextUtils.isEmpty(city)) {
            tv_city.setText(city);
            //移动到默认位置
            moveToDefaultLocation(false);
            return;
        }

        new UsesPermission(this, Permission.ACCESS_FINE_LOCATION) {
            @Override
            public void onComplete(@NonNull ArrayList<String> grantedList, @NonNull ArrayList<String> deniedList, @NonNull ArrayList<String> foreverDeniedList, @NonNull ArrayList<String> anonymousList, @NonNull ArrayList<String> grantedAnonymousList) {
                if (grantedList.contains(Permission.ACCESS_FINE_LOCATION)) {
                    mListener = listener;
                    locate();
                } else {
                    Utility.showToastMsg(PositionLocationChooseActivity.this.getResources().getString(R.string.permission_location_tips), PositionLocationChooseActivity.this);

                    tv_city.setText("成都市");
                    //移动到默认城市
                    moveToDefaultLocation(false);
                }
            }

            @Override
            public String onTips(int requestType, @NonNull ArrayList<String> permissions, boolean foreverPermission) {
                return null;
            }
        };
    }

    @Override
    public void deactivate() {
        // Stops and destroys the client and drops it, so a later locate builds a fresh one.
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }

    //默认位置查询
    private void moveToDefaultLocation(boolean useLocated) {
        // Both coordinates must be above 0. With no fix yet (both 0), a call with useLocated true
        // still falls through to geocoding the shown city, or the default city when tv_city is
        // empty.
        if (useLocated && locateLat > 0 && locateLon > 0) {
            Log.i(TAG, "移动至定位地点");
            //移动到定位点
            latitude = this.locateLat;
            longitude = this.locateLon;
            moveToLocation(locateCity);
        } else {
            //GeocodeQuery作为地理编码的一个参数，能过表示地址信息，地址所属城市
            String city = TextUtils.isEmpty(tv_city.getText().toString()) ? "成都市" : tv_city.getText().toString();
            // The same trimmed name serves as address and city. The result arrives in
            // onGeocodeSearched, which reverse-geocodes the returned point.
            GeocodeQuery query = new GeocodeQuery(city.trim(), city.trim());
            //根据设置的地理编码查询参数query，异步返回地理编码结果
            //调用后会接收回调函数
            geocodeSearch.getFromLocationNameAsyn(query);
        }
    }

    //移到到指定地址
    private void moveToLocation(Address address) {
        // Address coordinates are strings parsed to doubles. Both moveToLocation overloads zoom to
        // level 16, and this one leaves the working coordinates unchanged.
        LatLng latLng = new LatLng(Double.valueOf(address.getLatitude()), Double.valueOf(address.getLongitude()));
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        // After 300 ms, the first on-screen marker is reused if any, otherwise a marker is added
        // at the point. It is titled with the address's company address, which onPoiSearched later
        // uses to move that POI to the top.
        handler.postDelayed(() -> {
            List<Marker> markers = aMap.getMapScreenMarkers();
            if (markers == null || markers.isEmpty()) {
                marker = aMap.addMarker(getMarkerOption(latLng));
            } else {
                marker = markers.get(0);
            }
            marker.setTitle(address.getCompanyAddr());
            marker.showInfoWindow();
            // Set before doSearchQuery, so while mapCity is null the search is limited to the
            // address's city.
            tv_city.setText(address.getCity());
            doSearchQuery(latLng.latitude, latLng.longitude);
        }, 300);
    }

    //移到到指定城市
    private void moveToLocation(String supportedCity) {
        // Reads the working coordinates, so callers must set them first; onLocationChanged and
        // moveToDefaultLocation do.
        LatLng latLng = new LatLng(latitude, longitude);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        handler.postDelayed(() -> {
            List<Marker> markers = aMap.getMapScreenMarkers();
            if (markers == null || markers.isEmpty()) {
                marker = aMap.addMarker(getMarkerOption(latLng));
            } else {
                marker = markers.get(0);
            }
            if (!TextUtils.isEmpty(supportedCity)) {
                tv_city.setText(supportedCity);
            }
            doSearchQuery(latitude, longitude);
        }, 300);
        // The map becomes visible at once; the marker and POI search wait for the delayed task.
        mapView.setVisibility(View.VISIBLE);
    }

    //逆地理编码查询指定坐标所在的城市
    private void queryFromLatLng(LatLonPoint latLonPoint) {
        //latLonPoint:要进行反查的点。
        //1000f：范围，单位：米。
        //GeocodeSearch.AMAP:坐标系类型
        RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, 1000f, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(regeocodeQuery);
    }

    //点击切换城市按钮
    public void switchCity(View view) {
        Intent intent = new Intent(this, CityActivity.class);
        intent.putExtra("cityName", tv_city.getText().toString());
        // Request code 200 pairs with the check in onActivityResult.
        startActivityForResult(intent, 200);
    }

    @Override
    public void onPoiSearched(PoiResult result, int rcode) {
        // A code other than 1000, a null result, or a result for an older query leaves the list
        // untouched. In every case initializing is still cleared at the end.
        if (rcode == 1000) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                if (result.getQuery().equals(query)) {// 是否是同一条
                    mDatas = result.getPois();
                    if (mDatas != null && mDatas.size() > 0) {
                        searchLocationLvTwoAdapter.setData(mDatas);
                        searchLocationLvTwoAdapter.notifyDataSetChanged();
                        if (marker != null) {
                            // Only on the first result, the POI whose title equals the marker's
                            // title is swapped to the top. Example: titles [A, B, C] with the
                            // marker titled C gives index 2, so the list becomes [C, B, A]. A
                            // match at 0 or no match leaves the order as is.
                            if (initializing == true) {
                                int index = 0;
                                for (int i = 0; i < mDatas.size(); ++i) {
                                    if (mDatas.get(i).getTitle().equals(marker.getTitle())) {
                                        index = i;
                                        break;
                                    }
                                }
                                if (index > 0) {
                                    Collections.swap(mDatas, 0, index);
                                }
                            }
                            // Whenever results arrive and a marker exists, the marker shows the
                            // top POI's title.
                            marker.setTitle(mDatas.get(0).getTitle());
                            marker.showInfoWindow();
                        }
                    } else {
                        // An empty or null result clears the list and tells the user there are no
                        // results.
                        searchLocationLvTwoAdapter.setData(new ArrayList<>());
                        searchLocationLvTwoAdapter.notifyDataSetChanged();
                        Utility.showToastMsg("无搜索结果", PositionLocationChooseActivity.this);
                    }
                }
            }
        }
        // Cleared after the first callback whatever its outcome, which lets onCameraChangeFinish
        // start reverse geocoding from then on.
        initializing = false;
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rcode) {

    }


    /**
     * 根据中心点位置搜索附近的Poi
     *
     * @param latitude  纬度
     * @param longitude 经度
     */

    private void doSearchQuery(double latitude, double longitude) {
        //如果地图没有移动过则使用当前城市
        String cityName = mapCity != null ? mapCity : tv_city.getText().toString();
        query = new PoiSearch.Query("", POI_SEARCH_TYPE, cityName);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setCityLimit(true);// 设置是否只搜索指定范围的poi
        query.setPageSize(10);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);// 设置查询页码
        searchLatlonPoint = new LatLonPoint(latitude, longitude);
        if (searchLatlonPoint != null) {
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);//设置数据返回的监听器
            // 设置搜索区域为以lp点为圆心，其周围1000米范围
            poiSearch.setBound(new PoiSearch.SearchBound(searchLatlonPoint, 1000, true));
            poiSearch.searchPOIAsyn();// 异步搜索
        }
    }

    /**
     * 根据关键词搜索Poi
     *
     * @param keywords 搜索关键字
     * @param cityName 城市名
     */
    private void doSearchQueryByKeyWord(String keywords, String cityName) {
        // Unlike doSearchQuery there is no bound, so matches come from anywhere in the given city,
        // limited to the first 10.
        query = new PoiSearch.Query(keywords, POI_SEARCH_TYPE, cityName);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setCityLimit(true);// 设置是否只搜索指定范围的poi
        query.setPageSize(10);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);// 设置查询页码
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When the city screen returns a city, its name replaces tv_city and the map moves by
        // forward-geocoding it.
        if (resultCode == RESULT_OK && requestCode == 200) {// 更改城市
            tv_city.setText(data.getStringExtra("cityName"));
            moveToDefaultLocation(false);//移动到默认位置
        }
    }

    /**
     * The marker uses the locate icon at the given point and is draggable.
     */
    private MarkerOptions getMarkerOption(LatLng latLng) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(getResources(), R.mipmap.locate)
        ));
        markerOptions.position(latLng);
        markerOptions.draggable(true);
        return markerOptions;
    }

    //地图移动中
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // While the camera moves, the marker follows the center and its info window is hidden. The
        // marker is created on the first move if none exists. Its title is refreshed when the next
        // POI list arrives.
        if (marker == null) {
            marker = aMap.addMarker(getMarkerOption(cameraPosition.target));
        } else {
            marker.setPosition(cameraPosition.target);//设置标记位置
        }
        marker.hideInfoWindow();
    }

    //地图移动结束
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        Log.d(TAG, "地图位置改变");
        mapView.setVisibility(View.VISIBLE);
        // Ignored until the first POI callback clears initializing, so start-up moves, which
        // already run their own search, do not also trigger a reverse geocode.
        if (initializing) {
            return;
        }
        LatLng target = cameraPosition.target;
        // The new center becomes the working coordinates. The reverse geocode then updates mapCity
        // and reloads POIs around it.
        this.latitude = target.latitude;
        this.longitude = target.longitude;
        queryFromLatLng(new LatLonPoint(latitude, longitude));
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
        // Only the first match is used. Its city replaces tv_city, and its point is
        // reverse-geocoded, which moves the camera and loads nearby POIs.
        if (rCode == 1000 && geocodeResult != null && geocodeResult.getGeocodeAddressList() != null && geocodeResult.getGeocodeAddressList().size() > 0) {
            GeocodeAddress geocodeAddress = geocodeResult.getGeocodeAddressList().get(0);
            latitude = geocodeAddress.getLatLonPoint().getLatitude();
            longitude = geocodeAddress.getLatLonPoint().getLongitude();
            tv_city.setText(geocodeAddress.getCity());
            Log.i(TAG, "获取到" + geocodeAddress.getCity() + "默认位置，经度：" + latitude + ",纬度:" + longitude);
            queryFromLatLng(new LatLonPoint(latitude, longitude));
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        // Any code other than 1000, or a missing address, stops here with no camera move or
        // search.
        if (i != 1000 || regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null) {
            return;
        }
        // Moves without changing zoom. mapCity is taken from the result before the nearby search,
        // so that search is limited to this city.
        aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
        mapCity = regeocodeResult.getRegeocodeAddress().getCity();
        doSearchQuery(latitude, longitude);
    }

    /**
     * Maps POI fields to an Address: district name as area, adcode parsed to an integer area id,
     * title as company address, snippet as street, and coordinates stored as strings.
     * Integer.valueOf throws NumberFormatException if the adcode is not numeric.
     */
    private Address getAddressByPoiItem(PoiItem item) {
        Log.e("PositionLocationChoose", JsonUtil.toJson(item));
        Address address = new Address();
        address.setArea(item.getAdName());
        address.setCity(item.getCityName());
        address.setAreaId(Integer.valueOf(item.getAdCode()));
        address.setCompanyAddr(item.getTitle());
        address.setLatitude(String.valueOf(item.getLatLonPoint().getLatitude()));
        address.setLongitude(String.valueOf(item.getLatLonPoint().getLongitude()));
        address.setStreet(item.getSnippet());
        address.setBusinessArea(item.getBusinessArea());
        return address;
    }

    @Override
    public void onDistrictSearched(DistrictResult result) {
        //第一步：当前城市是否是支持的城市
        if (!supportedCities.contains(tv_city.getText().toString())) {
            EaseAlertDialog easeAlertDialog = new EaseAlertDialog(this, null, "该城市暂未开通，请切换城市", null, (t, data) -> {
            }, false);
            easeAlertDialog.setMsgStyleStart(true);
            easeAlertDialog.show();
            easeAlertDialog.getWindow().setBackgroundDrawableResource(com.hyphenate.easeui.R.drawable.round_white);
            return;
        }
        String city = address.getCity();

        //第二步:选择的地址是否是当前选择城市的地址
        if (city != null && !city.equals(tv_city.getText().toString())) {
            EaseAlertDialog easeAlertDialog = new EaseAlertDialog(this, null, "该位置已超出" + tv_city.getText().toString() + "范围，请切换城市或重新选点", null, (t, data) -> {
            }, false);
            easeAlertDialog.setMsgStyleStart(true);
            easeAlertDialog.show();
            easeAlertDialog.getWindow().setBackgroundDrawableResource(com.hyphenate.easeui.R.drawable.round_white);
            return;
        }
        //区下面是街道，我们选择的基层街道数据作为商圈数据
        ArrayList<DistrictItem> districts = result.getDistrict();
        List<Location> otherAreaList = new ArrayList<>();
        List<Location> businessAreaList = new ArrayList<>();
        for (DistrictItem district : districts) {
            for (DistrictItem street : district.getSubDistrict()) {
                String name = street.getName();
                if (name.endsWith("街道")) {
                    name = name.substring(0, name.lastIndexOf("街道"));
                }
                if (name.endsWith("镇")) {
                    name = name.substring(0, name.lastIndexOf("镇"));
                }
                // Straight-line metres from the chosen address to the street's center. Up to 5000
                // m counts as a business area, and farther streets are kept as fallbacks. Example:
                // 3200 m goes to the business list, 7000 m to the others.
                LatLng point1 = new LatLng(Double.valueOf(address.getLatitude()), Double.valueOf(address.getLongitude()));
                LatLng point2 = new LatLng(street.getCenter().getLatitude(), street.getCenter().getLongitude());
                float distance = AMapUtils.calculateLineDistance(point1, point2);
                if (distance <= 5000) {
                    businessAreaList.add(new Location(name, distance));
                } else {
                    otherAreaList.add(new Location(name, distance));
                }
                Log.i(TAG, "街道名字:" + name + ",距离=" + distance + "米");
            }
        }
        // Sorted by Location's natural ordering, then at most the first six names are added. If
        // none were within 5000 m, only the first of the sorted others is added.
        Collections.sort(businessAreaList);
        for (int i = 0; i < businessAreaList.size(); ++i) {
            if (i >= 6) {
                break;
            }
            businessAreas.add(businessAreaList.get(i).getName());
        }
        if (businessAreas.isEmpty() && !otherAreaList.isEmpty()) {
            Collections.sort(otherAreaList);
            businessAreas.add(otherAreaList.get(0).getName());
        }
        // Returns the Address and the street names with RESULT_OK and closes the screen.
        Intent intent = new Intent();
        intent.putExtra("address", address);
        intent.putExtra("businessArea", businessAreas);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onCreate: when isResuming is set, the map is not resumed here.
        if (isResuming.get()) {
            return;
        }
        //重新绘制加载地图
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each MapView lifecycle call is guarded because mapView stays null when onCreate skipped
        // setup.
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        //在activity执行onDestroy时必须调用mapView.onDestroy()，实现地图生命周期管理
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();

    }
}
