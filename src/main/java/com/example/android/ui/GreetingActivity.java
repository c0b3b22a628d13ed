/*
 * Shows the greeting messages for the current role and lets the person pick one, add their own,
 * and turn greetings on or off. onCreate binds the views and calls initData, which reads the role
 * from the intent, loads the list and the stored profile settings, and wires the list and switch
 * clicks. Each change runs a blocking request on the network thread pool: role 1 goes through
 * UserApiImpl and the cached user profile, role 2 through RecruiterApiImpl and the recruiter
 * profile. Only after a 200 reply does the code, back on the UI thread, update the cached profile
 * and the adapter.
 */
package com.example.android.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.android.adapter.GreetingAdapter;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.RecruiterApiImpl;
import com.hyphenate.common.api.UserApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.GreetingItemHolder;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.model.GreetingItem;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalProgressDialog;
import com.suke.widget.SwitchButton;

import org.json.JSONObject;

import java.util.List;

public class GreetingActivity extends EpinBaseActivity {

    /**
     * The list the adapter shows. initData fills it from GreetingItemHolder and may append the
     * custom entry, and addSelfGreeting appends to it. List click positions index into it.
     */
    public List<GreetingItem> greetingItems;

    public ListView lv_greeting;

    public SwitchButton switchGreeting;

    public LinearLayout ll_open;

    public LinearLayout ll_switch;

    public GreetingAdapter greetingAdapter;

    /**
     * In the network methods, 1 selects the user side and 2 the recruiter side, and any other
     * value sends no request. initData treats every value other than 1 as the recruiter side.
     */
    public int role;

    /**
     * Index in greetingItems of the entry whose id matches the stored greeting id. It stays 0 when
     * nothing matches, and initData calls select only when it is above 0.
     */
    public int selectedPosition = 0;

    /**
     * 1 means greetings are on, shown by a checked switch and a visible ll_open. Any other value
     * hides ll_open.
     */
    public int greetingStatus;

    /** Drops an earlier custom greeting (id 999) from the list, so a new one takes its place. */
    private void removeSelfGreeting() {
        for (int i = greetingItems.size() - 1; i >= 0; i--) {
            if (greetingItems.get(i).getId() == 999) {
                greetingItems.remove(i);
            }
        }
    }

    /**
     * Saves the typed text as the profile's greeting under id 999. On a 200 reply it replaces any
     * earlier id-999 entry with it at the end of the list and selects it.
     */
    private void addSelfGreeting(String content) {

        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            RequestInfo<String> requestInfo = new RequestInfo<>();
            // The body is built by hand, so JSONObject.quote escapes quotes, backslashes and
            // control characters to keep the JSON valid. For example, the input a"b is sent as
            // "a\"b".
            requestInfo.setRequestBody("{\"greetingId\":999"
                    + ",\"greetingContent\":" + JSONObject.quote(content) + "}");
            if (role == 1) {
                requestInfo.setToken(IdentityCache.INSTANCE.getToken(GreetingActivity.this));
                requestInfo.setUuid(IdentityCache.INSTANCE.getUuid(GreetingActivity.this));
                // The API call blocks this pool thread, so the loading dialog brackets it and is
                // stopped before the reply is checked.
                NormalProgressDialog.showLoading(GreetingActivity.this);
                ResponseBody responseBody = UserApiImpl.getInstance().patchUserInfo(requestInfo, GreetingActivity.this);
                NormalProgressDialog.stopLoading();
                // When authenticationValid returns false for the reply code, the method ends with
                // no list or profile change.
                if (responseBody != null && !Utility.authenticationValid(GreetingActivity.this, responseBody.getCode())) {
                    return;
                }
                if (responseBody != null && responseBody.getCode() == 200) {
                    // The profile cache and the adapter change only on the UI thread and only
                    // after the server accepted, so a failed request leaves both as they were.
                    runOnUiThread(() -> {
                        UserData.INSTANCE.getUser(GreetingActivity.this)
                                .getUserInfo().setGreetingContent(content);
                        UserData.INSTANCE.getUser(GreetingActivity.this)
                                .getUserInfo().setGreetingId(999);
                        removeSelfGreeting();
                        greetingItems.add(GreetingItem.newInstance(999, content));
                        greetingAdapter.setData(greetingItems);
                        // The new entry is always last, so size - 1 selects it. With three preset
                        // greetings, the custom one lands at index 3.
                        greetingAdapter.select(greetingItems.size() - 1);
                        greetingAdapter.notifyDataSetChanged();
                    });
                } else {
                    runOnUiThread(() -> {
                        Utility.showErrorMsgByResponse(responseBody, GreetingActivity.this);
                    });
                }
            }

            // Same steps for the recruiter side, except that patchRecruiterInfo takes no Context
            // and the content is stored on the recruiter profile.
            if (role == 2) {
                requestInfo.setToken(IdentityCache.INSTANCE.getToken(GreetingActivity.this));
                requestInfo.setUuid(IdentityCache.INSTANCE.getUuid(GreetingActivity.this));
                NormalProgressDialog.showLoading(GreetingActivity.this);
                ResponseBody responseBody = RecruiterApiImpl.getInstance().patchRecruiterInfo(requestInfo);
                NormalProgressDialog.stopLoading();
                if (!Utility.authenticationValid(GreetingActivity.this, responseBody.getCode())) {
                    return;
                }
                if (responseBody != null && responseBody.getCode() == 200) {
                    runOnUiThread(() -> {
                        RecruiterData.INSTANCE.getRecruiter(GreetingActivity.this)
                                .getRecruiterInfo().setGreetingContent(content);
                        RecruiterData.INSTANCE.getRecruiter(GreetingActivity.this)
                                .getRecruiterInfo().setGreetingId(999);
                        removeSelfGreeting();
                        greetingItems.add(GreetingItem.newInstance(999, content));
                        greetingAdapter.setData(greetingItems);
                        greetingAdapter.select(greetingItems.size() - 1);
                        greetingAdapter.notifyDataSetChanged();
                    });
                } else {
                    runOnUiThread(() -> {
                        Utility.showErrorMsgByResponse(responseBody, GreetingActivity.this);
                    });
                }
            }
        });
    }

    /**
     * Sends the clicked entry's id as the profile's greeting. On a 200 reply it stores that id in
     * the cached profile and moves the adapter selection. The id is read on the calling thread
     * before the task is queued, so later changes to greetingItems do not alter what is sent.
     */
    private void changeSelectedGreeting(final int selectedPosition) {

        int selectedGreetingId = greetingItems.get(selectedPosition).getId();

        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            RequestInfo<String> requestInfo = new RequestInfo<>();
            // The body carries only greetingId, for example {"greetingId":3} for an entry with id
            // 3.
            requestInfo.setRequestBody("{\"greetingId\":" + selectedGreetingId + "}");
            if (role == 1) {
                requestInfo.setToken(IdentityCache.INSTANCE.getToken(GreetingActivity.this));
                requestInfo.setUuid(IdentityCache.INSTANCE.getUuid(GreetingActivity.this));
                NormalProgressDialog.showLoading(GreetingActivity.this);
                ResponseBody responseBody = UserApiImpl.getInstance().patchUserInfo(requestInfo, GreetingActivity.this);
                NormalProgressDialog.stopLoading();
                if (!Utility.authenticationValid(GreetingActivity.this, responseBody.getCode())) {
                    return;
                }
                if (responseBody != null && responseBody.getCode() == 200) {
                    runOnUiThread(() -> {
                        UserData.INSTANCE.getUser(GreetingActivity.this)
                                .getUserInfo().setGreetingId(selectedGreetingId);
                        // The highlight moves only after success, so a failed request keeps the
                        // previous selection.
                        greetingAdapter.select(selectedPosition);
                    });
                } else {
                    runOnUiThread(() -> {
                        Utility.showErrorMsgByResponse(responseBody, GreetingActivity.this);
                    });
                }
            }

            // Recruiter side of the same request, storing the id on the cached recruiter profile.
            if (role == 2) {
                requestInfo.setToken(IdentityCache.INSTANCE.getToken(GreetingActivity.this));
                requestInfo.setUuid(IdentityCache.INSTANCE.getUuid(GreetingActivity.this));
                NormalProgressDialog.showLoading(GreetingActivity.this);
                ResponseBody responseBody = RecruiterApiImpl.getInstance().patchRecruiterInfo(requestInfo);
                NormalProgressDialog.stopLoading();
                if (!Utility.authenticationValid(GreetingActivity.this, responseBody.getCode())) {
                    return;
                }
                if (responseBody != null && responseBody.getCode() == 200) {
                    runOnUiThread(() -> {
                        RecruiterData.INSTANCE.getRecruiter(GreetingActivity.this)
                                .getRecruiterInfo().setGreetingId(selectedGreetingId);
                        greetingAdapter.select(selectedPosition);
                    });
                } else {
                    runOnUiThread(() -> {
                        Utility.showErrorMsgByResponse(responseBody, GreetingActivity.this);
                    });
                }

            }
        });
    }

    /**
     * Reads the role and current settings, then builds the adapter and wires the clicks. It
     * returns early, with no adapter set, when there is no intent or when the cached profile is
     * missing.
     */
    private void initData() {

        if (getIntent() == null) {
            return;
        }

        // Role defaults to 1, the user side, when the intent has no role extra.
        role = getIntent().getIntExtra("role", 1);
        greetingItems = GreetingItemHolder.getInstanceByRole(role).getDataNonNull(this);
        int selectedGreetingId;
        // A missing cached profile surfaces as a NullPointerException in these chained getters. It
        // is handled like a 401 reply by passing that code to authenticationValid, and setup
        // stops.
        try {
            greetingStatus = role == 1
                    ? UserData.INSTANCE.getUser(GreetingActivity.this).getUserInfo().getGreetingStatus()
                    : RecruiterData.INSTANCE.getRecruiter(GreetingActivity.this).getRecruiterInfo().getGreetingStatus();
            selectedGreetingId = role == 1
                    ? UserData.INSTANCE.getUser(GreetingActivity.this).getUserInfo().getGreetingId()
                    : RecruiterData.INSTANCE.getRecruiter(GreetingActivity.this).getRecruiterInfo().getGreetingId();
        } catch (NullPointerException e) {
            Utility.authenticationValid(this, 401);
            return;
        }
        if (greetingStatus == 1) {
            switchGreeting.setChecked(true);
            ll_open.setVisibility(View.VISIBLE);
        } else {
            ll_open.setVisibility(View.GONE);
        }
        // The switch stays disabled so a direct tap never flips it. Its state follows ll_switch
        // clicks and is set only after the server accepts, by enabling it briefly in
        // switchGreetingStatus.
        switchGreeting.setEnabled(false);
        greetingAdapter = new GreetingAdapter(this, greetingItems, 0, role);
        lv_greeting.setAdapter(greetingAdapter);
        // Each tap must pass the click and network check. The position is the index into
        // greetingItems.
        lv_greeting.setOnItemClickListener((parent, view, position, id) -> {
            if (!Utility.isValidClickWithNetWorkCheck(this)) {
                return;
            }
            changeSelectedGreeting(position);
        });

        // 自定义打招呼中添加自定义数据
        String userSelfGreetingContent;
        if (role == 1) {
            userSelfGreetingContent = UserData.INSTANCE.getUser(this).getUserInfo().getGreetingContent();
        } else {
            userSelfGreetingContent = RecruiterData.INSTANCE.getRecruiter(this).getRecruiterInfo().getGreetingContent();
        }
        // Appends the profile's own content as an entry with id 999 only when the list is not
        // empty, the content is not empty, and the last entry is not already id 999. This keeps
        // the entry from being added twice.
        if (greetingItems.size() - 1 >= 0
                && !TextUtils.isEmpty(userSelfGreetingContent)
                && greetingItems.get(greetingItems.size() - 1).getId() != 999) {
            greetingItems.add(GreetingItem.newInstance(999, userSelfGreetingContent));
        }

        // Picks the first entry whose id equals the stored one. With ids [1, 2, 999] and stored id
        // 999, selectedPosition becomes 2.
        for (int i = 0; i < greetingItems.size(); i++) {
            if (greetingItems.get(i).getId() == selectedGreetingId) {
                selectedPosition = i;
                break;
            }
        }

        if (selectedPosition > 0) {
            greetingAdapter.select(selectedPosition);
        }

        ll_switch.setOnClickListener(view -> {
            if (!Utility.isValidClickWithNetWorkCheck(this)) {
                return;
            }
            // Asks for the opposite of what the switch now shows: checked sends 0, unchecked sends
            // 1.
            switchGreetingStatus(switchGreeting.isChecked() ? 0 : 1);
        });
    }

    /**
     * 打招呼开关
     */
    private void switchGreetingStatus(int greetingStatus) {

        // Sends the new status and, on a 200 reply, mirrors it on the switch, ll_open and the
        // cached profile. The parameter shadows the greetingStatus field, which this method does
        // not update. The switch's checked state is what the next ll_switch click reads.
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            RequestInfo<String> requestInfo = new RequestInfo<>();
            requestInfo.setRequestBody("{\"greetingStatus\":" + greetingStatus + "}");
            if (role == 1) {
                requestInfo.setToken(IdentityCache.INSTANCE.getToken(GreetingActivity.this));
                requestInfo.setUuid(IdentityCache.INSTANCE.getUuid(GreetingActivity.this));
                NormalProgressDialog.showLoading(GreetingActivity.this);
                ResponseBody responseBody = UserApiImpl.getInstance().patchUserInfo(requestInfo, GreetingActivity.this);
                NormalProgressDialog.stopLoading();
                if (!Utility.authenticationValid(GreetingActivity.this, responseBody.getCode())) {
                    return;
                }
                if (responseBody != null && responseBody.getCode() == 200) {
                    runOnUiThread(() -> {
                        // The switch is enabled only around setChecked and disabled again right
                        // after, keeping direct taps off it.
                        switchGreeting.setEnabled(true);
                        if (greetingStatus == 0) {
                            switchGreeting.setChecked(false);
                        } else {
                            switchGreeting.setChecked(true);
                        }
                        switchGreeting.setEnabled(false);
                        ll_open.setVisibility(greetingStatus == 1 ? View.VISIBLE : View.GONE);
                        UserData.INSTANCE.getUser(GreetingActivity.this).getUserInfo().setGreetingStatus(greetingStatus);
                        // When the profile has no greeting chosen yet (id 0), the first list
                        // entry's id becomes its greeting. This reads greetingItems.get(0), so the
                        // list must hold at least one entry here.
                        if (UserData.INSTANCE.getUser(GreetingActivity.this).getUserInfo().getGreetingId() == 0) {
                            UserData.INSTANCE.getUser(GreetingActivity.this).getUserInfo()
                                    .setGreetingId(greetingItems.get(0).getId());
                        }
                    });
                } else {
                    runOnUiThread(() -> {
                        Utility.showErrorMsgByResponse(responseBody, GreetingActivity.this);
                    });
                }
            }

            // Recruiter side: the same UI updates, with status and fallback id stored on the
            // cached recruiter profile.
            if (role == 2) {
                requestInfo.setToken(IdentityCache.INSTANCE.getToken(GreetingActivity.this));
                requestInfo.setUuid(IdentityCache.INSTANCE.getUuid(GreetingActivity.this));
                NormalProgressDialog.showLoading(GreetingActivity.this);
                ResponseBody responseBody = RecruiterApiImpl.getInstance().patchRecruiterInfo(requestInfo);
                NormalProgressDialog.stopLoading();
                if (!Utility.authenticationValid(GreetingActivity.this, responseBody.getCode())) {
                    return;
                }
                if (responseBody != null && responseBody.getCode() == 200) {
                    runOnUiThread(() -> {
                        switchGreeting.setEnabled(true);
                        if (greetingStatus == 0) {
                            switchGreeting.setChecked(false);
                        } else {
                            switchGreeting.setChecked(true);
                        }
                        switchGreeting.setEnabled(false);
                        ll_open.setVisibility(greetingStatus == 1 ? View.VISIBLE : View.GONE);
                        RecruiterData.INSTANCE.getRecruiter(GreetingActivity.this)
                                .getRecruiterInfo().setGreetingStatus(greetingStatus);
                        if (RecruiterData.INSTANCE.getRecruiter(GreetingActivity.this)
                                .getRecruiterInfo().getGreetingId() == 0) {
                            RecruiterData.INSTANCE.getRecruiter(GreetingActivity.this)
                                    .getRecruiterInfo().setGreetingId(greetingItems.get(0).getId());
                        }
                    });
                } else {
                    runOnUiThread(() -> {
                        Utility.showErrorMsgByResponse(responseBody, GreetingActivity.this);
                    });
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // When isResuming is set, setup stops after the base class, so no layout, views or
        // listeners are created.
        if (isResuming.get()) {
            return;
        }

        setContentView(R.layout.activity_greeting);

        // The views must be bound before initData, which reads and configures them.
        lv_greeting = (ListView) findViewById(R.id.lv_greeting);
        switchGreeting = (SwitchButton) findViewById(R.id.switch_greeting);
        ll_open = (LinearLayout) findViewById(R.id.ll_open);
        ll_switch = (LinearLayout) findViewById(R.id.ll_switch);

        initData();
    }

    /**
     * Opens a dialog for a custom greeting. Confirm rejects text with a line break, or whose
     * Utility.getCount result is outside 2 to 30. Otherwise it runs the network check, calls
     * addSelfGreeting with the trimmed text and closes the dialog.
     */
    public void onGreetingShow(View view) {

        if (!Utility.isValidClick()) {
            return;
        }

        View contentView = View.inflate(this, R.layout.greeting_dialog, null);

        TextView confirm = (TextView) contentView.findViewById(R.id.tv_ok);
        TextView cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        final EditText et_input = (EditText) contentView.findViewById(R.id.et_input);
        et_input.requestFocus();

        //弹出al窗口
        AlertDialog dialog = new AlertDialog.Builder(this).setView(contentView).create();
        // Keeps the soft keyboard up when the dialog opens, so the focused input is ready for
        // typing.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();

        //取消
        cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });

        //确认
        confirm.setOnClickListener(v -> {
            // trim removes line breaks only at the ends, so this catches ones inside the text.
            if (et_input.getText().toString().trim().contains("\n")) {
                Utility.showToastMsg("自定义招呼语不能包含换行符", this);
                return;
            }
            int count = Utility.getCount(et_input);
            if (count < 2 || count > 30) {
                Utility.showToastMsg("自定义招呼语应在2-30个汉字之间", this);
            } else {
                // On a failed network check the dialog stays open and the typed text is kept.
                if (!Utility.isValidClickWithNetWorkCheck(this)) {
                    return;
                }
                addSelfGreeting(et_input.getText().toString().trim());
                dialog.dismiss();
            }
        });
    }

}
