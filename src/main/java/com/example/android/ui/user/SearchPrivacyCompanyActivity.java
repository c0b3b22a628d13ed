/*
 * Lets the user search companies by keyword and block the chosen ones. Typing in the search box
 * fetches matching names into a suggestion list. Picking a suggestion, or arriving with a
 * "privacy" extra, runs showCheckCompanys, which fetches the full company list and shows it with
 * checkboxes. The already-blocked ids are loaded into privacyIds before any search from the intent
 * runs, and results are marked against them, so a blocked company shows a badge and cannot be
 * selected. The add button posts the checked, unblocked ids to the server and then opens
 * PrivacyCompanyActivity.
 */
package com.example.android.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.CompanyApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.model.PrivacyCompany;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.company.CompanyPrivacy;
import com.hyphenate.common.model.es.KeywordResponse;
import com.hyphenate.common.model.user.User;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalProgressDialog;
import com.hyphenate.easeui.utils.SpannableUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class SearchPrivacyCompanyActivity extends EpinBaseActivity {
    public String intentShortName;
    public LinearLayout ll_company;
    public TextView tv_company_title;
    public AutoCompleteTextView actv_company;
    public LinearLayout ll_like_company;
    public LinearLayout ll_confirm;
    public ImageView iv_cancel;
    public TextView tv_cancel;
    public LinearLayout ll_add_privacy_intro;
    public ListView lv_like_company;
    public ListView lv_company;
    public Button check_all;
    /**
     * True while the check-all button shows the cancel label; the check-all click reads it to
     * choose between selecting and clearing, and changeBtStatus recomputes it after each row
     * toggle.
     */
    public boolean checkAllFlag = false;        //全选的默认标识
    public Button add_privacies;
    public User user;
    /**
     * Filled on a network thread in initViewOrData before a search from the intent starts.
     * Companies whose id is here are marked privacied and are skipped by getAddCompanies and
     * checkAllIsChecked.
     */
    public ArrayList<Integer> privacyIds = new ArrayList<>();      //已屏蔽公司的id列表
    /**
     * Replaced on the UI thread together with mAdapter and shared with it as listInfo, so check
     * changes made here show after notifyDataSetChanged.
     */
    public ArrayList<PrivacyCompany> companies = new ArrayList<>();    //根据关键词查找出来的公司
    public static int LIKENUM = 10;
    public CheckCompanyAdapter mAdapter;
    /**
     * Binds each suggestion map's "name" entry to the like_name view of a suggestion row; the two
     * arrays must keep the same length and order.
     */
    public String[] LikeKeys = new String[]{"name"};
    public int[] LikeIds = new int[]{R.id.like_name};
    /**
     * A company name or short name containing this marker is parsed by KeywordResponse and drawn
     * with a colored range.
     */
    public static final String HIGHLIGHT_TAG = "</em>";
    /**
     * Company id from the "companyId" extra, 0 when absent; the matching search result is
     * pre-checked and moved to the top.
     */
    public int choseCompanyId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the isResuming flag is set, setup stops before the layout is inflated, so no view
        // field or listener is initialised.
        if (isResuming.get()) return;
        setContentView(R.layout.activity_search_privacy_company);
        // Views must be found before the listeners below are attached; this call also starts the
        // blocked-list load and any search driven by the intent.
        initViewOrData();
        tv_cancel.setOnClickListener(v -> {
            if (!Utility.isValidClickWithNetWorkCheck(this)) {
                return;
            }
            finish();
        });
        iv_cancel.setOnClickListener(v -> {
            // Clearing the text also fires the text watcher, whose empty branch restores the intro
            // and hides the action buttons when its network check passes.
            actv_company.setText("");
            iv_cancel.setVisibility(View.INVISIBLE);
            ll_like_company.setVisibility(View.INVISIBLE);
        });
        actv_company.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!Utility.isValidClickWithNetWorkCheck(SearchPrivacyCompanyActivity.this)) {
                    return;
                }
                // The result panel is hidden on each edit, so a list fetched for an earlier
                // keyword is not left showing under new text.
                ll_company.setVisibility(View.INVISIBLE);
                String keyWord = actv_company.getText().toString().trim();
                // Only a non-empty trimmed keyword goes to the suggestion search; input made only
                // of whitespace takes the reset branch.
                if (keyWord.length() > 0) {
                    add_privacies.setVisibility(View.VISIBLE);
                    check_all.setVisibility(View.VISIBLE);
                    showLikeCompanys(keyWord);
                } else {
                    iv_cancel.setVisibility(View.INVISIBLE);
                    ll_add_privacy_intro.setVisibility(View.VISIBLE);
                    ll_like_company.setVisibility(View.INVISIBLE);
                    add_privacies.setVisibility(View.INVISIBLE);
                    check_all.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //添加屏蔽公司
        add_privacies.setOnClickListener(v -> {
            if (!Utility.isValidClickWithNetWorkCheck(this)) {
                return;
            }
            // Ids come only from checked rows not in privacyIds, so blocked companies that
            // select-all checked are not sent again.
            ArrayList<Integer> addCompanies = getAddCompanies();
            if (addCompanies.size() == 0) {
                Utility.showToastMsgCenter("暂无可屏蔽的公司", this);
                return;
            }
            System.out.println("添加屏蔽公司的ids：" + addCompanies.toString());
            ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                FormBody.Builder builderRequest = new FormBody.Builder();
                // Each id becomes its own companyIds[] form field; for example, ids 5 and 9 give
                // two companyIds[] fields with values 5 and 9.
                for (int i = 0; i < addCompanies.size(); i++) {
                    builderRequest.add("companyIds[]", String.valueOf(addCompanies.get(i)));
                }
                FormBody formBodyRequest = builderRequest.build();
                RequestInfo<RequestBody> requestInfo = new RequestInfo<>();
                requestInfo.setUuid(user.getUserInfo().getUuid());
                requestInfo.setToken(IdentityCache.INSTANCE.getToken(this));
                requestInfo.setRequestBody(formBodyRequest);
                NormalProgressDialog.showLoading(this, "正在屏蔽所选公司...");
                // Blocking call on the pool thread. The loading dialog is stopped before the
                // response is checked, so it also closes when authentication fails.
                ResponseBody responseBody = CompanyApiImpl.getInstance().addPrivacyCompanies(requestInfo);
                NormalProgressDialog.stopLoading();
                // An invalid authentication code ends the task without any message from this
                // class.
                if(!Utility.authenticationValid(this,responseBody.getCode())){
                    return;
                }
                if (responseBody.getCode() == 200) {
                    runOnUiThread(() -> {
                        // 显示tips
                        Utility.showErrorMsgByResponse(responseBody, this);
                    });
                    // On success the blocked-companies screen is opened and this screen is
                    // finished, so going back does not return to the search.
                    startActivity(new Intent(this, PrivacyCompanyActivity.class));
                    finish();
                } else {
                    runOnUiThread(() -> {
                        // 显示tips
                        Utility.showErrorMsgByResponse(responseBody, this);
                    });
                }
            });
        });
        check_all.setOnClickListener(v -> {
            // companies is replaced only together with mAdapter, so a non-empty list means the
            // adapter used below exists.
            if (companies.size() == 0) {
                Utility.showToastMsgCenter("暂无可屏蔽的公司", this);
                return;
            }
            if (!checkAllFlag) {
                // Select-all also sets the flag on privacied rows. getAddCompanies filters those
                // out again, and their checkboxes are hidden.
                for (int i = 0; i < companies.size(); i++) {
                    companies.get(i).setCheck(true);
                }
                add_privacies.setEnabled(true);
                check_all.setText("取消全选");
                checkAllFlag = true;
            } else {
                for (int i = 0; i < companies.size(); i++) {
                    companies.get(i).setCheck(false);
                }
                check_all.setText("全选");
                add_privacies.setEnabled(false);
                checkAllFlag = false;
            }
            // Rows read isCheck while binding, so the redraw is what updates the visible
            // checkboxes.
            mAdapter.notifyDataSetChanged();
        });
    }

    //未屏蔽的公司中的点击框状态
    private void changeBtStatus() {
        // Enables the add button when at least one unblocked row is checked. It then syncs the
        // check-all label and flag with whether every unblocked row is checked. Runs after each
        // row toggle and after results load.
        if (CheckAddEnable()) {
            add_privacies.setEnabled(true);
        } else {
            add_privacies.setEnabled(false);
        }
        if (checkAllIsChecked()) {
            checkAllFlag = true;
            check_all.setText("取消全选");
        } else {
            checkAllFlag = false;
            check_all.setText("全选");
        }
    }

    /**
     * Rows in privacyIds are ignored, so an empty list, or one whose rows are all blocked, counts
     * as all checked. Example: rows A (blocked), B checked and C unchecked return false at C.
     */
    private boolean checkAllIsChecked() {
        for (int i = 0; i < companies.size(); i++) {
            if (!privacyIds.contains(companies.get(i).getId())) {
                if (!companies.get(i).isCheck()) {
                    return false;
                }
            }
        }
        return true;
    }

    //返回勾选后的所有companyId
    private ArrayList<Integer> getAddCompanies() {
        // Same filter as checkAllIsChecked: a row counts only if its id is not in privacyIds and
        // it is checked.
        ArrayList<Integer> checkItems = new ArrayList<>();
        for (int i = 0; i < companies.size(); i++) {
            if (!privacyIds.contains(companies.get(i).getId())) {
                if (companies.get(i).isCheck()) {
                    checkItems.add(companies.get(i).getId());
                }
            }
        }
        return checkItems;
    }

    //当前添加按钮是否可用
    public boolean CheckAddEnable() {
        // Unlike getAddCompanies, this tests the row's privacied flag, which showCheckCompanys
        // sets for ids found in privacyIds. It is true as soon as one checked, unprivacied row
        // exists.
        ArrayList<Integer> checkItems = new ArrayList<>();
        for (int i = 0; i < companies.size(); i++) {
            if (companies.get(i).isCheck() && !companies.get(i).isPrivacied()) {
                checkItems.add(companies.get(i).getId());
            }
        }
        if (checkItems.size() > 0) return true;
        return false;
    }

    /**
     * Also true for an empty list, which makes showCheckCompanys disable both buttons when a
     * search returns no companies.
     */
    public boolean allArePrivacied() {
        ArrayList<Integer> checkItems = new ArrayList<>();
        for (int i = 0; i < companies.size(); i++) {
            if (!companies.get(i).isPrivacied()) {
                return false;
            }
        }
        return true;
    }

    private void initViewOrData() {
        // The user is read once here; its uuid is used by the blocked-list load and by the add
        // request.
        user = UserData.INSTANCE.getUser(this);
        tv_cancel = findViewById(R.id.tv_cancel);
        iv_cancel = findViewById(R.id.iv_cancel);
        actv_company = findViewById(R.id.actv_company);
        ll_add_privacy_intro = findViewById(R.id.add_privacy_intro);
        ll_like_company = findViewById(R.id.privacy_like_company);
        ll_company = findViewById(R.id.privacy_company);
        lv_like_company = findViewById(R.id.privacy_like_company_list);
        lv_company = findViewById(R.id.privacy_company_list);
        tv_company_title = findViewById(R.id.privacy_company_title);
        ll_confirm = findViewById(R.id.ll_check_confirmed);
        check_all = findViewById(R.id.check_all);
        add_privacies = findViewById(R.id.bt_add_privacy_companies);
        //获取intent传递过来的值
        Intent intent = getIntent();
        if (intent != null) {
            intentShortName = intent.getStringExtra("privacy");
            // 0 is the default when no company was passed; privacyIds keeps only ids above 0.
            choseCompanyId = intent.getIntExtra("companyId", 0);
        }
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            //获取已屏蔽的公司列表
            ResponseBody<List<CompanyPrivacy>> result = CompanyApiImpl.getInstance()
                    .getCompanyPrivacies(user.getUserInfo().getUuid(), IdentityCache.INSTANCE.getToken(this));
            // On an invalid authentication code the task ends before the search from the intent,
            // so no results are shown.
            if(!Utility.authenticationValid(this,result.getCode())){
                return;
            }
            // Any other code leaves privacyIds empty but still runs the intent search below, so no
            // result is marked blocked.
            if (result.getCode() == 200) {
                ArrayList<CompanyPrivacy> list = (ArrayList<CompanyPrivacy>) result.getData();
                //将已屏蔽的公司ids取出来做比较
                if (list != null) {
                    System.out.println("已经屏蔽公司个数：" + list.size());
                    for (int i = 0; i < list.size(); i++) {
                        // Entries without a positive company id are skipped.
                        if (list.get(i).getCompanyId() > 0) {
                            System.out.println("已屏蔽公司companyId信息：" + list.get(i).getCompanyId());
                            privacyIds.add(list.get(i).getCompanyId());
                        }
                    }
                }
            }
            System.out.println("屏蔽公司id：" + choseCompanyId);
            // The search starts only after privacyIds has been filled on this same thread, so its
            // results can be marked against the blocked ids.
            if (intentShortName != null && intentShortName.length() > 0) {
                showCheckCompanys(intentShortName);
            }
        });
    }

    /**
     * Runs a full company search for keyWord and shows the results as a checkable list. It is
     * called both from the pool thread and from a suggestion tap, so its view changes are posted
     * to the UI thread.
     */
    final void showCheckCompanys(String keyWord) {
        runOnUiThread(() -> {
            // setText fires the text watcher. When the watcher's network check passes, it starts a
            // suggestion search, shows the suggestion list and hides the confirm bar. The next
            // line and the last runnable below undo those view changes.
            actv_company.setText(keyWord);
            ll_like_company.setVisibility(View.INVISIBLE);  //隐藏联想公司列表
            tv_company_title.setText("与“" + keyWord + "”有关的公司如下");   //更新列表正中央的安利信息
        });

        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            ResponseBody<List<PrivacyCompany>> result = CompanyApiImpl.getInstance().getCompanies(IdentityCache.INSTANCE.getToken(this), keyWord);
            if(!Utility.authenticationValid(this,result.getCode())){
                return;
            }
            if (result != null && result.getCode() == 200) {
                // The results are prepared in a local list and published to the field on the UI
                // thread, where the click handlers read it. A null body leaves the field as it was.
                ArrayList<PrivacyCompany> companies = (ArrayList<PrivacyCompany>) result.getData();
                if (companies != null) {
                    //遍历companies数据,将自己屏蔽的公司标注给它
                    System.out.println("获取屏蔽的公司之后，公司跳转过来要屏蔽的公司id:" + choseCompanyId);
                    for (int i = 0; i < companies.size(); i++) {
                        System.out.println("获取公司id:" + companies.get(i).getId());
                        // Four cases per row. The chosen company, if already blocked, is marked
                        // privacied and moved first. Other blocked rows are marked privacied. The
                        // chosen company, if not blocked, is pre-checked and moved first. The rest
                        // stay as they are.
                        if (choseCompanyId == companies.get(i).getId() && privacyIds.contains(choseCompanyId)) {
                            companies.get(i).setPrivacied(true);
                        } else if (privacyIds.contains(companies.get(i).getId())) {
                            companies.get(i).setPrivacied(true);
                            continue;
                        } else if (choseCompanyId == companies.get(i).getId()) {
                            companies.get(i).setCheck(true);
                        } else {
                            continue;
                        }
                        //将跳转的公司做好勾选并放到最前
                        Collections.swap(companies, 0, i);
                    }
                    runOnUiThread(() -> {
                        this.companies = companies;
                        mAdapter = new CheckCompanyAdapter(this, companies, privacyIds);
                        lv_company.setAdapter(mAdapter);
                        // An empty or fully blocked result leaves nothing to select, so both
                        // buttons are disabled; otherwise changeBtStatus sets them from any
                        // pre-checked row.
                        if (allArePrivacied()) {
                            add_privacies.setEnabled(false);
                            check_all.setEnabled(false);
                            check_all.setText("全选");
                        } else {
                            check_all.setEnabled(true);
                            changeBtStatus();
                        }
                    });
                }
            }
        });
        // Queued after the first runnable, so the result panel and confirm bar are shown after the
        // watcher's changes from setText.
        runOnUiThread(() -> {
            ll_company.setVisibility(View.VISIBLE);//显示与keyWord 相关的公司
            ll_confirm.setVisibility(View.VISIBLE);
            ll_add_privacy_intro.setVisibility(View.INVISIBLE); //隐藏正中央公司添加安利
            iv_cancel.setVisibility(View.VISIBLE);
        });
    }

    private void showLikeCompanys(String query) {
        // Called from the text watcher on the UI thread, so views change directly here; the
        // confirm bar stays hidden while suggestions are shown.
        iv_cancel.setVisibility(View.VISIBLE);
        ll_add_privacy_intro.setVisibility(View.INVISIBLE);
        ll_like_company.setVisibility(View.VISIBLE);

        ll_confirm.setVisibility(View.INVISIBLE);
        //调用 获取公司匹配关键词的接口
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            ResponseBody<List<PrivacyCompany>> result = CompanyApiImpl.getInstance().getCompanyNames(IdentityCache.INSTANCE.getToken(this), query);
            // Stays empty when the code is not 200 or there is no data; an empty adapter is still
            // installed, which clears old suggestions.
            List<Map<String, String>> data = new ArrayList<>();
            if(!Utility.authenticationValid(this,result.getCode())){
                return;
            }
            if (result != null && result.getCode() == 200) {
                //获取全部公司名字和简称,然后进行去重下来查询
                ArrayList<PrivacyCompany> companyEntities = (ArrayList<PrivacyCompany>) result.getData();
                if (companyEntities != null) {
                    //数据去重
                    Set<String> distinctCompany = new HashSet<>();
                    for (PrivacyCompany company : companyEntities) {
                        // A missing name or short name is treated as empty, so it never matches.
                        String name = company.getName() == null ? "" : company.getName().trim();
                        String shortName = company.getShortName() == null ? "" : company.getShortName().trim();
                        // String.contains is case-sensitive, so the query must match exactly as
                        // typed.
                        if (!distinctCompany.contains(name) && name.contains(query)) {
                            Map<String, String> map = new HashMap<>();
                            distinctCompany.add(name);
                            map.put("name", name);
                            data.add(map);
                        }
                        if (!distinctCompany.contains(shortName) && shortName.contains(query)) {
                            Map<String, String> map = new HashMap<>();
                            map.put("name", shortName);
                            data.add(map);
                            distinctCompany.add(shortName);
                        }
                    }
                }
            }
            // Built on the pool thread but attached on the UI thread. Each row re-reads its bound
            // text and colors the range given by KeywordResponse.
            SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.privacy_like_company_item, LikeKeys, LikeIds) {
                @Override
                public View getView(int position, View view, ViewGroup parent) {
                    view = super.getView(position, view, parent);
                    TextView likeText = view.findViewById(R.id.like_name);
                    String likeValue = likeText.getText().toString();
                    // The shown text is rebuilt from KeywordResponse's content, and that content
                    // is what a tap on the row searches for.
                    KeywordResponse keywordResponse = new KeywordResponse(likeValue);
                    SpannableString styledText = new SpannableString(keywordResponse.getContent());
                    Spannable spanString = SpannableUtils.setTextColor(styledText,
                            getResources().getColor(com.hyphenate.easeui.R.color.colorDarkGreen),
                            keywordResponse.getStartIndex(), keywordResponse.getEndIndex());
                    likeText.setText(spanString);
                    // A tap runs the full search for this suggestion. The listener is set again on
                    // each bind, so recycled rows search for their current text.
                    view.setOnClickListener(v -> {
                        showCheckCompanys(keywordResponse.getContent());
                    });
                    return view;
                }
            };
            runOnUiThread(() -> lv_like_company.setAdapter(adapter));
        });
    }

    /**
     * Adapter over the activity's companies list. Rows show the names and either a blocked badge
     * or a checkbox; toggles update the shared PrivacyCompany objects and call changeBtStatus.
     */
    public class CheckCompanyAdapter extends BaseAdapter {
        public List<PrivacyCompany> listInfo;
        public Context mContext;
        public LayoutInflater mInflater;
        public ArrayList<Integer> checkedIds;  //默认已经屏蔽的公司ids

        /**
         * listInfo and checkedIds hold the activity's own list objects, so changes made through
         * either side show on the next redraw.
         */
        private CheckCompanyAdapter(Context mContext, List<PrivacyCompany> listInfo, ArrayList<Integer> ids) {
            this.mContext = mContext;
            this.listInfo = listInfo;
            this.checkedIds = ids;  //已屏蔽的公司ids
            mInflater = LayoutInflater.from(this.mContext);
        }

        @Override
        public int getCount() {
            return listInfo.size();
        }

        @Override
        public Object getItem(int position) {
            return listInfo.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so an id changes whenever the list order changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Rows are recycled through the ViewHolder tag, so each view state below is set on
            // every bind, in both branches.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.privacy_company_item, null);
                holder.checkboxOperateData = convertView.findViewById(R.id.checkbox_operate_data);
                holder.companyName = convertView.findViewById(R.id.company_name);
                holder.companyShortName = convertView.findViewById(R.id.company_short_name);
                holder.is_privacy = convertView.findViewById(R.id.is_privacy);
                holder.ll_content = convertView.findViewById(R.id.ll_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final PrivacyCompany company = listInfo.get(position);
            if (company == null) {
                return convertView;
            }

            CharSequence name = company.getName();
            CharSequence shortName = company.getShortName();
            // An empty name clears the recycled TextView, so it never shows the previous row's
            // text. The same applies to the short name.
            if (!TextUtils.isEmpty(name)) {
                // The cast needs the name to be a String. Only text that contains HIGHLIGHT_TAG is
                // rebuilt with a colored range; other text is set as it is.
                if (((String) name).contains(HIGHLIGHT_TAG)) {
                    KeywordResponse keywordResponse = new KeywordResponse((String) name);
                    SpannableString keywordStyle = new SpannableString(keywordResponse.getContent());
                    name = SpannableUtils.setTextColor(keywordStyle,
                            getResources().getColor(com.hyphenate.easeui.R.color.colorDarkGreen),
                            keywordResponse.getStartIndex(), keywordResponse.getEndIndex());
                }
                holder.companyName.setText(name);
            } else {
                holder.companyName.setText("");
            }
            if (!TextUtils.isEmpty(shortName)) {
                if (((String) shortName).contains(HIGHLIGHT_TAG)) {
                    KeywordResponse keywordResponse = new KeywordResponse((String) shortName);
                    SpannableString keywordStyle = new SpannableString(keywordResponse.getContent());
                    shortName = SpannableUtils.setTextColor(keywordStyle,
                            getResources().getColor(com.hyphenate.easeui.R.color.colorDarkGreen),
                            keywordResponse.getStartIndex(), keywordResponse.getEndIndex());
                    holder.companyShortName.setText(shortName);
                } else {
                    holder.companyShortName.setText(shortName);
                }
            } else {
                holder.companyShortName.setText("");
            }

            // Blocked rows show the badge and hide a checked checkbox, so they cannot be toggled.
            // Unblocked rows show the checkbox, set from isCheck.
            if (company.isPrivacied()) {
                holder.is_privacy.setVisibility(View.VISIBLE);
                holder.checkboxOperateData.setChecked(true);
                holder.checkboxOperateData.setVisibility(View.INVISIBLE);
            } else {
                holder.is_privacy.setVisibility(View.INVISIBLE);
                holder.checkboxOperateData.setVisibility(View.VISIBLE);
                if (company.isCheck()) {
                    holder.checkboxOperateData.setChecked(true);
                } else {
                    holder.checkboxOperateData.setChecked(false);
                }
            }
            //监听事件
            holder.ll_content.setOnClickListener(v -> {
                if (company.isPrivacied()) {
                    return;
                }
                // The checkbox is set to the new value before the model flips, so both end equal;
                // changeBtStatus then refreshes the buttons.
                holder.checkboxOperateData.setChecked(!company.isCheck());
                company.setCheck(!company.isCheck());
                changeBtStatus();
            });
            // The checkbox is invisible on blocked rows and so gets no clicks there. The click has
            // already toggled the box, and setting it from the model keeps box and model in step.
            holder.checkboxOperateData.setOnClickListener(v -> {
                holder.checkboxOperateData.setChecked(!company.isCheck());
                company.setCheck(!company.isCheck());
                changeBtStatus();
            });
            return convertView;
        }

        // ViewHolder
        public class ViewHolder {
            public CheckBox checkboxOperateData;
            public TextView companyName;
            public TextView companyShortName;
            public TextView is_privacy;
            public LinearLayout ll_content;
        }
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // The soft keyboard is hidden on press, move or scroll anywhere in the window. The event
        // is still passed on, so normal touch handling continues.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_SCROLL) {
            Utility.hideActivitySoftKeyboard(this);
        }
        return super.dispatchTouchEvent(ev);
    }
}
