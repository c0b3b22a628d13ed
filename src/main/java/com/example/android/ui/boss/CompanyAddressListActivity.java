/*
 * Shows the addresses passed in, ticks the one matching the current address, and returns the
 * tapped address to the caller as the "address" result. The add button opens
 * PositionLocationActivity with request 200, and an address coming back from it is forwarded to
 * the caller the same way. In edit mode the chosen address must be in the current address's city,
 * and the city extra is passed on to the add screen.
 */
package com.example.android.ui.boss;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.model.Address;

import java.util.List;

public class CompanyAddressListActivity extends EpinBaseActivity {
    public Button bt_return;
    public Button bt_add;
    public List<Address> addresses;
    public ListView lv_list;
    public AddressAdapter mAdapter;
    /**
     * Read from "isEdit". When true, only addresses in the current city can be chosen, and "city"
     * is read and forwarded.
     */
    public boolean isEdit;
    public String city;

    /**
     * Finds the views, reads the extras and sets up the list; everything after the view lookup is
     * skipped when the intent carries no extras.
     */
    private void initViewDate() {
        bt_return = findViewById(R.id.bt_return);
        bt_add = findViewById(R.id.bt_add_company_address);
        lv_list = findViewById(R.id.lv_address_listView);

        Intent intent = getIntent();

        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                addresses = (List<Address>) intent.getSerializableExtra("addresses");
                isEdit = intent.getBooleanExtra("isEdit", false);

                if (isEdit)
                    city = intent.getStringExtra("city");

                // "addresses" is used without a null check, so callers that send extras must
                // include it; "addressLocation" is null before a first address is chosen.
                System.out.println("加载地址列表页面：" + addresses.toString());
                Address current = (Address) intent.getSerializableExtra("addressLocation");

                // The current address is passed in string form, and rows are matched against it by
                // string, not by object.
                mAdapter = new AddressAdapter(this, addresses, String.valueOf(current));

                lv_list.setAdapter(mAdapter);
                lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        Address address = addresses.get(position);
                        // In edit mode, tapping a row whose city differs from the current
                        // address's city only shows a toast and keeps the screen open.
                        if (isEdit && !address.getCity().equals(current.getCity())) {
                            Utility.showToastMsg("不能修改工作城市", CompanyAddressListActivity.this);
                            return;
                        }

                        Intent intent = new Intent();
                        // The chosen address goes back under "address" with RESULT_OK, and the
                        // screen closes.
                        intent.putExtra("address", addresses.get(position));
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Binds each Address to a row showing its text, with the tick visible only on the row whose
     * string equals addressLocation.
     */
    public class AddressAdapter extends BaseAdapter {
        public Context mContext;
        public LayoutInflater mInflater;
        public List<Address> list;
        public String addressLocation;

        private AddressAdapter(Context context, List<Address> list, String addressLocation) {
            this.mContext = context;
            this.list = list;
            this.addressLocation = addressLocation;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, since rows have no separate key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated once and its views are cached in a ViewHolder stored on the
            // tag; recycled rows reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.activity_company_address_item, null);

                holder.imageView = convertView.findViewById(R.id.show_select);
                holder.addressDetail = convertView.findViewById(R.id.address_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (addressLocation.compareTo(list.get(position).toString()) == 0) {
                holder.imageView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the tick's space, so the text stays aligned across rows.
                holder.imageView.setVisibility(View.INVISIBLE);
            }
            holder.addressDetail.setText(list.get(position).toString());

            return convertView;
        }

        public class ViewHolder {
            public TextView addressDetail;
            public ImageView imageView;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }

        // Request 200 is the add screen. Its address is passed straight back under the same
        // "address" key and this screen closes too, so the caller gets the new address directly.
        if (resultCode == RESULT_OK && requestCode == 200) {
            Intent intent = new Intent();
            Address address = (Address) data.getSerializableExtra("address");
            intent.putExtra("address", address);
            System.out.println("回传地址:" + address);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(isResuming.get()) return;

        setContentView(R.layout.activity_company_address_list);
        initViewDate();

        bt_return.setOnClickListener(v -> {
            if (!Utility.isValidClickWithNetWorkCheck(this))
                return;

            finish();
        });

        bt_add.setOnClickListener(v -> {
            if (!Utility.isValidClickWithNetWorkCheck(this))
                return;

            Intent intent = new Intent(this, PositionLocationActivity.class);
            intent.putExtra("isEdit", isEdit);
            // The city is forwarded only when one was given, which happens only in edit mode.
            if (!TextUtils.isEmpty(city))
                intent.putExtra("city", city);

            startActivityForResult(intent, 200);
        });
    }
}
