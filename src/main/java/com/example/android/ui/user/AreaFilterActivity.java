/*
 * Lets the user pick a location filter for one city and returns it to the caller through
 * setResult. The filter is either a district with optional business areas or a distance around a
 * point. The result carries the extras "title" and "cityCode", plus a serializable AreaSelections
 * under "selected" when something is chosen. onCreate binds the views and calls initData, which
 * restores any previous selection from the intent, fills the lists from CityAreaDataHolder,
 * requests location permission and loads the nearby history. The nearby point lives in the address
 * field and comes from a one-shot AMap fix, a fallback POI search for the city, the map picker, or
 * a restored selection or history entry. locateFailed links the permission and location callbacks
 * to onResume, which retries locating once services and permissions allow it.
 */
package com.example.android.ui.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.example.amap.util.AMapUtil;
import com.example.android.adapter.AreaFilterAdapter;
import com.example.android.adapter.AreaFilterLocationAdapter;
import com.example.android.adapter.BusinessAreaFilterAdapter;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.ui.boss.PositionLocationChooseActivity;
import com.example.android.utils.PermissionUtil;
import com.example.android.utils.Utility;
import com.example.android.view.RoundBackgroundColorSpan;
import com.hyphenate.common.constants.Constants;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.CityAreaDataHolder;
import com.hyphenate.common.data.holder.CityDataHolder;
import com.hyphenate.common.model.Address;
import com.hyphenate.common.model.GenericType;
import com.hyphenate.common.model.LocationItem;
import com.hyphenate.common.model.city.AreaSelections;
import com.hyphenate.common.model.city.CityItem;
import com.hyphenate.common.permission.UsesPermission;
import com.hyphenate.common.permission.com_hjq_permissions.Permission;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.common.utils.SearchType;
import com.hyphenate.common.utils.SharedPreUtil;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.utils.SpannableUtils;
import com.hyphenate.easeui.utils.TextClickInput;
import com.zhy.view.flowlayout.TagFlowLayout;

import f.r0.a.a.a_2;
import f.r0.a.a.c_2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Acts as its own AMap location listener and POI search listener, so onLocationChanged and
 * onPoiSearched work directly on the same view and selection fields.
 */
public class AreaFilterActivity extends EpinBaseActivity implements AMapLocationListener, PoiSearch.OnPoiSearchListener {
    public static final String TAG = "AreaFilterActivity";
    /**
     * Created lazily on the first locate call and reused for later fixes; onDestroy stops and
     * releases it and sets it back to null.
     */
    public AMapLocationClient mLocationClient;
    public AMapLocationClientOption locationOption;//定位属性
    public ListView lv_type, lv_area, lv_businessArea, lv_history;
    public RelativeLayout rl_history;
    public LinearLayout ll_business_area, ll_near;
    public TextView tv_title;
    public TextView tv_location, tv_locate_notice;
    public AreaFilterAdapter typeAdapter, areaAdapter;
    public BusinessAreaFilterAdapter businessArearAdapter;
    /**
     * selectedType is the row in lv_type: 0 shows the district and business-area panel, any other
     * row shows the nearby panel. selectedArea indexes the district list, and only a value above 0
     * makes saveSelection return an AreaSelections.
     */
    public int selectedType, selectedArea;
    public TagFlowLayout tag_distance;
    public String cityCode = Constants.CHENGDU_CODE;//传递的cityCode，默认为成都
    public AreaFilterLocationAdapter areaFilterLocationAdapter;
    public LinearLayout ll_bottom;
    /**
     * Selection passed in under "selected". When it is null, the title falls back to the city
     * short name and no business areas start selected.
     */
    public AreaSelections areaSelections;
    /**
     * Title prefix for nearby selections; saveSelection also uses it to recognise a nearby title
     * and replace it. A distance equal to UNLIMITED yields the bare NEAR title instead of NEAR
     * plus the distance.
     */
    public static final String NEAR = "附近";
    public static final String UNLIMITED = "不限";
    /**
     * Set when the permission request is not fully granted or a fix returns an error code. The
     * delayed check in onResume clears it and locates again once readyForLocate is true, and
     * picking a point on the map also clears it.
     */
    public boolean locateFailed;
    public final Handler handler = new Handler();
    /**
     * Centre point for nearby filtering. While it is null, taps on distance tags are refused, so a
     * point must first come from a fix, the POI fallback, the map picker or the restored
     * selection.
     */
    public Address address;
    /**
     * Kept as fields for the asynchronous fallback search; searQueryCityDefaultLocation replaces
     * both on each call.
     */
    public PoiSearch.Query query;
    public PoiSearch poiSearch;

    /**
     * Must run after the views are bound, because the restore branches and the list adapters touch
     * them. The steps run in this order: distance tags, intent extras, list adapters, permission
     * request, list listeners, history, then the settings hint.
     */
    private void initData() {
        initDistanceTags();
        if (getIntent() != null) {
            String cityCodeRaw = getIntent().getStringExtra("cityCode");
            if (!TextUtils.isEmpty(cityCodeRaw)) {
                cityCode = cityCodeRaw;
            }
            // A type of 0 restores a district choice. Any other type restores nearby mode: it
            // hides the district panel and the loading view, shows the saved address and
            // re-selects the saved distance tag by its stored index.
            areaSelections = (AreaSelections) getIntent().getSerializableExtra("selected");
            if (areaSelections != null) {
                if (areaSelections.getType() == 0) {
                    this.selectedArea = areaSelections.getSelectedArea();
                }else{
                    selectedType = 1;
                    address = areaSelections.getAddress();
                    ll_business_area.setVisibility(View.GONE);
                    ll_near.setVisibility(View.VISIBLE);
                    ll_bottom.setVisibility(View.GONE);
                    findViewById(R.id.ll_loading).setVisibility(View.GONE);
                    findViewById(com.example.jobAndroid.R.id.rl_address).setVisibility(View.VISIBLE);
                    tag_distance.getAdapter().setSelectedList(areaSelections.getDistanceIndex());
                    tv_location.setText(address == null ? "" : address.getCompanyAddr());
                }
                String title = areaSelections.getTitle();
                // Titles carrying a business-area count look like "Area • 2". There index is 4, so
                // the span from 4 to the length 8 colours " • 2" mid green while the district name
                // keeps the default colour.
                int index = title.indexOf(" • ");
                if (index>-1){
                    SpannableString sp = new SpannableString(title);
                    sp = SpannableUtils.setTextColor(sp,getResources().getColor(com.example.jobAndroid.R.color.colorMidGreen),index,title.length());
                    tv_title.setText(sp);
                }else{
                    tv_title.setText(title);
                }
                // A restored address replaces the intent's city code with the code of the
                // address's city, when CityDataHolder finds that city by name.
                if (address != null){
                    CityItem perfCity = CityDataHolder.INSTANCE.getCityByName(address.getCity(),this);
                    if (perfCity != null){
                        cityCode = perfCity.getCode();
                    }
                }
            }else{
                tv_title.setText(CityDataHolder.INSTANCE.getCityShortNameByCode(cityCode, this));
            }
        }

        // The data is a tree: the top level feeds lv_type, the children of item 0 are the
        // districts, and each district's children are its business areas. The business-area
        // adapter starts with the children of the district at selectedArea and with the previously
        // selected business-area indexes.
        List<GenericType> areaItems = CityAreaDataHolder.getInstance(cityCode).getData(this);
        typeAdapter = new AreaFilterAdapter(this, areaItems, selectedType);
        lv_type.setAdapter(typeAdapter);
        if (areaItems != null) {
            areaAdapter = new AreaFilterAdapter(this, areaItems.get(0).getChild(), selectedArea);
            lv_area.setAdapter(areaAdapter);
            businessArearAdapter = new BusinessAreaFilterAdapter(this, areaItems.get(0).getChild().get(selectedArea).getChild(), areaSelections==null? new HashSet<>() : areaSelections.getSelectedBusinessArea());
            lv_businessArea.setAdapter(businessArearAdapter);
        }
        // Requesting permission here starts locating at once when granted, or shows the notice and
        // the city-wide fallback when not.
        checkLocatePermission(null);
        // Switching type only toggles which panel and bottom bar are visible; the district
        // selection and the address stay as they were.
        lv_type.setOnItemClickListener((parent, view, position, id) -> {
            if (position == selectedType){
                return;//点击自身
            }
            selectedType = position;
            if (position == 0){
                ll_business_area.setVisibility(View.VISIBLE);
                ll_near.setVisibility(View.GONE);
                ll_bottom.setVisibility(View.VISIBLE);
            }else{
                ll_business_area.setVisibility(View.GONE);
                ll_near.setVisibility(View.VISIBLE);
                ll_bottom.setVisibility(View.GONE);
            }
            typeAdapter.select(position);
        });
        lv_area.setOnItemClickListener((parent, view, position, id) -> onAreaSelect(position));
        // Tapping a business area toggles it in the adapter, then rebuilds the title from the
        // district name. When index 0 was tapped or remains selected, the title is just the
        // district name. Otherwise the count is appended, so selecting indexes 2 and 5 in district
        // "Area" gives "Area • 2" with the separator and count coloured.
        lv_businessArea.setOnItemClickListener((parent, view, position, id) -> {
            businessArearAdapter.select(position);
            String areaTitle = areaAdapter.getData().get(selectedArea).toString();
            String title;
            if (position == 0 || businessArearAdapter.getSelected().contains(0)){
                title = areaTitle;
            }else{
                title = areaTitle + " • " + businessArearAdapter.getSelected().size();
                int index = title.indexOf(" • ");
                SpannableString sp = new SpannableString(title);
                sp = SpannableUtils.setTextColor(sp,getResources().getColor(com.example.jobAndroid.R.color.colorMidGreen),index,title.length());
                tv_title.setText(sp);
                return;
            }
            tv_title.setText(title);
        });

        initHistory();
        setUpGPSNote();
    }

    /**
     * Builds the distance tags from the children of the second top-level data item. A tap with a
     * point set finishes the activity immediately with a nearby AreaSelections, so nearby mode has
     * no separate confirm step.
     */
    private void initDistanceTags() {
        List<GenericType> genericTypes = CityAreaDataHolder.getInstance(cityCode).getData(this);
        List<GenericType> locationItems = genericTypes.get(1).getChild();
        tag_distance.setAdapter(new c_2<GenericType>(locationItems) {
            @Override
            public View getView(a_2 parent, int position, GenericType s) {
                TextView tv =  (TextView) LayoutInflater.from(parent.getContext()).inflate(com.example.jobAndroid.R.layout.tag_tv_regular_small, tag_distance, false);
                tv.setText(s.toString());
                return tv;
            }
        });
        tag_distance.setOnTagClickListener((view, position, parent) -> {
            TagFlowLayout flTag = (TagFlowLayout) parent;
            // Without an address the tag selection is cleared and false is returned, leaving the
            // activity open.
            if (address == null){
                flTag.getAdapter().setSelectedList();
                return false;
            }else{
                flTag.getAdapter().setSelectedList(position);
            }
            String selectedDistance = flTag.getAdapter().getItem(position).toString();
            if (address != null) {
                LocationItem locationItem = new LocationItem(address, selectedDistance,position);
                // Each chosen point and distance is stored in the per-user LOCATION history with
                // the "###" separator. initHistory parses these strings back with
                // JsonUtil.getEntity, so LocationItem.toString output must stay readable by that
                // parser.
                SharedPreUtil.saveSearchHistory(getApplicationContext(), locationItem.toString(), SearchType.LOCATION, 1, IdentityCache.INSTANCE.getUuid(this),"###");
            }
            Intent toIntent = new Intent();
            // For example, a tag labelled 3km gives the title NEAR + " • 3km", while the UNLIMITED
            // tag gives NEAR alone.
            String title = selectedDistance.equals(UNLIMITED) ? NEAR : NEAR + " • " + selectedDistance;
            toIntent.putExtra("title", title);
            AreaSelections areaSelections = new AreaSelections(address, selectedDistance, position, title);
            toIntent.putExtra("selected",areaSelections);
            toIntent.putExtra("cityCode", cityCode);
            setResult(RESULT_OK, toIntent);
            finish();
            return true;
        });
    }

    /**
     * Loads the nearby history for the current user; the section is hidden when the list is empty.
     */
    private void initHistory() {
        //附近查询记录，单独一类
        List<String> addressStringList = SharedPreUtil.getSearchHistory(getApplicationContext(), SearchType.LOCATION, 1, IdentityCache.INSTANCE.getUuid(this),"###");
        rl_history.setVisibility(addressStringList.isEmpty()? View.GONE : View.VISIBLE);
        areaFilterLocationAdapter = new AreaFilterLocationAdapter(this, addressStringList);
        lv_history.setAdapter(areaFilterLocationAdapter);
        lv_history.setOnItemClickListener((parent, view, position, id) -> {
            String addressString = (String) areaFilterLocationAdapter.getItem(position);
            LocationItem location = JsonUtil.getEntity(addressString, LocationItem.class);
            // An entry whose address lies in a city other than the current cityCode is refused
            // with a toast, and the activity stays open. Otherwise the entry is saved again and
            // returned in the same shape as a distance-tag tap.
            if (!location.getAddress().getCity().equals(getCityNameByCode())){
                Utility.showToastMsg("该位置已超出"+getCityNameByCode()+"范围，请切换城市或重新选点",this);
                return;
            }
            SharedPreUtil.saveSearchHistory(getApplicationContext(), addressString, SearchType.LOCATION, 1, IdentityCache.INSTANCE.getUuid(this),"###");//存储为最新
            Intent toIntent = new Intent();
            String title = location.getDistance().equals(UNLIMITED) ? NEAR : NEAR + " • " + location.getDistance();
            toIntent.putExtra("title", title);
            AreaSelections areaSelections = new AreaSelections(location.getAddress(), location.getDistance(), location.getDistanceIndex(),title);
            toIntent.putExtra("selected",areaSelections);
            toIntent.putExtra("cityCode", cityCode);
            setResult(RESULT_OK, toIntent);
            finish();
        });
    }

    /**
     * Full city name, compared against the city names from fixes and history entries.
     */
    private String getCityNameByCode(){
        return CityDataHolder.INSTANCE.getCityNameByCode(cityCode, this);
    }

    /**
     * Sets up a one-shot, high-accuracy client only on the first call. Every call starts a new fix
     * whose outcome arrives in onLocationChanged.
     */
    private void locate() {
        if (mLocationClient == null) {//初始化定位
            mLocationClient = new AMapLocationClient(getApplicationContext());
            //初始化定位参数
            locationOption = new AMapLocationClientOption();
            //设置定位模式为高精度模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置只定位一次
            locationOption.setOnceLocation(true);
            //设置定位监听
            mLocationClient.setLocationListener(this);
            //给定位客户端对象设置定位参数
            mLocationClient.setLocationOption(locationOption);
        }
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * Ignores a tap on the already selected district. Otherwise it replaces the business-area list
     * with the children of the new district under the current type and resets the title to the
     * district name, dropping any count suffix.
     */
    private void onAreaSelect(int position){
        if (position == selectedArea){
            return;
        }
        selectedArea = position;
        areaAdapter.select(selectedArea);
        List<GenericType> areaItems = CityAreaDataHolder.getInstance(cityCode).getData(this);
        List<GenericType> businessAreaItems = areaItems.get(selectedType).getChild().get(selectedArea).getChild();
        businessArearAdapter.setData(businessAreaItems);
        tv_title.setText(areaAdapter.getData().get(position).toString());
    }

    /**
     * Opens the map picker with request code 1 and the current address; onActivityResult stores
     * the returned address.
     */
    public void changeLocation(View view) {
        Intent toMap = new Intent(this, PositionLocationChooseActivity.class);
        toMap.putExtra("address", address);
        toMap.putExtra("title", "请选择目标地点");
        startActivityForResult(toMap, 1);
    }

    /**
     * 检查位置信息写入的权限
     */
    public void checkLocatePermission(View view) {
        // Requests fine and coarse location; onComplete starts locating only when both are
        // granted.
        new UsesPermission(this, Permission.ACCESS_FINE_LOCATION,Permission.ACCESS_COARSE_LOCATION) {
            @Override
            public String onTips(int requestCode, @NonNull ArrayList<String> flag, boolean isConfirm) {
                return null;
            }

            @Override
            public void onComplete(@NonNull ArrayList<String> grantedList, @NonNull ArrayList<String> failList, @NonNull ArrayList<String> rationaleList, @NonNull ArrayList<String> foreverList, @NonNull ArrayList<String> tipsList) {
                // Both granted: show the loading view in place of the address row, clear any
                // selected distance tag and start a fix.
                if (grantedList.contains(Permission.ACCESS_FINE_LOCATION) && grantedList.contains(Permission.ACCESS_COARSE_LOCATION)){
                    tv_locate_notice.setVisibility(View.GONE);
                    findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
                    findViewById(com.example.jobAndroid.R.id.rl_address).setVisibility(View.GONE);
                    tag_distance.getAdapter().notifyDataChanged();//取消之前的选择
                    locate();
                }else{
                    // Otherwise the notice with the settings link is shown. A city-wide default
                    // point is looked up if no address is known yet, and locateFailed lets
                    // onResume retry later.
                    tag_distance.getAdapter().notifyDataChanged();//取消之前的选择
                    findViewById(R.id.ll_loading).setVisibility(View.GONE);
                    findViewById(com.example.jobAndroid.R.id.rl_address).setVisibility(View.VISIBLE);
                    tv_locate_notice.setVisibility(View.VISIBLE);
                    if (address == null) {
                        searQueryCityDefaultLocation();
                    }
                    locateFailed = true;
                }
            }
        };
    }

    /**
     * Clears the stored nearby history for this user as well as the list on screen.
     */
    public void clearHistory(View view) {
        SharedPreUtil.clearSearchHistory(getApplicationContext(),SearchType.LOCATION,1, IdentityCache.INSTANCE.getUuid(this));
        areaFilterLocationAdapter.clear();
        rl_history.setVisibility(View.GONE);
    }

    public void jumpToGpsSetting(View view) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch(requestCode){
                case 1:
                    address = (Address) data.getSerializableExtra("address");
                    if (address != null) {
                        locateFailed = false;
                        tv_location.setText(address.getCompanyAddr());
                    }
                    break;
                case 200:
                    Intent intent = new Intent();
                    intent.putExtra("title", data.getStringExtra("name"));
                    cityCode = data.getStringExtra("cityCode");
                    if (TextUtils.isEmpty(cityCode)){
                        cityCode = Constants.CHENGDU_CODE;
                    }
                    intent.putExtra("cityCode", cityCode);
                    setResult(RESULT_OK, intent);
                    finish();
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(isResuming.get()){
            return;
        }
        setContentView(com.example.jobAndroid.R.layout.activity_area_filter);
        rl_history = findViewById(com.example.jobAndroid.R.id.rl_history);
        lv_type = findViewById(com.example.jobAndroid.R.id.lv_type);
        lv_area = findViewById(com.example.jobAndroid.R.id.lv_area);
        lv_businessArea = findViewById(com.example.jobAndroid.R.id.lv_businessArea);
        tv_title = findViewById(com.example.jobAndroid.R.id.tv_title);
        tv_location = findViewById(com.example.jobAndroid.R.id.tv_location);
        tv_locate_notice = findViewById(com.example.jobAndroid.R.id.tv_locate_notice);
        ll_business_area = findViewById(com.example.jobAndroid.R.id.ll_business_area);
        ll_near = findViewById(com.example.jobAndroid.R.id.ll_near);
        ll_bottom = findViewById(com.example.jobAndroid.R.id.ll_bottom);
        tag_distance = findViewById(com.example.jobAndroid.R.id.tag_distance);
        lv_history = findViewById(com.example.jobAndroid.R.id.lv_history);
        initData();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        findViewById(R.id.ll_loading).setVisibility(View.GONE );
        tv_locate_notice.setVisibility(View.GONE);
        findViewById(com.example.jobAndroid.R.id.rl_address).setVisibility(View.VISIBLE);
        if (aMapLocation.getErrorCode() > 0){
            locateFailed = true;
            if (!AMapUtil.isLocationEnabled(this)){
                tv_location.setText("手机位置服务未开启");
            }else{
                tv_location.setText("获取位置信息失败");
            }
        }else{
            Log.i(TAG,"定位成功");
            // A fix is only used when it lies in the selected city. A fix elsewhere keeps any
            // existing address; if there is none, the first POI found for the city name becomes
            // the fallback.
            if (aMapLocation.getCity().equals(getCityNameByCode())) {
                tv_location.setText(aMapLocation.getPoiName());
                address = new Address();
                address.setLatitude(String.valueOf(aMapLocation.getLatitude()));
                address.setLongitude(String.valueOf(aMapLocation.getLongitude()));
                address.setCity(aMapLocation.getCity());
                address.setCompanyAddr(aMapLocation.getPoiName());
                address.setStreet(aMapLocation.getStreet());
            }else if(address == null){
                searQueryCityDefaultLocation();
            }
        }
    }

    /**
     * Searches for the city name within that city only, taking the first page of 10 results.
     * onPoiSearched then takes the first hit as the default nearby point.
     */
    private void searQueryCityDefaultLocation() {
        String cityName = getCityNameByCode();
        query = new PoiSearch.Query(cityName, POI_SEARCH_TYPE, cityName);
        //keyWord表示搜索字符串，
        //第二个参数表示POI搜索类型，二者选填其一，
        //POI搜索类型共分为以下20种：汽车服务|汽车销售|
        //汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|
        //住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|
        //交通设施服务|金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施
        //cityCode表示POI搜索区域，可以是城市编码，也可以城市名称
        query.setCityLimit(true);
        //设置查询页码
        query.setPageNum(0);
        //设置查询页面，查询该页数据量大小
        query.setPageSize(10);
        poiSearch = new PoiSearch(this, query);
        //设置搜索监听
        poiSearch.setOnPoiSearchListener(this);
        //开始搜索
        poiSearch.searchPOIAsyn();
    }

    /**
     * Passed as the POI type of the fallback query, with the categories joined by "|".
     */
    public static final String POI_SEARCH_TYPE = "汽车服务|汽车销售|" +
            "汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|" +
            "住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|" +
            "交通设施服务|金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施";

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        boolean ans = false;
        if (rCode == 1000) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                List<PoiItem> poiItems = result.getPois();
                if(poiItems.isEmpty()){
                    ans = false;
                }else{
                    PoiItem aMapLocation = poiItems.get(0);
                    tv_location.setText(aMapLocation.getTitle());
                    ans = true;
                    address = new Address();
                    address.setLatitude(String.valueOf(aMapLocation.getLatLonPoint().getLatitude()));
                    address.setLongitude(String.valueOf(aMapLocation.getLatLonPoint().getLongitude()));
                    address.setCity(aMapLocation.getCityName());
                    address.setCompanyAddr(aMapLocation.getTitle());
                    findViewById(R.id.ll_loading).setVisibility(View.GONE );
                    findViewById(com.example.jobAndroid.R.id.rl_address).setVisibility(View.VISIBLE);
                }
            }
        }
        if (!ans){
            findViewById(R.id.ll_loading).setVisibility(View.GONE );
            findViewById(com.example.jobAndroid.R.id.rl_address).setVisibility(View.VISIBLE);
            tv_location.setText("获取位置信息失败");
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onResume() {
        super.onResume();
        handler.postDelayed(()->{
            Log.i(TAG,"locateFailed="+locateFailed+",readyForLocate="+readyForLocate());
            if (locateFailed && readyForLocate()){
                locateFailed = false;
                tv_locate_notice.setVisibility(View.GONE);
                locate();
            }
        },800);
    }

    @Override
    public void onDestroy() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        super.onDestroy();
    }

    /**
     * True only when system location services are on and PermissionUtil reports neither fine nor
     * coarse location as denied.
     */
    private boolean readyForLocate() {
        return AMapUtil.isLocationEnabled(this) && !PermissionUtil.getInstance().permissionDenined(this, Permission.ACCESS_FINE_LOCATION) && !PermissionUtil.getInstance().permissionDenined(this, Permission.ACCESS_COARSE_LOCATION);
    }

    private void setUpGPSNote() {
        // The clickable part is the two characters starting at the first "开启" in the string
        // resource. Tapping it opens this app's system details settings page.
        String jumpToGPSSetting = getString(com.example.jobAndroid.R.string.jump_to_gps_setting);
        int start = jumpToGPSSetting.indexOf("开启");
        int end = start + 2;
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                final Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                final Uri uri = Uri.parse("package:" + getPackageName());
                intent.setData(uri);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getColor(R.color.colorWhite));
                ds.setUnderlineText(false); //去除超链接的下划线
            }
        };
        setTextPartialClickable(tv_locate_notice, jumpToGPSSetting, TextClickInput.newInstance(clickableSpan, start, end));
    }
    //textView文字部分可点击

    /**
     * TextView 内容部分样式变更
     * @param textView 要变更的目标 TextView
     * @param fullText 待处理的初始全文
     * @param inputs 局部文字的位置信息
     */
    private void setTextPartialClickable(TextView textView, String fullText, TextClickInput inputs) {
        // Does nothing when any argument is null. The clickable span and a rounded orange
        // background span cover the same range, and LinkMovementMethod lets the TextView pass taps
        // to the clickable span.
        if (inputs != null && textView != null && fullText != null){
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(fullText);
            builder.setSpan(inputs.getClickableSpan(), inputs.getStart(), inputs.getEnd(), 33);
            builder.setSpan(new RoundBackgroundColorSpan(getColor(R.color.orange), getColor(R.color.colorWhite)), inputs.getStart(), inputs.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(builder);
        }
    }

    /**
     * Opens the city picker with request code 200 and the current code. The result is handled in
     * onActivityResult, which finishes this activity.
     */
    public void switchCity(View view) {
        Intent intent = new Intent(this, CityActivity.class);
        intent.putExtra("cityCode", cityCode);
        startActivityForResult(intent, 200);
    }

    /**
     * Confirms district mode. A title still starting with NEAR is swapped for the city short name.
     * Only a district index above 0 adds an AreaSelections with the selected business areas; index
     * 0 returns just the title and city code.
     */
    public void saveSelection(View view) {
        Intent toIntent = new Intent();
        if (tv_title.getText().toString().startsWith(NEAR)){
            tv_title.setText(CityDataHolder.INSTANCE.getCityShortNameByCode(cityCode, this));
        }
        toIntent.putExtra("title", tv_title.getText().toString());
        if (selectedArea > 0){//选择了地区
            AreaSelections areaSelections = new AreaSelections(selectedArea, businessArearAdapter.getSelected(), tv_title.getText().toString());
            toIntent.putExtra("selected",areaSelections);
        }
        toIntent.putExtra("cityCode", cityCode);
        setResult(RESULT_OK, toIntent);
        finish();
    }

    /**
     * Resets to district 0 through onAreaSelect, which also reloads the business areas and title.
     * It does nothing when district 0 is already selected.
     */
    public void clearSelection(View view) {
        onAreaSelect(0);
    }
}
