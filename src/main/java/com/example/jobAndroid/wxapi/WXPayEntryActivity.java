/*
 * Receives the result of a payment through IWXAPI. On success it marks the locally stored pending
 * order as paid, then reports it to the server and refreshes the recruiter profile in the
 * background. The order is a WXPayOrder kept as JSON in shared preferences under "wxpay_" plus the
 * recruiter uuid. It must be stored there before the payment starts, or the success path does
 * nothing. The activity finishes after any pay response, successful or not.
 */
package com.example.jobAndroid.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.example.jobAndroid.R;
import com.hyphenate.common.api.RecruiterApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.recruiter.Recruiter;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.common.utils.SharedPreUtil;
import com.hyphenate.common.utils.ThreadPoolUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    public IWXAPI api;
    public static final String TAG = "WXPayEntryActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id comes from resources; api has to be set here because onNewIntent reuses it.
        api = WXAPIFactory.createWXAPI(this, getString(R.string.wx_appid));
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the intent just handled when
        // the activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.i(TAG, "WXPayEntryActivity = " + req.openId);
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i(TAG, "WXPayEntryActivity = " + resp.errCode);
        // Responses of any other type are only logged and leave the activity open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == 0) {
                String rUuid = RecruiterData.INSTANCE.getRecruiter(this).getRecruiterInfo().getUuid();
                String wxPayOrderJson = SharedPreUtil.getString(this, "wxpay_"+rUuid);

                // With no stored order nothing is reported, but the activity still finishes below.
                if (!TextUtils.isEmpty(wxPayOrderJson)) {
                    WXPayOrder wxPayOrder = JsonUtil.getEntity(wxPayOrderJson, WXPayOrder.class);
                    wxPayOrder.setSuccess(true);
                    String wxPayOrderJson2 = JsonUtil.toJson(wxPayOrder);
                    // The success flag is written back before the network calls start, so it stays
                    // set even if those calls fail.
                    SharedPreUtil.putString(this, "wxpay_"+rUuid, wxPayOrderJson2);
                    // The token is read here on the calling thread and captured by the background
                    // task, together with rUuid and the order.
                    String token = IdentityCache.INSTANCE.getToken(this);
                    ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
                        RecruiterApiImpl.getInstance().notifyOrderSuccess(rUuid, token, wxPayOrder.getPrepayId());
                        ResponseBody<Recruiter> responseBody = RecruiterApiImpl.getInstance().getRecruiter(rUuid, token);
                        // Only a 200 response replaces the cached recruiter; any other code keeps
                        // the old data.
                        if (responseBody.getCode() == 200) {
                            RecruiterData.INSTANCE.setRecruiter(responseBody.getData());
                        }
                    });
                }

            } else {
                Log.e(TAG, "支付失败");
            }

            finish();
        }
    }
}
