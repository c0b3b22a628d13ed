/*
 * Shows the About screen: the app version label, a badge on the version row when AppVersionUtil
 * reports a newer version, and tappable entries for the customer hotline, the user agreement and
 * the privacy policy. onCreate inflates the layout, lets initData bind the views and read the role
 * extra, and then wires the click handlers. StatusBarUtil.setup in onCreate is paired with
 * StatusBarUtil.release in onDestroy. checkVersion starts a version check through AppVersionUtil.
 */
package com.example.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.android.utils.AppVersionUtil;
import com.example.android.utils.Utility;
import com.example.android.view.EpinActionDialSheet;
import com.example.jobAndroid.R;
import com.hyphenate.common.RemoteLocationHolder;

import f.g0.e.StatusBarUtil;

import r.a.a.BadgeView;

public class AboutActivity extends EpinBaseActivity {

	public Button bt_return;
	public TextView tv_version;
	public TextView version;
	public TextView web_agreement;
	public TextView web_privacy;
	public LinearLayout ll_customer;
	public LinearLayout ll_website_for_boss;
	public BadgeView versionBadgeView;
	/**
	 * Role passed by the caller in the "role" extra; a value of 1 hides the boss website row.
	 */
	public int cRole;

	private void initData() {
		bt_return = findViewById(R.id.bt_return);
		tv_version = findViewById(R.id.tv_version);
		version = findViewById(R.id.version);
		web_agreement = findViewById(R.id.web_agreement);
		web_privacy = findViewById(R.id.web_privacy);
		ll_customer = findViewById(R.id.ll_customer);
		ll_website_for_boss = findViewById(R.id.ll_website_for_boss);
		Intent intent = getIntent();
		// With no extras at all, cRole keeps its default 0, which is not 1, so the boss website
		// row is shown; with extras but no "role" key, it becomes 1 and the row is hidden.
		if (intent != null && intent.getExtras() != null){
			cRole = intent.getIntExtra("role", 1);
		}
		if (cRole == 1){
			ll_website_for_boss.setVisibility(View.GONE);
		}else {
			ll_website_for_boss.setVisibility(View.VISIBLE);
		}

		String curVersion  = "当前版本 " + getResources().getString(R.string.app_version);
		version.setText(curVersion);
	}

	public void checkVersion(View v) {
		// Returns early when Utility.isValidClick rejects the tap; otherwise it asks
		// AppVersionUtil to check with the flags true and false.
		if (!Utility.isValidClick()){
			return;
		}
		AppVersionUtil.checkVersion(this, true, false);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the base class's isResuming flag is set, onCreate returns right after super, and
		// the layout and listeners are not set up.
		if (isResuming.get()) {
			return;
		}
		setContentView(R.layout.activity_about);
		initData();
		// Runs after setContentView so the layout exists; onDestroy makes the matching
		// StatusBarUtil.release call.
		StatusBarUtil.setup(this);
		bt_return.setOnClickListener(v -> finish());
		ll_customer.setOnClickListener(v -> EpinActionDialSheet.showSheet(this, getResources().getString(R.string.telephone), "客服热线"));

		web_agreement.setOnClickListener(v -> {
			if (!Utility.isValidClickWithNetWorkCheck(this)){
				return;
			}
			Intent intent = new Intent(AboutActivity.this, CommonWebActivity.class);
			intent.putExtra("title", getString(R.string.protocol_user));
			// Both web entries open CommonWebActivity with a title and a URL built by appending a
			// hash route to the RemoteLocationHolder station base.
			intent.putExtra("url", RemoteLocationHolder.getmStation()+"#/agreement/user");
			startActivity(intent);
		});

		web_privacy.setOnClickListener(v -> {
			if (!Utility.isValidClickWithNetWorkCheck(this)){
				return;
			}
			Intent intent = new Intent(AboutActivity.this, CommonWebActivity.class);
			intent.putExtra("title", getString(R.string.protocol_privacy));
			intent.putExtra("url", RemoteLocationHolder.getmStation()+"#/agreement/privacy");
			startActivity(intent);
		});

		// The badge is created once; it is bound to tv_version only when a newer version exists,
		// and otherwise its number is set to 0.
		if (versionBadgeView == null) {
			versionBadgeView = new BadgeView(this);
		}

		if (AppVersionUtil.isNewerVersionAvailable()) {
			versionBadgeView.setBadgeNumber(-1)
							.bindTarget(tv_version)
							.setBadgeGravity(Gravity.END | Gravity.CENTER)
							.setBadgeMargin(4, true)
							.setBadgeTextSize(20, true);
		} else {
			versionBadgeView.setBadgeNumber(0);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		StatusBarUtil.release();
	}
}
