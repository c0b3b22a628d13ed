/*
 * Builds a talent filter screen with checkbox grids for education, experience, job-seeking status
 * and expected salary, plus single-choice age and gender rows. Every control is prefilled from a
 * CommonFilterCache chosen by the isSearch extra. Each grid edits a draft copy of its cache map,
 * so leaving without saving changes nothing. Saving copies each draft back into its cache map,
 * writes the age bounds and gender, counts the chosen conditions and returns that count as
 * selectedCount. targets, drafts and boxes are parallel lists filled by addSection in call order,
 * so index i in each refers to the same section.
 */
package com.example.android.ui.boss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.cache.CommonFilterCache;
import com.hyphenate.common.data.holder.EduItemHolder;
import com.hyphenate.common.data.holder.WorkStatusItemHolder;
import com.hyphenate.common.data.holder.SalaryFilterHolder;
import com.hyphenate.common.data.holder.WorkExpItemHolder;
import com.hyphenate.common.model.Item;
import com.hyphenate.common.model.user.EduItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 人才筛选
 * extras: selectedCount(当前已选数量), isSearch(搜索页的筛选)
 * 选中的条件写入 CommonFilterCache(推荐或搜索)，返回 selectedCount
 */
public class UserFilterActivity extends EpinBaseActivity {
    public static final String TAG = "UserFilterActivity";

    /**
     * 年龄段，写入年龄缓存时 0 为下限，1 为上限
     */
    public static final String[] AGE_NAMES = {"不限", "16-25岁", "26-35岁", "36-45岁", "46岁以上"};
    /**
     * Index i matches AGE_NAMES[i]. Index 0, the no-limit choice, is empty and is never read,
     * because initAge and save only read bounds when i > 0.
     */
    public static final int[][] AGE_RANGES = {{}, {16, 25}, {26, 35}, {36, 45}, {46, 65}};

    public LinearLayout ll_filter;
    public TextView tv_clear;
    public TextView tv_save;
    public RadioGroup rg_age;
    public RadioGroup rg_gender;

    public boolean isSearch;
    public CommonFilterCache filterCache;
    /**
     * These are the cache maps the sections write to on save. drafts and boxes use the same
     * indexes.
     */
    public final List<Map<Integer, Item>> targets = new ArrayList<>();
    public final List<Map<Integer, Item>> drafts = new ArrayList<>();
    public final List<List<CheckBox>> boxes = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class's isResuming flag is set, view setup is skipped and none of the
        // fields below are set in that pass.
        if (isResuming.get())
            return;
        setContentView(R.layout.activity_user_filter);
        ll_filter = findViewById(R.id.ll_filter);
        tv_clear = findViewById(R.id.tv_clear);
        tv_save = findViewById(R.id.tv_save);

        isSearch = getIntent().getBooleanExtra("isSearch", false);
        // Recommend and search screens keep separate caches, so filters chosen in one do not
        // appear in the other.
        filterCache = isSearch ? CommonFilterCache.getSearchUserCacheInstance() : CommonFilterCache.getRecommendUserCacheInstance();
        // The incoming selectedCount is only logged. save recomputes the returned count from
        // scratch.
        Log.i(TAG, "搜索筛选:" + isSearch + ", 已选:" + getIntent().getIntExtra("selectedCount", 0));

        List<Item> edu = new ArrayList<>();
        // Education entries are rewrapped as plain Items so addSection can key them by id like the
        // other sections.
        for (EduItem e : EduItemHolder.INSTANCE.getDataNonNull(this)) {
            edu.add(new Item(e.getId(), e.getName()));
        }
        addSection("学历", edu, filterCache.getEduFilterCache());
        addSection("经验", new ArrayList<>(WorkExpItemHolder.INSTANCE.getDataNonNull(this)), filterCache.getExpFilterCache());
        addSection("求职状态", new ArrayList<>(WorkStatusItemHolder.INSTANCE.getDataNonNull(this)), filterCache.getWorkStatusCache());
        addSection("期望薪资", new ArrayList<>(SalaryFilterHolder.INSTANCE.getDataNonNull(this)), filterCache.getSalaryFilterCache());
        initAge();
        initGender();

        tv_clear.setOnClickListener(v -> {
            // Drafts are emptied first, so when each box is unchecked its listener finds nothing
            // left to remove. The caches stay untouched until save.
            for (int i = 0; i < drafts.size(); i++) {
                drafts.get(i).clear();
                for (CheckBox box : boxes.get(i)) {
                    box.setChecked(false);
                }
            }
            ((RadioButton) rg_age.getChildAt(0)).setChecked(true);
            ((RadioButton) rg_gender.getChildAt(0)).setChecked(true);
        });
        tv_save.setOnClickListener(this::save);
    }

    private TextView addTitle(String title) {
        TextView tv_title = new TextView(this);
        tv_title.setText(title);
        tv_title.setTextSize(15);
        tv_title.setPadding(0, Utility.dip2px(this, 12), 0, Utility.dip2px(this, 6));
        ll_filter.addView(tv_title);
        return tv_title;
    }

    /**
     * 添加一组可多选的条件
     */
    private void addSection(String title, List<? extends Item> items, Map<Integer, Item> target) {
        addTitle(title);
        Map<Integer, Item> draft = new LinkedHashMap<>(target);
        GridLayout grid = new GridLayout(this);
        grid.setColumnCount(3);
        List<CheckBox> sectionBoxes = new ArrayList<>();
        for (Item item : items) {
            CheckBox box = new CheckBox(this);
            box.setText(item.getName());
            box.setTextSize(13);
            // A box starts checked when its id is already in the cached selection. Items with
            // equal ids share one draft key, so unchecking either removes the shared entry.
            box.setChecked(draft.containsKey(item.getId()));
            // The listener is attached after setChecked, so prefilling does not write to the
            // draft. Later toggles add or remove the item by id.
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

    private void initAge() {
        addTitle("年龄");
        rg_age = new RadioGroup(this);
        rg_age.setOrientation(RadioGroup.HORIZONTAL);
        Map<Integer, Integer> ageCache = filterCache.getAgeCache();
        Integer min = ageCache.get(0);
        for (int i = 0; i < AGE_NAMES.length; i++) {
            RadioButton rb = new RadioButton(this);
            rb.setText(AGE_NAMES[i]);
            rb.setTextSize(13);
            rg_age.addView(rb);
            // Only the cached lower bound in slot 0 is compared. For example, a cached 26 checks
            // the 26-35 button. No cached bound selects no limit, and a value that matches no
            // range leaves every button unchecked.
            if ((i == 0 && min == null) || (i > 0 && min != null && AGE_RANGES[i][0] == min)) {
                rb.setChecked(true);
            }
        }
        ll_filter.addView(rg_age);
    }

    private void initGender() {
        addTitle("性别");
        rg_gender = new RadioGroup(this);
        rg_gender.setOrientation(RadioGroup.HORIZONTAL);
        String[] names = {"不限", "男", "女"};
        Integer gender = filterCache.getGenderCache();
        for (int i = 0; i < names.length; i++) {
            RadioButton rb = new RadioButton(this);
            rb.setText(names[i]);
            rb.setTextSize(13);
            rg_gender.addView(rb);
            // A gender of 1 or 2 checks the matching button, and null or 0 checks no limit. Any
            // other value checks nothing, and save then reads the group as no limit.
            if ((i == 0 && (gender == null || gender == 0)) || (gender != null && gender == i)) {
                rb.setChecked(true);
            }
        }
        ll_filter.addView(rg_gender);
    }

    /**
     * Returns the position of the checked radio button, or 0 (no limit) when none is checked.
     */
    private int checkedIndex(RadioGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (((RadioButton) group.getChildAt(i)).isChecked()) {
                return i;
            }
        }
        return 0;
    }

    public void save(View view) {
        if (!Utility.isValidClick())
            return;
        int selectedCount = 0;
        // Each cache map's contents are replaced in place rather than the map being swapped. Each
        // checked box counts once; for example, two educations and one salary add 3.
        for (int i = 0; i < targets.size(); i++) {
            targets.get(i).clear();
            targets.get(i).putAll(drafts.get(i));
            selectedCount += drafts.get(i).size();
        }
        Map<Integer, Integer> ageCache = filterCache.getAgeCache();
        // Age is cleared first so that no limit leaves the cache empty. A range writes the lower
        // bound to slot 0 and the upper bound to slot 1, so index 2 stores 26 and 35. A range
        // counts as one condition.
        ageCache.clear();
        int age = checkedIndex(rg_age);
        if (age > 0) {
            ageCache.put(0, AGE_RANGES[age][0]);
            ageCache.put(1, AGE_RANGES[age][1]);
            selectedCount++;
        }
        int gender = checkedIndex(rg_gender);
        // No limit is stored as null rather than 0. The values 1 and 2 are stored as they are, and
        // either counts as one condition.
        filterCache.setGenderCache(gender == 0 ? null : gender);
        if (gender > 0) {
            selectedCount++;
        }
        Log.i(TAG, "筛选条件数:" + selectedCount);
        Intent intent = new Intent();
        // A save always returns the count with RESULT_OK. Backing out without saving sets no
        // result here.
        intent.putExtra("selectedCount", selectedCount);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
