/*
 * Converts an Address object passed as the address extra into the plain text and coordinate extras
 * the parent screen reads, then hands over to it.
 */
package com.example.android.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import com.example.android.ui.AddressPathActivity;
import com.hyphenate.common.model.Address;

import java.io.Serializable;

/**
 * 职位地址的地图与导航（extra address: Address）。地图、定位和导航沿用 AddressPathActivity，
 * 这里把职位地址换成它读取的 address/latitude/longitude 文本
 */
public class JobAddressPathActivity extends AddressPathActivity {
    public static final String TAG = "JobAddressPathActivity";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            // The same intent is rewritten in place. Once address holds a string, the instanceof
            // check fails and later passes leave the intent alone.
            Serializable extra = intent.getSerializableExtra("address");
            if (extra instanceof Address) {
                Address address = (Address) extra;
                Log.i(TAG, "职位地址:" + address.toFormatString() + "," + address.getLatitude() + "," + address.getLongitude());
                // The detail is appended after a space, for example formatted text plus " Room 5".
                // A null detail adds nothing.
                String detail = address.getDetailAddr() == null ? "" : " " + address.getDetailAddr();
                intent.putExtra("address", address.toFormatString() + detail);
                intent.putExtra("latitude", address.getLatitude());
                intent.putExtra("longitude", address.getLongitude());
            }
        }
        // This runs last so the parent reads the rewritten extras.
        super.onCreate(savedInstanceState);
    }
}
