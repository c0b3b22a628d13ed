/*
 * Lets a recruiter type or pick a company name, looks that name up, and opens the next screen that
 * fits the result. Typing updates a colored length counter and enables the next button only for
 * names that pass isValidCompanyName. It also starts a background keyword search, and the results
 * fill lv_keyword through keywordAdapter. The next button and a tapped suggestion both call
 * getExactCompanyByFullName off the main thread. No match opens CompanyAddActivity; a match opens
 * CompanyJoinActivity, or CompanyChangeConfirmActivity when the "change" extra was true.
 */
package com.example.android.ui.boss;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.android.adapter.CompanyKeywordAdapter;
import com.example.android.listener.SoftKeyBoardListener;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.CompanyApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.model.PrivacyCompany;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.company.Company;
import com.hyphenate.common.model.es.KeywordResponse;
import com.hyphenate.common.utils.StringUtil;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalProgressDialog;
import com.hyphenate.easeui.utils.SpannableUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CompanyActivity extends EpinBaseActivity {
    public static final String TAG = "CompanyActivity";
    /**
     * Suffix shown after the current count, for example "12/46"; the 46 matches the upper bound in
     * isValidCompanyName.
     */
    public static final String MAX_LEN = "/46";

    public Button bt_back;
    public Button bt_next;
    public AutoCompleteTextView actv_msg;
    public TextView tv_count;
    public LinearLayout ll_edit;
    public LinearLayout ll_next;
    public ListView lv_keyword;

    /**
     * Company from the "company" extra. For a new-company flow the next button reuses it only
     * while its name still equals the typed text, and otherwise replaces it.
     */
    public Company company;
    /**
     * True when the recruiter is switching from a current company, read from the "change" extra.
     * It selects the change-confirm screen and turns on the same-company checks.
     */
    public boolean changeCompany;

    public CompanyKeywordAdapter keywordAdapter;

    /**
     * Passes only when StringUtil.getCountEnglishLetters reports at least 8 and
     * StringUtil.getCount reports at most 46. Both bounds must hold, so input whose count is 50
     * fails even with enough letters.
     */
    public static boolean isValidCompanyName(String content) {
        int count = StringUtil.getCount(content);
        int countEn = StringUtil.getCountEnglishLetters(content);

        return countEn >= 8 && count <= 46;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // When the base class flags isResuming, creation stops here and no views or listeners are
        // set up.
        if(isResuming.get()) return;

        setContentView(R.layout.activity_company);

        bt_back = findViewById(R.id.bt_back);
        bt_next = findViewById(R.id.bt_next);
        actv_msg = findViewById(R.id.actv_msg);
        tv_count = findViewById(R.id.tv_count);
        ll_edit = findViewById(R.id.ll_edit);
        ll_next = findViewById(R.id.ll_next);
        lv_keyword = findViewById(R.id.lv_keyword);

        // Must run after the findViewById calls, because it attaches the adapter and item click
        // listener to lv_keyword.
        initData();

        //设置提示字符串
        tv_count.setText(SpannableUtils.setTextColor(new SpannableString("0" + MAX_LEN), Color.RED, 0, 1));

        bt_next.setOnClickListener(v -> {

            // Stops on a repeated click or when Utility finds no network.
            if(!Utility.isValidClickWithNetWorkCheck(this)) return;

            ThreadPoolUtil.getGetNetworkThreadPool().execute(()->{
                NormalProgressDialog.showLoading(this, "正在检查公司名称...");
                // Queries with the trimmed text, the same text the watcher validated.
                ResponseBody<List<PrivacyCompany>> result = CompanyApiImpl.getInstance().getExactCompanyByFullName(IdentityCache.INSTANCE.getToken(this), actv_msg.getText().toString().trim());
                NormalProgressDialog.stopLoading();

                // Only code 200 goes on; any other code shows the server error on the UI thread.
                if(result.getCode() == 200){
                    List<PrivacyCompany> companyList = result.getData();
                    Intent intent;
                    // No exact match means a new company. CompanyAddActivity gets the change flag
                    // so it can later open the change-confirm screen instead of creating the
                    // company directly.
                    if (companyList == null || companyList.isEmpty()) {
                        intent = new Intent(this, CompanyAddActivity.class);
                        intent.putExtra("change", changeCompany);

                        // Keeps the incoming company, with its prefilled fields, only if its name
                        // equals the typed text. For example, an extra named "A Co" with typed "B
                        // Co" is replaced by Company.newInstance("B Co").
                        if(company == null || !actv_msg.getText().toString().trim().equals(company.getBasicInfo().getName()))
                            company = Company.newInstance(actv_msg.getText().toString().trim());
                    }
                    else {
                        if (changeCompany) {
                            // In change mode the first match must differ from the recruiter's
                            // current company. If the ids are equal, a toast is shown and no
                            // screen opens.
                            if(companyList.get(0).getId() == RecruiterData.INSTANCE.getRecruiterCompany(this).getId()){
                                Utility.showToastMsgCenter("不能更换至同一家公司", this);
                                return;
                            }
                            intent = new Intent(this, CompanyChangeConfirmActivity.class);
                        } else {
                            intent = new Intent(this, CompanyJoinActivity.class);
                        }
                    }

                    // Sends the first exact match when there is one, and otherwise the company
                    // prepared in the no-match branch, so every target screen gets a "company"
                    // extra.
                    intent.putExtra("company", companyList != null && !companyList.isEmpty()?(Serializable)companyList.get(0):(Serializable)company);
                    startActivity(intent);
                } else {
                    runOnUiThread(()->{
                        Utility.showErrorMsgByResponse(result, this);
                    });
                }
            });
        });

        actv_msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The trimmed text drives validation and the search, while the counter uses
                // Utility.getCount on the field itself.
                String companyName = actv_msg.getText().toString().trim();
                // A count of 12 gives "12/46"; indexOf("/") is 2, so only "12" is colored below.
                String showText = Utility.getCount(actv_msg) + MAX_LEN;

                // A valid name gets a green count and an enabled next button; anything else gets
                // red and disabled, so the button always follows the latest text.
                if(isValidCompanyName(companyName)) {
                    tv_count.setText(SpannableUtils.setTextColor(new SpannableString(showText),
                            getResources().getColor(R.color.colorGreen), 0, showText.indexOf("/")));
                    bt_next.setEnabled(true);
                } else {
                    tv_count.setText(SpannableUtils.setTextColor(new SpannableString(showText),
                            Color.RED, 0, showText.indexOf("/")));
                    bt_next.setEnabled(false);
                }

                // Non-empty text shows the suggestion list and searches in the background; an
                // empty field hides the list and sends no request.
                if(!companyName.isEmpty()){
                    lv_keyword.setVisibility(View.VISIBLE);
                    ThreadPoolUtil.getGetNetworkThreadPool().execute(()->{
                        ResponseBody<List<KeywordResponse>> response = CompanyApiImpl.getInstance().searchCompanyItem(IdentityCache.INSTANCE.getToken(CompanyActivity.this), companyName);
                        if(response != null && response.getCode() == 200){
                            List<KeywordResponse> keywords = response.getData();
                            // The adapter is updated on the UI thread and receives the searched
                            // name along with the results.
                            runOnUiThread(()->keywordAdapter.changeData(keywords, companyName));

                        }

                        runOnUiThread(()->Utility.showErrorMsgByResponse(response, CompanyActivity.this));
                    });
                }else{
                    lv_keyword.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Runs after the watcher is attached, so prefilling the incoming name also updates the
        // counter, the button state and the suggestions.
        if(company != null && company.getBasicInfo().getName() != null)
            actv_msg.setText(company.getBasicInfo().getName());

        onKeyBoardListener();
    }

    /**
     * Reads the "company" and "change" extras and wires the suggestion list, which starts empty
     * with an empty keyword.
     */
    private void initData(){
        if(getIntent()!= null){
            company = (Company) getIntent().getSerializableExtra("company");
            changeCompany = getIntent().getBooleanExtra("change", false);
        }

        keywordAdapter = new CompanyKeywordAdapter(this, new ArrayList<>(), "");

        lv_keyword.setAdapter(keywordAdapter);

        lv_keyword.setOnItemClickListener((parent, view, position, id) -> {
            KeywordResponse item = (KeywordResponse) keywordAdapter.getItem(position);
            // In change mode, a suggestion whose text equals the current company's name is
            // rejected before any request is made.
            if(changeCompany && item.getContent().equals(RecruiterData.INSTANCE.getRecruiterCompany(this).getBasicInfo().getName())){
                Utility.showToastMsgCenter("不能更换至同一家公司", this);
                return;
            }

            ThreadPoolUtil.getGetNetworkThreadPool().execute(()->{
                NormalProgressDialog.showLoading(this, "正在获取公司信息...");
                // Looks up the tapped suggestion's full text, whatever the input field currently
                // holds.
                ResponseBody<List<PrivacyCompany>> result = CompanyApiImpl.getInstance().getExactCompanyByFullName(IdentityCache.INSTANCE.getToken(this), item.getContent());
                NormalProgressDialog.stopLoading();

                if(result.getCode() == 200){
                    List<PrivacyCompany> companyList = result.getData();
                    Intent intent;
                    // Without an exact match, a fresh Company is built from the suggestion text;
                    // unlike the next button, the incoming company is never reused here.
                    if (companyList == null || companyList.isEmpty()) {
                        intent = new Intent(this, CompanyAddActivity.class);
                        Company newCompany = Company.newInstance(item.getContent());

                        intent.putExtra("change", changeCompany);
                        intent.putExtra("company", newCompany);
                    }
                    else {
                        if (changeCompany) {
                            intent = new Intent(this, CompanyChangeConfirmActivity.class);
                        } else {
                            intent = new Intent(this, CompanyJoinActivity.class);
                        }
                        // With a match, the first result is sent as the "company" extra.
                        intent.putExtra("company", (Serializable) companyList.get(0));
                    }

                    startActivity(intent);
                } else {
                    runOnUiThread(()->{
                        Utility.showErrorMsgByResponse(result, this);
                        });
                }
            });
        });
    }

    /**
     * Keeps the dropdown clear of the soft keyboard by changing its height by the keyboard height
     * each time the keyboard shows or hides.
     */
    private void onKeyBoardListener() {
        SoftKeyBoardListener.setListener(CompanyActivity.this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                Log.i("软键盘", "键盘显示 高度" + height);
                // Only a positive, explicit height is changed; the negative MATCH_PARENT and
                // WRAP_CONTENT values are left as they are. For example, 1200 with a 500 keyboard
                // becomes 700, and hiding the keyboard restores 1200.
                if (actv_msg.getDropDownHeight() > 0) {
                    actv_msg.setDropDownHeight(actv_msg.getDropDownHeight() - height);
                }
            }

            @Override
            public void keyBoardHide(int height) {
                Log.i("软键盘", "键盘隐藏 高度" + height);
                if (actv_msg.getDropDownHeight() > 0) {
                    actv_msg.setDropDownHeight(actv_msg.getDropDownHeight() + height);
                }
            }
        });
    }

}
