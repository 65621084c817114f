/*
 * A WebView that draws its own thin load-progress bar across the top, enables JavaScript, tags its
 * user agent and keeps ordinary links inside the view. It installs an internal ChromeClientProxy
 * that drives the bar and forwards each callback it overrides to the client set through
 * setWebChromeClient. Because of this, a caller's client never displaces the bar. Page loading
 * goes through CommonWebViewClient, which swaps a failed page for a bundled 404 page and sends
 * tel, doc and docx links out to other apps.
 */
package com.mirito.wxweather.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.common.util.display.DisplayUtil;
import com.mirito.wxweather.R;

/**
 * WebView基本操作
 */
public class CommonWebView extends WebView {

    private final static String TAG = CommonWebView.class.getSimpleName();
    /**
     * A horizontal bar added as a child view; it is shown while progress is below 100 and hidden
     * at 100.
     */
    ProgressBar progressBar;
    /**
     * The caller's client, null until setWebChromeClient is called; the proxy checks it before
     * each forward.
     */
    WebChromeClient chromeClient;

    public CommonWebView(Context context) {
        super(context);
        initWebView();
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    public CommonWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebView();
    }

    /**
     * setup process bar and setting
     */
    private void initWebView() {
        // construct progress bar
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);

        // The bar spans the full width and is 3dp tall, pinned at x 0, y 0 by absolute layout
        // params, so it sits over the top edge of the page.
        LayoutParams params = new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                DisplayUtil.dipToPx(getContext(), 3.0F), 0, 0);
        progressBar.setLayoutParams(params);
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.progress_webview);
        progressBar.setProgressDrawable(drawable);
        addView(progressBar);

        // This calls the superclass setter directly, because the override below only stores its
        // argument. The proxy must be the client the WebView really uses.
        super.setWebChromeClient(new ChromeClientProxy());

        Log.d(TAG, "-- initWebView --");
        String ua = getSettings().getUserAgentString();
        // Every user agent string starts with (wxweather), followed by the platform default.
        getSettings().setUserAgentString("(wxweather)" + ua);
        getSettings().setJavaScriptEnabled(true);
        // This also uses the superclass setter, since the public WebViewClient override ignores
        // its argument.
        super.setWebViewClient(new CommonWebViewClient());
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // The client is not handed to the WebView. It is kept for ChromeClientProxy to forward to,
        // so the progress bar keeps working whatever client is set.
        this.chromeClient = client;

    }

    /**
     * A client typed as a plain WebViewClient is dropped. Overloads resolve by static type, so a
     * CommonWebViewClient held in a WebViewClient variable lands here too; only the overload below
     * installs a client.
     */
    @Override
    @Deprecated
    public void setWebViewClient(WebViewClient client) {

    }

    public void setWebViewClient(CommonWebViewClient client) {
        super.setWebViewClient(client);
    }

    /**
     * Each overridden callback goes to chromeClient when one is set. Callbacks that return a value
     * fall back to the WebChromeClient default when none is set.
     */
    private class ChromeClientProxy extends WebChromeClient {

        @Override
        public void onCloseWindow(WebView window) {

            if (chromeClient != null) {
                chromeClient.onCloseWindow(window);
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

            return chromeClient != null ? chromeClient.onConsoleMessage(consoleMessage)
                    : super.onConsoleMessage(consoleMessage);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

            return chromeClient != null ? chromeClient.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
                    : super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {

            if (chromeClient != null) {
                chromeClient.onGeolocationPermissionsHidePrompt();
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {

            if (chromeClient != null) {
                chromeClient.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        }

        @Override
        public void onHideCustomView() {

            if (chromeClient != null) {
                chromeClient.onHideCustomView();
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

            return chromeClient != null ? chromeClient.onJsAlert(view, url, message, result)
                    : super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {

            return chromeClient != null ? chromeClient.onJsBeforeUnload(view, url, message, result)
                    : super.onJsBeforeUnload(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {

            return chromeClient != null ? chromeClient.onJsConfirm(view, url, message, result)
                    : super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {

            return chromeClient != null ? chromeClient.onJsPrompt(view, url, message, defaultValue, result)
                    : super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // Below 100 the bar is shown if hidden and set to the new value; at exactly 100 it is
            // hidden. The caller's client hears every value either way.
            if (newProgress < 100) {

                if (CommonWebView.this.progressBar.getVisibility() == View.GONE) {
                    CommonWebView.this.progressBar.setVisibility(View.VISIBLE);
                }
                CommonWebView.this.progressBar.setProgress(newProgress);

            } else if (newProgress == 100) {
                CommonWebView.this.progressBar.setVisibility(View.GONE);
            }

            if (chromeClient != null) {
                chromeClient.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {

            if (chromeClient != null) {
                chromeClient.onReceivedIcon(view, icon);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {

            if (chromeClient != null) {
                chromeClient.onReceivedTitle(view, title);
            }
        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {

            if (chromeClient != null) {
                chromeClient.onReceivedTouchIconUrl(view, url, precomposed);
            }
        }

        @Override
        public void onRequestFocus(WebView view) {

            if (chromeClient != null) {
                chromeClient.onRequestFocus(view);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

            if (chromeClient != null) {
                chromeClient.onShowCustomView(view, callback);
            }
        }
    }

    /**
     * Being static, it holds no reference to a CommonWebView, so it can be created outside and
     * passed in.
     */
    public static class CommonWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            Log.e(TAG, String.format("errorCode: %s, description: %s, when open: %s", errorCode, description, failingUrl));
            // Logs the error code, description and URL, then replaces the failed page with a page
            // bundled in the app's assets.
            view.loadUrl("file:///android_asset/404.html");
        }

        /**
         * Always returns true, so the WebView never follows a link on its own. Links starting with
         * "tel" open the dialer and links ending in doc or docx go to another app (where no app
         * takes the link, nothing happens); everything else is loaded here with loadUrl. A null
         * URL loads nothing.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url != null) {
                if (url.startsWith("tel")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(url));
                    startApp(view, intent);

                } else if (url.endsWith("doc") || url.endsWith("docx")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startApp(view, intent);

                } else {
                    view.loadUrl(url);
                }
            }
            return true;
        }

        /** Hands the link to the app that takes it; where no app does, nothing happens. */
        private void startApp(WebView view, Intent intent) {
            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "no app to open " + intent.getData(), e);
            }
        }
    }

}
