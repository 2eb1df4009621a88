/*
 * Displays a web page named by the launching intent: the title and url extras fill the title bar
 * and are loaded into a WebView set up for JavaScript, zoom, DOM storage and wide viewports.
 * initView must run before getData because getData uses the WebView and installs its clients. A
 * progress dialog shown when loading starts is dismissed once the page reports 100 percent. The
 * displayed title, prefixed with 网页·, becomes mTitle for the base activity's analytics.
 */
package com.cylarel.gch;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.TextUtil;

@SuppressLint({"InflateParams", "SetJavaScriptEnabled"})
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AdDetailActivity extends BaseFragmentActivity {
    private TextView tvTitle;
    private WebView mWebContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_detail);
        initView();
        if (getIntent() != null) {
            // Replaces the default 促销活动 title set in initView with the intent's title; mTitle
            // below is read after this, so it uses whichever title ends up displayed.
            TextUtil.setText(tvTitle, getIntent().getStringExtra("title"));
            getData(getIntent().getStringExtra("url"));
        }
        mTitle = "网页·"+tvTitle.getText().toString();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("促销活动");
        findViewById(R.id.lineLeft).setOnClickListener(this);
        initWebView();
    }

    private void initWebView() {
        mWebContent = (WebView) findViewById(R.id.tv_content);
        // Clears cache, back history and form data first so each launch starts without leftovers
        // from a previous page.
        mWebContent.clearCache(true);
        mWebContent.clearHistory();
        mWebContent.clearFormData();
        mWebContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebContent.getSettings().setJavaScriptEnabled(true);
        mWebContent.getSettings().setSupportZoom(true);
        mWebContent.getSettings().setUseWideViewPort(true);
        mWebContent.getSettings().setLoadWithOverviewMode(true);
        mWebContent.getSettings().setLoadsImagesAutomatically(true);
        mWebContent.getSettings().setSupportMultipleWindows(true);
        mWebContent.getSettings().setAppCacheEnabled(true);
        mWebContent.getSettings().setDatabaseEnabled(true);
        mWebContent.getSettings().setDomStorageEnabled(true);
        mWebContent.getSettings().setBlockNetworkImage(false);// 显示网络图片
        mWebContent.getSettings().setAppCacheMaxSize(1024 * 1024 * 4);// 4m的存储空间
        mWebContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebContent.getSettings().setAllowFileAccess(true);
        mWebContent.getSettings().setBuiltInZoomControls(true);// 启用内置缩放装置
        mWebContent.setVerticalScrollBarEnabled(true);
        mWebContent.setVerticalScrollbarOverlay(true);
        mWebContent.setHorizontalScrollBarEnabled(true);
        mWebContent.setHorizontalScrollbarOverlay(true);
        mWebContent.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // This cache mode is overridden further down by LOAD_CACHE_ELSE_NETWORK; the last
        // setCacheMode call is the one in effect.
        mWebContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebContent.getSettings().setDisplayZoomControls(false);
        mWebContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebContent.getSettings().supportMultipleWindows();
        mWebContent.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebContent.getSettings().setAllowFileAccess(true);
        mWebContent.getSettings().setNeedInitialFocus(true);
        mWebContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebContent.getSettings().setLoadWithOverviewMode(true);
        mWebContent.getSettings().setLoadsImagesAutomatically(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lineLeft:
                // Ignores the back tap when CommonUtil reports a rapid repeat, so a quick double
                // tap is handled once.
                if (!CommonUtil.isFastDoubleClick()) {
                    finish();
                }
                break;
            default: break;
        }
    }

    private void getData(String url) {
        mWebContent.loadUrl(url);
        Log.d("Index", url);
        // Shows the progress dialog right after starting the load; the chrome client below
        // dismisses it when newProgress equals 100.
        CommonUtil.showProgressDialog(this);
        mWebContent.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    CommonUtil.dismissProgressDialog();
                }
            }
        });
        mWebContent.setWebViewClient(new WebViewClient() {
            // Returning false lets the WebView load each clicked link itself instead of handing it
            // to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

    }

    // Only defers to BaseFragmentActivity, whose onDestroy pops this activity from
    // ComponentsManager.
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
