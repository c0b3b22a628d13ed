/*
 * Shows one recruiter's profile, passed in the launching intent as "bossInfo" with the company
 * short name as "company", and loads that recruiter's positions into a list or an empty-state
 * layout. The position request runs on a network thread pool, stores its result in the shared
 * positions field and then updates views on the UI thread. Tapping a list row opens
 * JobDetailActivity with that position's id. The share button builds a ShareDialogFragment from
 * the first position only and refuses while positions is null or empty. showBigPicture previews
 * the head image and prefers the disk-cached file over the remote URL.
 */
package com.example.android.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.example.android.adapter.JobInfoFromBossAdapter;
import com.example.android.fragment.ShareDialogFragment;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.CommonUtil;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.RemoteLocationHolder;
import com.hyphenate.common.api.PositionApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.position.PositionShortData;
import com.hyphenate.common.model.position.PositionShortInfo;
import com.hyphenate.common.model.recruiter.RecruiterSummary;
import com.hyphenate.common.utils.ImageLoaderUtils;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalLoadingDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import c.a.a.ImagePreviewBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

import s.a.StatusBarHelper;

public class BossPageActivity extends EpinBaseActivity {
    public Button bt_back,bt_share;
    public TextView tv_boss_name,tv_boss_info,tv_number;
    public CircleImageView cv_header;
    public ListView lv_positions;
    public RelativeLayout rl_empty;
    public RecruiterSummary recruiterSummary;
    public String companyShortName;
    public List<PositionShortInfo> positions;

    /**
     * Falls back to a fixed default title when the recruiter has no duty, so the info line never
     * shows an empty or null role; e.g. duty "" gives the default, while "HR" is returned
     * unchanged.
     */
    private String getDuty(String duty){
        if (TextUtils.isEmpty(duty)){
            return "招聘者";
        }
        return duty;
    }
    /**
     * Must run after the views are bound in onCreate because it writes into them; with no intent
     * or no "bossInfo" extra the header stays blank, no fetch starts, and positions stays null.
     */
    private void initData(){
        Intent intent = getIntent();
        if(intent != null){
            recruiterSummary = (RecruiterSummary) intent.getSerializableExtra("bossInfo");
            companyShortName = intent.getStringExtra("company");
            if(recruiterSummary!=null) {
                tv_boss_name.setText(recruiterSummary.getName());
                // e.g. company "Acme" and duty "HR" give "Acme • HR".
                tv_boss_info.setText(companyShortName + " • " + getDuty(recruiterSummary.getDuty()));
                ImageLoaderUtils.loadHeadBoss(recruiterSummary.getHeadImg(), cv_header);
                initPositionList(recruiterSummary.getUuid());
            }
        }
    }
    /**
     * Blocks a pool thread on the request; both the success path and a failed or non-200 response
     * close the loading dialog, but only success touches the list.
     */
    private void initPositionList(String uuid){
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            NormalLoadingDialog.showLoading(this);
            ResponseBody<PositionShortData> responseBody =
                    PositionApiImpl.getInstance().getPositionSummaryList(uuid, IdentityCache.INSTANCE.getToken(this), 2, 100);
            NormalLoadingDialog.stopLoading();
            // On a null response or any code other than 200, positions keeps its previous value
            // and the layout keeps its initial visibility.
            if(responseBody != null && responseBody.getCode() == 200){
                // Written on the worker thread and read later by the share click handler, which is
                // why that handler checks for null.
                positions = responseBody.getData().getPositionLists();
                // Posted to the UI thread because view changes are only allowed there.
                runOnUiThread(() -> {
                    tv_number.setText(String.valueOf(positions.size()));

                    if (positions.size() == 0) {
                        lv_positions.setVisibility(View.GONE);
                        rl_empty.setVisibility(View.VISIBLE);
                        // INVISIBLE rather than GONE keeps the button's space in the layout while
                        // hiding it.
                        bt_share.setVisibility(View.INVISIBLE);
                    } else {
                        lv_positions.setVisibility(View.VISIBLE);
                        rl_empty.setVisibility(View.GONE);
                        // The adapter is set only for a non-empty list, so row clicks can only
                        // happen once positions has items.
                        JobInfoFromBossAdapter jobInfoFromBossAdapter =
                                new JobInfoFromBossAdapter(BossPageActivity.this,positions);
                        lv_positions.setAdapter(jobInfoFromBossAdapter);
                    }
                });
            }
        });
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class's isResuming flag is set, all layout and listener setup is skipped.
        if(isResuming.get()){
            return;
        }
        setContentView(R.layout.activity_boss_page);
        StatusBarHelper.setStatusBarColor(this,getResources().getColor(R.color.colorGreen));
        bt_back = (Button) findViewById(R.id.bt_back);
        tv_boss_name = (TextView) findViewById(R.id.tv_boss_name);
        tv_boss_info = (TextView) findViewById(R.id.tv_boss_info);
        tv_number = (TextView) findViewById(R.id.tv_number);
        cv_header = (CircleImageView) findViewById(R.id.cv_header);
        lv_positions = (ListView) findViewById(R.id.lv_positions);
        rl_empty = (RelativeLayout) findViewById(R.id.rl_empty);
        // The share button's view id is R.id.share, not bt_share.
        bt_share = (Button) findViewById(R.id.share);
        // Called after every findViewById because initData writes into these views.
        initData();
        bt_back.setOnClickListener(v -> {
            finish();
        });
        lv_positions.setOnItemClickListener((parent, view, position, id) -> {
            if (!Utility.isValidClickWithNetWorkCheck(this)) {
                return;
            }
            Intent intent = new Intent(getApplicationContext(), JobDetailActivity.class);
            // Reads the id from the adapter's item at the tapped index, which is the same list as
            // positions.
            intent.putExtra("id",((PositionShortInfo)(lv_positions.getAdapter().getItem(position))).getId());
            startActivity(intent);
        });
        bt_share.setOnClickListener(view -> {
            if(!Utility.isValidClickWithNetWorkCheck(this)){
                return;
            }
            // Covers a fetch that has not finished, one that failed, and a recruiter with no
            // positions.
            if(positions == null || positions.size() == 0){
                Utility.showToastMsg("该招聘官暂无职位，无法分享～",this);
                return;
            }
            Fragment newFragment = new ShareDialogFragment();
            Bundle bundle = new Bundle();
            // The link is the station base plus "#/job/more/" plus the first position's id, so the
            // share always points at positions.get(0).
            bundle.putString("url", RemoteLocationHolder.getmStation()+
                    "#/job/more/" + positions.get(0).getId());
            bundle.putString("image", recruiterSummary.getHeadImg());
            // The title joins company, recruiter name and the first position's name with no
            // separator between company and name.
            bundle.putString("title",companyShortName+recruiterSummary.getName()+"正在热招「"+positions.get(0).getPositionName()+"」等职位");
            bundle.putString("salay","薪资："+ CommonUtil.getSalaryAndMonth(positions.get(0).getSalaryDown(),
                    positions.get(0).getSalaryUp(),
                    positions.get(0).getSalaryMonth()));
            bundle.putString("address",positions.get(0).getCity()+" • "+
                    CommonUtil.getExp(positions.get(0).getWorkExperience())+" • "+CommonUtil.getDegree(positions.get(0).getEducation()));
            newFragment.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(newFragment, "");
            // Allows the commit even after the activity state is saved, accepting that the added
            // fragment may be lost on restore.
            transaction.commitAllowingStateLoss();
        });
    }

    public void showBigPicture(View view){
        if(!Utility.isValidClick()){
            return;
        }
        String url;
        // Looks the head image URL up in Universal Image Loader's disk cache; a cache hit previews
        // the local file path, a miss previews the remote URL.
        File file = ImageLoader.getInstance().getDiskCache().get(recruiterSummary.getHeadImg());
        if (file == null) {
            url = recruiterSummary.getHeadImg();
        } else {
            url = file.getAbsolutePath();
        }
        ImagePreviewBuilder builder = ImagePreviewBuilder.create();
        builder.setContext(this);
        builder.setImagePath(url);
        // The preview is shown without its save option.
        builder.setShowSave(false);
        builder.show();
    }
}
