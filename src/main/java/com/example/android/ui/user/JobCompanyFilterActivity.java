/*
 * Builds a job or company filter screen of multi-select checkbox grids, prefilled from one of
 * three CommonFilterCache instances picked by the type extra. Job types show education,
 * experience, salary and work-nature grids before the industry, scale and funding-stage grids. The
 * company search shows only the last three. Each grid edits a draft copy, and save writes every
 * draft back to its cache map and returns the number of checked items as selectedCount. targets,
 * drafts and boxes are parallel lists indexed by section, in the order addSection is called.
 */
package com.example.android.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.cache.CommonFilterCache;
import com.hyphenate.common.data.WorkNatureData;
import com.hyphenate.common.data.holder.CompanyScaleItemHolder;
import com.hyphenate.common.data.holder.CompanyStageItemHolder;
import com.hyphenate.common.data.holder.EduItemHolder;
import com.hyphenate.common.data.holder.IndustryFilterHolder;
import com.hyphenate.common.data.holder.SalaryFilterHolder;
import com.hyphenate.common.data.holder.WorkExpItemHolder;
import com.hyphenate.common.model.Item;
import com.hyphenate.common.model.user.EduItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 职位/公司筛选
 * extras: filterCount(当前已选数量), type(2 搜索职位, 3 搜索公司, 不传为推荐职位)
 * 选中的条件写入 CommonFilterCache，返回 selectedCount
 */
public class JobCompanyFilterActivity extends EpinBaseActivity {
    public static final String TAG = "JobCompanyFilter";

    public static final int TYPE_RECOMMEND = 1;
    public static final int TYPE_SEARCH_JOB = 2;
    public static final int TYPE_SEARCH_COMPANY = 3;

    public LinearLayout ll_filter;
    public TextView tv_clear;
    public TextView tv_save;

    public int type = TYPE_RECOMMEND;
    public CommonFilterCache filterCache;
    /**
     * 每个分组的编辑副本，保存时才写回缓存
     */
    public final List<Map<Integer, Item>> targets = new ArrayList<>();
    /**
     * Index i holds the draft copy of targets.get(i), and boxes.get(i) holds that section's
     * checkboxes.
     */
    public final List<Map<Integer, Item>> drafts = new ArrayList<>();
    public final List<List<CheckBox>> boxes = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the resume flag is set, the early return leaves the views and sections unbuilt.
        if (isResuming.get())
            return;
        setContentView(R.layout.activity_job_company_filter);
        ll_filter = findViewById(R.id.ll_filter);
        tv_clear = findViewById(R.id.tv_clear);
        tv_save = findViewById(R.id.tv_save);

        // A missing or unknown type falls to the default branch and uses the recommend-job cache.
        type = getIntent().getIntExtra("type", TYPE_RECOMMEND);
        switch (type) {
            case TYPE_SEARCH_JOB:
                filterCache = CommonFilterCache.getSearchJobCacheInstance();
                break;
            case TYPE_SEARCH_COMPANY:
                filterCache = CommonFilterCache.getSearchCompanyCacheInstance();
                break;
            default:
                filterCache = CommonFilterCache.getRecommendJobCacheInstance();
                break;
        }
        // filterCount is only logged. save rebuilds the returned count.
        Log.i(TAG, "筛选类型:" + type + ", 已选:" + getIntent().getIntExtra("filterCount", 0));

        if (type != TYPE_SEARCH_COMPANY) {
            List<Item> edu = new ArrayList<>();
            for (EduItem e : EduItemHolder.INSTANCE.getDataNonNull(this)) {
                edu.add(new Item(e.getId(), e.getName()));
            }
            addSection("学历要求", edu, filterCache.getEduFilterCache());
            addSection("经验要求", new ArrayList<>(WorkExpItemHolder.INSTANCE.getDataNonNull(this)), filterCache.getExpFilterCache());
            addSection("薪资待遇", new ArrayList<>(SalaryFilterHolder.INSTANCE.getDataNonNull(this)), filterCache.getSalaryFilterCache());
            List<Item> natures = new ArrayList<>();
            // Work-nature items are created in ARRAY order, and each takes its id from valueMap by
            // display name.
            for (String nature : WorkNatureData.ARRAY) {
                natures.add(new Item(WorkNatureData.valueMap.get(nature), nature));
            }
            addSection("工作性质", natures, filterCache.getNatureFilterCache());
        }
        addSection("公司行业", new ArrayList<>(IndustryFilterHolder.INSTANCE.getDataNonNull(this)), filterCache.getIndustryFilterCache());
        addSection("公司规模", new ArrayList<>(CompanyScaleItemHolder.INSTANCE.getDataNonNull(this)), filterCache.getCompanyScaleCache());
        addSection("融资阶段", new ArrayList<>(CompanyStageItemHolder.INSTANCE.getDataNonNull(this)), filterCache.getCompanyStageCache());

        tv_clear.setOnClickListener(v -> {
            // Drafts are cleared before the boxes are unchecked, so each box's listener finds
            // nothing to remove. The caches change only on save.
            for (int i = 0; i < drafts.size(); i++) {
                drafts.get(i).clear();
                for (CheckBox box : boxes.get(i)) {
                    box.setChecked(false);
                }
            }
        });
        tv_save.setOnClickListener(this::save);
    }

    /**
     * 添加一组可多选的条件
     */
    private void addSection(String title, List<? extends Item> items, Map<Integer, Item> target) {
        TextView tv_title = new TextView(this);
        tv_title.setText(title);
        tv_title.setTextSize(15);
        tv_title.setPadding(0, Utility.dip2px(this, 12), 0, Utility.dip2px(this, 6));
        ll_filter.addView(tv_title);

        // This LinkedHashMap copy keeps the cache map untouched until save and preserves insertion
        // order.
        Map<Integer, Item> draft = new LinkedHashMap<>(target);
        GridLayout grid = new GridLayout(this);
        grid.setColumnCount(3);
        List<CheckBox> sectionBoxes = new ArrayList<>();
        for (Item item : items) {
            CheckBox box = new CheckBox(this);
            box.setText(item.getName());
            box.setTextSize(13);
            // The box is checked before its listener is attached, so prefilling does not touch the
            // draft.
            box.setChecked(draft.containsKey(item.getId()));
            box.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    draft.put(item.getId(), item);
                } else {
                    draft.remove(item.getId());
                }
            });
            grid.addView(box);
            sectionBoxes.add(box);
        }
        ll_filter.addView(grid);
        targets.add(target);
        drafts.add(draft);
        boxes.add(sectionBoxes);
    }

    public void save(View view) {
        if (!Utility.isValidClick())
            return;
        int selectedCount = 0;
        // Replaces each cache map's contents in place and sums the draft sizes; for example, two
        // industries and one scale give 3. For the company search, only the three company sections
        // are counted.
        for (int i = 0; i < targets.size(); i++) {
            targets.get(i).clear();
            targets.get(i).putAll(drafts.get(i));
            selectedCount += drafts.get(i).size();
        }
        Log.i(TAG, "筛选条件数:" + selectedCount);
        Intent intent = new Intent();
        intent.putExtra("selectedCount", selectedCount);
        // Only a save returns a result. Leaving by back sets none here.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
