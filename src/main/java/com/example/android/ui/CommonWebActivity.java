package com.example.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.android.common.Defines;
import com.example.android.common.ProgressWebView;
import com.example.jobAndroid.R;
import com.hyphenate.common.utils.progress.NormalLoadingDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.HttpURLConnection;

/**
 *  通用网页展示界面
 */
public class CommonWebActivity extends EpinBaseActivity
{
    public TextView     tv_webTitle;
    public ProgressWebView webView;

    public String       webUrl;
    // 缓存模式配置
    public int          cacheMode     = WebSettings.LOAD_NO_CACHE;
    // 是否展示加载
    public boolean      showLoading   = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_web);
        tv_webTitle = findViewById(R.id.web_title);
        webView = findViewById(R.id.webview);

        initData();
        initWebView();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            webUrl = intent.getExtras().getString("url");
            String title = intent.getStringExtra("title");
            // Defaults match the field initializers, so an intent without these extras keeps
            // no-cache loading and the loading dialog.
            cacheMode = intent.getIntExtra("cacheMode", WebSettings.LOAD_NO_CACHE);
            showLoading = intent.getBooleanExtra("showLoading", true);
            // An empty title leaves the layout's text in place until onPageFinished copies in the
            // page title.
            if (!TextUtils.isEmpty(title)) tv_webTitle.setText(title);
        }
    }

    private void initWebView() {
        webView.loadUrl(webUrl);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Registers the bridge under the name "android", so page script calls it as
        // android.wechatPay(...).
        webView.addJavascriptInterface(new JsInteration(), "android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // Guarded by showLoading, matching onPageStarted, so the dialog is only stopped
                // here when it was shown.
                if (showLoading) NormalLoadingDialog.stopLoading();
                tv_webTitle.setText(webView.getTitle());
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                if (showLoading) NormalLoadingDialog.showLoading(CommonWebActivity.this);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Stops the dialog for every error, before the checks below.
                NormalLoadingDialog.stopLoading();
                // The request-based callback and isForMainFrame exist from API 23. Below that, or
                // for errors on sub-resources such as images and scripts, the page stays as it is.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !request.isForMainFrame()) return;
                // Only host-lookup, connection and timeout failures swap in the error page; other
                // error codes keep the current content.
                if (error.getErrorCode() == WebViewClient.ERROR_HOST_LOOKUP || error.getErrorCode() == WebViewClient.ERROR_CONNECT || error.getErrorCode() == WebViewClient.ERROR_TIMEOUT) {
                    view.loadUrl(Defines.ERROR_URL);
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                NormalLoadingDialog.stopLoading();
                int errorCode = errorResponse.getStatusCode();
                System.out.println("onReceivedHttpError code = " + errorCode);
                // Other status codes, and all sub-resource failures, leave the page as loaded.
                if(request.isForMainFrame() && (HttpURLConnection.HTTP_BAD_REQUEST == errorCode|| HttpURLConnection.HTTP_INTERNAL_ERROR == errorCode
                        || HttpURLConnection.HTTP_BAD_GATEWAY == errorCode)){
                    // 加载报错页面
                    view.loadUrl(Defines.ERROR_URL);

                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (url.contains("protocol://android")) {
                    Intent intentReturn = new Intent();
                    setResult(Activity.RESULT_OK, intentReturn);
                    intentReturn.putExtra("jump", true);
                    finish();
                    return true;
                } else return false;
            }
        });
        webSettings.setCacheMode(cacheMode);
    }


    /**
     * When page script calls these methods, they run on a WebView background thread, not the UI
     * thread.
     */
    public class JsInteration {
        /**
         * 调用微信支付
         */
        @JavascriptInterface
        public void wechatPay(String prepayId, String timeStamp, String nonceStr, String sign) {
            //调用微信支付
            Log.i("wechat", "微信支付 prepayId:" + prepayId + ",timeStamp:" + timeStamp + ",nonceStr:" + nonceStr);
            // Registers the app id, then builds a PayReq from the app id and partner id string
            // resources, the values passed in by the page, and the fixed package value
            // "Sign=WXPay". The request is handed to the WeChat OpenSDK. Only the
            // @JavascriptInterface annotation makes this method visible to page script.
            IWXAPI api = WXAPIFactory.createWXAPI(CommonWebActivity.this, null);
            api.registerApp(getString(R.string.wx_appid));
            PayReq request = new PayReq();
            request.appId = getString(R.string.wx_appid);
            request.partnerId = getString(R.string.wx_partnerid);
            request.prepayId = prepayId;
            request.packageValue = "Sign=WXPay";
            request.nonceStr = nonceStr;
            request.timeStamp = timeStamp;
            request.sign = sign;
            api.sendReq(request);
        }
    }
}
