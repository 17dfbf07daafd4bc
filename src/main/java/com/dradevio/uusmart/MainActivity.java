/*
 * Hosts a WebView that loads the address passed in the "Url" intent extra, with the page and
 * chrome clients wired up at creation. WebView pause, resume and destroy calls go through the
 * WebViewInit helper, and activity results are forwarded to the chrome client. Back first steps
 * through the page history. At the first page, one press shows a toast and starts a two-second
 * window, and a second press inside that window closes the activity.
 */
package com.dradevio.uusmart;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.dradevio.uusmart.util.UuChromeClient;
import com.dradevio.uusmart.util.WebViewInit;
import com.dradevio.uusmart.util.impl.UuWebViewClientImpl;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity {
    WebViewInit webViewInit;
    private WebView web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        initData();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        web = findViewById(R.id.web);
        webViewInit = new WebViewInit(this, web);
        webViewInit.InitWebView();
        UuWebViewClientImpl uuWebViewClient = new UuWebViewClientImpl(this);
        web.setWebViewClient(uuWebViewClient);
        // Kept in a field so onActivityResult can forward results to it later.
        uuChromeClient = new UuChromeClient(this, 3);
        web.setWebChromeClient(uuChromeClient);
    }

    @Override
    protected void onPause() {
        if (webViewInit != null) {
            webViewInit.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (webViewInit != null) {
            webViewInit.onResume();
        }
        super.onResume();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        String url = getIntent().getStringExtra("Url");
        // A missing or empty extra leaves the WebView without a page.
        if (!TextUtils.isEmpty(url)) {
            web.loadUrl(url);
        }
    }

    UuChromeClient uuChromeClient;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The null check covers results that arrive before initView has assigned the client.
        if (uuChromeClient != null) {
            uuChromeClient.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (web.canGoBack()) {
            web.goBack();
        } else {
            exitBy2Click();
        }
    }

    /**
     * Static, so the exit window is shared by every MainActivity instance; it is cleared by the
     * timer thread, not the UI thread.
     */
    private static Boolean isExit = false;

    private void exitBy2Click() {
        if (!isExit) {
            isExit = true; // 准备退出
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            final Timer timer = new Timer();
            // Example: a press at 0 s arms the flag, and a press at 1.5 s exits. If the second
            // press comes at 2.5 s, the flag has been reset, so that press shows the toast again.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                    // Cancelling stops the timer's thread once its single task has run.
                    timer.cancel();
                }
            }, 2000); // 2秒后取消退出状态


        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webViewInit != null) {
            webViewInit.onDestroy();
        }
        super.onDestroy();
    }
}
