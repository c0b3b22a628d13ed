/*
 * Shows a bottom-anchored dialog with two actions: log out, and switch the session from the
 * recruiter role to the job-seeker role. A switch runs on the network pool. It reads the cached
 * Recruiter, fetches the User for that recruiter's uuid, and keeps the progress dialog up for at
 * least 500 ms. On a 200 response it logs the chat session out, clears the memory cache, stores
 * the user and role 1, and restarts the task at a screen chosen by infoStatus. The activity field
 * is set in onStart, and switch clicks are ignored until then.
 */
package com.example.android.fragment;

import static com.example.android.utils.Utility.authenticationValid;
import static com.example.android.utils.Utility.isValidClickWithNetWorkCheck;
import static com.example.android.utils.Utility.showErrorMsgByResponse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.example.android.ui.user.JobDesireActivity;
import com.example.android.ui.user.MainActivity;
import com.example.android.ui.user.UserInfoActivity;
import com.example.android.utils.CommonUtil;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.chat.ChatUtils;
import com.hyphenate.common.api.UserApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.recruiter.Recruiter;
import com.hyphenate.common.model.user.User;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalProgressDialog;

public class OperationDialogFragment extends DialogFragment  {

	public TextView tv_switch,tv_logout;

	/**
	 * Assigned in onStart and read from the pool thread during a switch.
	 */
	public Activity activity;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_more_operation, null);
		tv_switch =  view.findViewById(R.id.tv_switch);
		// The label is role_switch formatted with the "user" string.
		tv_switch.setText(getString(R.string.role_switch, getString(R.string.user)));
		tv_logout =  view.findViewById(R.id.tv_logout);
		tv_logout.setOnClickListener(view1 -> {
			Utility.logout(getActivity());
		});

        tv_switch.setOnClickListener((v) -> {
            if (activity == null) return;
            if (!isValidClickWithNetWorkCheck(activity)) return;
            NormalProgressDialog.showLoading(activity, "正在切换身份", true);
			ThreadPoolUtil.getGetNetworkThreadPool().execute(()->{
            		long startTime=System.currentTimeMillis();
					Recruiter recruiter = RecruiterData.INSTANCE.getRecruiter(activity);
					// With no cached recruiter, the loading dialog is closed and no request is
					// made.
					if (recruiter==null){
					    NormalProgressDialog.stopLoading();
					    return;
                    }
                    ResponseBody<User> body= UserApiImpl.getInstance().getUser(recruiter.getRecruiterInfo().getUuid(), IdentityCache.INSTANCE.getToken(activity));
                    long finishRequestTime =System.currentTimeMillis();
                    // 保证加载框至少显示 500ms
                    long next = Math.max(500L - finishRequestTime + startTime, 0);
                    try {
						Thread.sleep(next);
					} catch (InterruptedException e) {
						e.printStackTrace();
						// Restores the interrupt flag that catching the exception cleared.
						Thread.currentThread().interrupt();
					}
					NormalProgressDialog.stopLoading();
					// The progress dialog is already closed here; an authentication failure simply
					// ends the switch.
					if (body!=null&&!authenticationValid(activity,body.getCode()))
					    return;
                    if (body!=null&&body.getCode()==200) {
                        // The chat session is logged out once the user record for the other role
                        // is returned.
                        ChatUtils.logOut();
                        CommonUtil.clearCacheInMemory();
                        User user = body.getData();
                        UserData.INSTANCE.setUser(user);
                        IdentityCache.INSTANCE.setRole(1, activity);
                        Intent intent;
                        // The user is read back from UserData. An infoStatus of 4 opens
                        // JobDesireActivity, 100 opens MainActivity with switch=true, and any
                        // other value opens UserInfoActivity.
                        switch (UserData.INSTANCE.getUser(activity).getInfoStatus()) {
                            case 4:
                                intent = new Intent(activity, JobDesireActivity.class);
                                break;
                            case 100:
                                intent = new Intent(activity, MainActivity.class);
                                intent.putExtra("switch",true);
                                break;
                            default:
                                intent = new Intent(activity, UserInfoActivity.class);
                        }
                        // NEW_TASK together with CLEAR_TASK removes the current back stack, so the
                        // chosen screen starts as the root of a fresh task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        activity.finish();
                    } else {
                    	// Shown on the UI thread because this code runs on the pool thread; body
                    	// may be null here.
                    	activity.runOnUiThread(()-> showErrorMsgByResponse(body,activity));
                    }
                });

        });

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);
		AlertDialog dialog = builder.create();
		Window window = dialog.getWindow();
		// White background, pinned to the bottom, full width and wrapping its content height.
		window.setBackgroundDrawableResource(android.R.color.white);
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.BOTTOM;
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(wlp);
		dialog.show();
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();
		DisplayMetrics dm = new DisplayMetrics();
		activity =getActivity();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Resets the width to the screen's pixel width while keeping the height set on the window
		// attributes.
		getDialog().getWindow().setLayout(dm.widthPixels,
				getDialog().getWindow().getAttributes().height);
	}
}
