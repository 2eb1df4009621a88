/*
 * Shows in a WebView either a web page from the "url" extra or an HTML string from the "content"
 * extra, under a title from the "title" extra. The back button and the back key walk the page
 * history before closing.
 */
package com.cylarel.gch.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cylarel.gch.BaseFragmentActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.utils.Utils;

/**
 * 网页：显示 extra "url" 的网页；没有 url 时显示 extra "content" 的 HTML。标题取 extra "title"。
 * 打开它的有服务协议、关于、文字里的链接和轮播图。
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends BaseFragmentActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        String content = getIntent().getStringExtra("content");

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        // With no title the bar shows "网页", and the analytics page name becomes "网页·" plus the
        // shown title.
        tvTitle.setText(Utils.stringIsNull(title) ? "网页" : title);
        mTitle = "网页·" + tvTitle.getText().toString();
        findViewById(R.id.lineLeft).setOnClickListener(this);

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // 链接在本页内打开
        webView.setWebViewClient(new WebViewClient());

        // A url takes precedence over content; with neither extra the view stays blank.
        if (!Utils.stringIsNull(url)) {
            // 文字里识别出的链接可能没有协议头，如 "www.example.com"
            if (!url.contains("://")) {
                url = "http://" + url;
            }
            webView.loadUrl(url);
        } else if (!Utils.stringIsNull(content)) {
            // The HTML gets no base URL, so relative links in it have nothing to resolve against;
            // the text is read as UTF-8.
            webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lineLeft) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back one page while there is history; only then does the activity close.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the activity goes away.
        webView.destroy();
        super.onDestroy();
    }
}
