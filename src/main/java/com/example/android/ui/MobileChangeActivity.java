/*
 * Changes the account's mobile number in two steps: it requests an SMS code for the new number,
 * then submits the number together with a 4-character code. Both requests run on the
 * ThreadPoolUtil network pool and post UI changes back with runOnUiThread. The resend countdown on
 * tv_verify_code is driven by CodeVerificationTimerManager and keyed by the current number shown
 * in tv_mobile. onCreate attaches to that countdown without starting it, and a successful code
 * request starts it. After a successful change, the new number is stored as "latestMobile", the
 * thread waits two seconds, and the user is logged out.
 */
package com.example.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.android.utils.CodeVerificationTimerManager;
import com.example.android.utils.CommonUtil;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.LoginApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.SMSRequest;
import com.hyphenate.common.utils.CommonUtils;
import com.hyphenate.common.utils.SharedPreUtil;
import com.hyphenate.common.utils.StringUtil;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.hyphenate.common.utils.progress.NormalProgressDialog;

/**
 * 修改手机号
 */
public class MobileChangeActivity extends EpinBaseActivity {
	public EditText et_new_mobile, et_code;
	public TextView tv_verify_code, tv_mobile;
	
	private void initData() {
		tv_mobile = findViewById(R.id.tv_mobile);
		tv_verify_code = findViewById(R.id.tv_verify_code);
		et_new_mobile = findViewById(R.id.et_new_mobile);
		et_code = findViewById(R.id.et_code);
		
		if (getIntent() != null) {
			// The current number from the "mobile" extra. It is shown to the user and also used as
			// the countdown key.
			tv_mobile.setText(getIntent().getStringExtra("mobile"));
		}
	}
	
	/**
	 * Rejects numbers shorter than 11 characters or failing isValidChineseMobile, with a shake. It
	 * then rejects the number the user is logged in with; only this second case skips the shake.
	 * Role 1 reads that number from UserData, other roles from RecruiterData. With no recruiter
	 * the number is null, so the equals check passes.
	 */
	private boolean isValidMobileNumber(String mobile) {
		if (mobile.length() < 11 || !StringUtil.isValidChineseMobile(mobile)) {
			Utility.showToastMsg("请输入正确的手机号码", this);
			et_new_mobile.requestFocus();
			et_new_mobile.selectAll();
			Utility.shakeDeprecated(et_new_mobile, this);
			return false;
		}
		String phone;
		if (IdentityCache.INSTANCE.getRole(this) == 1) {
			phone = UserData.INSTANCE.getUser(this).getUserInfo().getMobile();
		} else {
			if (RecruiterData.INSTANCE.getRecruiter(this) != null) {
				phone = RecruiterData.INSTANCE.getRecruiter(this).getRecruiterInfo()
						.getMobile();
			} else {
				phone = null;
			}
		}
		if (mobile.equals(phone)) {
			Utility.showToastMsg("不能修改为当前登录号码", this);
			et_new_mobile.requestFocus();
			et_new_mobile.selectAll();
			return false;
		}
		return true;
	}
	
	/**
	 * Shows the remaining seconds and disables taps until the countdown ends.
	 */
	private void onCountDown(long time) {
		tv_verify_code.setVisibility(View.VISIBLE);
		tv_verify_code.setText(time + "s");
		tv_verify_code.setClickable(false);
	}
	
	private void onResending() {
	
	}
	
	private void onResendable() {
		tv_verify_code.setText("获取验证码");
		tv_verify_code.setClickable(true);
	}
	
	/**
	 * The callback passes -1 when the countdown has finished, which re-enables the button. Any
	 * other value is shown as the number of seconds left.
	 */
	private void setOnCountDown(boolean autoStart) {
		CodeVerificationTimerManager.INSTANCE.onCountDownStart(tv_mobile.getText().toString()
				.trim(), time->{
				if (time == -1) {
					onResendable();
				} else {
					onCountDown(time);
				}
		}, autoStart);
	}
	
	//get sms code for changing mobile, the verification request will be sent to new mobile
	public void getVerifyCode(View view) {
		// Returns early when the click check that includes the network check fails.
		if (!Utility.isValidClickWithNetWorkCheck(this)) {return;}
		final String mobile = et_new_mobile.getText().toString().trim();
		if (!isValidMobileNumber(mobile)) {return;}
		
		ThreadPoolUtil.getGetNetworkThreadPool().execute(()->{
			RequestInfo<SMSRequest> smsRequestBody = new RequestInfo<>();
			SMSRequest              request        = new SMSRequest();
			// The signature is an MD5 of a fixed prefix plus this same timestamp, so both fields
			// must use this one value.
			long                    timestamp      = System.currentTimeMillis();
			request.setMobile(mobile);
			request.setTimestamp(timestamp);
			String message = CommonUtils.md5("<SMS_SIGNATURE_SALT>" + timestamp);
			request.setSignature(message);
			smsRequestBody.setRequestBody(request);
			smsRequestBody.setRequestBody(request);
			smsRequestBody.setToken(IdentityCache.INSTANCE.getToken(this));
			
			NormalProgressDialog.showLoading(this, "正在获取短信验证码...");
			ResponseBody responseBody = LoginApiImpl.getInstance().postSMSCodeChangeMobile
					(smsRequestBody, this);
			NormalProgressDialog.stopLoading();
			
			int responseCode = responseBody.getCode();
			// 200 shows the masked new number, moves focus to the code field and starts the
			// countdown. 401 goes to authenticationValid. Any other code shows the server error
			// and reselects the number. The position of the case labels does not affect which
			// branch runs.
			switch (responseCode) {
				case 200:
					runOnUiThread(()->{
						Utility.showToastMsg("验证码已发送至您的手机号码" + CommonUtil.getDisplayedMobile(mobile),
								this);
						et_code.requestFocus();
						setOnCountDown(true);
					});
					
					break;
				default:
					runOnUiThread(()->{
						Utility.showErrorMsgByResponse(responseBody, MobileChangeActivity.this);
						et_new_mobile.requestFocus();
						et_new_mobile.selectAll();
					});
					break;
				case 401:
					Utility.authenticationValid(this, 401);
					break;
			}
		});
	}
	
	public void onChangeConfirm(View view) {
		if (!Utility.isValidClick()) {return;}
		final String mobile = et_new_mobile.getText().toString().trim();
		String verifyCode = et_code.getText().toString().trim();
		
		if (!isValidMobileNumber(mobile)) {return;}
		// Only the trimmed length is checked; the shown code does not check that the characters
		// are digits.
		if (verifyCode.length() != 4) {
			et_code.requestFocus();
			et_code.selectAll();
			Utility.showToastMsg("请输入4位数字短信验证码", this);
			return;
		}
		
		ThreadPoolUtil.getGetNetworkThreadPool().execute(()->{
			RequestInfo<String> requestInfo = new RequestInfo<>();
			
			// 转义反斜杠和引号,避免输入破坏JSON结构
			String safeMobile = mobile.replace("\\", "\\\\").replace("\"", "\\\"");
			String safeCode = verifyCode.replace("\\", "\\\\").replace("\"", "\\\"");
			String valueStr = "{" + "\"mobile\": \"" + safeMobile + "\",\"verifyCode\":\"" +
					safeCode + "\"}";
			requestInfo.setRequestBody(valueStr);
			requestInfo.setToken(IdentityCache.INSTANCE.getToken(this));
			
			NormalProgressDialog.showLoading(this, "正在修改手机号...");
			ResponseBody body = LoginApiImpl.getInstance().postChangeMobile(requestInfo);
			NormalProgressDialog.stopLoading();
			
			// When this returns false, neither the success nor the error branch runs.
			if (!Utility.authenticationValid(MobileChangeActivity.this, body.getCode())) {
				return;
			}
			
			if (body.getCode() == 200) {
				runOnUiThread(()->{
					// Clears the countdown stored under the old number's key.
					CodeVerificationTimerManager.INSTANCE.reset(tv_mobile.getText().toString().trim());
					Utility.showToastMsg("修改手机号成功,请重新登录", MobileChangeActivity.this);
					SharedPreUtil.putString(MobileChangeActivity.this, "latestMobile", mobile);
				});
				try {
					// Delays logout by two seconds after the success toast is posted. If
					// interrupted, the interrupt flag is restored and logout still happens.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
				}
				Utility.logout(MobileChangeActivity.this);
			} else {
				runOnUiThread(()->Utility
						.showErrorMsgByResponse(body, MobileChangeActivity.this));
			}
		});
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isResuming.get()) {return;}
		setContentView(R.layout.activity_change_mobile);
		
		initData();
		// Passing false attaches the callback for the old number's countdown without starting a
		// new one.
		setOnCountDown(false);
		
	}
}
