/*
 * Edits an email address for the calling screen. The incoming "value" extra prefills the field,
 * and a counter shows the current length against MAX_COUNT. Confirming returns the text under the
 * "email" extra with RESULT_OK. Empty text passes the check and comes back as an empty string.
 */
package com.example.android.ui.boss;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.utils.StringUtil;
import com.hyphenate.easeui.utils.SpannableUtils;

public class BossMailActivity extends EpinBaseActivity {

    public Button bt_back;
    public EditText et_mail;
    public TextView tv_ok;
    public TextView tv_count;
    /**
     * This code does not cap the field, so longer text can be typed; it turns the counter red and
     * is rejected on confirm.
     */
    public static final int MAX_COUNT = 64;

    private void initData(){
        Intent intent = getIntent();
        if(intent != null && intent.getExtras() != null){
            String value = intent.getExtras().getString("value");
            et_mail.setText(value);
        }
        // Runs after the prefill so the counter matches it from the start.
        refreshCountFormat();
    }

    /**
     * Only the part before the slash is coloured: 70 characters give "70/64" with "70" in red,
     * while up to 64 uses colorGreen. onTextChanged rebuilds it on every edit.
     */
    private void refreshCountFormat() {
        int len = et_mail.getText().toString().length();
        String content = len + "/" + MAX_COUNT;
        int color = len > MAX_COUNT ? Color.RED : getResources().getColor(R.color.colorGreen);
        tv_count.setText(SpannableUtils.setTextColor(new SpannableString(content), color, 0, content.indexOf("/")));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(isResuming.get()){
            return;
        }
        setContentView(R.layout.activity_boss_mail);
        bt_back = findViewById(R.id.bt_back);
        et_mail = findViewById(R.id.et_mail);
        tv_ok = findViewById(R.id.tv_ok);
        tv_count = findViewById(R.id.tv_count);
        initData();
        tv_ok.setOnClickListener(view -> {
            if(!Utility.isValidClick()){
                return;
            }
            String mail = et_mail.getText().toString();
            // Rejects only non-empty text that fails StringUtil.isValidEmail or is longer than 64
            // characters; for example, a 65-character address that passes the check still gets the
            // toast and the screen stays open.
            if(!mail.isEmpty() && (!StringUtil.isValidEmail(mail) || mail.length() > MAX_COUNT)){
                Utility.showToastMsg("请输入合法的邮箱地址", this);
                return;
            }else {
                Intent intent = new Intent();
                intent.putExtra("email", mail);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        et_mail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                refreshCountFormat();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Focuses the field and opens the keyboard so typing can start at once.
        et_mail.requestFocus();
        Utility.showSoftBoard(this);
    }
}
