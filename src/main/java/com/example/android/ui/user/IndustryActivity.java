/*
 * Lets the user pick industries, shown as removable labels above a single-page ViewPager hosting a
 * RecyclerViewFragment. The intent's "value" extra preloads comma-separated labels, and
 * "singleValue" switches to single-pick mode, hiding the label strip, save button and counters.
 * Save returns the current labels joined with commas under "name"; back returns the original
 * value, both with RESULT_OK. initData runs before the pager adapter is attached, so getItem
 * already sees singleValue.
 */
package com.example.android.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dpizarro.autolabel.library.AutoLabelUI;
import com.dpizarro.autolabel.library.Label;
import com.example.android.fragment.RecyclerViewFragment;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.utils.StringUtil;

import java.util.List;

public class IndustryActivity extends EpinBaseActivity {
    public AutoLabelUI mAutoLabel;
    public TextView tv_save;
    public Button bt_back;
    public TextView tv_note;
    public TextView tv_type;
    /**
     * Returned by the back button; getString yields null when the "value" key is absent, so it may
     * end up null.
     */
    public String oldValue = "";
    public boolean singleValue;

    /**
     * Joins label texts with commas and no spaces, e.g. labels A, B, C give "A,B,C"; no labels
     * give "".
     */
    private String getLabelsValue() {
        List<Label> labels = mAutoLabel.getLabels();
        if(labels == null || labels.isEmpty()){
            return "";
        }
        StringBuilder tempValue = new StringBuilder();
        int size = labels.size();
        for(int i = 0; i < size; i++){
            tempValue.append(labels.get(i).getText());
            if(i < size - 1){
                tempValue.append(",");
            }
        }
        return tempValue.toString();
    }

    private void initData() {
        Intent intent = getIntent();
        if(intent != null && intent.getExtras() != null){
            oldValue = intent.getExtras().getString("value");
            // Preloading is skipped for null, empty, or the literal 不限.
            if (oldValue != null && !oldValue.isEmpty() && !oldValue.equals("不限")) {
                String[] labels = StringUtil.getCommaSplitArray(oldValue);
                for (String label : labels) {
                    mAutoLabel.addLabel(label);
                }
            }

            // getBoolean defaults to false when the extra is missing, leaving multi-pick mode.
            singleValue = intent.getExtras().getBoolean("singleValue");
            if (singleValue) {
                mAutoLabel.setVisibility(View.GONE);
                tv_save.setVisibility(View.GONE);
                tv_note.setText("请选择行业,最多1个");
                tv_type.setText("公司行业");
                findViewById(R.id.tv_count).setVisibility(View.GONE);
                findViewById(R.id.tv_max_count).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isResuming.get()) {
            return;
        }
        setContentView(R.layout.activity_industry);

        mAutoLabel = findViewById(R.id.label_view);
        mAutoLabel.setBackgroundResource(R.drawable.checked_bg_no_stroke);
        mAutoLabel.setTextColor(getColor(com.hyphenate.easeui.R.color.colorDarkGreen));
        // The 13 dp size is converted to pixels through Utility.dip2px before being applied.
        mAutoLabel.setTextSize(Utility.dip2px(mAutoLabel.getContext(), 13));
        mAutoLabel.setLabelPadding(10);
        mAutoLabel.setIconCross(R.mipmap.close_cycle);
        mAutoLabel.setLabelsClickables(true);

        tv_save = findViewById(R.id.tv_save);
        bt_back = findViewById(R.id.bt_back);
        tv_note = findViewById(R.id.tv_note);
        tv_type = findViewById(R.id.tv_type);

        // Must run after the views above are found, since it adds labels and may hide tv_save and
        // the label strip.
        initData();

        ViewPager viewPager = findViewById(R.id.view_pager);
        simpleAdapter adapter = new simpleAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        // The result is rebuilt from the labels on screen at tap time, not from oldValue.
        tv_save.setOnClickListener(v -> {
            if (!Utility.isValidClick()) {
                return;
            }
            String tempValue = getLabelsValue();
            Intent intent = new Intent();
            intent.putExtra("name", tempValue);
            setResult(Activity.RESULT_OK, intent);
            finish();
        });
        // Reports RESULT_OK with the untouched original value, so the caller receives its earlier
        // selection back.
        bt_back.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("name", oldValue);
            setResult(Activity.RESULT_OK, intent);
            finish();
        });
    }

    /**
     * Serves exactly one page, a fresh RecyclerViewFragment, with no title.
     */
    public class simpleAdapter extends FragmentPagerAdapter {

        public simpleAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Fragment getItem(int position) {
            RecyclerViewFragment recyclerViewFragment = new RecyclerViewFragment();
            // singleValue is read when the pager asks for the page, after initData has set it.
            if (singleValue) {
                recyclerViewFragment.setSinglePick(true); // 单选行业
            }
            return recyclerViewFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }
}
