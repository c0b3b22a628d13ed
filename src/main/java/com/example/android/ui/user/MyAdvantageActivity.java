/*
 * Lets the user edit their "advantage" text, limited to 140 counted characters, with a live
 * counter that turns red when the text is empty or over the limit. When launched with the "edit"
 * extra, the save button sends the text to the server on a worker thread; otherwise it hands the
 * text back to the caller as the "value" extra of an OK result. The initial text and its stored
 * copy in oldValue drive the unsaved-changes prompt in back(). A collapsible panel cycles through
 * sample texts from UserAdvantageSampleHolder. A global layout listener measures the soft keyboard
 * once, resizes the editor to fit above it, and reveals the root layout.
 */
package com.example.android.ui.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.UserApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.user.UserAdvantageSampleHolder;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.model.AdvItem;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.UserHead;
import com.hyphenate.common.model.user.User;
import com.hyphenate.common.model.user.UserInfo;
import com.hyphenate.common.utils.StringUtil;
import com.hyphenate.common.utils.progress.NormalProgressDialog;
import com.hyphenate.easeui.widget.EaseAlertDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MyAdvantageActivity extends EpinBaseActivity {

    public EditText et_msg;
    public TextView tv_count;
    public TextView tv_check;
    public TextView iv_ok;
    public LinearLayout ll_info;
    public TextView tv_total;
    public User user;
    /**
     * Text loaded by initValue; back() compares the current text against it to decide whether to
     * ask before leaving.
     */
    public String oldValue = "";

    public TextView sample_title;
    public TextView sample_content;
    public ImageView iv_arrow;

    /**
     * Read from the "edit" boolean extra: true means save to the server and label the button with
     * the save text; false means only return the text to the caller.
     */
    public boolean isEdit = false;

    /**
     * Replaced in onCreate by the holder's list before initData runs; the cycling logic in
     * fillOtherSample indexes into it.
     */
    public List<AdvItem> sampleList = new ArrayList<>();
    /**
     * Indices of samples already shown in the current round; fillOtherSample clears it once every
     * index has been used.
     */
    public Set<Integer> shownSampleIndex = new HashSet<>();

    /**
     * Created on the thread that builds the activity and used in onCreate for the delayed reveal
     * of the root layout.
     */
    public final Handler handler = new Handler();

    /**
     * Maximum counted length, shown as "/140" in tv_total and checked by both the counter colour
     * and the save click.
     */
    public int limit = 140;

    /**
     * Must run after setContentView, since it looks up every view; the count colour is set here
     * because the TextWatcher only fires on later edits.
     */
    private void initData() {
        et_msg = findViewById(R.id.et_msg);
        tv_count = findViewById(R.id.tv_count);
        tv_total = findViewById(R.id.tv_count_total);
        tv_check = findViewById(R.id.tv_check);
        iv_ok = findViewById(R.id.iv_ok);
        ll_info = findViewById(R.id.ll_info);
        sample_title = findViewById(R.id.sample_title);
        sample_content = findViewById(R.id.sample_content);
        iv_arrow = findViewById(R.id.iv_arrow);

        tv_total.setText("/" + limit);

        user = UserData.INSTANCE.getUser(this);
        if (user != null) {
            // A "value" extra passed by the caller takes precedence over the advantage stored on
            // the cached user; with no cached user the editor stays empty and oldValue stays "".
            String value = getIntent().getStringExtra("value");
            initValue(value == null ? user.getUserInfo().getAdvantage() : value);
        }

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            isEdit = intent.getExtras().getBoolean("edit");
        }
        et_msg.requestFocus();

        if (isEdit) {
            iv_ok.setText("保存");
        }

        // Same colour rule as in the TextWatcher: 0 or more than 140 is red, 1 to 140 is green.
        int totalNumber = Utility.getCount(et_msg);
        if (totalNumber == 0 || totalNumber > limit) {
            tv_count.setTextColor(Color.RED);
        } else {
            tv_count.setTextColor(getResources().getColor(R.color.colorGreen));
        }
    }

    /**
     * Runs after initData, so the watcher only reacts to typing, not to the initial setText in
     * initValue.
     */
    private void initListener() {
        //显示软件盘
        Utility.showSoftBoard(this);
        et_msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The count comes from Utility.getCount rather than s.length(), so the number
                // shown is whatever that helper counts for the field.
                int totalNumber = Utility.getCount(et_msg);
                tv_count.setText("" + totalNumber);
                if (totalNumber == 0 || totalNumber > limit) {
                    tv_count.setTextColor(Color.RED);
                } else {
                    tv_count.setTextColor(getResources().getColor(R.color.colorGreen));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Order of checks: click/network guard, then length over limit, then blank after trim;
        // only text that passes all three reaches submit.
        iv_ok.setOnClickListener(v -> {
            if (!Utility.isValidClickWithNetWorkCheck(this)) {
                return;
            }
            String msg = et_msg.getText().toString();
            int totalNumber = Utility.getCount(et_msg);
            if (totalNumber > limit) {
                Utility.showToastMsg("最多不能超过" + limit + "个字", this);
                return;
            }
            if (msg.trim().isEmpty()) {
                Utility.showToastMsg("我的优势不能为空", this);
            } else {
                submit();
            }
        });
    }

    /**
     * A null value becomes "" so that oldValue is never null and the equals check in back() works.
     */
    private void initValue(String value) {
        if (value == null) {
            value = "";
        }
        et_msg.setText(value);
        oldValue = value;
        tv_count.setText("" + StringUtil.getCount(value));
    }

    private void showErrorToast() {
        runOnUiThread(() -> Utility.showToastMsg("保存我的优势失败", MyAdvantageActivity.this));
    }

    /**
     * Non-edit mode ends here with the raw, untrimmed text as the result. Edit mode shows a
     * progress dialog and posts on a new thread.
     */
    private void submit() {
        if (!isEdit) {
            Intent intent = new Intent();
            intent.putExtra("value", et_msg.getText().toString());
            setResult(Activity.RESULT_OK, intent);
            finish();
            return;
        }
        NormalProgressDialog.showLoading(this, "正在保存...");
        new Thread(() -> {
            UserInfo userInfo = user.getUserInfo();
            // The UserInfo from the cached user gets the new advantage and is sent whole as the
            // request body, keyed by its uuid and the cached token.
            userInfo.setAdvantage(et_msg.getText().toString());
            RequestInfo<UserInfo> request = new RequestInfo<>();
            request.setUuid(user.getUserInfo().getUuid());
            request.setToken(IdentityCache.INSTANCE.getToken(MyAdvantageActivity.this));
            request.setRequestBody(userInfo);
            ResponseBody<UserHead> response = UserApiImpl.getInstance().postUserInfo(request, MyAdvantageActivity.this);
            NormalProgressDialog.stopLoading();
            // Only code 200 counts as success; a null response or any other code shows the failure
            // toast via runOnUiThread and keeps the screen open.
            if (response == null || response.getCode() != 200) {
                showErrorToast();
            } else {
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            }
        }).start();
    }

    @Override
    public void back(View view) {
        // Leaving without a prompt happens when the field is empty or unchanged from oldValue; in
        // that case the caller gets RESULT_OK with an empty intent.
        String newValue = et_msg.getText().toString();
        if (newValue.length() > 0 && !newValue.equals(oldValue)) {
            // The callback finishes the activity only when isCancel is true; otherwise the dialog
            // is dismissed and editing continues.
            Dialog builder = new EaseAlertDialog(MyAdvantageActivity.this, null, "修改内容未保存,确定退出？",
                    null, (isCancel, selectedItems) -> {
                if (isCancel) {
                    finish();
                }
            }, true);
            builder.show();
            Window window = builder.getWindow();
            window.setBackgroundDrawableResource(com.hyphenate.easeui.R.drawable.round_white);
        } else {
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }
    }

    /**
     * Toggles the sample panel. A visibility of INVISIBLE matches neither case and leaves
     * everything as it is.
     */
    public void onCheckOthers(View v) {
        switch (ll_info.getVisibility()) {
            case View.VISIBLE:
                ll_info.setVisibility(View.GONE);
                iv_arrow.setImageDrawable(getDrawable(R.mipmap.arrow_down_small));
                break;
            // A sample is filled only on the first opening, while the title is still empty; later
            // sample changes come from onSampleChange.
            case View.GONE:
                if (sample_title.getText().toString().isEmpty()) {
                    fillOtherSample();
                }
                Utility.hideActivitySoftKeyboard(this);
                iv_arrow.setImageDrawable(getDrawable(R.mipmap.arrow_up_small));
                ll_info.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Shows the lowest index not yet shown. For example, with 3 samples, successive calls show 0,
     * 1 and 2; the fourth call finds all used, clears the set and shows 0 again.
     */
    private void fillOtherSample() {
        if (sampleList.isEmpty()) {
            return;
        }
        for (int i = 0; i < sampleList.size(); i++) {
            if (!shownSampleIndex.contains(i)) {
                fillOtherSample(i);
                return;
            }
        }
        shownSampleIndex.clear();
        // An empty sampleList returned above, so index 0 exists here.
        fillOtherSample(0);
    }

    private void fillOtherSample(int index) {
        sample_title.setText(sampleList.get(index).getName());
        sample_content.setText(sampleList.get(index).getContent());
        shownSampleIndex.add(index);
    }

    public void onSampleChange(View v) {
        fillOtherSample();
    }

    /**
     * mWindowHeight is the visible height at the first layout pass; softKeyboardHeight stays 0
     * until the first height change and is then never recomputed.
     */
    public int mWindowHeight = 0;
    public int softKeyboardHeight = 0;
    public ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);    // 获取当前窗口可视区域大小
            int h = r.height();
            // The first callback only records the baseline height. A later differing height is
            // taken as the keyboard opening, which showSoftBoard in initListener triggers.
            if (mWindowHeight == 0) {
                mWindowHeight = h;
            } else {
                if (mWindowHeight != h) {
                    if (softKeyboardHeight == 0) {
                        softKeyboardHeight = mWindowHeight - h;

                        System.out.println("SoftKeyboard height = " + softKeyboardHeight);

                        // Example: baseline 2000 px and visible 1200 px give a keyboard height of
                        // 800, and the editor is set to 1200 minus the pixel value Utility.dip2px
                        // returns for 150.
                        int editHeight = h - Utility.dip2px(MyAdvantageActivity.this, 150);
                        ViewGroup.LayoutParams layoutParams = et_msg.getLayoutParams();
                        layoutParams.height = editHeight;
                        et_msg.setLayoutParams(layoutParams);

                        findViewById(R.id.rl_root).setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class's isResuming flag is set, no layout, views or listeners are set up.
        if (isResuming.get()) {
            return;
        }
        setContentView(R.layout.activity_my_advantage);
        sampleList = UserAdvantageSampleHolder.INSTANCE.getDataNonNull(this);
        initData();
        initListener();
        // Registered on the decor view's observer and removed in onDestroy, so it stops running
        // with the activity.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);

        // Reveals the root layout after 500 ms even if the layout listener never sees a height
        // change.
        handler.postDelayed(() -> findViewById(R.id.rl_root).setVisibility(View.VISIBLE), 500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
    }
}
