/*
 * Lets the recruiter pick a company size from a fixed item list and saves it to the server only
 * when the choice changed. onCreate loads the recruiter's company from RecruiterData and wires the
 * done button, then initScaleList finds the row that matches the company's current scale. Row
 * clicks swap the checkbox images by hand and move checkedPosition. submit compares
 * checkedPosition with initPosition: if they match it just finishes; otherwise it writes the new
 * id into the company and posts it on the network thread pool.
 */
package com.example.android.ui.boss;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.android.adapter.CommonItemChooseAdapter;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.CompanyApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.CompanyScaleItemHolder;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.model.Item;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.company.Company;
import com.hyphenate.common.model.company.CompanyResponse;
import com.hyphenate.common.utils.ThreadPoolUtil;

import java.util.List;

public class CompanyScaleEditActivity extends EpinBaseActivity {

    public Button bt_back;
    public TextView tv_done;
    public ListView lv_scale;

    public Company company;
    /**
     * Index of the row drawn as checked; -1 means no row is checked. The click listener updates it
     * and submit reads it.
     */
    public int checkedPosition = -1; // 当前选中的位置
    /**
     * Row index matched when the list is built; submit compares against it to skip an unneeded
     * request.
     */
    public int initPosition = -1; // 初始选中位置

    private void initScaleList() {
        List<Item> scaleList = CompanyScaleItemHolder.INSTANCE.getData(this);
        // 初始位置
        int companyScale = company.getBasicInfo().getCompanyScale();
        String name = CompanyScaleItemHolder.INSTANCE.getScaleMap(this).get(companyScale);
        // indexOf uses Item.equals against an Item built from the stored id and the name looked up
        // in the scale map. If the company's scale is not in the list, both positions stay -1 and
        // no row starts checked. Example: scale id 3 found at index 2 gives initPosition 2.
        initPosition = scaleList.indexOf(new Item(companyScale, name));
        checkedPosition = initPosition;

        // The adapter gets the starting position so it can draw the first checked box; it reads
        // the list again through getData.
        CommonItemChooseAdapter adapter = new CommonItemChooseAdapter(
                this,CompanyScaleItemHolder.INSTANCE.getData(this), checkedPosition);
        lv_scale.setAdapter(adapter);

        // The position comes from the ListView's checked item, not from the listener's position
        // argument.
        lv_scale.setOnItemClickListener((parent, view, position, id)->{
            // 选中的位置
            int curPosition = lv_scale.getCheckedItemPosition();
            System.out.println("上次选中位置为:"+checkedPosition+",此次选中位置为:"+curPosition);
            // 和当前选中的不是同一个才改变
            if(curPosition!=checkedPosition){
                // 更新checked状态
                ImageView imageView = view.findViewById(R.id.iv_item);
                imageView.setImageDrawable(getDrawable(R.mipmap.checkbox_checked));

                // With -1 there is no earlier row to reset; otherwise that row's view is fetched
                // through Utility.findView and its box is cleared.
                if(checkedPosition>=0){
                    View lastCheckedView = Utility.findView(checkedPosition, lv_scale);
                    ImageView lastImageView = lastCheckedView.findViewById(R.id.iv_item);
                    lastImageView.setImageDrawable(getDrawable(R.mipmap.checkbox_normal));
                }
                checkedPosition = curPosition;
            }
        });
    }

    // 提交
    private void submit(){
        // No change, so the screen closes with RESULT_OK and sends no request.
        if(checkedPosition==initPosition){
            setResult(RESULT_OK,new Intent());
            finish();
        }else{
            List<Item> scaleList = CompanyScaleItemHolder.INSTANCE.getData(this);
            // Only the chosen Item's id is copied into the company's basic info before it is
            // posted.
            if(scaleList!=null&&scaleList.get(checkedPosition)!=null){
                company.getBasicInfo().setCompanyScale(scaleList.get(checkedPosition).getId());
            }
            // The post runs on a pool thread so the UI thread is not blocked.
            ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                RequestInfo<Company> requestInfo = new RequestInfo<>();
                requestInfo.setRequestBody(company);
                requestInfo.setToken(IdentityCache.INSTANCE.getToken(this));
                ResponseBody responseBody = CompanyApiImpl.getInstance()
                        .postCompany(requestInfo);

                // Only code 200 counts as success; the data is cast to CompanyResponse to read the
                // new completion rate.
                if(responseBody!=null && responseBody.getCode()==200){
                    CompanyResponse companyResponse = (CompanyResponse) responseBody.getData();
                    company.setCompletionRate(companyResponse.getCompletionRate());
                    // The updated company is stored back through RecruiterData so other screens
                    // read the new scale.
                    RecruiterData.INSTANCE.setRecruiterCompany(company,CompanyScaleEditActivity.this);
                    setResult(RESULT_OK, new Intent());
                    finish();
                }else {
                    // A null or non-200 response is logged here. The message is shown through
                    // runOnUiThread because this code runs on the pool thread.
                    Log.e("CompanyScale", "api请求失败"+responseBody);
                    runOnUiThread(() -> Utility.showErrorMsgByResponse(responseBody,CompanyScaleEditActivity.this));
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // While the base activity reports isResuming, all setup is skipped and no views or
        // listeners are bound.
        if(isResuming.get()){
            return;
        }
        setContentView(R.layout.activity_company_scale);

        bt_back = findViewById(R.id.bt_back);
        tv_done = findViewById(R.id.tv_done);
        lv_scale = findViewById(R.id.lv_scale);

        // 获取招聘者的公司信息
        company = RecruiterData.INSTANCE.getRecruiterCompany(this);

        tv_done.setOnClickListener(v -> {
            if (!Utility.isValidClickWithNetWorkCheck(CompanyScaleEditActivity.this)) {
                return;
            }
            submit();
        });

        // Runs last because it reads the company loaded above.
        initScaleList();
    }
}
