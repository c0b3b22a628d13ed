/*
 * Shows a list of cities beside an alphabet index list, both filled from CityDataHolder, with a
 * back button that closes the screen.
 */
package com.example.android.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import com.example.android.adapter.CityItemAdapter;
import com.example.android.adapter.CityLetterAdapter;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.data.holder.CityDataHolder;

import java.util.ArrayList;
import java.util.List;

public class CityActivity extends EpinBaseActivity {
    public String TAG = "CityActivity";
    public ListView lv_city;
    public ListView lv_letters;
    public Button bt_back;

    private int getScreenWidth(){
        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        return width;
    }

    private void initData(){
        Intent intent = getIntent();
        if(intent == null) return;
        // Setup stops without setting any adapters when there is no intent or the holder returns
        // null.
        List cityList = (List) CityDataHolder.INSTANCE.getData(this);
        if(cityList == null) return;
        // The item adapter gets a copy with one null appended, while the letter adapter keeps the
        // original list, so the two lists differ in length by one.
        List cityListCopy = new ArrayList<>(cityList);
        cityListCopy.add(null);
        // Cell width is a third of the screen width minus 60dp, scaled by 0.92. For example,
        // 1080px with dip2px giving 180 yields (900/3)*0.92 = 276px.
        int width =(int)(((getScreenWidth() - Utility.dip2px(this,60))/3)*0.92);
        int height = Utility.dip2px(this,70);
        lv_city.setAdapter(new CityItemAdapter(this,cityListCopy,width,height)); //设置名字适配器
        lv_letters.setAdapter(new CityLetterAdapter(this,cityList,lv_city)); //设置字母适配器
    }

    private void initListener(){
        bt_back.setOnClickListener(v->{finish();});
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isResuming.get())
            return;
        setContentView(R.layout.activity_city_list);
        bt_back = findViewById(R.id.bt_back);
        lv_letters = findViewById(R.id.lv_letters);
        lv_city = findViewById(R.id.lv_city);
        initData();
        initListener();
    }
}
