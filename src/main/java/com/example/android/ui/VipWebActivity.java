package com.example.android.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.android.common.Defines;
import com.example.android.common.ProgressWebView;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.example.jobAndroid.wxapi.WXPayOrder;
import com.hyphenate.common.RemoteLocationHolder;
import com.hyphenate.common.data.holder.recruiter.RecruiterData;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.common.utils.SharedPreUtil;
import com.hyphenate.common.utils.progress.NormalLoadingDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.HttpURLConnection;

public class VipWebActivity extends EpinBaseActivity{
    public ProgressWebView webView;
    public TextView tv_webTitle;
    public ImageView iv_record;
    public String webUrl, uuid;
    /**
     * Used when the intent gives no cacheMode; applied at the end of initWebView.
     */
    public int cacheMode = WebSettings.LOAD_NO_CACHE;
    public final String TAG = VipWebActivity.class.getSimpleName();
    /**
     * Constructed with the activity on the main thread, so the onResume check runs on the UI
     * thread.
     */
    public final Handler handler = new Handler();
    /**
     * Set only after the page has sent a payment request; onResume does nothing while it is null.
     */
    public WXPayOrder wxPayOrder;

    private void initData(){
        // Hidden until onPageFinished decides from the recruiter's VIP state.
        iv_record.setVisibility(View.GONE);
        Intent intent = getIntent();
        if (intent!= null && intent.getExtras() != null){
            webUrl = intent.getExtras().getString("url");
            String webTitle = intent.getStringExtra("title");
            cacheMode = intent.getIntExtra("cacheMode", WebSettings.LOAD_NO_CACHE);
            // An empty title keeps the layout's text. onPageFinished later replaces it with the
            // page title in any case.
            if (!TextUtils.isEmpty(webTitle))
            {
                tv_webTitle.setText(webTitle);
            }
        }

    }

    private void initWebView(){
        webView.loadUrl(webUrl);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Scripts reach the payment bridge as android.wechatPay(...).
        webView.addJavascriptInterface(new JsInteration(), "android");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String requestUrl=request.getUrl().toString();
                if (requestUrl.contains("protocol://android")){
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    intent.putExtra("jump", true);
                    finish();
                    return true;
                }
                // false lets the WebView load every other URL itself.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                tv_webTitle.setText(view.getTitle());
                // The transaction-record icon is shown only when the recruiter holds a valid VIP.
                boolean isVip = RecruiterData.INSTANCE.getRecruiter(VipWebActivity.this).getRecruiterInfo().isValidVip();
                iv_record.setVisibility(isVip? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                NormalLoadingDialog.stopLoading();
                // On API 23 and above, sub-resource failures are ignored so that only main-frame
                // errors can redirect. Below 23, every error reaches the code check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !request.isForMainFrame()) {
                    return;
                }
                // Only host-lookup, connect and timeout errors switch to the error page; other
                // errors keep the current view.
                if (error.getErrorCode() == WebViewClient.ERROR_HOST_LOOKUP
                        || error.getErrorCode() == WebViewClient.ERROR_CONNECT
                        || error.getErrorCode() == WebViewClient.ERROR_TIMEOUT) {
                    view.loadUrl(Defines.ERROR_URL);
                }


            }


            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                NormalLoadingDialog.stopLoading();
                int code = errorResponse.getStatusCode();
                System.out.println("onReceivedHttpError code = " + code);
                // Main-frame 400, 500 and 502 responses show the error page. Other statuses, such
                // as 404, are left to the page.
                if (request.isForMainFrame() && (HttpURLConnection.HTTP_BAD_REQUEST == code || HttpURLConnection.HTTP_INTERNAL_ERROR == code
                        || HttpURLConnection.HTTP_BAD_GATEWAY == code)) {
                    view.loadUrl(Defines.ERROR_URL);
                }
            }


        });

        webSettings.setCacheMode(cacheMode);


    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_web);

        tv_webTitle = findViewById(R.id.web_title);
        webView = findViewById(R.id.webview);
        iv_record = findViewById(R.id.iv_record);
        // Read once here and used in the payment storage key and the order-list URL.
        uuid = RecruiterData.INSTANCE.getRecruiter(this).getRecruiterInfo().getUuid();

        initData();
        initWebView();

    }

    public void onRecordClick(View view) {
        if (!Utility.isValidClickWithNetWorkCheck(this, true)) return;

        Intent intent =new Intent(this,CommonWebActivity.class);
        intent.putExtra("title","交易记录");
        // Builds the order list from the station base address plus this recruiter's uuid.
        intent.putExtra("url",RemoteLocationHolder.getmStation()+"#/recruiter/orderlist/" + uuid);
        startActivity(intent);
    }

    public class JsInteration{
        // wechatPay('prepayId','timeStamp','nonceStr','sine')
        @JavascriptInterface
        public void wechatPay(String prepayId, String timeStamp, String nonceStr, String sine){
            Log.i("wechat", "微信支付 timeStamp:" + timeStamp);
            //调起微信APP支付
            IWXAPI api = WXAPIFactory.createWXAPI(VipWebActivity.this, null);

            // The app id and partner id come from string resources; the page supplies the prepay
            // id, timestamp, nonce and signature.
            api.registerApp(getString(R.string.wx_appid));
            PayReq request = new PayReq();
            request.appId = getString(R.string.wx_appid);
            request.partnerId = getString(R.string.wx_partnerid);
            request.prepayId= prepayId;
            // Fixed package value used for app payment requests.
            request.packageValue = "Sign=WXPay";
            request.nonceStr= nonceStr;
            request.timeStamp= timeStamp;
            request.sign= sine;
            api.sendReq(request);

            // Kept in memory and saved as JSON under "wxpay_" plus uuid, so onResume can find the
            // order after the user returns from the payment app.
            wxPayOrder = new WXPayOrder(prepayId, uuid);
            SharedPreUtil.putString(VipWebActivity.this,"wxpay_" + uuid,
                    JsonUtil.toJson(wxPayOrder));

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //最后检查是否交易成功
        handler.postDelayed(() -> {
            if (wxPayOrder != null && !wxPayOrder.isSuccess())
            {
                String sWxPayOrder = SharedPreUtil.getString(VipWebActivity.this,"wxpay_" + uuid);
                if(!TextUtils.isEmpty(sWxPayOrder))
                {
                    WXPayOrder needCheckWxPayOrder = JsonUtil.getEntity(sWxPayOrder, WXPayOrder.class);
                    if (needCheckWxPayOrder.isSuccess())
                    {
                        SharedPreUtil.putString(VipWebActivity.this,"wxpay_" + uuid,"");
                        initWebView();
                    }
                }

            }
        },1000);

    }
}
