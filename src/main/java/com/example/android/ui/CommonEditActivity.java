/*
 * Plain text editor without suggestions. initData reads the limit, label, hint, starting text and
 * flags from intent extras; initListener keeps a live count colored red or green; OK validates,
 * then returns the text under "name" with RESULT_OK. The label 我的职务 adds a two-character minimum,
 * both to the coloring and to the OK checks. Back asks before discarding a changed, non-empty
 * entry.
 */
package com.example.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.utils.StringUtil;
import com.hyphenate.easeui.widget.EaseAlertDialog;

/**
 * 通用文本编辑界面
 */
public class CommonEditActivity extends EpinBaseActivity
{
    public static final int DEFAULT_LIMIT = 20;

    public EditText et_msg;
    public TextView tv_count;
    public TextView tv_total;
    public TextView tv_title;
    public TextView tv_note;
    public Button   bt_back;
    public TextView tv_ok;

    public int         limit;
    public String      oldValue   = "";
    /**
     * Starts true but is overwritten from the extras, where getBoolean gives false when
     * "allowEmpty" is missing.
     */
    public boolean     allowEmpty = true;
    /**
     * Label from the "type" extra. When it equals 我的职务 it also turns on the two-character minimum.
     */
    public String      type       = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // With the inherited isResuming flag set, the method returns before the layout is set, so
        // the views stay unbound.
        if (isResuming.get()) return;

        setContentView(R.layout.activity_common_edit);
        et_msg = findViewById(R.id.et_msg);
        tv_count =  findViewById(R.id.tv_count);
        tv_total = findViewById(R.id.tv_count_total);
        tv_title = findViewById(R.id.tv_title);
        tv_note = findViewById(R.id.tv_note);
        bt_back = findViewById(R.id.bt_return);
        tv_ok = findViewById(R.id.tv_ok);

        initData();
        initListener();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            limit = intent.getExtras().getInt("limit");
            // A missing or zero "limit" falls back to 20.
            if (limit == 0) limit = DEFAULT_LIMIT;

            /**
             * 需要提交的页面,确认按钮显示为保存
             */
            boolean willSubmit = intent.getBooleanExtra("willSubmit", false);
            if (willSubmit) tv_ok.setText("保存");
            tv_total.setText("/" + limit);
            type = intent.getExtras().getString("type");
            tv_title.setText(type);
            et_msg.setHint(intent.getExtras().getString("hint"));
            String text = intent.getExtras().getString("name");
            allowEmpty = intent.getExtras().getBoolean("allowEmpty");

            oldValue = text;
            // The first count comes from StringUtil.getCount on the raw extra, while later updates
            // use Utility.getCount on the field.
            int count = StringUtil.getCount(text);
            tv_count.setText(String.valueOf(count));
            // The text watcher is added only in initListener, so this setText does not pass
            // through it; the color is set explicitly just below.
            et_msg.setText(intent.getExtras().getString("name"));
            if (intent.getBooleanExtra("hasUnderLine", false)) {
                et_msg.setBackground(getDrawable(R.drawable.et_underline));
            }
            // Red when over the limit, when empty while emptiness is not allowed, or when shorter
            // than 2 characters for 我的职务; green otherwise.
            if (Utility.getCount(et_msg) > limit || (!allowEmpty && et_msg.getText().toString().isEmpty()) ||
                    (type.equals("我的职务") && et_msg.length() < 2)) {
                tv_count.setTextColor(Color.RED);
            } else tv_count.setTextColor(getResources().getColor(R.color.colorGreen));

            boolean hasUnderLine = intent.getExtras().getBoolean("hasUnderLine");
            if (hasUnderLine) {
                et_msg.setBackgroundResource(R.drawable.et_underline);
            }

            String note = intent.getExtras().getString("note");
            if (note != null) {
                tv_note.setText(note);
                tv_note.setVisibility(View.VISIBLE);
            }
        }
        et_msg.requestFocus();
    }

    private void initListener() {
        et_msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recounts on every change. With limit 20 and allowEmpty false, clearing the field
                // shows 0 in red.
                int textCount = Utility.getCount(et_msg);
                tv_count.setText("" + textCount);
                if (textCount > limit || (!allowEmpty && textCount == 0) ||
                        (type.equals("我的职务") && et_msg.length() < 2)) {
                    tv_count.setTextColor(Color.RED);
                } else tv_count.setTextColor(getResources().getColor(R.color.colorGreen));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 页面默认弹出键盘
        Utility.showSoftBoard(this);

        tv_ok.setOnClickListener(v -> {
            if (!Utility.isValidClick()) return;

            String empty;
            String msg = et_msg.getText().toString();
            // Checks run in order: job-title minimum, then limit, then emptiness. The first
            // failure shows its toast and keeps the page open.
            if (type.equals("我的职务") && et_msg.length() < 2) {
                empty = "最少不能小于2个字";
                Utility.showToastMsg(empty, CommonEditActivity.this);
                return;
            }
            if (Utility.getCount(et_msg) > limit) {
                StringBuilder sb = new StringBuilder();
                sb.append("最多不能超过").append(limit).append("个字");
                Utility.showToastMsg(sb.toString(), CommonEditActivity.this);
                return;
            }

            if (!allowEmpty) {
                if (msg.trim().isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    // Only the 工作内容 title names the field in the message; every other title uses
                    // 输入内容.
                    switch(tv_title.getText().toString()){
                        case "工作内容":
                            sb.append("工作内容");
                            break;
                        default: sb.append("输入内容");
                    }
                    Utility.showToastMsg(sb.append("不能为空").toString(), CommonEditActivity.this);
                    return;
                }
            }

            // Only "name" is returned; unlike the completable editor, no listIndex goes back.
            Intent intent = new Intent();
            intent.putExtra("name", msg);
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
        String newValue = et_msg.getText().toString();
        // Prompts only for non-empty text that differs from oldValue; an emptied field exits
        // without asking.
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
}
