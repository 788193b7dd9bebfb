/*
 * Shows the URL from the "result" extra in a WebView titled by the "name" extra. When
 * "whetherDownload" is "true", it passes each download link to UploadApk along with that name.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.cocos2dx.UploadApk;

/**
 * 内置浏览器
 */
public class BrowserActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String name = getIntent().getStringExtra("name");
        setTitle(name);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView rather than opening an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        // Calling equals on the literal means a missing extra simply skips the listener.
        if ("true".equals(getIntent().getStringExtra("whetherDownload"))) {
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    UploadApk.uploadApkFrom(url, name);
                }
            });
        }
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("result"));
    }
}
