/*
 * Index list shown beside a city list. Each row shows a group's name, and tapping a row scrolls
 * cityListView to the same position. Both lists must be built from the same CityResponse list in
 * the same order, so that index i here is group i there.
 */
package com.example.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.jobAndroid.R;
import com.hyphenate.common.model.city.CityResponse;

import java.util.List;

public class CityLetterAdapter extends BaseAdapter {
    public List<CityResponse> citys;
    public Activity activity;
    public LayoutInflater inflater;
    public ListView cityListView;

    public CityLetterAdapter(Activity activity, List<CityResponse> citys, ListView cityListView){
        this.activity = activity;
        this.citys = citys;
        inflater = LayoutInflater.from(activity);
        this.cityListView = cityListView;
    }

    @Override
    public int getCount() {
        return citys == null ? 0 : citys.size();
    }

    @Override
    public Object getItem(int position) {
        return citys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call; convertView is never reused.
        convertView = inflater.inflate(R.layout.letter_item, null);
        CityResponse city = (CityResponse) getItem(position);

        TextView tv = (TextView)convertView.findViewById(R.id.tv_item);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a city list the tap does nothing.
                if (cityListView != null){
                    cityListView.setSelection(position);
                }
            }
        });
        String cityName = city.getName();
        // Any group name that starts with 热门 is shown as just 热门, so longer headings collapse to
        // the short label; other names are shown unchanged.
        if (cityName.startsWith("热门")){
            tv.setText("热门");
        }else {
            tv.setText(cityName);
        }
        return convertView;
    }
}
