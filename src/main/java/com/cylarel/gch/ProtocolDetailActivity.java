/*
 * Shows a document fetched from the address in Constants.shipExplaining inside a WebView under a
 * fixed title. onCreate binds the views, configures the WebView and starts the request; getData()
 * posts a GET through HttpClient, adding the stored token when present, and its callback passes
 * the response's data.article map to setMap. setMap either loads the article's url through
 * getData(String) or, when there is no url, shows the title, time and HTML content inline. A
 * progress dialog covers the request and, for a url, the page load until it reports 100 percent.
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
import android.widget.Button;
import android.widget.TextView;

import com.cylarel.gch.callback.JSONObjectCallback;
import com.cylarel.gch.utils.API;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.ComponentsManager;
import com.cylarel.gch.utils.Constants;
import com.cylarel.gch.utils.DateTimeUtil;
import com.cylarel.gch.utils.HttpClient;
import com.cylarel.gch.utils.TextUtil;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("InflateParams")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ProtocolDetailActivity extends BaseActivity
{

    private TextView mTvTitle;
    private Button mBtnLeft;
    private TextView mTvName;
    private TextView mTvTime;

    private WebView mWebContent;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol_detail);
        initView();
        getData();
      
        ComponentsManager.getComponentManager().pushComponent(this);

    }

    private void initView()
    {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mBtnLeft = (Button) findViewById(R.id.btn_title_left);
        mBtnLeft.setVisibility(View.VISIBLE);
        mBtnLeft.setOnClickListener(this);
        mTvName = (TextView) findViewById(R.id.tv_0);
        mTvTime = (TextView) findViewById(R.id.tv_1);
        initWebView();
        // Both stay hidden unless setMap renders inline content; in the url case their text is set
        // but never shown.
        mTvName.setVisibility(View.GONE);
        mTvTime.setVisibility(View.GONE);
    }

    @SuppressLint(
    { "SetJavaScriptEnabled" })
    private void initWebView()
    {
        mWebContent = (WebView) findViewById(R.id.tv_content);
       

        // Each creation starts the WebView without cached pages, back history or saved form
        // entries.
        mWebContent.clearCache(true);
        mWebContent.clearHistory();
        mWebContent.clearFormData();
        mWebContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebContent.getSettings().setJavaScriptEnabled(true);
       
        mWebContent.getSettings().setSupportZoom(true);

        // Together these lay the page out at its viewport width and scale it down to fit the
        // screen.
        mWebContent.getSettings().setUseWideViewPort(true);
        mWebContent.getSettings().setLoadWithOverviewMode(true);

        mWebContent.getSettings().setLoadsImagesAutomatically(true);
        mWebContent.getSettings().setSupportMultipleWindows(true);
        mWebContent.getSettings().setAppCacheEnabled(true);
        mWebContent.getSettings().setDatabaseEnabled(true);
        
        mWebContent.getSettings().setDomStorageEnabled(true);
        
        mWebContent.getSettings().setBlockNetworkImage(false);
        // 4 MiB, that is 1024 * 1024 * 4 = 4,194,304 bytes.
        mWebContent.getSettings().setAppCacheMaxSize(1024 * 1024 * 4);
        mWebContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Pages may not read local files, from any origin.
        mWebContent.getSettings().setAllowFileAccess(false);
        mWebContent.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebContent.getSettings().setAllowUniversalAccessFromFileURLs(false);
        
        mWebContent.getSettings().setBuiltInZoomControls(true);
        mWebContent.setVerticalScrollBarEnabled(true);
        mWebContent.setVerticalScrollbarOverlay(true);
        mWebContent.setHorizontalScrollBarEnabled(true);
        mWebContent.setHorizontalScrollbarOverlay(true);
        mWebContent.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Loads skip the cache and always go to the network.
        mWebContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebContent.getSettings().setDisplayZoomControls(false);// 隐藏缩放按钮

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.btn_title_left:
            finish();
            break;
        }
    }

    private void getData()
    {
        // Holds method, url and, when logged in, token for HttpClient; param1 is passed empty as
        // the second argument.
        Map<String, Object> param = new HashMap<String, Object>();

        param.put("method", "GET");
        String url =Constants.shipExplaining;
        mTvTitle.setText("配送说明");
        param.put("url", url);

        if (this.mPrefUtils.getData(R.string.pref_token, "").length() > 0)
        {
            param.put("token", this.mPrefUtils.getData(R.string.pref_token, ""));
        }

        Map<String, Object> param1 = new HashMap<String, Object>();
        // Dismissed as the first step of the callback, before the response is parsed.
        CommonUtil.showProgressDialog(this);

        new HttpClient(ProtocolDetailActivity.this, new JSONObjectCallback()
        {

            @Override
            public void setServerResult(String mdata)
            {   
                 CommonUtil.dismissProgressDialog();
                // A null map or a missing data entry ends here with no content loaded; otherwise
                // data must be a map whose article entry is a map or null.
                Map<String, Object> map = API.ShowToast(ProtocolDetailActivity.this, mdata);

                if (map != null && map.get("data") != null)
                {
                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> article = ((HashMap<String, Object>) (((Map<String, Object>) map.get("data")).get("article")));
                    setMap(article);
                }
            }

        }).execute(param, param1);
    }

    /**
     * 装载数据
     * 
     * @param datamap
     */
    private void setMap(Map<String, Object> datamap)
    {

        if (datamap != null)
        {

            TextUtil.setText(mTvName, datamap.get("title"));
            // createdTime must be a decimal long string; a non-numeric value makes parseLong throw
            // NumberFormatException.
            if (datamap.get("createdTime") != null && datamap.get("createdTime").toString().length() > 0)
            {
                TextUtil.setText(mTvTime, "发布时间：" + DateTimeUtil.convert((Long.parseLong((datamap.get("createdTime").toString())))));
            }
            
                // A non-empty url takes priority over content, so an article with both only shows
                // the page.
                if (datamap.get("url") != null && datamap.get("url").toString() != null && datamap.get("url").toString().length() > 0)
                {

                    getData(datamap.get("url").toString());
                    
                   
                }
                else
                {
                    
                    
                    mTvName.setVisibility(View.VISIBLE);
                    mTvTime.setVisibility(View.VISIBLE);
                    // Content of 10 characters or fewer is not rendered, leaving the WebView
                    // empty.
                    if (datamap.get("content") != null && datamap.get("content").toString() != null && datamap.get("content").toString().length() > 10)
                    {
                        // The viewport tag makes the inline HTML use the device width and allows
                        // zoom between 0.1 and 2.0.
                        String str = "<meta name=\"viewport\" content=\"width=device-width, minimum-scale=0.1, maximum-scale=2.0, user-scalable=yes\">";
                        str = str + datamap.get("content").toString();
                        // With an empty base URL, relative links and images in the content have no
                        // base to resolve against.
                        mWebContent.loadDataWithBaseURL("", str, "text/html", "utf-8", "");
                    }

                }
            
        }
    }

    /**
     * 获取网页内容
     * 
     * @param addressurl
     */
    private void getData(String addressurl)
    {
        // The progress dialog shown next is dismissed by the chrome client once load progress
        // reaches 100.
        mWebContent.loadUrl(addressurl);

       
        CommonUtil.showProgressDialog(this);

        mWebContent.setWebChromeClient(new WebChromeClient()
        {

            public void onProgressChanged(WebView view, int newProgress)
            {
                Log.d("TAG", "newProgress" + newProgress);
                if (newProgress == 100)
                {
                    
                    CommonUtil.dismissProgressDialog();
                }
            }
        });

        mWebContent.setWebViewClient(new WebViewClient()
        {

            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Returning false lets this WebView follow clicked links itself rather than
                // passing them to another app.
                return false;
            }

        });

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

    }

}
