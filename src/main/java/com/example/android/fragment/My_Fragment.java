/*
 * Renders the job-seeker profile page and routes each row to another screen, a share fragment or a
 * dial sheet. onCreateView finds the views, then calls initDataOrView, which reads the cached User
 * once and draws status, avatar and edit icon. onResume and onActivityResult redraw parts from
 * that same user field. refreshNumbers fills the counters from local stores first, then asks the
 * server on a pool thread and posts a changed count back to the UI thread. Clicks on the desire
 * and attachment rows store per-uuid preference flags that stop their badges from showing again.
 */
package com.example.android.fragment;

import static com.example.android.utils.Utility.authenticationValid;
import static com.example.android.utils.Utility.isValidClick;
import static com.example.android.utils.Utility.isValidClickWithNetWorkCheck;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.android.common.Defines;
import com.example.android.data.UserRoleSwitch;
import com.example.android.ui.AboutActivity;
import com.example.android.ui.CommonWebActivity;
import com.example.android.ui.CustomerActivity;
import com.example.android.ui.UserSettingActivity;
import com.example.android.ui.user.FavoriteCompanyActivity;
import com.example.android.ui.user.FavoritePositionActivity;
import com.example.android.ui.user.InChatPositionActivity;
import com.example.android.ui.user.JobDesireManagerActivity;
import com.example.android.ui.user.OnLineResumeActivity;
import com.example.android.ui.user.ResumeActivity;
import com.example.android.ui.user.ResumePostPositionActivity;
import com.example.android.ui.user.UserInfoEditActivity;
import com.example.android.ui.user.UserInterviewCalendarActivity;
import com.example.android.utils.AppVersionUtil;
import com.example.android.view.EpinActionDialSheet;
import com.example.jobAndroid.R;
import com.hyphenate.common.RemoteLocationHolder;
import com.hyphenate.common.api.UserApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.InterviewData;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.data.holder.user.UserFavoritePositionIdHolder;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.position.PositionSummaryData;
import com.hyphenate.common.model.user.User;
import com.hyphenate.common.utils.ImageLoaderUtils;
import com.hyphenate.common.utils.SharedPreUtil;
import com.hyphenate.common.utils.ThreadPoolUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import r.a.a.e_2;

public class My_Fragment extends Fragment {
	/**
	 * Used when the stored work status is zero or negative; it is a 1-based position in
	 * R.array.workStatus, so 3 selects array index 2.
	 */
	public final static int DEFAULT_WORK_STATUS=3;
	public FragmentActivity context;
	public User user;
	public TextView tv_resume,tv_status,my_resume,tv_interview_no,
			tv_favorite_company,tv_favor_no,
			tv_chat_no,tv_post_no,
			tv_setting,tv_share_app,tv_about,
			tv_customer,tv_cv_refresh;
	public TextView tv_name;
	public CircleImageView cv_head;
	public LinearLayout ll_basic,ll_desire,ll_attachment,
	ll_interview,ll_favor,ll_chat,ll_post,ll_dynamic,ll_advisor;
	public RelativeLayout rl_name;
	/**
	 * Created lazily in initOrRefreshResumeNumber and then reused on every later refresh.
	 */
	public  e_2 resumeBadgeView;
	/** 版本升级红点 */
	public  e_2 versionBadgeView;
	/**
	 * Created lazily in onResume the first time the page is visible.
	 */
	public e_2 desireBadgeView;
	/**
	 * Holds the last value from onHiddenChanged; it starts false, so the first onResume runs the
	 * full refresh.
	 */
	public boolean hidden;
	/**
	 * The user's uuid is appended, so the "attachment row opened" flag is kept separately for each
	 * account.
	 */
	public static final String MY_RESUME_CLICKED="attachment_resume_checked-";
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Captured before initDataOrView, because preferences, UserData and badge construction all
		// read this field.
		context = getActivity();
		View view = inflater.inflate(R.layout.fragment_my, null);
		tv_status=view.findViewById(R.id.tv_status);
		cv_head=view.findViewById(R.id.recruit_header_url);
		tv_resume=view.findViewById(R.id.tv_resume);
		rl_name=view.findViewById(R.id.rl_name);
		ll_basic=view.findViewById(R.id.ll_basic);
		ll_desire=view.findViewById(R.id.ll_desire);
		ll_attachment=view.findViewById(R.id.ll_attachment);
		ll_dynamic=view.findViewById(R.id.ll_dynamic);
		ll_chat=view.findViewById(R.id.ll_chat);
		ll_post=view.findViewById(R.id.ll_post);
		ll_interview=view.findViewById(R.id.ll_interview);
		ll_favor=view.findViewById(R.id.ll_favor);
		ll_advisor=view.findViewById(R.id.ll_advisor);
		my_resume=view.findViewById(R.id.my_resume);
		tv_interview_no=view.findViewById(R.id.tv_interview_no);
		tv_favorite_company=view.findViewById(R.id.favorite_company);
		tv_favor_no=view.findViewById(R.id.tv_favor_no);
		tv_chat_no=view.findViewById(R.id.tv_chat_no);
		tv_post_no=view.findViewById(R.id.tv_post_no);
		tv_setting=view.findViewById(R.id.tv_setting);
		tv_share_app=view.findViewById(R.id.tv_share_app);
		tv_about=view.findViewById(R.id.tv_about);
		tv_name =view.findViewById(R.id.tv_name);
		tv_customer=view.findViewById(R.id.tv_customer);
		tv_cv_refresh=view.findViewById(R.id.tv_cv_refresh);
		// Must come after every findViewById above, because it writes into tv_status, tv_resume
		// and cv_head.
		initDataOrView();
		tv_setting.setOnClickListener(v->{
			if (!isValidClick()) return;
			Intent intent=new Intent(getActivity(),UserSettingActivity.class);
			// Settings, customer and about all receive role 1, the same role value
			// OperationDialogFragment stores when switching to the job-seeker side.
			intent.putExtra("role", 1);
			startActivity(intent);
		});
		tv_customer.setOnClickListener(v->{
			if (!isValidClick()) return;
			Intent intent=new Intent(getActivity(),CustomerActivity.class);
			intent.putExtra("role", 1);
			startActivity(intent);
		});
		tv_share_app.setOnClickListener(v->{
			if (!isValidClick()) return;
			// Two gates run in order: the click debounce, then the network check. The share
			// fragment is added through the child fragment manager, and commitAllowingStateLoss
			// avoids the exception a plain commit throws after state has been saved.
			if (!isValidClickWithNetWorkCheck(getActivity()))return;
			Fragment newFragment = new ShareDialogFragment();
			Bundle args=new Bundle();
			args.putString("url","https://download.app.example/");
			args.putString("image",Defines.APP_LOGO_DEFAULT);
			args.putString("title","我在使用【示例招聘】APP找工作");
			args.putString("salay","把它推荐给你～");
			args.putString("address","");
			args.putBoolean("share_app",true);
			newFragment.setArguments(args);
			FragmentTransaction transaction =getChildFragmentManager().beginTransaction();
			// Added with an empty tag and no container view id.
			transaction.add(newFragment,"");
			transaction.commitAllowingStateLoss();
		});
		tv_about.setOnClickListener(v->{
			if (!isValidClick()) return;
			Intent intent=new Intent(getActivity(),AboutActivity.class);
			intent.putExtra("role", 1);
			startActivity(intent);
		});
		tv_favorite_company.setOnClickListener(v->{
			if (!isValidClickWithNetWorkCheck(getContext()))return;
			Intent intent =new Intent(getActivity(),FavoriteCompanyActivity.class);
			startActivity(intent);
		});
		tv_cv_refresh.setOnClickListener(v->{
			if (!isValidClickWithNetWorkCheck(getContext()))return;
			Intent intent =new Intent(getActivity(), CommonWebActivity.class);
			intent.putExtra("title","提升简历曝光");
			intent.putExtra("cacheMode", WebSettings.LOAD_DEFAULT);
			// The URL is the station base plus "#/resume-exposure/" plus the uuid; a base "B" and
			// uuid "u1" give "B#/resume-exposure/u1". Request code 5 is the only code
			// onActivityResult checks for the "jump" extra.
			StringBuilder sb=new StringBuilder(RemoteLocationHolder.getmStation());
			sb.append("#/resume-exposure").append("/").append(user.getUserInfo().getUuid());
			System.out.println("打开简历曝光，url="+sb);
			intent.putExtra("url",sb.toString());
			startActivityForResult(intent, 5);
		});
		rl_name.setOnClickListener(v->{
			if (!isValidClick()) return;
			// Request code 1 is shared by the name row, the basic row and the avatar.
			// onActivityResult treats it like any code other than 5 and only redraws.
			startActivityForResult(new Intent(getActivity(), OnLineResumeActivity.class),1);
		});
		ll_basic.setOnClickListener(v->{
			if (!isValidClick()) return;
			startActivityForResult(new Intent(getActivity(), OnLineResumeActivity.class),  1);
		});

		ll_advisor.setOnClickListener(v->{
			String tel=getString(R.string.tel_advisor);
			EpinActionDialSheet.showSheet(getActivity(),tel,"求职顾问 王老师");
		});

		cv_head.setOnClickListener(v->{
			if (!isValidClick()) return;
			startActivityForResult(new Intent(getActivity(),UserInfoEditActivity.class),1);
		});
		ll_desire.setOnClickListener(v->{
			if (!isValidClick()) return;
			startActivityForResult(new Intent(getActivity(),JobDesireManagerActivity.class),2);
			// The flag is written right after launching, so the onResume that runs on return
			// already hides the desire badge.
			SharedPreUtil.putBoolean(context, "desire_checked-"+user.getUserInfo().getUuid(),true);
		});
		ll_attachment.setOnClickListener(v->{
			if (!isValidClick()) return;
			startActivityForResult(new Intent(getActivity(), ResumeActivity.class),3);
			// initOrRefreshResumeNumber reads this flag to decide whether the attachment badge is
			// still shown.
			SharedPreUtil.putBoolean(context, MY_RESUME_CLICKED+user.getUserInfo().getUuid(),true);
		});
		ll_interview.setOnClickListener(v->{
				jumpToInterview();
		});
		ll_favor.setOnClickListener(v->{
			jumpToFavor();
		});
		ll_chat.setOnClickListener(v->{
			jumpToChatList();
		});
		ll_post.setOnClickListener(v->{
			jumpToPostList();
		});
		// The existing badge object is kept if the view is created again.
		if (versionBadgeView==null)
			versionBadgeView = new e_2(context);
		// Handler() binds to the main looper here, so the version check runs on the UI thread 2000
		// ms after view creation. The e_2 chain anchored on tv_setting applies only when a newer
		// version exists; otherwise b(0) is called.
		new Handler().postDelayed(()->{
			if (AppVersionUtil.isNewerVersionAvailable()){
				versionBadgeView.b(-1).a(tv_setting).a(Gravity.END | Gravity.CENTER_VERTICAL).b(4,true).a(40,true);
			}else
				versionBadgeView.b(0);
		},2*1000);
		return view;
	}

	private void initDataOrView(){
		// Loaded only here; later refreshes render from this field without reading UserData again.
		user= UserData.INSTANCE.getUser(context);
		initView();
		initOrRefreshWorkStatus();
		initOrRefreshHeaderImage();
	}

	private void initOrRefreshHeaderImage() {
		// Called at creation and again after every activity result.
		ImageLoaderUtils.loadHeadUser(user.getUserInfo().getHeadImg(),cv_head,user.getUserInfo().getGender());
	}

	private void initOrRefreshResumeNumber() {
		// Stays 0 when getFileResume() is null, so a null list and an empty list both take the
		// "未上传" branch.
		int resumeNumber =0;
		if (user.getFileResume()!=null)
			resumeNumber =user.getFileResume().size();
		if (resumeBadgeView==null)
			resumeBadgeView = new e_2(context);
		if (resumeNumber>0){
			my_resume.setText("已上传"+resumeNumber+"份");
			resumeBadgeView.b(0);
		}else{
			my_resume.setText("未上传");
			// With no resume, the badge is attached to ll_attachment only while the row has never
			// been opened for this uuid. With 2 resumes, the text reads "已上传2份" and b(0) is
			// called.
			if (!SharedPreUtil.getBoolean(context,MY_RESUME_CLICKED+user.getUserInfo().getUuid()))
			resumeBadgeView.b(-1).a(ll_attachment).b(4,true).a(Gravity.END | Gravity.CENTER_VERTICAL).a(40,true);
			else resumeBadgeView.b(0);
		}
	}
	private void initOrRefreshWorkStatus() {
		int workStatus=user.getUserInfo().getWorkStatus();
		// A stored 0 becomes 3 and shows array entry 2; a stored 1 shows entry 0.
		if (workStatus <=0) workStatus =DEFAULT_WORK_STATUS;
		tv_status.setText(getResources().getStringArray(R.array.workStatus)[workStatus-1]);
	}

	private void initView() {
		//编辑简历
		Drawable drawable;
		// Only invisible == 1 selects the "unable to edit" icon; every other value uses the normal
		// edit icon.
		if (user.getUserInfo().getInvisible()==1){
			drawable=this.getResources().getDrawable(R.mipmap.unable_edit_while);
		}else	drawable=this.getResources().getDrawable(R.mipmap.edit_while);
		//以下是让图片设置大小，根据图片大小
		drawable.setBounds(0, 0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
		/*
		 *使用setCompoundDrawables这个方法的时候，做左，上，右，下的顺序。如果有就写上图片对象，如果没有就写null。
		 */
		tv_resume.setCompoundDrawables(drawable, null,null,null);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden=hidden;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The name is overwritten only when it is non-empty; a blank name leaves whatever text the
		// view already holds.
		if (user!=null&&!TextUtils.isEmpty(user.getUserInfo().getName()))
		tv_name.setText(user.getUserInfo().getName());
		if(!hidden){
			initOrRefreshWorkStatus();
			if (desireBadgeView==null)
				desireBadgeView = new e_2(context);
			// The desire badge needs both conditions: a role switch has happened, and the desire
			// row has not been opened for this uuid.
			if (UserRoleSwitch.isUserRoleSwitchHappen(context)&&!SharedPreUtil.getBoolean(context,"desire_checked-"+user.getUserInfo().getUuid()))
				desireBadgeView.b(-1).a(ll_desire).a(Gravity.END | Gravity.CENTER_VERTICAL).b(4,true).a(40,true);
			else
				desireBadgeView.b(0);
			// Re-run on each visible resume so a change to the invisible flag updates the edit
			// icon.
			initView();
			initOrRefreshResumeNumber();
			refreshNumbers();
		}

	}

	public void refreshNumbers() {
		// The interview count comes from local InterviewData with no network call.
		int interview=InterviewData.getUserInterface().getUpcomingInterviews(1,context);
		tv_interview_no.setText(String.valueOf(interview));
		List<Integer> list=(List<Integer>) UserFavoritePositionIdHolder.getInstance().getData(context);
		// When the list is null, tv_favor_no keeps its previous text.
		if (list!=null){
			int size=list.size();
			System.out.println("收藏职位数:"+size);
			tv_favor_no.setText(String.valueOf(size));
		}else
			System.out.println("收藏职位数为空");
		int inChatPostListNumber = UserData.INSTANCE.getInChatPositionNumber(true, context);
		// Negative local counts are clamped to 0. The clamped values are shown and then passed as
		// baselines, so a server count changes the UI only when it differs.
		int s=Math.max(0,inChatPostListNumber);
		tv_chat_no.setText(String.valueOf(s));
		int resumePostNumber = UserData.INSTANCE.getResumePostNumber(true, context);
		int p=Math.max(0,resumePostNumber);
		tv_post_no.setText(String.valueOf(p));
		refreshChatNo(s);
		refreshPostNo(p);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result, whatever its requestCode or resultCode, redraws status, avatar and resume
		// count.
		initOrRefreshWorkStatus();
		initOrRefreshHeaderImage();
		initOrRefreshResumeNumber();
		// Only the resume-exposure page (code 5) returning jump=true switches tabs. The
		// Message_Fragment found by tag "message_fragment" gets onClick on tv_seen_me before
		// rb_message is checked; if the tag lookup fails, only the tab changes.
		if (requestCode==5&&data!=null&&data.getBooleanExtra("jump",false)){
			RadioGroup rg=context.findViewById(R.id.main_rg);
			FragmentManager fragmentManager = context.getSupportFragmentManager();
			Fragment fragment = fragmentManager.findFragmentByTag("message_fragment");
			if (fragment instanceof Message_Fragment) {
				Message_Fragment messageFragment = (Message_Fragment) fragment;
				messageFragment.onClick(messageFragment.tv_seen_me);
			}
			rg.check(R.id.rb_message);
		}
	}
	private void refreshChatNo(int params) {
		ThreadPoolUtil.getGetNetworkThreadPool().execute(()->{
			// Runs on the network pool. It requests with arguments 0 and 1 and takes the
			// pagination's page count as the number to show.
			ResponseBody<PositionSummaryData> positionListInChat = UserApiImpl.getInstance().getInChatPositions(user.getUserInfo().getUuid(), IdentityCache.INSTANCE.getToken(context), 0, 1);
			// A failed authentication check stops here. A null body passes through both checks and
			// changes nothing.
			if (positionListInChat !=null&&!authenticationValid(context,positionListInChat.getCode()))return;
			if (positionListInChat !=null&& positionListInChat.getCode()==200){
				int temp = positionListInChat.getData().getPagination().getPageCount();
				// An unchanged count leaves both the cached number and the UI as they are.
				if (temp ==params)
					return;
				UserData.INSTANCE.setInChatPositionNumber(temp);
				Activity activity = getActivity();
				// getActivity() is null once the fragment is detached; otherwise the text write is
				// posted to the UI thread.
				if (activity !=null)
					activity.runOnUiThread(()-> tv_chat_no.setText(String.valueOf(temp)));
			}
		});
	}
	private void refreshPostNo(int params) {
		ThreadPoolUtil.getGetNetworkThreadPool().execute(()->{
			ResponseBody<PositionSummaryData> resumePostPositionResponseBody = UserApiImpl.getInstance().getResumePostPositions(user.getUserInfo().getUuid(), IdentityCache.INSTANCE.getToken(context), 0, 1);
			if (resumePostPositionResponseBody !=null&& resumePostPositionResponseBody.getCode()==200){
				int temp = resumePostPositionResponseBody.getData().getPagination().getPageCount();
				// Unlike refreshChatNo, the count is cached before the comparison, so the stored
				// value updates even when the display does not.
				UserData.INSTANCE.setResumePostNumber(temp);
				if (params ==temp)
					return;
				Activity activity = getActivity();
				if (activity !=null)
					activity.runOnUiThread(()-> tv_post_no.setText(String.valueOf(temp)));
			}
		});
	}
	/**
	 *我收藏的所有职位
	 */
	private void jumpToFavor() {
		// Each jump method applies the same debounce-plus-network gate before launching its
		// activity.
		if (!isValidClickWithNetWorkCheck(context)) return;
		Intent intent =new Intent(getActivity(),FavoritePositionActivity.class);
		startActivity(intent);
	}

	private void jumpToChatList() {
		if (!isValidClickWithNetWorkCheck(context)) return;
		Intent intent =new Intent(getActivity(),InChatPositionActivity.class);
		startActivity(intent);
	}
	private void jumpToPostList(){
		if (!isValidClickWithNetWorkCheck(context)) return;
		Intent intent =new Intent(getActivity(), ResumePostPositionActivity.class);
		startActivity(intent);
	}
	/**
	 * 我的面试日历
	 */
	private void jumpToInterview() {
		if (!isValidClickWithNetWorkCheck(context)) return;
		Intent intent =new Intent(getActivity(), UserInterviewCalendarActivity.class);
		startActivity(intent);
	}
}
