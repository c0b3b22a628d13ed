/*
 * Edits a position's work address. It shows the chosen company address and a free-text detail,
 * lets the user pick a new location in PositionLocationChooseActivity, then loads selectable
 * business areas for that location from the server. The Address arrives in the "address" extra and
 * is changed in place. Save writes the selected business area, its id and the detail text into it
 * and returns it with RESULT_OK; back writes the same fields but stores the address as a JSON
 * draft instead. Business-area objects and their names sit in two parallel lists, fetched on a
 * network thread and then filled and read by the tag widget on the UI thread.
 */
package com.example.android.ui.boss;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.PositionApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.model.Address;
import com.hyphenate.common.model.BusinessArea;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.recruiter.Recruiter;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.common.utils.SharedPreUtil;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.easeui.utils.SpannableUtils;
import com.zhy.view.flowlayout.TagFlowLayout;

import f.r0.a.a.a_2;
import f.r0.a.a.c_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PositionLocationActivity extends EpinBaseActivity {

    public static final String TAG = "PositionLocation";

    /**
     * Drives only the counter colour. The "/20" text in refreshCountFormat is typed separately, so
     * both must change together.
     */
    public static final int MAX_COUNT = 20;

    public Button bt_back;
    public Button bt_save;
    public TextView tv_count;
    public TextView tv_location;
    public EditText et_detail;
    public LinearLayout ll_business_area;
    public TagFlowLayout business_area_tags;

    public Address address;
    /**
     * BusinessArea objects, in the same order as the names in businessAreas. Tag positions index
     * businessAreas, and the id is recovered by looking the name up here.
     */
    public List<BusinessArea> list = new ArrayList<>();
    public boolean isEdit;
    public String city;

    public Recruiter recruiter;
    public List<String> businessAreas = new ArrayList<>();


    /**
     * The draft key is the user's uuid plus "_draft_position_address". A null address writes an
     * empty string, which Save uses to clear the draft. In edit mode the method returns at once,
     * so editing an existing position never touches the draft.
     */
    private void saveDraftPositionAddressExpLocal(Address address) {
        if (isEdit) {
            return;
        }
        String jsonAddress = address == null ? "" : JsonUtil.toJson(address);
        SharedPreUtil.putString(PositionLocationActivity.this,
                IdentityCache.INSTANCE.getUuid(this) + "_draft_position_address", jsonAddress);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            this.address = (Address) intent.getSerializableExtra("address");
            isEdit = intent.getBooleanExtra("isEdit", false);
            if (isEdit) {
                // city is only kept in edit mode. It is forwarded to the chooser, which is then
                // told not to allow switching cities.
                city = intent.getStringExtra("city");
            }
            if (this.address != null) {
                tv_location.setText(this.address.getCompanyAddr());
                et_detail.setText(this.address.getDetailAddr());
            }
        }
        recruiter = RecruiterData.INSTANCE.getRecruiter(PositionLocationActivity.this);
    }

    /**
     * Runs the request on the network pool, reading address's area id and coordinates, so address
     * must already be set. A 200 reply with non-empty data replaces both lists. On any other reply
     * the previous lists are kept and rendered again.
     */
    private void initOrRefreshBusinessArea() {
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            final List<BusinessArea> newList = new ArrayList<>();
            final List<String> newNames = new ArrayList<>();
            ResponseBody<List<BusinessArea>> addressBusinessAreaList = PositionApiImpl.getInstance().getAddressBusinessAreaList(IdentityCache.INSTANCE.getToken(PositionLocationActivity.this),
                    address.getAreaId(), address.getLongitude(), address.getLatitude());
            if (addressBusinessAreaList.getCode() == 200) {
                ArrayList<BusinessArea> data = (ArrayList<BusinessArea>) addressBusinessAreaList.getData();
                if (data != null && data.size() > 0) {
                    for (BusinessArea businessArea : data) {
                        newList.add(businessArea);
                        newNames.add(businessArea.getName());
                    }
                }
            }

            if (businessAreas != null) {
                // A one-element array lets the anonymous adapter's getView record the index of the
                // tag equal to address.getBusinessArea(). It defaults to 0.
                final int[] selectedIndex = {0};
                runOnUiThread(() -> {
                    if (!newList.isEmpty()) {
                        list.clear();
                        list.addAll(newList);
                        businessAreas.clear();
                        businessAreas.addAll(newNames);
                    }
                    business_area_tags.setAdapter(new c_2(businessAreas) {
                        @Override
                        public View getView(a_2 helper, int position, Object o) {
                            TextView tv = (TextView) LayoutInflater.from(helper.getContext()).inflate(R.layout.tv, business_area_tags, false);
                            tv.setText(o.toString());
                            if (o.toString().equals(address.getBusinessArea())) {
                                selectedIndex[0] = position;
                            }
                            return tv;
                        }
                    });
                    ll_business_area.setVisibility(View.VISIBLE);
                    // Selects exactly one tag: index 0, unless getView has already matched the
                    // stored business area.
                    business_area_tags.getAdapter().setSelectedList(new int[]{selectedIndex[0]});
                });
            }
        });
    }

    /**
     * Returns the name at the first selected position that is inside businessAreas, or "" when
     * nothing is selected. For example, a selection of {3} with only 2 names gives "".
     */
    private String getSelectedBusinessArea() {
        Set<Integer> integers = business_area_tags.getSelectedList();
        String selectedBisnessArea = "";
        for (int position : integers) {
            if (businessAreas.size() > position) {
                selectedBisnessArea = businessAreas.get(position);
                break;
            }
        }
        return selectedBisnessArea;
    }

    /**
     * Maps the selected name back to an id using the first BusinessArea in list with that name.
     * Duplicate names resolve to the first, and the result is "" when nothing is selected or
     * nothing matches.
     */
    private String getSelectedBusinessAreaId() {
        String selectedBisnessArea = getSelectedBusinessArea();
        String selectedBisnessAreaId = "";
        if (!selectedBisnessArea.isEmpty()) {
            for (BusinessArea businessArea : list) {
                if (businessArea.getName().equals(selectedBisnessArea)) {
                    selectedBisnessAreaId = String.valueOf(businessArea.getId());
                    break;
                }
            }
        }
        return selectedBisnessAreaId;
    }

    private void refreshButtonFormat() {
        // Save is enabled only when tv_location has text, set either from the incoming address or
        // from a chooser result.
        boolean enable = !tv_location.getText().toString().isEmpty();
        bt_save.setEnabled(enable);
    }

    /**
     * Only the part before the slash is coloured. For example, count 23 gives "23/20" with "23" in
     * red, while count 5 gives "5/20" with "5" in green.
     */
    private void refreshCountFormat() {
        int count = Utility.getCount(et_detail);
        String countFormat = count + "/20";
        int color = count > MAX_COUNT ? Color.RED : getResources().getColor(R.color.colorGreen);
        SpannableString text = SpannableUtils.setTextColor(new SpannableString(countFormat), color, 0, countFormat.indexOf("/"));
        tv_count.setText(text);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(isResuming.get()){
            return;
        }
        setContentView(R.layout.activity_position_location);

        bt_back = (Button) findViewById(R.id.bt_back);
        bt_save = findViewById(R.id.bt_save);
        tv_count = findViewById(R.id.tv_count);
        tv_location = findViewById(R.id.tv_location);
        et_detail = findViewById(R.id.et_detail);
        business_area_tags = findViewById(R.id.business_area_tags);
        ll_business_area = findViewById(R.id.ll_business_area);
        initData();

        bt_save.setOnClickListener(c -> {
            if (!Utility.isValidClickWithNetWorkCheck(PositionLocationActivity.this)) {
                return;
            }

            // When no address has been set, Save does nothing.
            if (address != null) {
                if (!businessAreas.isEmpty()) {
                    String selectedBisnessArea = getSelectedBusinessArea();
                    address.setBusinessArea(selectedBisnessArea);
                    address.setBusinessAreaId(getSelectedBusinessAreaId());
                }
                address.setDetailAddr(et_detail.getText().toString());
                Intent i = new Intent();
                i.putExtra("address", address);
                setResult(RESULT_OK, i);
                finish();
                // Clears the stored draft after the result is set. In edit mode this call returns
                // without writing.
                saveDraftPositionAddressExpLocal(null);
            }
        });

        // These run after initData, so the button state and counter reflect the prefilled address
        // and detail.
        refreshButtonFormat();
        refreshCountFormat();

        tv_location.setOnClickListener(c -> {
            if (!Utility.isValidClickWithNetWorkCheck(PositionLocationActivity.this, true)) {
                return;
            }
            Intent intent = new Intent(PositionLocationActivity.this, PositionLocationChooseActivity.class);
            // Switching cities is allowed only for a new position. Request code 1 is the one
            // onActivityResult matches.
            intent.putExtra("allowCitySwitch", !isEdit);
            if (isEdit) {
                intent.putExtra("city", city);
            }
            if (address != null) {
                intent.putExtra("address", address);
            }
            startActivityForResult(intent, 1);
        });

        et_detail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshCountFormat();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void back(View view) {
        if (!Utility.isValidClickWithNetWorkCheck(this)) {
            return;
        }

        if (address != null) {
            String selectedBisnessArea = getSelectedBusinessArea();
            address.setBusinessArea(selectedBisnessArea);
            address.setBusinessAreaId(getSelectedBusinessAreaId());
            address.setDetailAddr(et_detail.getText().toString());
            saveDraftPositionAddressExpLocal(address);
        }
        super.back(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        // A new location clears the detail text, which also fires the watcher and resets the
        // counter. It then reloads business areas for the new area and coordinates, and
        // refreshButtonFormat enables Save now that tv_location is filled.
        if (resultCode == RESULT_OK && requestCode == 1) {
            address = (Address) data.getSerializableExtra("address");
            if (address != null) {
                System.out.println(JsonUtil.toJson(address));
                tv_location.setText(address.getCompanyAddr());
                et_detail.setText("");
            }
            System.out.println("getAreaId：" + address.getAreaId());
            initOrRefreshBusinessArea();
            refreshButtonFormat();
        }
    }
}
