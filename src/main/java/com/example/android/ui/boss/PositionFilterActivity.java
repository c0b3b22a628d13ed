/*
 * Shows a single-choice list of the recruiter's open positions, headed by a synthetic entry, and
 * hands the tapped entry back to the caller. onCreate binds lv_positions before initData runs.
 * initData builds openPositions and gives it, with the caller's "id" extra, to
 * PositionBasicInfoAdapter so the current choice is highlighted. Its click handler returns the
 * chosen PositionShortInfo under "info" with RESULT_OK and finishes.
 */
package com.example.android.ui.boss;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.example.android.adapter.PositionBasicInfoAdapter;
import com.example.android.ui.EpinBaseActivity;
import com.example.jobAndroid.R;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.model.position.PositionShortInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 职位选择
 */
public class PositionFilterActivity extends EpinBaseActivity {

    public List<PositionShortInfo> openPositions;
    public PositionBasicInfoAdapter positionBasicInfoAdapter;
    public ListView lv_positions;

    private void initData() {
        if (getIntent() == null) {
            return;
        }

        // Defaults to -1 when the caller passes no "id". That matches the synthetic first entry,
        // so it is highlighted by default.
        int currentPositionId = getIntent().getIntExtra("id", -1);
        openPositions = new ArrayList<>();

        // This entry has id -1 and status 2 and sits at index 0, ahead of the real positions. The
        // click position i therefore indexes openPositions directly.
        PositionShortInfo position = new PositionShortInfo();
        position.setId(-1);
        position.setStatus(2);
        position.setPositionName("全部职位");
        openPositions.add(position);

        openPositions.addAll(RecruiterData.INSTANCE.getOpenPositions(PositionFilterActivity.this));
        //设置适配器数据
        positionBasicInfoAdapter = new PositionBasicInfoAdapter(PositionFilterActivity.this, openPositions, currentPositionId, 2);
        positionBasicInfoAdapter.setHideNote(true);
        lv_positions.setAdapter(positionBasicInfoAdapter);

        //职位点击事件
        lv_positions.setOnItemClickListener((adapterView, view, i, l) -> {
            PositionShortInfo currentPositionInfo = openPositions.get(i);
            positionBasicInfoAdapter.setCurrentPositionId(currentPositionInfo.getId());
            positionBasicInfoAdapter.notifyDataSetChanged();
            Intent intent = new Intent();
            intent.putExtra("info", currentPositionInfo);
            setResult(RESULT_OK, intent);
            finish();
        });

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isResuming is set, nothing below runs, so lv_positions and openPositions stay
        // unset.
        if(isResuming.get()){
            return;
        }
        setContentView(R.layout.activity_position_filter);
        lv_positions = findViewById(R.id.lv_content);
        initData();
    }
}
