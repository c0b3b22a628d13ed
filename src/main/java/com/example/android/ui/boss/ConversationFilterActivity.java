/*
 * Lets the user pick one conversation source filter and one status filter from two tag rows, where
 * position 0 in each row means all, and returns the choice to the caller. Incoming extras seed
 * selectedCount and both filters, and the adapters preselect the matching tags. Every tap goes
 * through singleTagsSelection, which keeps each row to one selected tag, updates that row's filter
 * field and adjusts the count of rows narrowed beyond all. The title shows that count, and
 * saveSelection sends the count and both filters back under the same extra keys they were read
 * from.
 */
package com.example.android.ui.boss;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.Utility;
import com.hyphenate.common.data.holder.ConversationSourceFilterHolder;
import com.hyphenate.common.data.holder.ConversationStatusFilterHolder;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.utils.ConversationFilterType;
import com.hyphenate.easeui.utils.SpannableUtils;
import com.zhy.view.flowlayout.TagFlowLayout;

import f.r0.a.a.FlowLayout;
import f.r0.a.a.TagAdapter;
import f.r0.a.a.TagView;

public class ConversationFilterActivity extends EpinBaseActivity {

    public TagFlowLayout tag_source, tag_status;
    /**
     * Counts rows whose selection is a specific tag rather than all; singleTagsSelection moves it
     * up and down, and clearSelection resets it to zero.
     */
    public int selectedCount; // 已选中个数

    /**
     * A null filter means all for that row; otherwise it comes from a tag position through the
     * holder's getTypeById.
     */
    public ConversationFilterType statusFilter;
    public ConversationFilterType sourceFilter;

    public TextView tv_title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the base class's isResuming flag is set, layout and data setup are skipped
        // entirely.
        if (isResuming.get()) return;

        setContentView(com.example.jobAndroid.R.layout.activity_conversation_filter);
        tag_source = findViewById(com.example.jobAndroid.R.id.tag_source);
        tag_status = findViewById(com.example.jobAndroid.R.id.tag_status);
        tv_title = findViewById(com.example.jobAndroid.R.id.tv_title);

        initData();
    }

    private void initData() {
        Intent i = getIntent();
        if (i != null && i.getExtras() != null) {
            // The count and filters are read only when the intent has extras; otherwise the count
            // stays 0 and both filters stay null.
            selectedCount = i.getIntExtra("selectedCount", 0);
            if (selectedCount > 0) {
                initOrRefreshTitleWithCount();
            }
            statusFilter = (ConversationFilterType) i.getSerializableExtra("statusFilter");
            sourceFilter = (ConversationFilterType) i.getSerializableExtra("sourceFilter");
        }
        // Tags are built after the filters are read, because each row's initial selection is
        // looked up from them.
        initTags();
    }

    private void initOrRefreshTitleWithCount() {
        if (selectedCount == 0) {
            tv_title.setText("筛选");
        } else {
            // The prefix "筛选 • " is five characters, so colouring from index 5 covers just the
            // number: a count of 2 gives "筛选 • 2" with only the "2" in dark green.
            String temp = "筛选 • " + selectedCount;
            Spannable span = new SpannableString(temp);
            tv_title.setText(SpannableUtils.setTextColor(span,
                    getResources().getColor(R.color.colorDarkGreen),
                    5, span.length()));
        }
    }

    private void initSourceTag() {
        tag_source.setAdapter(new TagAdapter(ConversationSourceFilterHolder.INSTANCE.getDataNonNull(this)) {

            @Override
            public View getView(FlowLayout parent, int position, Object o) {
                TextView tv = (TextView)LayoutInflater.from(parent.getContext()).inflate(com.example.jobAndroid.R.layout.tag_tv_regular,
                        tag_source, false);
                tv.setText(o.toString());
                return tv;
            }
        });
        // Preselects the source tag whose id matches the incoming sourceFilter.
        tag_source.getAdapter().setSelectedList(ConversationSourceFilterHolder.INSTANCE.getIdByType(sourceFilter));
        // Feature 0 tells singleTagsSelection to update sourceFilter.
        tag_source.setOnTagClickListener((view, i, parent) -> singleTagsSelection((TagView) view, i, (TagFlowLayout) parent, 0));
    }

    private void initStatusTags() {
        tag_status.setAdapter(new TagAdapter(ConversationStatusFilterHolder.INSTANCE.getDataNonNull(this)) {
            @Override
            public View getView(FlowLayout parent, int position, Object o) {
                TextView tv = (TextView)LayoutInflater.from(parent.getContext()).inflate(com.example.jobAndroid.R.layout.tag_tv_regular,
                        tag_status, false);
                tv.setText(o.toString());
                return tv;
            }
        });
        tag_status.getAdapter().setSelectedList(ConversationStatusFilterHolder.INSTANCE.getIdByType(statusFilter));
        // Feature 1 tells singleTagsSelection to update statusFilter.
        tag_status.setOnTagClickListener((view, i, parent) ->
                singleTagsSelection((TagView) view, i, (TagFlowLayout) parent, 1));
    }

    private void initTags() {
        initSourceTag();

        initStatusTags();
    }

    /**
     * Handles a tap in either row and always returns true. Tapping all resets the row to tag 0 and
     * clears the filter. Checking another tag makes it the row's only selection and stores its
     * type. Unchecking that tag falls back to all.
     */
    private boolean singleTagsSelection(TagView view, int position, TagFlowLayout
            tagFlowLayout, int feature) {
        int selectedSize = tagFlowLayout.getSelectedList().size();
        if (position == 0) { // 点击了全部
            // A selected list longer than one means a specific tag was still selected in this row,
            // so the row stops counting.
            if (selectedSize > 1) {
                selectedCount--;
                initOrRefreshTitleWithCount();
            }
            tagFlowLayout.getAdapter().setSelectedList(0);
            switch (feature) {
                case 0:
                    sourceFilter = null;
                    break;
                case 1:
                    statusFilter = null;
                    break;
                default:
                    break;
            }

            return true;
        }
        if (view.isChecked()) {
            // If all is still in the list, the row moves from all to a specific tag and counts
            // once; switching between two specific tags leaves the count unchanged.
            if (tagFlowLayout.getSelectedList().contains(0)) selectedCount++;
            tagFlowLayout.getAdapter().setSelectedList(position);
            switch (feature) {
                case 0:
                    sourceFilter =  ConversationSourceFilterHolder.INSTANCE.getTypeById(position);
                    break;
                case 1:
                    statusFilter =  ConversationStatusFilterHolder.INSTANCE.getTypeById(position);
                    break;
                default:
                    break;
            }
        } else {
            tagFlowLayout.getAdapter().setSelectedList(0);
            // Unchecking the row's only specific tag returns it to all, so one fewer row counts.
            selectedCount--;
            switch (feature) {
                case 0:
                    sourceFilter = null;
                    break;
                case 1:
                    statusFilter = null;
                    break;
                default:
                    break;
            }
        }
        initOrRefreshTitleWithCount();
        return true;
    }

    public void clearSelection(View view) {
        // Returns early when Utility.isValidClick rejects the click.
        if (!Utility.isValidClick()) return;

        // Both rows go back to all, matching the zero count and the null filters set below.
        tag_status.getAdapter().setSelectedList(0);
        tag_source.getAdapter().setSelectedList(0);
        selectedCount = 0;
        statusFilter = null;
        sourceFilter = null;
        initOrRefreshTitleWithCount();
    }

    public void saveSelection(View view) {
        if (!Utility.isValidClick()) return;

        // The extras are added to the same Intent object handed to setResult, under the keys that
        // initData reads.
        Intent i = new Intent();
        setResult(RESULT_OK, i);
        i.putExtra("selectedCount", selectedCount);
        i.putExtra("statusFilter", statusFilter);
        i.putExtra("sourceFilter", sourceFilter);
        finish();
    }
}
