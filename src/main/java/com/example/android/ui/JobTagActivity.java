/*
 * Lets the user pick up to maxCount tags for jobId from a server list and from custom entries,
 * then returns the picks. initData reads the intent and fetches tag names on a background thread.
 * initTags then moves prior values missing from that list into selfDatas and binds both
 * TagFlowLayouts on the UI thread with earlier selections restored. One shared click listener adds
 * names to or removes them from values, or opens an input dialog for the trailing TAG_SELF entry.
 * addSelfTag selects a case-insensitive match or inserts a new tag.
 */
package com.example.android.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.StaticDataApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.model.Item;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.utils.StringUtil;
import com.hyphenate.common.utils.progress.NormalLoadingDialog;
import com.zhy.view.flowlayout.TagFlowLayout;

import f.r0.a.a.a_2;
import f.r0.a.a.c_2;
import f.r0.a.a.d_2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class JobTagActivity extends EpinBaseActivity {

    /**
     * validateSelfTag rejects custom tags containing either the ASCII or the full-width comma.
     */
    public static final String[] UNSUPPORTED_CHARS = {",", "，"};
    public TextView tv_save, tv_title, tv_note;
    public TagFlowLayout tagFlowLayout, tagFlowLayoutSelf;
    public Button bt_back;
    public int jobId, maxCount;
    /**
     * Once bound, selfDatas ends with TAG_SELF, which is why the loops in addSelfTag stop at
     * size() - 1.
     */
    public List<String> datas, selfDatas;
    /**
     * values is the list returned on save; it mixes names from both layouts in the order they were
     * picked.
     */
    public ArrayList<String> values;
    public String TAG_SELF = "+ 自定义";
    /**
     * Set when TAG_SELF's view is inflated; the listener compares against it to tell the add entry
     * apart from ordinary tags.
     */
    public View selfView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isResuming.get()) {
            return;
        }
        setContentView(R.layout.activity_job_tag);
        tv_save = findViewById(R.id.tv_save);
        tv_title = findViewById(R.id.tv_title);
        tv_note = findViewById(R.id.tv_note);
        bt_back = findViewById(R.id.bt_back);
        tagFlowLayout = findViewById(R.id.job_tags_layout);
        tagFlowLayoutSelf = findViewById(R.id.job_tags_layout_self);
        // The fetch thread dismisses the loader once the response returns, whether or not it is
        // null.
        NormalLoadingDialog.showLoading(this);
        initData();
        initListener();

    }

    private void initData() {
        Intent intent = getIntent();
        datas = new ArrayList<>();
        String authToken = IdentityCache.INSTANCE.getToken(this);
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                jobId = intent.getIntExtra("jobId", 0);
                // A missing extra starts with an empty selection.
                values = intent.getStringArrayListExtra("tagValues");
                if (values == null) {
                    values = new ArrayList<>();
                }
                // These reads happen only when the intent carries extras.
                maxCount = intent.getIntExtra("maxCount", 3);
            }
        }
        // A maxCount of exactly 8 switches to keyword mode: it changes this text, the dialog title
        // and hint, adds a 16-character input filter and changes the wording of the validation
        // messages.
        if (maxCount == 8) {
            tv_note.setText(getString(R.string.position_keyword_desc));
            tv_title.setText(getString(R.string.position_keyword_title));
        }
        selfDatas = new ArrayList<>();
        // The request runs off the UI thread, and initTags runs only for a non-null response, so a
        // null response leaves both layouts without adapters.
        new Thread(() -> {
            ResponseBody<List<Item>> responseBody = StaticDataApiImpl.getInstance().getPositionTagByJobId(jobId, authToken);
            NormalLoadingDialog.stopLoading();
            if (responseBody != null) {
                List<Item> itemList = responseBody.getData();
                if (itemList != null) {
                    for (Item item : itemList) {
                        datas.add(item.getName());
                    }
                }

                initTags();
            }
        }).start();
    }

    private void initTags() {
        // Example: datas [A, B] and values [B, X] give selfDatas [X], so X reappears as a
        // selectable custom tag.
        Set<String> tmpDatas = new HashSet<>(datas);
        for (String value : values) {
            if (!tmpDatas.contains(value)) {
                selfDatas.add(value);
            }
        }
        // Setting adapters and selections touches views, so this work is posted from the fetch
        // thread to the UI thread.
        runOnUiThread(() -> {
                    tagFlowLayout.setAdapter(new c_2<String>(datas) {
                        @Override
                        public View getView(a_2 parent, int position, String o) {
                            TextView tv = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.tv, tagFlowLayout, false);
                            tv.setText(o.toString());
                            return tv;
                        }
                    });
                    Set<Integer> selectedPos = new HashSet<>(),
                            selectedPosSelf = new HashSet<>();
                    // Each value marks only its first matching index in each list; indices are
                    // gathered before TAG_SELF is appended, so they line up with the adapter
                    // positions.
                    for (String value : values) {
                        for (int i = 0; i < datas.size(); i++) {
                            if (value.equals(datas.get(i))) {
                                selectedPos.add(i);
                                break;
                            }
                        }
                        for (int i = 0; i < selfDatas.size(); i++) {
                            if (value.equals(selfDatas.get(i))) {
                                selectedPosSelf.add(i);
                                break;
                            }
                        }
                    }
                    // Appending TAG_SELF last keeps it unselected and at the end of the custom
                    // layout.
                    selfDatas.add(TAG_SELF);
                    tagFlowLayout.getAdapter().setSelectedList(selectedPos);
                    tagFlowLayout.setOnTagClickListener(onTagClickListener);
                    tagFlowLayoutSelf.setAdapter(new SelfTagAdapter(selfDatas));
                    tagFlowLayoutSelf.getAdapter().setSelectedList(selectedPosSelf);
                    tagFlowLayoutSelf.setOnTagClickListener(onTagClickListener);
                }
        );


    }


    private void initListener() {
        tv_save.setOnClickListener(v -> {
            if (!Utility.isValidClick()) {
                return;
            }
            if (values.size() == 0) {
                Utility.showToastMsg("至少选择一个标签", this);
                return;
            }
            Intent intent = new Intent();
            intent.putStringArrayListExtra("tagValues", values);
            setResult(RESULT_OK, intent);
            finish();
        });
        bt_back.setOnClickListener(v -> {
            // Back still reports RESULT_OK, but its intent carries no "tagValues", unlike save.
            setResult(RESULT_OK, new Intent());
            finish();
        });
    }

    public class SelfTagAdapter extends c_2<String> {

        public SelfTagAdapter(List<String> datas) {
            super(datas);
        }

        @Override
        public View getView(a_2 parent, int position, String o) {
            TextView tv;
            // TAG_SELF uses its own layout, and its view is remembered for the listener; every
            // other name uses R.layout.tv.
            if (TAG_SELF.equals(o)) {
                tv = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_tag_self, tagFlowLayout, false);
                selfView = tv;
            } else {
                tv = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.tv, tagFlowLayout, false);
            }
            tv.setText(o);
            return tv;
        }

        /**
         * addSelfTag calls this after inserting into selfDatas so the layout redraws.
         */
        public void refresh() {
            notifyDataChanged();
        }
    }


    public TagFlowLayout.OnTagClickListener onTagClickListener = (view, position, parent) -> {
        d_2 tfTv = (d_2) view;
        // A tap on the add entry changes nothing in values: it shows a toast when values already
        // holds maxCount names and otherwise opens the input dialog.
        if (tfTv.getTagView() == selfView) {
            if (values.size() >= maxCount) {
                Utility.showToastMsg("最多可选" + maxCount + "个", this);
                return false;
            }
            View tagDialog = View.inflate(this, R.layout.tag_dialog, null);
            TextView tv_ok = tagDialog.findViewById(R.id.tv_ok),
                    pop_title = tagDialog.findViewById(R.id.pop_title),
                    tv_cancel = tagDialog.findViewById(R.id.tv_cancel);
            EditText et_input = tagDialog.findViewById(R.id.et_input);

            if (maxCount == 8) {
                pop_title.setText("添加职位关键词, 不超过8个字");
                et_input.setHint("输入职位关键词");
                // The filter limits raw characters to 16, while validateSelfTag separately rejects
                // a StringUtil.getCount above 8.
                et_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            }
            et_input.requestFocus();
            AlertDialog dialog = new AlertDialog.Builder(this).setView(tagDialog).create();
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            dialog.show();
            tv_cancel.setOnClickListener(v -> dialog.dismiss());
            tv_ok.setOnClickListener(v -> {
                if (!Utility.isValidClick()) {
                    return;
                }
                String value = et_input.getText().toString().trim();
                // The dialog stays open on invalid input so the text can be corrected.
                if (validateSelfTag(value)) {
                    addSelfTag(value);
                    dialog.dismiss();
                }
            });
            return true;
        } else if (tfTv.isChecked()) {
            if (values.size() >= maxCount) {
                Utility.showToastMsg("最多可选" + maxCount + "个", this);
                ((d_2) view).setChecked(false);
                return false;
            }
            // position indexes the list behind whichever layout was tapped, so the parent check
            // picks datas or selfDatas.
            return parent == tagFlowLayoutSelf ? values.add(selfDatas.get(position))
                    : values.add(datas.get(position));
        } else {
            // List.remove drops the first equal name, so unchecking removes one occurrence from
            // values.
            return parent == tagFlowLayoutSelf ? values.remove(selfDatas.get(position))
                    : values.remove(datas.get(position));
        }
    };

    private boolean validateSelfTag(String value) {
        String type = "标签";
        if (maxCount == 8) {
            type = "职位关键词";
        }
        // Checks run in order (empty, length by StringUtil.getCount, commas), and the first
        // failure shows a toast and returns false.
        if (TextUtils.isEmpty(value)) {
            Utility.showToastMsg("请输入" + type, this);
            return false;
        } else if (StringUtil.getCount(value) > 8) {
            Utility.showToastMsg(type + "不能超过8个字符", this);
            return false;
        }
        for (String unSupportedChar : UNSUPPORTED_CHARS) {
            if (value.contains(unSupportedChar)) {
                Utility.showToastMsg(type + "不能包含逗号", this);
                return false;
            }
        }
        return true;
    }

    /**
     * Matching is case-insensitive: an existing tag is selected instead of added twice, and its
     * existing spelling is what goes into values.
     */
    private void addSelfTag(String value) {
        // check if the self tag has existed in datas list
        boolean isExist = false;
        // Both selected sets are updated in place and written back with setSelectedList, so the
        // layouts and values stay in step.
        Set<Integer> posSet = tagFlowLayout.getSelectedList(),
                posSetSelf = tagFlowLayoutSelf.getSelectedList();
        // Example: if datas holds "Java" and the input is "java", "Java" is selected and added to
        // values, and no new tag is created.
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).equalsIgnoreCase(value.trim())) {
                if (!posSet.contains(i)) {
                    values.add(datas.get(i));
                    posSet.add(i);
                    tagFlowLayout.getAdapter().setSelectedList(posSet);
                }
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            // check if the self tag has existed in selfDatas list
            for (int i = 0; i < selfDatas.size() - 1; i++) {
                if (selfDatas.get(i).equalsIgnoreCase(value.trim())) {
                    if (!posSetSelf.contains(i)) {
                        posSetSelf.add(i);
                        values.add(selfDatas.get(i));
                        tagFlowLayoutSelf.getAdapter().setSelectedList(posSetSelf);
                    }
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                // Inserting at index 0 shifts every existing custom position by one, so the old
                // selected set is stale and is rebuilt from values below.
                selfDatas.add(0, value);
                values.add(value);
                ((SelfTagAdapter) tagFlowLayoutSelf.getAdapter()).refresh();
                Set<Integer> newPosSet = new HashSet<>();
                // Example: selfDatas [X, TAG_SELF] with X selected; adding Y gives [Y, X,
                // TAG_SELF], and values [X, Y] maps to positions {1, 0}.
                for (String val : values) {
                    for (int i = 0; i < selfDatas.size() - 1; i++) {
                        if (val.equals(selfDatas.get(i))) {
                            newPosSet.add(i);
                            break;
                        }
                    }
                }
                tagFlowLayoutSelf.getAdapter().setSelectedList(newPosSet);
            }
        }
    }
}
