/*
 * Collects the details of a company that had no exact match. The full name is shown read-only, the
 * short name is typed, industry comes from IndustryActivity and scale from a single-column picker.
 * Every change refreshes the short-name counter and enables the done button once all four fields
 * have text. Done checks the short name again and builds a fresh Company with
 * getCompanyFromFields. In change mode it sends that company as "newCompany" to
 * CompanyChangeConfirmActivity; otherwise it sends it as "company" to BossInfoActivity after a
 * confirm dialog.
 */
package com.example.android.ui.boss;

import android.app.Dialog;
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

import com.example.android.fragment.OnePickerDialogFragment;
import com.example.android.listener.OnDataInputListener;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.ui.user.IndustryActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.data.holder.CompanyScaleItemHolder;
import com.hyphenate.common.data.holder.IndustryDataHolder;
import com.hyphenate.common.model.Item;
import com.hyphenate.common.model.company.Company;
import com.hyphenate.common.utils.StringUtil;
import com.hyphenate.easeui.utils.SpannableUtils;
import com.hyphenate.easeui.widget.EaseAlertDialog;

import java.util.List;

public class CompanyAddActivity extends EpinBaseActivity {
    public Button bt_back;
    public Button bt_done;
    public TextView tv_company;
    public TextView tv_industry;
    public TextView tv_scale;
    public TextView tv_no;
    public EditText et_company_short;

    /**
     * Scale code written to the built company. It starts at 2 and becomes the picker index plus
     * one once the picker reports a choice.
     */
    public int scaleCode = 2;
    public Company company;
    /**
     * Read from the "change" extra; it decides which screen done opens.
     */
    public boolean changeCompany;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(isResuming.get()) return;

        setContentView(R.layout.activity_company_add);

        bt_back = findViewById(R.id.bt_back);
        bt_done = findViewById(R.id.bt_done);
        tv_company = findViewById(R.id.tv_company);
        et_company_short = findViewById(R.id.et_company_short);
        tv_industry = findViewById(R.id.tv_industry);
        tv_scale = findViewById(R.id.tv_scale);
        tv_no = findViewById(R.id.tv_no);

        // Runs after the views are found, since it writes into them and refreshes the counter and
        // the button.
        initData();

        bt_done.setOnClickListener(v -> {
            if(!Utility.isValidClickWithNetWorkCheck(this)) return;

            int shortNameCount = Utility.getCount(et_company_short);

            // Checked again here because the button is enabled by field presence alone. An empty
            // short name, a getCount above 10, or fewer than 4 English letters shows the
            // length-rule toast and stops.
            if (et_company_short.getText().toString().isEmpty() || shortNameCount > 10 ||
                    StringUtil.getCountEnglishLetters(et_company_short.getText().toString()) < 4) {

                Utility.showToastMsg("公司简称应为2-10个汉字或4-20个字母", this);
                return;
            }

            if (changeCompany) {
                Intent intent = new Intent(this, CompanyChangeConfirmActivity.class);
                // Change mode skips the dialog; the confirm screen receives the built company
                // under "newCompany".
                intent.putExtra("newCompany", getCompanyFromFields());
                startActivity(intent);
            } else {
                // Otherwise a confirm dialog guards creation, and only a confirmed answer opens
                // BossInfoActivity.
                Dialog alert = new EaseAlertDialog(this, null,
                        "确定新建公司吗？", null, (confirmed, bundle) -> {
                    if (confirmed) {
                        Intent intent = new Intent(this, BossInfoActivity.class);
                        intent.putExtra("company", getCompanyFromFields());
                        startActivity(intent);
                    }
                }, true);

                alert.show();
                // Applied to the dialog's window after show, giving it the rounded white
                // background.
                alert.getWindow().setBackgroundDrawableResource(com.hyphenate.easeui.R.drawable.round_white);
            }
        });

        et_company_short.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Both refreshes run on every edit, so the counter color and the button state
                // follow the text.
                refreshCount();
                refreshButtonFormat();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tv_industry.setOnClickListener(v -> {
            if(!Utility.isValidClickWithNetWorkCheck(this)) return;

            Intent intent = new Intent(this, IndustryActivity.class);
            // Asks IndustryActivity for a single value, preselected from the current text. The
            // reply arrives in onActivityResult under request code 2.
            intent.putExtra("singleValue", true);
            intent.putExtra("value", tv_industry.getText().toString());
            startActivityForResult(intent, 2);
        });

        tv_scale.setOnClickListener(v -> {
            if(!Utility.isValidClickWithNetWorkCheck(this)) return;

            OnePickerDialogFragment onePickerDialogFragment = new OnePickerDialogFragment();
            onePickerDialogFragment.setTitle(getString(R.string.company_scale));

            List<Item> list = CompanyScaleItemHolder.INSTANCE.getData(this);
            String curText = tv_scale.getText().toString().trim();
            String[] data = new String[list.size()];
            // Preselects the entry whose name equals the shown scale; with no match, such as an
            // empty field, index 0 is used.
            int defaultIndex = 0;
            for (int i = 0; i < list.size(); i++) {
                data[i] = list.get(i).getName();
                if (data[i].equals(curText)) {
                    defaultIndex = i;
                }
            }
            onePickerDialogFragment.setData(data);
            onePickerDialogFragment.setIndex(defaultIndex);
            onePickerDialogFragment.show(getSupportFragmentManager(), null);
            onePickerDialogFragment.setOnDataInputListener((OnDataInputListener<String>) s -> {
                // The picker reports the chosen index as a string, and scale codes start one above
                // it. Index "0" gives code 1, and the label for code 1 from getScaleMap becomes
                // the shown text.
                scaleCode = Integer.valueOf(s) + 1;
                tv_scale.setText(CompanyScaleItemHolder.INSTANCE.getScaleMap(this).get(scaleCode));
                refreshButtonFormat();
            });
        });
    }

    /**
     * Prefills the fields from the "company" extra, skipping any null parts, then sets the counter
     * and button for that starting text.
     */
    private void initData() {
        Intent intent = getIntent();
        if(intent != null ) {
            company = (Company) intent.getSerializableExtra("company");
            if(company != null){
                if (company.getBasicInfo().getName() != null)
                    tv_company.setText(company.getBasicInfo().getName());

                if (company.getBasicInfo().getShortName() != null)
                    et_company_short.setText(company.getBasicInfo().getShortName());

                String industry = company.getBasicInfo().getIndustry(this);
                if (industry != null)
                    tv_industry.setText(industry);

                // The company's stored scale code sets this label and, when it has a label, also
                // becomes scaleCode until the picker is used.
                String companyScale = CompanyScaleItemHolder.INSTANCE.getScaleMap(this).get(company.getBasicInfo().getCompanyScale());
                if(companyScale != null) {
                    tv_scale.setText(companyScale);
                    scaleCode = company.getBasicInfo().getCompanyScale();
                }
            }
            changeCompany = intent.getBooleanExtra("change", false);
        }

        refreshCount();
        refreshButtonFormat();
    }

    /**
     * Builds a new Company from what the screen shows instead of editing the incoming one, so only
     * name, short name, industry id and scale are carried over.
     */
    private Company getCompanyFromFields(){
        Company newCompany = new Company();
        newCompany.getBasicInfo().setName(tv_company.getText().toString());
        newCompany.getBasicInfo().setShortName(et_company_short.getText().toString());

        // The industry id is looked up by its display name; an unknown name leaves the id unset.
        Integer industry = IndustryDataHolder.INSTANCE.getIndustryValueMap(this).get(tv_industry.getText().toString());
        if(industry != null)
            newCompany.getBasicInfo().setIndustryId(industry);

        newCompany.getBasicInfo().setCompanyScale(scaleCode);

        return newCompany;
    }

    /**
     * Checks only that each field has text, not the short-name length rules.
     */
    private boolean isDataCompleted(){
        return !tv_company.getText().toString().isEmpty() && !et_company_short.getText().toString().isEmpty()
                && !tv_industry.getText().toString().isEmpty()
                && !tv_scale.getText().toString().isEmpty();
    }

    private void refreshButtonFormat(){
        bt_done.setEnabled(isDataCompleted());
    }

    /**
     * Colors the count before "/10" green when getCount is at most 10 and at least 4 English
     * letters are present, and red otherwise; "6/10" colors just "6". It never changes the button.
     */
    private void refreshCount(){
        int shortNameCount = Utility.getCount(et_company_short);
        boolean enableButton = shortNameCount <= 10 &&
                StringUtil.getCountEnglishLetters(et_company_short.getText().toString()) >= 4;

        String shortNameCountText = shortNameCount + "/10";
        tv_no.setText(SpannableUtils.setTextColor(new SpannableString(shortNameCountText),
                enableButton?getResources().getColor(R.color.colorGreen):Color.RED,
                0, shortNameCountText.indexOf("/")));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without data there is no "name" to read, so the fields stay as they are.
        if (data == null) return;

        String resultTitle = data.getStringExtra("name");

        if (resultCode == RESULT_OK) {
            // Request code 2 is the industry screen. The returned "name" replaces the shown
            // industry and the button state is checked again.
            if (requestCode == 2) {
                tv_industry.setText(resultTitle);
                refreshButtonFormat();
            }
        }
    }
}
