/*
 * Shows interview records by status: a horizontal strip of status tabs sits above a pager holding
 * one BossInterviewRecordFragment per status from InterviewStatus.types(). Tab taps and page
 * swipes keep each other in step: a tap moves the pager and highlights the tab, and a swipe
 * highlights the tab through onPageSelected. Tabs and fragments share the same position index, so
 * both must follow the order of types().
 */
package com.example.android.ui.boss;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.android.adapter.InterviewRecordStatusAdapter;
import com.example.android.fragment.BossInterviewRecordFragment;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.model.interview.InterviewStatus;

import java.util.ArrayList;
import java.util.List;

public class BossInterviewRecordActivity extends EpinBaseActivity {

    public RecyclerView recyclerView;
    public ViewPager viewPager;
    /**
     * One fragment per status in types() order; MyPagerAdapter reads this list, so it is filled
     * before the adapter is set.
     */
    public List<Fragment> fragments;
    public InterviewRecordStatusAdapter interviewRecordStatusAdapter;

    private void initData(){
        LinearLayoutManager onBoardManager = new LinearLayoutManager(this);
        onBoardManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(onBoardManager);
        // Starts with tab 0 selected to match the pager's first page; taps are ignored when
        // Utility.isValidClickWithNetWorkCheck returns false.
        interviewRecordStatusAdapter = new InterviewRecordStatusAdapter(this, InterviewStatus.types(), 0, (position) -> {
            if(!Utility.isValidClickWithNetWorkCheck(this)){
                return;
            }
            viewPager.setCurrentItem(position);
            // Moving to a different page also fires onPageSelected, so onSelect can run twice for
            // one tap.
            interviewRecordStatusAdapter.onSelect(position);
        });
        recyclerView.setAdapter(interviewRecordStatusAdapter);
        // initPager runs after the status adapter exists because its page listener calls
        // interviewRecordStatusAdapter.
        initPager();
    }

    private void initPager(){
        fragments = new ArrayList<>();
        int len = InterviewStatus.types().length;
        for(int i = 0; i < len; i++){
            BossInterviewRecordFragment bossInterviewRecordFragment = new BossInterviewRecordFragment();
            // The fragment at position i is given types()[i] before being added, matching the tab
            // at the same position.
            bossInterviewRecordFragment.setInterviewStatus(InterviewStatus.types()[i]);
            fragments.add(bossInterviewRecordFragment);
        }
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                interviewRecordStatusAdapter.onSelect(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Serves the prebuilt fragments instead of creating new ones, so the page count always equals
     * types().length.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // While the base class's isResuming flag is set, the layout is never set and the views
        // stay unbound.
        if(isResuming.get()){
            return;
        }
        setContentView(R.layout.activity_boss_interview_record);
        recyclerView = findViewById(R.id.recycler_view);
        viewPager = findViewById(R.id.view_pager);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isResuming.get()){

        }
    }
}
