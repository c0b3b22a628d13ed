/*
 * Lets the user type a position name under a live character counter, or pick a job type from
 * suggestions, and returns the choice to the calling screen. onCreate builds the views and a
 * one-page ViewPager. The pager's fragment delivers job types, which become the
 * AutoCompleteTextView's filter adapter. Each edit hides or shows the pager and redraws the
 * counter. There are three ways out: picking a suggestion returns a "jobItem" extra, save returns
 * the typed text as "name" unless it is over lengthLimit, and back returns the original value as
 * "name".
 */
package com.example.android.ui.boss;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.android.adapter.FilterAdapter;
import com.example.android.fragment.JobTypeRecyclerViewFragment;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.data.holder.JobDataHolder;
import com.hyphenate.common.model.Item;
import com.hyphenate.common.model.JobType;
import com.hyphenate.easeui.utils.SpannableUtils;

public class PositionNameActivity extends EpinBaseActivity {

    /**
     * Holds the value passed in through the "value" extra, or stays empty when none is given. The
     * back button returns it unchanged, and a non-empty value is loaded into the field shortly
     * after start-up.
     */
    public String oldValue = "";
    public AutoCompleteTextView actv_msg;
    public ViewPager viewPager;
    public TextView tv_job_name, tv_save, tv_count;
    public Button bt_back;

    private void initData() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            oldValue = intent.getExtras().getString("value", "");
        }
    }

    /**
     * Highest count that save accepts, and the number after the slash in the counter. The counter
     * turns red when the count is above this or is zero.
     */
    public int lengthLimit = 15;

    private void initListener() {
        // Reads the tapped row's text and looks up a JobType by that exact text. If nothing
        // matches, the result is still RESULT_OK but has no "jobItem" extra.
        actv_msg.setOnItemClickListener((parent, view, position, id) -> {
            TextView tv = view.findViewById(R.id.tv_simple_item);
            Intent intent = new Intent();
            String text = tv.getText().toString();
            JobType jobType = JobDataHolder.INSTANCE.getJobTypeByText(text);
            if (jobType != null) {
                intent.putExtra("jobItem", new Item(jobType.getId(), jobType.getName()));
            }
            setResult(RESULT_OK, intent);
            finish();
        });

        actv_msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, including the delayed setText in onCreate, so the pager's
                // visibility and the counter always follow the current content.
                refreshViewPagerVisibility();
                refreshCountFormat();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Makes the suggestion dropdown as wide as the whole display.
        actv_msg.setDropDownWidth(getWindowManager().getDefaultDisplay().getWidth());

        // Back throws away any edits and returns the original value, still with RESULT_OK.
        bt_back.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.putExtra("name", oldValue);
            setResult(RESULT_OK, intent);
            finish();
        });

        tv_save.setOnClickListener(view -> {
            // The count comes from Utility.getCount rather than String.length. When it is over the
            // limit, a toast is shown and the screen stays open.
            if (Utility.getCount(actv_msg) > lengthLimit) {
                Utility.showToastMsg("职位名称不能超过" + lengthLimit + "个字", this);
                return;
            }

            Intent intent = new Intent();
            intent.putExtra("name", actv_msg.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isResuming.get()) {
            return;
        }
        if (isResuming.get()) {
            return;
        }
        setContentView(R.layout.activity_position_name);
        actv_msg = findViewById(R.id.actv_msg);
        tv_job_name = findViewById(R.id.tv_job_name);
        tv_save = findViewById(R.id.tv_save);
        tv_count = findViewById(R.id.tv_count);
        bt_back = findViewById(R.id.bt_back);
        viewPager = findViewById(R.id.view_pager);
        // The adapter creates the fragment. When that fragment supplies job types, the
        // autocomplete adapter is attached (see getItem).
        PagerAdapter adapter = new simpleAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        Utility.initDropDownHeight(this, actv_msg);
        initData();
        initListener();
        // With an empty field this shows "0/15" with the 0 in red.
        refreshCountFormat();
        // For a prior value, the text is set 200 ms later. That fires the text watcher, which
        // hides the pager and updates the counter, and then the dropdown opens with matches for
        // that text.
        if (!oldValue.isEmpty()) {
            refreshViewPagerVisibility();
            new Handler().postDelayed(() -> {
                actv_msg.setText(oldValue);
                actv_msg.showDropDown();
            }, 200);
        }
    }

    private void refreshCountFormat() {
        int count = Utility.getCount(actv_msg);
        // Only the digits before the slash are coloured. For example, 16 characters gives "16/15"
        // with a red 16, and 8 gives "8/15" with a green 8.
        int color = count > lengthLimit || count == 0 ? Color.RED : getResources().getColor(R.color.colorGreen);
        String str = count + "/" + lengthLimit;
        SpannableString spannableString = new SpannableString(str);
        tv_count.setText(SpannableUtils.setTextColor(spannableString, color, 0, str.indexOf("/")));
    }

    private void refreshViewPagerVisibility() {
        // The job type pager shows only while the field is empty. INVISIBLE keeps its layout
        // space, so the field does not move.
        if (actv_msg.getText().toString().isEmpty()) {
            viewPager.setVisibility(View.VISIBLE);
        } else {
            viewPager.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Pager adapter with one page whose title is empty, and whose only job is to host the job type
     * fragment.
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
            JobTypeRecyclerViewFragment fragment = new JobTypeRecyclerViewFragment();
            // A null list leaves the current adapter in place. Each non-null delivery replaces the
            // autocomplete adapter with one built from the new list.
            fragment.setOnDataInputListener(jobTypes -> {
                if (jobTypes != null) {
                    FilterAdapter<JobType> adapter = new FilterAdapter<JobType>(PositionNameActivity.this,
                            R.layout.auto_list_item_full, R.id.tv_simple_item, jobTypes);
                    adapter.setOnItemTextListener(new FilterAdapter.OnItemTextListener<JobType>() {
                        @Override
                        public CharSequence ListItemText(@Nullable JobType item, String modifiedText) {
                            String fullText = item == null ? "" : item.toString();
                            CharSequence charSequence = fullText;
                            if (modifiedText.length() > 0) {// text not empty
                                int location = fullText.indexOf(modifiedText);
                                if (location == -1) {
                                    location = fullText.toLowerCase().indexOf(modifiedText.toLowerCase());
                                }
                                if (location > -1) {
                                    SpannableString spannableString = new SpannableString(charSequence);
                                    charSequence = SpannableUtils.setTextColor(spannableString, getResources().getColor(R.color.colorGreen),
                                            location, location + modifiedText.length());
                                }
                            }
                            return charSequence;
                        }

                        @Override
                        public boolean filterItem(@NonNull JobType item, String input) {
                            // Case-insensitive substring test, so "dev" keeps "Java Developer" in
                            // the filtered list.
                            return item.toString().toLowerCase().contains(input.toLowerCase());
                        }

                        @Override
                        public CharSequence selectedItemText(@Nullable JobType item) {
                            // Text placed in the field when an item is chosen. A null item gives
                            // an empty string.
                            return item == null ? "" : item.toString();
                        }
                    });
                    actv_msg.setAdapter(adapter);
                }
            });
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }
}
