/*
 * Shows the bound mobile number for the current account and opens MobileChangeActivity to change
 * it. initData reads the number from UserData when the role extra is 1, and from RecruiterData
 * otherwise, then shows it formatted by CommonUtil.getDisplayedMobile.
 */
package com.example.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.android.utils.CommonUtil;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.data.holder.user.UserData;

/**
 * description：绑定手机
 */
public class AccountBindingActivity extends EpinBaseActivity {
	public TextView tv_phone;
	public int cRole;

	private void initData() {
		tv_phone = findViewById(R.id.tv_phone);
		if (getIntent() != null){
			// A missing role extra defaults to 1, so UserData is read.
			cRole = getIntent().getIntExtra("role", 1);
			String mobile = cRole == 1 ? UserData.INSTANCE.getUser(this).getUserInfo().getMobile() : RecruiterData.INSTANCE.getRecruiter(this).getRecruiterInfo().getMobile();
			String displayedMobile = CommonUtil.getDisplayedMobile(mobile);
			tv_phone.setText(displayedMobile);
		}
	}

	public void changeMobile(View v) {
		if (!Utility.isValidClick()){
			return;
		}
		Intent intent = new Intent(AccountBindingActivity.this, MobileChangeActivity.class);
		// Passes the text shown in tv_phone, which is the getDisplayedMobile output rather than
		// the number as stored.
		intent.putExtra("mobile", tv_phone.getText().toString());
		startActivity(intent);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the base class's isResuming flag is set, the layout is not inflated and initData
		// does not run.
		if (isResuming.get()) {
			return;
		}
		setContentView(R.layout.activity_account_binding);
		initData();
	}
}
