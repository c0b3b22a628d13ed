/*
 * Shows a recruiter's own profile page: name, company, duty, avatar, VIP state, open position
 * count and counters for chats, interviews and favorites, with entries that open the related
 * screens. Data comes from the RecruiterData and IdentityCache caches and SharedPreUtil, so
 * onCreateView sets context before initData runs, and every refresh reads from those caches.
 * initOrRefreshBasicInfo is the shared refresh path, called from initData, onResume and
 * onActivityResult. onResume also calls refreshStatistics, which shows cached counters and then
 * corrects the chat count from a background network call. The hidden flag stops onResume from
 * refreshing while the fragment is hidden.
 */
package com.example.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.android.common.Defines;
import com.example.android.ui.AboutActivity;
import com.example.android.ui.CustomerActivity;
import com.example.android.ui.UserSettingActivity;
import com.example.android.ui.VipWebActivity;
import com.example.android.ui.boss.BossFavoriteUserActivity;
import com.example.android.ui.boss.BossInfoEditActivity;
import com.example.android.ui.boss.BossInterviewCalendarActivity;
import com.example.android.ui.boss.CompanyEditActivity;
import com.example.android.ui.boss.InChatUserActivity;
import com.example.android.ui.boss.PositionManagementActivity;
import com.example.android.ui.user.CompanyViewActivity;
import com.example.android.utils.AppVersionUtil;
import com.example.android.utils.Utility;
import com.example.android.view.EpinActionDialSheet;
import com.example.jobAndroid.R;
import com.hyphenate.common.RemoteLocationHolder;
import com.hyphenate.common.api.RecruiterApiImpl;
import com.hyphenate.common.cache.RedPotNoticeData;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.InterviewData;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.data.holder.recruiter.RecruiterFavoriteUserIdHolder;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.company.Company;
import com.hyphenate.common.model.recruiter.Recruiter;
import com.hyphenate.common.model.user.SummaryUserData;
import com.hyphenate.common.utils.ImageLoaderUtils;
import com.hyphenate.common.utils.SharedPreUtil;
import com.hyphenate.common.utils.ThreadPoolUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import r.a.a.e_2;

public class BossMyFragment extends Fragment {
    public static final String TAG = "BossMyFragment";
    public CircleImageView cv_head;
    public CircleImageView ci_vip;
    public TextView tv_name;
    public TextView tv_company;
    public TextView tv_duty;
    public TextView tv_percent;
    public TextView tv_chat_no;
    public TextView tv_interview_no;
    public TextView tv_customer;
    public TextView tv_favorite_no;
    public TextView tv_share_app;
    public TextView tv_about;
    public TextView tv_setting;
    public LinearLayout ll_vip;
    public TextView tv_vip_status;
    public TextView position_num;
    public LinearLayout ll_basic;
    public LinearLayout ll_company_home;
    public LinearLayout ll_dynamic;
    public LinearLayout ll_position_mgr;
    public LinearLayout ll_chat;
    public LinearLayout ll_interview;
    public LinearLayout ll_favor;
    public LinearLayout ll_advisor;

    /**
     * Set from getActivity() in onCreateView and used by every cache lookup, so no refresh method
     * may run before onCreateView.
     */
    public FragmentActivity context;

    /**
     * Each e_2 field is created lazily on first use and then reused, so later refreshes
     * reconfigure one instance instead of adding new ones.
     */
    public e_2 positionBadgeView;

    public e_2 companyChangedBadgeView;
    /**
     * Both are replaced from RecruiterData on each refresh; either can be null when nothing is
     * cached, and later methods check for that before use.
     */
    public Recruiter recruiter;
    public Company company;
    public e_2 percentBadgeView;
    public e_2 versionBadgeView;
    /**
     * Kept in step with onHiddenChanged; it starts false, so the first onResume always refreshes.
     */
    public boolean hidden;

    /**
     * The two SharedPreferences keys carry the current uuid as a suffix, so the flags belong to
     * one account and switching accounts does not carry them over.
     */
    private void checkCompanyChangedRedDot() {
        String uuid = IdentityCache.INSTANCE.getUuid(context);
        if (companyChangedBadgeView == null) {
            companyChangedBadgeView = new e_2(context);
        }

        // Either flag is enough: the instance is chained to tv_name with END|TOP gravity; when
        // both flags are false only b(0) is called.
        if (SharedPreUtil.getBoolean(context, "company_changed_email_reddot-" + uuid) || SharedPreUtil.getBoolean(context, "company_changed_position_reddot-" + uuid)) {
            companyChangedBadgeView.b(-1).a(tv_name)
                    .b(4.0f, true)
                    .a(Gravity.END | Gravity.TOP);
            return;
        }

        companyChangedBadgeView.b(0);
    }

    /**
     * The company is loaded only here and in onResume; initOrRefreshBasicInfo reads the recruiter
     * again but keeps whatever company was last stored.
     */
    private void initData() {
        company = RecruiterData.INSTANCE.getRecruiterCompany(context);
        initOrRefreshBasicInfo();
    }

    private void initOrRefreshHeaderImage() {
        if (recruiter == null) {
            return;
        }
        ImageLoaderUtils.loadHeadBoss(recruiter.getRecruiterInfo().getHeadImg(), cv_head);
    }

    /**
     * Needs company to be non-null; its only caller checks that first.
     */
    private void initOrRefreshPercent() {
        if (percentBadgeView == null) {
            percentBadgeView = new e_2(context);
        }
        // The e_2 call chain is used only when the company triggers its integrity alert and the
        // recruiter's owner value is non-zero; a recruiter whose owner value is 0 never gets it.
        if (company.triggerIntegrityAlert() && recruiter != null && recruiter.getRecruiterInfo().getOwner() != 0) {
            percentBadgeView.b(-1).a(ll_company_home)
                    .a(Gravity.END | Gravity.CENTER)
                    .b(4.0f, true)
                    .a(40.0f, true);
        } else {
            percentBadgeView.b(0);
        }
        // The completion rate is written even when the first branch is skipped, so the percent
        // text always follows the cached company.
        tv_percent.setText("完善程度" + company.getCompletionRate() + "%");
    }

    private void initOrRefreshPositionCount() {
        int inSize = RecruiterData.INSTANCE.getOpenPositionCount(context);
        if (positionBadgeView == null) {
            positionBadgeView = new e_2(context);
        }
        // The chain is applied only when there are no open positions and the position entry has
        // not yet been opened; clicking ll_position_mgr sets that flag, so after the next refresh
        // only b(0) is called.
        if ((inSize <= 0) && !RedPotNoticeData.isPositionChecked()) {
            positionBadgeView.b(-1).a(ll_position_mgr)
                    .a(Gravity.END | Gravity.CENTER)
                    .b(4.0f, true)
                    .a(40.0f, true);
        } else {
            positionBadgeView.b(0);
        }
        position_num.setText(inSize + "个在线职位");
    }

    private void jumpToAbout() {
        if (!Utility.isValidClick()) {
            return;
        }
        Intent intent = new Intent(getActivity(), AboutActivity.class);
        startActivity(intent);
    }

    private void jumpToCustomer() {
        if (!Utility.isValidClick()) {
            return;
        }
        Intent intent = new Intent(getActivity(), CustomerActivity.class);
        intent.putExtra("role", 2);
        startActivity(intent);
    }

    private void jumpToFavoriteUser() {
        // Unlike the about, customer and setting entries, this check also requires a network
        // connection, because the target screen shows remote lists.
        if (!Utility.isValidClickWithNetWorkCheck(getContext())) {
            return;
        }
        Intent intent = new Intent(getActivity(), BossFavoriteUserActivity.class);
        startActivity(intent);
    }

    private void jumpToInChatUser() {
        if (!Utility.isValidClickWithNetWorkCheck(getContext())) {
            return;
        }
        Intent intent = new Intent(getActivity(), InChatUserActivity.class);
        startActivity(intent);
    }

    private void jumpToInterview() {
        if (!Utility.isValidClickWithNetWorkCheck(getContext())) {
            return;
        }
        Intent intent = new Intent(getActivity(), BossInterviewCalendarActivity.class);
        startActivity(intent);
    }

    private void jumpToVip() {
        if (!Utility.isValidClickWithNetWorkCheck(context)) {
            return;
        }
        Intent intent = new Intent(getActivity(), VipWebActivity.class);
        intent.putExtra("title", "会员中心");
        // The member center URL is the station root with a fragment path ending in the recruiter's
        // uuid.
        intent.putExtra("url", RemoteLocationHolder.getmStation() + "#/recruiter/memberCenter/" + recruiter.getRecruiterInfo().getUuid());
        startActivity(intent);
    }

    private void onSettingClick() {
        if (!Utility.isValidClick()) {
            return;
        }

        Intent intent = new Intent(getActivity(), UserSettingActivity.class);
        intent.putExtra("role", 2);
        startActivity(intent);
    }

    /**
     * Two separate decisions: the VIP mark and the yellow avatar border need both a positive
     * status and positive rest time, while the status text is chosen by checking status 0 first
     * and then rest time.
     */
    private void refreshVip(int vipStatus, long restTime) {
        if (vipStatus > 0 && restTime > 0) {
            ci_vip.setVisibility(View.VISIBLE);
            cv_head.setBorderColor(getContext().getColor(R.color.colorDarkYellow));
        } else {
            ci_vip.setVisibility(View.GONE);
            cv_head.setBorderColor(getContext().getColor(com.hyphenate.easeui.R.color.transparent));
        }

        // Order matters: status 0 shows the "not opened" text even when rest time is left, and any
        // other status with rest time 0 or less shows "expired".
        if (vipStatus == 0) {
            tv_vip_status.setText("未开通");
        } else if (restTime <= 0) {
            tv_vip_status.setText("已过期");
        } else {
            // restTime 以秒计，换算成剩余天数
            int restDay = (int) (restTime / 86400);
            switch (restDay) {
                case 0:
                    tv_vip_status.setText("今日到期");
                    break;
                case 1:
                    tv_vip_status.setText("明日到期");
                    break;
                default:
                    tv_vip_status.setText("剩余" + restDay + "天");
            }
        }
    }

    /**
     * Public so other code can force a refresh; every step uses cached data only, so it is cheap
     * to call often.
     */
    public void initOrRefreshBasicInfo() {
        recruiter = RecruiterData.INSTANCE.getRecruiter(context);
        // An empty cached name leaves whatever text tv_name already shows.
        if (recruiter != null && !TextUtils.isEmpty(recruiter.getRecruiterInfo().getName())) {
            tv_name.setText(recruiter.getRecruiterInfo().getName());
        }

        // The company line and the completion percent are only filled when a company is cached;
        // the duty is only filled when a recruiter is cached too.
        if (company != null) {
            tv_company.setText(company.getBasicInfo().getShortName());
            if (recruiter != null) {
                tv_duty.setText(" • " + recruiter.getRecruiterInfo().getDuty());
            }

            initOrRefreshPercent();
        }

        // These run whether or not a company is cached, because they depend only on the recruiter
        // or the position count.
        initOrRefreshHeaderImage();

        initOrRefreshPositionCount();
        checkCompanyChangedRedDot();
        // refreshVip is skipped when there is no recruiter or no recruiter info, so the VIP views
        // keep their last state.
        if (recruiter != null && recruiter.getRecruiterInfo() != null) {
            refreshVip(recruiter.getRecruiterInfo().getVipStatus(), recruiter.getRecruiterInfo().getRestTime());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        switch (resultCode) {
            case Activity.RESULT_OK:
                initOrRefreshBasicInfo();
                return;

            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();

        // Inflated with a null parent, so layout params from the root of the layout file are not
        // applied against the container.
        View view = inflater.inflate(R.layout.fragment_boss_my, null);
        cv_head = (CircleImageView) view.findViewById(R.id.recruit_header_url);
        ci_vip = (CircleImageView) view.findViewById(R.id.ci_vip);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_company = (TextView) view.findViewById(R.id.tv_company);
        tv_duty = (TextView) view.findViewById(R.id.tv_duty);
        tv_percent = (TextView) view.findViewById(R.id.tv_percent);
        tv_chat_no = (TextView) view.findViewById(R.id.tv_chat_no);
        tv_interview_no = (TextView) view.findViewById(R.id.tv_interview_no);
        tv_favorite_no = (TextView) view.findViewById(R.id.tv_favor_no);
        tv_setting = (TextView) view.findViewById(R.id.tv_setting);
        ll_vip = (LinearLayout) view.findViewById(R.id.ll_vip);
        tv_vip_status = (TextView) view.findViewById(R.id.tv_vip_status);
        position_num = (TextView) view.findViewById(R.id.position_num);
        ll_basic = (LinearLayout) view.findViewById(R.id.ll_basic);
        ll_company_home = (LinearLayout) view.findViewById(R.id.ll_company_home);
        ll_dynamic = (LinearLayout) view.findViewById(R.id.ll_dynamic);
        ll_position_mgr = (LinearLayout) view.findViewById(R.id.ll_position_mgr);
        ll_chat = (LinearLayout) view.findViewById(R.id.ll_chat);
        ll_interview = (LinearLayout) view.findViewById(R.id.ll_interview);
        ll_favor = (LinearLayout) view.findViewById(R.id.ll_favor);
        ll_advisor = (LinearLayout) view.findViewById(R.id.ll_advisor);
        tv_share_app = (TextView) view.findViewById(R.id.tv_share_app);
        tv_about = (TextView) view.findViewById(R.id.tv_about);
        tv_customer = (TextView) view.findViewById(R.id.boss_customer);
        // Runs after all views are found, because the refresh writes into them.
        initData();

        ll_basic.setOnClickListener(view1 -> {
            if (!Utility.isValidClick()) {
                return;
            }
            Intent intent = new Intent(getActivity(), BossInfoEditActivity.class);
            // Opened for a result so that saved edits come back through onActivityResult and
            // refresh the header.
            startActivityForResult(intent, 1);
        });

        ll_advisor.setOnClickListener(view1 -> {
            EpinActionDialSheet.showSheet(getActivity(), getString(R.string.tel_advisor), "招聘顾问 张老师");
        });

        ll_company_home.setOnClickListener(view1 -> {
            if (!Utility.isValidClick()) {
                return;
            }

            // The recruiter is read again on click so that an owner change since the last refresh
            // takes effect.
            recruiter = RecruiterData.INSTANCE.getRecruiter(context);
            // A recruiter with owner value 0 needs a cached company to view, so without one the
            // click does nothing; a recruiter with a non-zero owner value goes to the edit screen
            // even when no company is cached.
            if (recruiter == null || (recruiter.getRecruiterInfo().getOwner() == 0 && company == null)) {
                return;
            }
            if (recruiter.getRecruiterInfo().getOwner() == 0) {
                Intent intent = new Intent(getActivity(), CompanyViewActivity.class);
                intent.putExtra("companyId", company.getId());
                intent.putExtra("name", company.getBasicInfo().getShortName());
                intent.putExtra("role", 2);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), CompanyEditActivity.class);
                startActivityForResult(intent, 2);
            }
            // Set only when a screen was actually opened, because the early returns leave it
            // unchanged.
            RedPotNoticeData.setCompanyHomeChecked(true);
        });
        ll_position_mgr.setOnClickListener(view1 -> {
            if (!Utility.isValidClick()) {
                return;
            }

            Intent intent = new Intent(getActivity(), PositionManagementActivity.class);
            intent.putExtra("resetIndex", true);
            startActivityForResult(intent, 3);
            // Marks the position entry as visited, which turns off the condition checked in
            // initOrRefreshPositionCount.
            RedPotNoticeData.setPositionChecked(true);
        });
        ll_interview.setOnClickListener(view1 -> jumpToInterview());
        ll_favor.setOnClickListener(view1 -> jumpToFavoriteUser());
        ll_chat.setOnClickListener(view1 -> jumpToInChatUser());
        tv_setting.setOnClickListener(view1 -> onSettingClick());
        tv_about.setOnClickListener(view1 -> jumpToAbout());
        tv_customer.setOnClickListener(view1 -> jumpToCustomer());
        ll_vip.setOnClickListener(view1 -> jumpToVip());

        tv_share_app.setOnClickListener(view12 -> {
            if (!Utility.isValidClick()) {
                return;
            }

            // Both checks are kept; the second adds the network requirement before a share dialog
            // is built.
            if (!Utility.isValidClickWithNetWorkCheck(getActivity())) {
                return;
            }

            ShareDialogFragment friendCircleLayout = new ShareDialogFragment();
            Bundle mBundle = new Bundle();
            mBundle.putString("url", "https://app-download.example/");
            mBundle.putString("image", Defines.APP_LOGO_DEFAULT);
            mBundle.putString("title", "我在使用【好工作】APP招人");
            mBundle.putString("salay", "把它推荐给你～");
            mBundle.putString("address", "");
            mBundle.putBoolean("share_app", true);
            friendCircleLayout.setArguments(mBundle);
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();
            // Added through the child fragment manager, so the dialog belongs to this fragment;
            // commitAllowingStateLoss avoids the exception a plain commit throws once state has
            // been saved.
            mFragmentTransaction.add(friendCircleLayout, "");
            mFragmentTransaction.commitAllowingStateLoss();
        });

        if (versionBadgeView == null) {
            versionBadgeView = new e_2(context);
        }

        // 有新版本时在设置入口显示红点
        new Handler().postDelayed(() -> {
            if (AppVersionUtil.isNewerVersionAvailable()) {
                versionBadgeView.b(-1).a(tv_setting)
                        .a(Gravity.END | Gravity.CENTER)
                        .b(4.0f, true)
                        .a(40.0f, true);
            } else {
                versionBadgeView.b(0);
            }
        }, 2000);


        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!hidden) {
            // Both caches are read again because another screen may have changed them while this
            // one was in the background.
            company = RecruiterData.INSTANCE.getRecruiterCompany(context);
            recruiter = RecruiterData.INSTANCE.getRecruiter(context);
            Log.i(TAG, "页面恢复");
            initOrRefreshBasicInfo();
            refreshStatistics();
        }
    }

    /**
     * Local cached counts are shown first; the chat count may later be replaced by the network
     * result.
     */
    public void refreshStatistics() {
        // The interview count comes from getUpcomingInterviews called with 2, the same role value
        // this fragment passes to the customer and setting screens.
        tv_interview_no.setText(String.valueOf(InterviewData.getRecruiterInterface().getUpcomingInterviews(2, context)));
        // When the holder returns null the favorites text is left unchanged rather than set to 0.
        if (RecruiterFavoriteUserIdHolder.getInstance().getData(context) != null) {
            List<String> followedList = (List<String>) RecruiterFavoriteUserIdHolder.getInstance().getData(context);
            int count = 0;
            if (followedList != null) {
                count = followedList.size();
            }
            tv_favorite_no.setText(String.valueOf(count));
        }
        int originNum = RecruiterData.INSTANCE.getInChatUserNum(true, context);
        // A negative cached count is shown as 0; for example -1 becomes 0.
        originNum = Math.max(0, originNum);
        int newNum = originNum;
        tv_chat_no.setText(String.valueOf(newNum));

        // Effectively final copies are needed because the background lambda cannot capture fields
        // that may be reassigned while it runs.
        int finalOriginNum = originNum;
        final Recruiter current = recruiter;
        // Without a cached recruiter there is no uuid for the request, so only the local counts
        // are shown.
        if (current == null) {
            return;
        }
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                    // Requests page 0 with a size of 1 and uses the page count of the result as
                    // the number of chats in progress.
                    ResponseBody<SummaryUserData> response = RecruiterApiImpl.getInstance().getInChatUserData(current.getRecruiterInfo().getUuid(), IdentityCache.INSTANCE.getToken(context), 0, 1);
                    // When the response is null or authenticationValid rejects its code, the
                    // method stops with the cached number still shown.
                    if (response == null || !Utility.authenticationValid(context, response.getCode())) {
                        return;
                    }

                    if (response != null && response.getCode() == 200) {
                        int inSize = response.getData().getPagination().getPageCount();
                        // When the server value equals the one already shown, nothing is written
                        // or redrawn.
                        if (finalOriginNum == inSize) {
                            return;
                        }
                        // The cache is updated on the worker thread before the UI, so a later
                        // refresh reads the new number even if the UI update is skipped.
                        RecruiterData.INSTANCE.setInChatUserNum(inSize);
                        Activity activity = getActivity();
                        // The fragment may be detached by the time the request ends; then only the
                        // cache is updated.
                        if (activity != null) {
                            activity.runOnUiThread(() -> {
                                        System.out.println("改变沟通中的数字:" + inSize);
                                        tv_chat_no.setText(String.valueOf(inSize));
                                    }
                            );
                        }
                    }
                }
        );
    }
}
