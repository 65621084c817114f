/*
 * Shows a web page, taken from the launching intent's data URI, inside the shared title-bar
 * layout. It adds back, forward, refresh and close buttons, plus a share button in the title bar.
 * The page title reported by the chrome client becomes both the visible title and the shared
 * title. After each finished load, the back and forward buttons are enabled from the WebView
 * history. Lifecycle callbacks pause, resume and destroy the WebView.
 */
package com.mirito.wxweather.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.common.lib.log.Logger;
import com.mirito.wxweather.R;
import com.mirito.wxweather.ui.base.BaseTitleActivity;
import com.mirito.wxweather.util.AppUtils;
import com.mirito.wxweather.view.CommonWebView;

/**
 * Webview容器，Activity
 */
public class WebViewActivity extends BaseTitleActivity implements View.OnClickListener {

    private CommonWebView webView;
    private ImageButton backButton, forwardButton, refreshButton, closeButton;
    /**
     * title stays null until the first onReceivedTitle; url is the starting address and is not
     * updated as the user navigates.
     */
    private String title,url;

    /**
     * getSettingsButton only returns a button after BaseTitleActivity.setContentView has run, so
     * this must follow setContentView.
     */
    private void initViews() {
        webView = (CommonWebView) findViewById(R.id.webview);
        webView.setWebViewClient(navigationListener);
        ImageButton settingsButton = getSettingsButton();
        settingsButton.setVisibility(View.VISIBLE);
        settingsButton.setImageResource(R.drawable.ic_share);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showShare(WebViewActivity.this, getResources().getString(R.string.app_name), title, url);
            }
        });
        backButton = (ImageButton) findViewById(R.id.webbrowser_back);
        // Both history buttons start disabled until onPageFinished reports that there is history
        // to move through.
        backButton.setEnabled(false);
        backButton.setOnClickListener(this);
        forwardButton = (ImageButton) findViewById(R.id.webbrowser_forward);
        forwardButton.setEnabled(false);
        forwardButton.setOnClickListener(this);
        refreshButton = (ImageButton) findViewById(R.id.webbrowser_refresh);
        refreshButton.setOnClickListener(this);
        closeButton = (ImageButton) findViewById(R.id.webbrowser_close);
        closeButton.setOnClickListener(this);
    }

    /**
     * The back key walks the web history first and only leaves the activity when there is none
     * left.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Created before onCreate runs, but page events only arrive after loadUrl in onCreate, by
     * which time initViews has assigned the buttons.
     */
    private CommonWebView.CommonWebViewClient navigationListener = new CommonWebView.CommonWebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            if (view.canGoBack()) {
                backButton.setEnabled(true);
            }else{
                backButton.setEnabled(false);
            }

            if (view.canGoForward()) {
                forwardButton.setEnabled(true);
            }else{
                forwardButton.setEnabled(false);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.webbrowser_back:
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                break;

            case R.id.webbrowser_forward:
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                break;
            case R.id.webbrowser_refresh:
                webView.reload();
                break;

            case R.id.webbrowser_close:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);
        initViews();
        // Set after initViews so that setTitleText has the title view inflated by the base class.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String rtitle) {
                super.onReceivedTitle(view, rtitle);
                title = rtitle;
                setTitleText(rtitle);
            }
        });
        // A missing or empty data string leaves the WebView blank and sharing falls back to a null
        // url.
        url = getIntent().getDataString();
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Exceptions from the WebView lifecycle calls are logged and not rethrown, so teardown and
        // resume continue.
        try {
            if (webView != null) {
                webView.destroy();
            }
        }catch(Exception e){
            Logger.e("WxWeather", "", e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (webView != null) {
                webView.onPause();
            }
        }catch(Exception e){
            Logger.e("WxWeather", "", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (webView != null) {
                webView.onResume();
            }
        }catch(Exception e){
            Logger.e("WxWeather", "", e);
        }
    }
}
