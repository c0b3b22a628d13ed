/*
 * Edits the user's certificate list, held as labels in an AutoLabelUI, seeded from the intent's
 * "oldValue" extra and extended by picking from a catalog dropdown or typing a custom name. On
 * save, each label is resolved to an id, first through the catalog map from CertificateDataHolder
 * and then through oldCertMap, and unresolved names are collected into newCustomCert. The ids are
 * posted first; if custom names exist, they are posted next on the same worker thread, and the
 * server's returned entries are appended. The final Certification list is stored on UserData and
 * returned with RESULT_OK under "certificates". Touches outside a focused EditText hide the
 * keyboard, and a one-page ViewPager hosts a RecyclerViewFragment.
 */
package com.example.android.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dpizarro.autolabel.library.AutoLabelUI;
import com.example.android.adapter.FilterAdapter;
import com.example.android.fragment.RecyclerViewFragment;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.UserApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.CertificateDataHolder;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.user.Certification;
import com.hyphenate.common.model.user.CertificationIds;
import com.hyphenate.common.model.user.CertificationNames;
import com.hyphenate.common.utils.StringUtil;
import com.hyphenate.easeui.utils.SpannableUtils;

import com.dpizarro.autolabel.library.Label;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CertificateActivity extends EpinBaseActivity{

    public TextView tv_save, tv_count;
    public AutoLabelUI mAutoLabel;
    public Button bt_back, bt_add;
    public AutoCompleteTextView actv_msg;
    /**
     * Limits the number of labels that can be added or saved.
     */
    public final int maxCount = 20;
    public final int maxCustomCertLength = 20;
    /**
     * Maps names of certificates the screen was opened with to their ids, so custom ones that are
     * not in the catalog keep their id on save.
     */
    public Map<String, Integer> oldCertMap;
    /**
     * Names typed by the user that match neither map; refilled by getLabelsIdOrName on every save
     * and read by submit.
     */
    public List<String> newCustomCert;

    /**
     * Builds the list returned on save: catalog names get their catalog id with third argument 0,
     * names found only in oldCertMap get their old id with 1, and brand-new custom names are only
     * logged, because their entries come back from the server in submitNewCustomCert. A name in
     * both maps takes the catalog id.
     */
    private List<Certification> getLabelItems() {
        List<Label> labelItems = mAutoLabel.getLabels();
        List<Certification> labels = new ArrayList<>();
        Map<String, Integer> certificateMapping = CertificateDataHolder.INSTANCE.getCertificateValueMap(this);
        for (Label item : labelItems) {
            Certification certification;
            String text = item.getText();
            if (certificateMapping.containsKey(text)) {
                certification = new Certification(certificateMapping.get(text), text, 0);
                labels.add(certification);
            } else {
                if (oldCertMap.containsKey(text)) {
                    certification = new Certification(oldCertMap.get(text), text, 1);
                    labels.add(certification);
                } else {
                    Log.d("certificate","新增自定义证书：" + text);
                }
            }
        }
        return labels;
    }

    /**
     * Clears newCustomCert first so repeated saves do not pile up names, then resolves labels in
     * the same order as getLabelItems; e.g. labels A (catalog id 5), B (old id 9) and C (unknown)
     * return [5, 9] and leave newCustomCert as [C].
     */
    private List<Integer> getLabelsIdOrName() {
        newCustomCert.clear();
        List<Label> labelItems = mAutoLabel.getLabels();
        List<Integer> labels = new ArrayList<>();
        Map<String, Integer> certificateMapping = CertificateDataHolder.INSTANCE.getCertificateValueMap(this);
        int maxLength = 0;
        String longName = "";
        // Finds the longest catalog name by StringUtil.getCount only so it can be printed; the
        // returned ids do not depend on it.
        for (String s: certificateMapping.keySet()){
            if(maxLength < StringUtil.getCount(s)) {
                maxLength = StringUtil.getCount(s);
                longName = s;
            }
        }
        System.out.println(longName);
        for (Label item : labelItems) {
            Integer temp;
            if (certificateMapping.containsKey(item.getText())) {
                temp = certificateMapping.get(item.getText());
                labels.add(temp);
            } else {
                if (oldCertMap.containsKey(item.getText())) {
                    temp = oldCertMap.get(item.getText());
                    labels.add(temp);
                } else {
                    // 传递的无id的新增的证书名称
                    newCustomCert.add(item.getText());
                }
            }
        }
        return labels;
    }

    /**
     * Returns each label's text in display order and logs the whole list.
     */
    private ArrayList<String> getLabelsValue(){
        List<Label> labelItems = mAutoLabel.getLabels();
        ArrayList<String> labels = new ArrayList<>();
        for (Label item : labelItems) {
            labels.add(item.getText());
        }
        Log.d("certificate", labels.toString());
        return labels;
    }

    /**
     * Must run after setContentView because it looks up views; the maps are created before any
     * label is added so the later lookups never see null.
     */
    private void initData() {
        Intent intent = getIntent();
        oldCertMap = new HashMap<>();
        newCustomCert = new ArrayList<>();
        mAutoLabel = (AutoLabelUI) findViewById(R.id.label_view);
        mAutoLabel.setBackgroundResource(R.drawable.checked_bg_no_stroke);
        mAutoLabel.setTextColor(getResources().getColor(com.hyphenate.easeui.R.color.colorDarkGreen));
        mAutoLabel.setTextSize(Utility.dip2px(mAutoLabel.getContext(), 13));
        mAutoLabel.setLabelPadding(10);
        mAutoLabel.setIconCross(R.mipmap.close_cycle);

        // set clickable label
        mAutoLabel.setLabelsClickables(true);
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_count = (TextView) findViewById(R.id.tv_count);
        bt_back = (Button) findViewById(R.id.bt_back);
        bt_add = (Button) findViewById(R.id.bt_add);
        actv_msg = (AutoCompleteTextView) findViewById(R.id.actv_msg);

        if (intent != null && intent.getExtras() != null) {
            // Each old certificate is recorded name to id; if two share a name, the later id
            // overwrites the earlier in the HashMap.
            ArrayList<Certification> certificates = (ArrayList<Certification>) intent.getSerializableExtra("oldValue");
            if (certificates != null) {
                for (Certification certification: certificates) {
                    oldCertMap.put(certification.getName(), certification.getId());
                    mAutoLabel.addLabel((certification).getName());
                }
            }
        }
        Utility.initDropDownHeight(this, actv_msg);
    }
    private void submit() {
        // A plain thread keeps both network calls off the UI thread; the label lists are read from
        // this worker thread.
        new Thread(() -> {
            RequestInfo<CertificationIds> requestDTO = new RequestInfo<>();
            requestDTO.setToken(IdentityCache.INSTANCE.getToken(this));
            requestDTO.setUuid(IdentityCache.INSTANCE.getUuid(this));
            CertificationIds certificationIds = new CertificationIds();
            certificationIds.setCertifyId(getLabelsIdOrName());
            requestDTO.setRequestBody(certificationIds);
            ResponseBody response = UserApiImpl.getInstance().postCertificates(requestDTO, this);
            if (response != null && response.getCode() == 200){
                // When custom names exist, submitNewCustomCert does the result handling and
                // finishing, so this branch must not also finish.
                if (!newCustomCert.isEmpty()) {
                    submitNewCustomCert();
                } else {
                    List<Certification> labels = getLabelItems();
                    UserData.INSTANCE.getUser(this).setCertification(labels);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The cast works because getLabelItems returns an ArrayList, which is
                    // Serializable.
                    bundle.putSerializable("certificates", (Serializable) labels);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }

            } else {
                runOnUiThread(() -> Utility.showErrorMsgByResponse(response, this));
            }
        }).start();
    }
    /**
     * Runs on submit's worker thread only after the id request succeeded, so a failure here leaves
     * the ids already saved and shows an error without finishing.
     */
    private void submitNewCustomCert() {
        RequestInfo<CertificationNames> requestDTO = new RequestInfo<>();
        requestDTO.setToken(IdentityCache.INSTANCE.getToken(this));
        requestDTO.setUuid(IdentityCache.INSTANCE.getUuid(this));
        CertificationNames certificationNames = new CertificationNames();
        certificationNames.setName(newCustomCert);
        requestDTO.setRequestBody(certificationNames);

        ResponseBody response = UserApiImpl.getInstance().postNewCustomCertificates(requestDTO, this);
        if (response != null && response.getCode() == 200){
            List<Certification> labels = getLabelItems();
            // The response data is appended unchecked as a raw Collection, so the returned list
            // holds the known certificates followed by whatever the server sent for the new names.
            labels.addAll((Collection) response.getData());
            UserData.INSTANCE.getUser(this).setCertification(labels);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("certificates", (Serializable) labels);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            runOnUiThread(() -> Utility.showErrorMsgByResponse(response, this));
        }
    }

    /**
     * 点击空白位置 隐藏键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN checks whether to hide the keyboard, and it still dispatches normally
        // afterwards; every other action goes to the window first and reaches onTouchEvent only
        // when no view consumed it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }
    /**
     * Returns true only when the focused view is an EditText and the touch lies strictly outside
     * its window bounds; e.g. a field at left 0, top 100, size 300x50 keeps the keyboard for (150,
     * 120) but hides it for (150, 200), and a touch exactly on an edge counts as outside.
     */
    public  boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class's isResuming flag is set, all layout and listener setup is skipped.
        if(isResuming.get()){
            return;
        }
        setContentView(R.layout.activity_certificates);
        ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
        pager.setAdapter(new SimpleAdapter(getSupportFragmentManager()));
        initData();

        tv_save.setOnClickListener(v -> {
            if (!Utility.isValidClickWithNetWorkCheck(this)) {
                return;
            }
            // More than maxCount labels blocks the save, while exactly 20 is allowed.
            if (mAutoLabel.getLabels().size() > maxCount) {
                Utility.showToastMsg("最多可选" + maxCount + "个",CertificateActivity.this);
            } else {
                submit();
            }
        });
        bt_back.setOnClickListener(v -> {
            finish();
        });
        bt_add.setOnClickListener(v -> {
            // Checks run in order: a trimmed-empty field is ignored silently, then the length
            // limit of 20, then the label limit, then a duplicate label, and then a catalog name,
            // which must be picked from the list so it resolves to its catalog id.
            int count = Utility.getCount(actv_msg);
            String text = actv_msg.getText().toString().trim();
            if (text.isEmpty()) {
                return;
            }
            if (count > 20) {
                Utility.showToastMsg("证书名称最多20个字", CertificateActivity.this);
            } else if (mAutoLabel.getLabels().size() >= maxCount) {
                Utility.showToastMsg("最多可选" + maxCount + "个", CertificateActivity.this);
            } else if (Utility.valueInLabels(text, mAutoLabel)) {
                Utility.showToastMsg("您已经选择了该证书", CertificateActivity.this);
                Log.d("certificate", "自定义的证书：" + "\"" + text + "\"" + "在选择列表里已经存在了");
            } else if (CertificateDataHolder.INSTANCE.getCertificateValueMap(this).containsKey(text)) {
                Utility.showToastMsg("该证书已经存在，请从列表选择", CertificateActivity.this);
            } else {
                mAutoLabel.addLabel(text);
                tv_count.setText(String.valueOf(mAutoLabel.getLabels().size()));
                actv_msg.setText("");
                actv_msg.clearFocus();
            }
        });

        // Enables the add button while the field has any characters; the length is untrimmed, so
        // spaces alone enable it, but the click then returns early on the trimmed empty text.
        actv_msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1,
                                      int i2) {
                if (actv_msg.length() > 0){
                    bt_add.setEnabled(true);
                } else {
                    bt_add.setEnabled(false);
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Reads the chosen name from the row's tv_simple_item view; no catalog check is needed
        // because dropdown rows come from the catalog, but the label limit and duplicate checks
        // still apply.
        actv_msg.setOnItemClickListener((adapterView, view, i, l) -> {
            TextView tv_simple_item = view.findViewById(R.id.tv_simple_item);
            String text = tv_simple_item.getText().toString();
            if (mAutoLabel.getLabels().size() >= maxCount) {
                Utility.showToastMsg("最多可选" + maxCount + "个", CertificateActivity.this);
            } else if (Utility.valueInLabels(text, mAutoLabel)){
                Utility.showToastMsg("您已经选择了该证书", CertificateActivity.this);
            } else {
                mAutoLabel.addLabel(text);
                tv_count.setText(String.valueOf(mAutoLabel.getLabels().size()));
                actv_msg.setText("");
                actv_msg.clearFocus();
            }
        });
        // The dropdown is backed by the catalog names, taken from the values of the id map.
        FilterAdapter<String> adapter = new FilterAdapter<String>(this, R.layout.auto_list_item_full, R.id.tv_simple_item,
                new ArrayList<String>(CertificateDataHolder.INSTANCE.getCertificateIdMap(this).values()));
        adapter.setOnItemTextListener(new FilterAdapter.OnItemTextListener<String>() {
            @Override
            public CharSequence selectedItemText(@Nullable String item) {
                return item == null ? "" : item;
            }
            @Override
            public CharSequence ListItemText(@Nullable String item, String filterString) {
                String listItemStr = item == null ? "" : item;
                if (filterString.length() > 0) {
                    int start = listItemStr.indexOf(filterString);
                    if (start == -1) {
                        start = listItemStr.toLowerCase().indexOf(filterString.toLowerCase());
                    }
                    if (start > -1) {
                        SpannableString	spansBuilder = new SpannableString(listItemStr);
                        return SpannableUtils.setTextColor(spansBuilder,getResources().getColor(R.color.colorGreen), start, start + filterString.length());
                    }
                }
                return listItemStr;
            }
            // Keeps an item when it contains the filter text, ignoring case.
            @Override
            public boolean filterItem(@NonNull String item, String filterString) {
                // 可以针对每项列表项进行过滤,返回true保留列表项,返回false 过滤掉列表项,不显示在下拉列表
                return item.toLowerCase().contains(filterString.toLowerCase());
            }
        });

        actv_msg.setAdapter(adapter);
    }

    /**
     * Input filter that caps a field's text at max minus one characters and shows a toast when
     * input is cut.
     */
    public class MaxCertLengthFilter implements InputFilter {
        public final Context context;
        public int mMaxLength;
        public MaxCertLengthFilter(Context context, int max) {
            // 这里做了一个减一的操作
            this.mMaxLength = max - 1;
            this.context = context;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            int sourceLen = end - start; // 即将输入的字符串的长度
            int destinationLen = dest.length(); // 原始字符串长度
            // 原始字符替换部分的长度，意思就是要将这一部分删除的
            int destinationReplaceLen = dend - dstart;

            // Room left is the cap minus the text that stays after the replaced span is removed;
            // e.g. cap 20, 18 current characters, nothing replaced and a 5-character paste leave
            // 2, so the toast shows and only the first 2 characters are kept.
            int remainLen = mMaxLength - (destinationLen - destinationReplaceLen);
            if (remainLen < sourceLen) {
                runOnUiThread(() -> Utility.showToastMsg("证书名称最多" + mMaxLength + "个字", context));
            }
            // With no room left, the whole input is rejected by returning an empty string.
            if (remainLen <= 0) {
                return "";
            }
            if (remainLen >= sourceLen) {
                // 剩余长度大于即将输入的字符（可全部输入）返回null，则全部接收
                return null;
            } else {
                // 截取可输入的字符输入,舍弃不可输入的字符
                return source.subSequence(start, start + remainLen);
            }
        }

    }

    /**
     * One-page adapter that always returns the same RecyclerViewFragment, created once in the
     * constructor with a max count of 20, under an empty title.
     */
    public class SimpleAdapter extends FragmentPagerAdapter {
        public RecyclerViewFragment recyclerViewFragment;

        public SimpleAdapter(FragmentManager fm) {
            super(fm);
            recyclerViewFragment = new RecyclerViewFragment();
            recyclerViewFragment.setMaxCount(20);
        }

        @Override
        public Fragment getItem(int position) {
            return recyclerViewFragment;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }
}
