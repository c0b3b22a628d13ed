/*
 * Edits a single line of text, counts it against limits passed in the launching intent, and
 * suggests matching keywords from a search service. onCreate binds the views, initData reads the
 * extras and paints the counter, and only then does initListener attach the text watcher, so the
 * initial setText does not start a search. Each edit recolors the counter through checkTextLength.
 * When an index is given, each edit also queries on a network thread and posts the results back
 * only if the text has not changed since. Picking a suggestion, or pressing OK after validation,
 * returns the text under "name" with RESULT_OK and finishes.
 */
package com.example.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.android.adapter.KeywordAdapter;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.CompanyApiImpl;
import com.hyphenate.common.api.ElasticSearchApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.es.KeywordResponse;
import com.hyphenate.common.utils.EditType;
import com.hyphenate.common.utils.StringUtil;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.easeui.widget.EaseAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取职位名称插入自动补全匹配有关联性的职位
 */
public class CommonCompletableEditActivity extends EpinBaseActivity
{
    /**
     * Used when the "limit" extra is missing or zero, since Bundle.getInt returns 0 for an absent
     * key.
     */
    public static final int DEFAULT_LIMIT = 20;
    public static final String TAG = "AutoComplete";

    public AutoCompleteTextView actv_msg;
    public ListView             lv_keyword;
    public TextView             tv_count;
    public TextView             tv_total;
    public TextView             tv_type;
    public TextView             tv_note;
    public TextView             tv_ok;

    /**
     * Text the page opened with; back compares against it to decide whether to ask before leaving.
     * It becomes null when no "name" extra was passed.
     */
    public String      oldValue         = "";
    /**
     * Upper bound on the count. In mixed mode it is checked against StringUtil.getCount, otherwise
     * against the raw string length.
     */
    public int         limit;
    /**
     * Lower bound. In mixed mode the code compares StringUtil.getCountEnglishLetters with twice
     * this value, so a minLimit of 2 needs a result of at least 4.
     */
    public int         minLimit;
    public boolean     allowEmpty;
    public boolean     allowMixCount;
    /**
     * Search index name. Empty or null turns suggestion lookup off, and the value "company" routes
     * to the company search API instead of the keyword search.
     */
    public String      esIndex;
    public KeywordAdapter   keywordAdapter;

    /**
     * Cleared just before a chosen suggestion is written into the field, so the resulting text
     * change neither recounts nor searches again while the page finishes.
     */
    public boolean triggerAutoFill = true;// 是否触发自动补全,选中联想结果后不再进行自动补全

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Returns before inflating the layout when the inherited isResuming flag is set, so none
        // of the view fields are bound on that path.
        if (isResuming.get()) return;

        setContentView(R.layout.activity_common_completable_edit);
        actv_msg = findViewById(R.id.actv_msg);
        lv_keyword = findViewById(R.id.lv_keyword);
        tv_count = findViewById(R.id.tv_count);
        tv_total = findViewById(R.id.tv_count_total);
        tv_type = findViewById(R.id.tv_type);
        tv_note = findViewById(R.id.tv_note);
        tv_ok = findViewById(R.id.tv_ok);

        initData();
        initListener();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            limit = intent.getExtras().getInt("limit");
            if (limit == 0) limit = DEFAULT_LIMIT;

            /**
             * 需要提交的页面,确认按钮显示为保存
             */
            boolean willSubmit = intent.getBooleanExtra("willSubmit", false);
            if (willSubmit) tv_ok.setText("保存");

            // 最小限制参数
            minLimit = intent.getIntExtra("minLimit", 0);
            // 是否混算中英文
            allowMixCount = intent.getBooleanExtra("allowMixCount", true);
            // Shows the ceiling beside the live count, e.g. "/20" next to the count label.
            tv_total.setText("/" + limit);
            tv_type.setText(intent.getExtras().getString("type"));
            actv_msg.setHint(intent.getExtras().getString("hint"));
            allowEmpty = intent.getExtras().getBoolean("allowEmpty");
            String oldMsg = intent.getExtras().getString("name");
            esIndex = intent.getStringExtra("esIndex");

            oldValue = oldMsg;
            // An empty starting value shows 0, in red unless empty input is allowed;
            // checkTextLength is skipped here because there is nothing to count.
            if (oldMsg == null || oldMsg.isEmpty()) {
                tv_count.setText("0");
                if (!allowEmpty) tv_count.setTextColor(Color.RED);
                else tv_count.setTextColor(getResources().getColor(R.color.colorGreen));
            } else {
                // Passes the raw length. checkTextLength keeps it when mixed counting is off and
                // replaces it with StringUtil.getCount otherwise; it also sets the counter color.
                int count = checkTextLength(oldMsg, oldMsg.length());
                tv_count.setText(String.valueOf(count));
                // Runs before initListener registers the text watcher, so filling in the old value
                // does not trigger a keyword search.
                actv_msg.setText(intent.getExtras().getString("name"));
            }

            String note = intent.getStringExtra("note");
            if (!TextUtils.isEmpty(note)) {
                tv_note.setText(note);
                tv_note.setVisibility(View.VISIBLE);
            }
        }

        actv_msg.requestFocus();
        // Starts with an empty list; results are swapped in later by changeData from the search
        // callback.
        keywordAdapter = new KeywordAdapter(this, new ArrayList<>());
        lv_keyword.setAdapter(keywordAdapter);
    }

    // 根据情况设置按钮颜色 && 返回字符个数
    private int checkTextLength(String text, int count)
    {
        // Colors the counter red or green and returns the number to display. With mixed counting
        // off, the passed count is kept: for limit 20, minLimit 0 and allowEmpty false, 0 and 21
        // turn red and 5 turns green. With it on, the count is recomputed by StringUtil.getCount,
        // and the lower bound compares the letter count with minLimit*2.
        if (!allowMixCount) {
            if ((count == 0 && !allowEmpty) || count > limit || count < minLimit) {
                tv_count.setTextColor(Color.RED);
            } else tv_count.setTextColor(getResources().getColor(R.color.colorGreen));
        } else {
            count = StringUtil.getCount(text);
            if ((count == 0 && !allowEmpty) || count > limit || StringUtil.getCountEnglishLetters(text) < minLimit * 2) {
                tv_count.setTextColor(Color.RED);
            } else tv_count.setTextColor(getResources().getColor(R.color.colorGreen));
        }
        // Returns either the caller's count unchanged or the StringUtil.getCount value, depending
        // on the branch taken.
        return count;
    }

    private void initListener() {
        // 监听搜索关键词文字改变
        actv_msg.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Skips both counting and searching once a suggestion has been picked.
                if (!triggerAutoFill) return;

                // 校验当前字符串合法性
                String text = actv_msg.getText().toString();
                int realLength = text.length();
                int count2Show = checkTextLength(text, realLength);
                tv_count.setText("" + count2Show);
                // Without an index only the counter updates; the suggestion list is left as it
                // was.
                if (TextUtils.isEmpty(esIndex)) return;

                // Whitespace-only input hides the list instead of searching.
                if (!text.trim().isEmpty()) { // 输入非空
                    lv_keyword.setVisibility(View.VISIBLE);

                    // 在网络线程中搜索关键词
                    ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                        // Captures the text as it was when typed, so the reply can be matched
                        // against the field later.
                        String keywordName = text;
                        ResponseBody<List<KeywordResponse>> listResponse;
                        if ("company".equals(esIndex)) {
                            listResponse = CompanyApiImpl.getInstance().searchCompanyItem(IdentityCache.INSTANCE.getToken(CommonCompletableEditActivity.this), keywordName);
                        } else {
                            listResponse = ElasticSearchApiImpl.getInstance().keywordSearch(keywordName, esIndex);
                        }
                        // When the authentication helper rejects the response code, the task ends
                        // without touching the UI.
                        if (!Utility.authenticationValid(CommonCompletableEditActivity.this, listResponse.getCode()))
                            return;
                        if (listResponse.getCode() == 200) {
                            List<KeywordResponse> keywordList = listResponse.getData();
                            Log.e(TAG, "根据" + keywordName + "匹配到的结果集:" + keywordList);
                            runOnUiThread(() -> {
                                // Drops results for an older query. If the user typed "ab" then
                                // "abc", the reply for "ab" no longer equals the field and is
                                // discarded. This runs on the UI thread because the adapter feeds
                                // a visible list.
                                if (keywordName.equals(actv_msg.getText().toString()))
                                    keywordAdapter.changeData(keywordList);
                            });
                        } else runOnUiThread(() -> {
                            // Any code other than 200 is shown as an error message, and the list
                            // is not updated.
                            Utility.showErrorMsgByResponse(listResponse, CommonCompletableEditActivity.this);
                        });
                    });
                } else lv_keyword.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 需注意listView传递出去的item点击事件需要过滤掉 输入合法性判断
        actv_msg.setOnItemClickListener((parent, view, position, id) -> {
            // Reads the chosen text from the row's tv_simple_item. This path returns only "name",
            // without "listIndex", and skips the OK-button validation.
            TextView tv_simple_item = view.findViewById(R.id.tv_simple_item);
            Intent intent = new Intent();
            intent.putExtra("name", String.valueOf(tv_simple_item.getText()));
            setResult(Activity.RESULT_OK, intent);
            finish();
        });

        // 页面默认弹出键盘
        Utility.showSoftBoard(this);

        tv_ok.setOnClickListener(v -> {
            // Ignores the tap when the click throttle rejects it.
            if (!Utility.isValidClick()) return;

            String msg = actv_msg.getText().toString();
            // Mixed mode counts through Utility.getCount on the field and compares the letter
            // count with minLimit*2; plain mode uses String.length for both bounds. Each failure
            // shows a toast and keeps the page open.
            if (allowMixCount) {
                if (Utility.getCount(actv_msg) > limit) {
                    Utility.showToastMsg("最多不能超过" + limit + "个字", CommonCompletableEditActivity.this);
                    return;
                }
                if (StringUtil.getCountEnglishLetters(msg) < minLimit * 2) {
                    Utility.showToastMsg("最少不能小于" + minLimit + "个字", CommonCompletableEditActivity.this);
                    return;
                }
            } else {
                int length = msg.length();
                if (length > limit) {
                    Utility.showToastMsg("最多不能超过" + limit + "个字", CommonCompletableEditActivity.this);
                    return;
                }
                if (length < minLimit) {
                    Utility.showToastMsg("最少不能小于" + minLimit + "个字", CommonCompletableEditActivity.this);
                    return;
                }
            }

            // Runs after the length checks, so with minLimit 0 an empty or all-space entry reaches
            // here. It reports "不能为空", prefixed with the field label only when that label reads
            // 职位名称.
            if (!allowEmpty) {
                if (msg.trim().isEmpty()) {
                    StringBuilder empty = new StringBuilder();
                    switch (tv_type.getText().toString()) {
                        case "职位名称":
                            empty.append("职位名称");
                            break;
                        default:
                            empty.append("输入内容");
                            break;
                    }
                    Utility.showToastMsg(empty.append("不能为空").toString(), CommonCompletableEditActivity.this);
                    return;
                }
            }

            // 校验
            EditType type = EditType.fromValue(getIntent().getExtras().getString("editType"));
            // When EditType.fromValue yields null, format checking is skipped. NAME and COMPANY
            // get fixed messages; other types use their chineseValue in a generic message.
            if (type != null && !StringUtil.isValidType(type, msg)) {
                String empty = "请输入正确格式的" + type.chineseValue();
                switch (type) {
                    case NAME:
                        empty = "姓名应为2-12个汉字或4-24个字母";
                        break;
                    case COMPANY:
                        empty = "公司名称应为2-46个汉字或4-92个字母";
                        break;
                    default: break;
                }
                Utility.showToastMsg(empty, CommonCompletableEditActivity.this);
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("name", msg);
            // Echoes the caller's listIndex extra, or 0 when it is absent.
            intent.putExtra("listIndex", getIntent().getExtras().getInt("listIndex"));
            setResult(Activity.RESULT_OK, intent);
            finish();
        });

        // 点击联想结果直接返回
        lv_keyword.setOnItemClickListener((parent, view, position, id) -> {
            // Set before setText so the watcher ignores this programmatic change.
            triggerAutoFill = false;
            // Suggestions are returned as they are, with no length, emptiness or format checks.
            KeywordResponse keywordResponse = (KeywordResponse) keywordAdapter.getItem(position);
            actv_msg.setText(keywordResponse.getContent());
            Intent intent = new Intent();
            intent.putExtra("name", keywordResponse.getContent());
            intent.putExtra("listIndex", getIntent().getExtras().getInt("listIndex"));
            setResult(Activity.RESULT_OK, intent);
            finish();
        });
    }

    /**
     * 若内容也修改，在返回时增加提示：未保存修改，退出吗？
     */
    @Override
    public void back(View view) {
        if (!Utility.isValidClick()) return;
        String newValue = actv_msg.getText().toString();
        // Asks for confirmation only when the field is non-empty and differs from the starting
        // value; an emptied or untouched field exits at once. With a null oldValue, any non-empty
        // text counts as changed.
        if (newValue.length() > 0 && !newValue.equals(oldValue))
        {
            // 显示对话框
            final Dialog exitMenu = new EaseAlertDialog(this, null, "修改内容未保存,确定退出？", null, (confirmed, bundle) -> {
                if (confirmed) {
                    finish();
                }
            }, true);
            exitMenu.show();
            exitMenu.getWindow().setBackgroundDrawableResource(com.hyphenate.easeui.R.drawable.round_white);
        } else {
            finish();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 获取触摸动作（ACTION_UP ACTION_DOWN ACTION_MOVE ）
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //获取当前获得了焦点的控件
            View v = getCurrentFocus();
            // Only on a finger-down: hides the keyboard when the focused view is an EditText and
            // the touch lies outside it. The event is then dispatched normally, so the touched
            // view still receives it.
            if (isShouldHideInput(v, event)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }

        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        // For every other action the window gets the event first, with the activity's onTouchEvent
        // as the fallback, the same order Activity.dispatchTouchEvent uses.
        return onTouchEvent(event);
    }

/** * 判断当前点击位置是否位于输入框之外*/
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // A null focus, or a focused view that is not an EditText, never hides the keyboard.
        if ((v != null) && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            // Compares the touch with the view's position in the window using strict bounds, so a
            // touch exactly on an edge counts as outside. Example: left 100 and width 200 give
            // right 300; a touch at x 350 returns true, while x 150 with y inside returns false.
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // 保留点击EditText的事件
            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        }
         return false;
    }
}
