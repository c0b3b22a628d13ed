/*
 * Shows the companies the current user follows and the open positions of those companies. initData
 * fetches both lists on the network thread pool using the cached uuid and token. initView then
 * switches to the UI thread and fills a horizontal company strip through the inner
 * FavoriteCompanyAdapter and a vertical position list through JobSimpleAdapter, or shows an empty
 * panel. Data loads from onCreate and again from onResume unless the base class reports
 * isResuming, and tapping a company opens CompanyViewActivity.
 */
package com.example.android.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.android.adapter.JobSimpleAdapter;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.UserApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.company.CompanyFavoriteBasicInfo;
import com.hyphenate.common.model.company.CompanyFavoriteData;
import com.hyphenate.common.model.position.PositionSummaryInfo;
import com.hyphenate.common.utils.ImageLoaderUtils;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalLoadingDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoriteCompanyActivity extends EpinBaseActivity {

    public LinearLayout ll_empty;

    public LinearLayout ll_company_list;

    public RecyclerView company_info_list;

    public RecyclerView position_info_list;

    public TextView tv_empty;

    public FavoriteCompanyAdapter favoriteCompanyAdapter;

    /**
     * Replaced wholesale by the server lists on success; on failure the previous contents stay and
     * are rendered again.
     */
    public List<CompanyFavoriteBasicInfo> companyFavoriteBasicInfos = new ArrayList<>();

    public List<PositionSummaryInfo> positionSummaryInfoList = new ArrayList<>();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // With isResuming set, no layout, views or loading are set up in this call.
        if (isResuming.get()) {
            return;
        }

        setContentView(R.layout.activity_favorite_company);
        Button back = findViewById(R.id.bt_return);
        ll_empty = findViewById(R.id.empty_list);
        tv_empty = findViewById(R.id.tv_empty);
        ll_company_list = findViewById(R.id.favorite_list);
        company_info_list = findViewById(R.id.company_info_list);
        position_info_list = findViewById(R.id.position_info_list);

        // initData dismisses this dialog once the request returns, whatever the outcome.
        NormalLoadingDialog.showLoading(this);
        initData();
        back.setOnClickListener(v -> {
            //捕获快速点击事件
            if (!Utility.isValidClick()) {
                return;
            }
            finish();
        });

    }


    private void initData() {

        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {

            ResponseBody<CompanyFavoriteData> resBody = UserApiImpl.getInstance().getFavoriteCompanyData(IdentityCache.INSTANCE.getUuid(this), IdentityCache.INSTANCE.getToken(this));


            NormalLoadingDialog.stopLoading();
            // On a null body or a non-200 code only the error is shown, and initView still runs
            // with the lists as they were.
            if (resBody == null || resBody.getCode() != 200) {
                Utility.showErrorMsgByResponse(resBody, FavoriteCompanyActivity.this);
            } else {
                companyFavoriteBasicInfos = resBody.getData().getCompanyLists();
                positionSummaryInfoList = resBody.getData().getPositionLists();
            }

            initView();

        });
    }

    // 初始化视图
    private void initView() {
        runOnUiThread(() -> {


            // With no followed companies, the empty panel shows its no-company text and the method
            // returns, so the position list is never filled.
            if (companyFavoriteBasicInfos.size() > 0) {
                ll_company_list.setVisibility(View.VISIBLE);
            } else {
                ll_empty.setVisibility(View.VISIBLE);
                tv_empty.setText("暂无关注公司");
                ll_company_list.setVisibility(View.GONE);
                return;
            }

            // Each company becomes a map with the keys companyId, logo and shortName, which the
            // adapter reads back when binding.
            List<Map<String, Object>> list = new ArrayList<>();

            for (int i = 0; i < companyFavoriteBasicInfos.size(); i++) {
                Map<String, Object> map = new HashMap<>();
                map.put("companyId", companyFavoriteBasicInfos.get(i).getId());
                map.put("logo", companyFavoriteBasicInfos.get(i).getLogo());
                map.put("shortName", companyFavoriteBasicInfos.get(i).getShortName());
                list.add(map);
            }


            LinearLayoutManager layoutManager_company = new LinearLayoutManager(FavoriteCompanyActivity.this);
            layoutManager_company.setOrientation(LinearLayoutManager.HORIZONTAL);
            company_info_list.setLayoutManager(layoutManager_company);

            // The adapter is created once and later reloads only swap its data, while the layout
            // manager is replaced on every call.
            if (favoriteCompanyAdapter == null) {
                favoriteCompanyAdapter = new FavoriteCompanyAdapter(list, FavoriteCompanyActivity.this);
                company_info_list.setAdapter(favoriteCompanyAdapter);
            } else {
                favoriteCompanyAdapter.setData(list);
            }

            // When companies exist but have no positions, the same empty panel shows a different
            // text while the company strip stays visible.
            if (positionSummaryInfoList.size() > 0) {
                ll_empty.setVisibility(View.GONE);
            } else {
                ll_empty.setVisibility(View.VISIBLE);
                tv_empty.setText("关注中的公司暂无开放职位");
                return;
            }

            LinearLayoutManager layoutManager_position = new LinearLayoutManager(FavoriteCompanyActivity.this);
            layoutManager_position.setOrientation(LinearLayoutManager.VERTICAL);
            position_info_list.setLayoutManager(layoutManager_position);
            // A new position adapter is created on every load.
            final JobSimpleAdapter[] positionSummaryAdapter = {new JobSimpleAdapter(FavoriteCompanyActivity.this, positionSummaryInfoList)};
            position_info_list.setAdapter(positionSummaryAdapter[0]);
        });

    }

    /**
     * Binds the company maps to cells showing a logo and a short name, each opening the company
     * page on tap.
     */
    public class FavoriteCompanyAdapter extends RecyclerView.Adapter<FavoriteCompanyAdapter.ViewHolder> {

        public List<Map<String, Object>> mList;
        public Context mContext;

        /**
         * Keeps the last holder created in onCreateViewHolder; binding uses its own parameter
         * instead.
         */
        public ViewHolder holder;

        public class ViewHolder extends RecyclerView.ViewHolder {

            public CircleImageView companyLogoImage;

            public TextView shortName;

            private ViewHolder(View view) {
                super(view);
                companyLogoImage = view.findViewById(R.id.logo);
                shortName = view.findViewById(R.id.short_name);
            }
        }

        private FavoriteCompanyAdapter(List<Map<String, Object>> mList, Context mContext) {
            this.mList = mList;
            this.mContext = mContext;
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // The logo URL is stored as the view tag, so a recycled cell already showing the same
            // logo skips the reload, and a different tag triggers a new load.
            String image_tag = mList.get(position).get("logo").toString();
            if (!image_tag.equals(holder.companyLogoImage.getTag())) {
                ImageLoaderUtils.loadLogo(image_tag, holder.companyLogoImage);
                holder.companyLogoImage.setTag(image_tag);
            }
            holder.shortName.setText(mList.get(position).get("shortName").toString());

            // The click reads the company at the bound position; its id is stored as an Object, so
            // it is parsed back to an int through its string form.
            holder.itemView.setOnClickListener(view -> {
                Intent it = new Intent(mContext, CompanyViewActivity.class);
                it.putExtra("companyId", Integer.valueOf(mList.get(position).get("companyId").toString()));
                it.putExtra("role", 1);
                it.putExtra("name", holder.shortName.getText().toString());
                mContext.startActivity(it);
            });
        }

        @Override
        public FavoriteCompanyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_favorite_company_item, parent, false);
            holder = new ViewHolder(view);
            return holder;
        }

        /**
         * Replaces the list reference and redraws every cell.
         */
        public void setData(List<Map<String, Object>> list) {
            mList = list;
            notifyDataSetChanged();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the reload when isResuming is set; otherwise both lists are fetched again and
        // redrawn each time the screen resumes.
        if (isResuming.get()) { return; }
        initData();
    }
}
