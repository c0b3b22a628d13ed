/*
 * Lets the recruiter pick the company's financing stage from an item list and posts the company to
 * the server when the choice differs from the stored one. onCreate loads the company from
 * RecruiterData, binds the list and the done button, then initStageList matches the current
 * financing id to a row. Row clicks swap checkbox images and track checkedPosition. On done,
 * submit either finishes at once for an unchanged choice or sets the new financing id and sends
 * the company from the network thread pool.
 */
package com.example.android.ui.boss;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.hyphenate.common.data.holder.CompanyStageItemHolder;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.model.Item;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.company.Company;
import com.hyphenate.common.model.company.CompanyResponse;
import com.hyphenate.common.utils.ThreadPoolUtil;

import java.util.List;

public class CompanyStageEditActivity extends EpinBaseActivity {

    public Company company;

    public ListView lv_stage;

    // 选中的位置
    public int checkedPosition = -1;
    // 初始位置
    public int initPosition = -1;

    public TextView tv_done;

    private void initStageList() {
        List<Item> stageList = CompanyStageItemHolder.INSTANCE.getData(this);
        // With no stage list the method returns early: no adapter or click listener is set, and
        // both positions stay -1.
        if(stageList==null){
            return;
        }
        int financing = company.getBasicInfo().getFinancing();
        String name = CompanyStageItemHolder.INSTANCE.getStageMap(this).get(financing);
        // Matches via Item.equals on an Item built from the financing id and its mapped name. An
        // id missing from the list gives -1. Example: financing 2 found at index 1 gives
        // initPosition 1 and a checked box on the second row.
        initPosition = stageList.indexOf(new Item(financing, name));
        checkedPosition = initPosition;
        // The starting index lets the adapter draw the first checked box.
        CommonItemChooseAdapter adapter = new CommonItemChooseAdapter(
                this,CompanyStageItemHolder.INSTANCE.getData(this), checkedPosition);
        lv_stage.setAdapter(adapter);
        lv_stage.setOnItemClickListener((parent,view,position,id)->{
            // 选中的位置
            int curPosition = lv_stage.getCheckedItemPosition();
            System.out.println("上次选中位置为:"+checkedPosition+",此次选中位置为:"+curPosition);
            // 和当前选中的不是同一个才改变
            if(curPosition!=checkedPosition){
                // 更新checked状态
                ImageView imageView = view.findViewById(R.id.iv_item);
                imageView.setImageDrawable(getDrawable(R.mipmap.checkbox_checked));

                // When nothing was checked (-1) there is no old row to reset; otherwise its box is
                // cleared through Utility.findView.
                if(checkedPosition>=0){
                    View lastCheckedView = Utility.findView(checkedPosition, lv_stage);
                    ImageView lastImageView = lastCheckedView.findViewById(R.id.iv_item);
                    lastImageView.setImageDrawable(getDrawable(R.mipmap.checkbox_normal));
                }
                checkedPosition = curPosition;
            }
        });
    }

    // 提交
    private void submit(){
        // Unchanged choice: close with RESULT_OK and send no request.
        if(checkedPosition==initPosition){
            setResult(RESULT_OK,new Intent());
            finish();
        }else {
            List<Item> stageList = CompanyStageItemHolder.INSTANCE.getData(this);
            // The request is sent only inside this check; if the list is null, nothing happens and
            // the screen stays open.
            if(stageList!=null&&stageList.get(checkedPosition)!=null){
                company.getBasicInfo().setFinancing(stageList.get(checkedPosition).getId());
                // The post runs on a pool thread so the UI thread is not blocked.
                ThreadPoolUtil.getGetNetworkThreadPool().execute(()-> {
                    RequestInfo<Company> requestInfo = new RequestInfo<>();
                    requestInfo.setRequestBody(company);
                    requestInfo.setToken(IdentityCache.INSTANCE.getToken(this));
                    ResponseBody responseBody = CompanyApiImpl.getInstance()
                            .postCompany(requestInfo);

                    // If Utility.authenticationValid rejects the code, the method stops with no
                    // result or message here.
                    if(responseBody!=null && !Utility.authenticationValid(this,responseBody.getCode())){
                        return;
                    }

                    // Code 200 is the only success; the CompanyResponse data supplies the new
                    // completion rate.
                    if(responseBody!=null && responseBody.getCode()==200){
                        CompanyResponse companyResponse = (CompanyResponse) responseBody.getData();
                        company.setCompletionRate(companyResponse.getCompletionRate());
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }else {
                        Log.e("CompanyStage", "api请求失败"+responseBody);
                        // Runs on the UI thread because this callback runs on the pool thread.
                        runOnUiThread(() -> Utility.showErrorMsgByResponse(responseBody,
                                    CompanyStageEditActivity.this));
                    }
                });
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isResuming is set, the layout and listeners are not set up.
        if(isResuming.get()){
            return;
        }
        setContentView(R.layout.activity_company_stage);

        company = RecruiterData.INSTANCE.getRecruiterCompany(this);

        lv_stage = findViewById(R.id.lv_stage);
        tv_done = findViewById(R.id.tv_done);

        tv_done.setOnClickListener(v -> {
            if (!Utility.isValidClickWithNetWorkCheck(CompanyStageEditActivity.this)) {
                return;
            }
            submit();
        });

        // Called after company and lv_stage are assigned, because it reads both.
        initStageList();
    }
}
