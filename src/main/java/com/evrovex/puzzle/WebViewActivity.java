package com.evrovex.puzzle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kuxin.pintushouzhang.R;

import java.io.File;

import app.base.BaseActivity;
import app.media.UriUtils;

public class WebViewActivity extends BaseActivity{

    public FrameLayout backLayout;
    public TextView titleView;
    public WebView webView;

    /**
     * Holds the one chooser request the page is waiting on; cleared to null once it has been
     * answered.
     */
    public ValueCallback filePathCallback;
    public String url = "";
    public String title = "";

    private void onBackClick(View v) {
        onBackPressed();
    }
    public static void start(Context context, String productUrl, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("KEY_PRODUCT_URL", productUrl);
        intent.putExtra("KEY_TITLE", title);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void initListener() {
        super.initListener();
        this.backLayout.setOnClickListener(v -> onBackClick(v));
    }

    @Override
    public void initView() {
        super.initView();
        this.backLayout = (FrameLayout) findViewById(R.id.flBack);
        this.titleView = (TextView) findViewById(R.id.tvTitleName);
        this.titleView.setText(title);
        this.webView = (WebView) findViewById(R.id.webView);
        // initWebView needs webView, so it is called only after the lookup above.
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        WebViewClient client = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);

                // Returning false for a null URL leaves the load to the WebView.
                if (url == null) return false;

                try {
                    // Only starting the external app can throw here; every other URL is loaded in
                    // place and true marks it as handled.
                    if (url.startsWith("weixin://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        view.getContext().startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {//防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                    return false;
                }

                view.loadUrl(url);
                return true;
            }

        };
        webView.setWebViewClient(client);
        webView.setWebChromeClient(new FileChooserClient());
        webView.loadUrl(url);
    }

    @SuppressLint("NewApi")
    public class FileChooserClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

            // An older pending request is answered with null before it is replaced, so no page
            // input stays blocked.
            if (WebViewActivity.this.filePathCallback != null) {
                WebViewActivity.this.filePathCallback.onReceiveValue(null);
            }
            WebViewActivity.this.filePathCallback = filePathCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            intent.setType(fileChooserParams != null && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0 && !TextUtils.isEmpty(fileChooserParams.getAcceptTypes()[0]) ? fileChooserParams.getAcceptTypes()[0] : "*/*");

            Intent chooserIntent = Intent.createChooser(intent, "File Chooser");

            // Request code 1 pairs this launch with the check in onActivityResult.
            startActivityForResult(chooserIntent, 1);

            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode != 1) {
            return;
        }

        if (filePathCallback == null) return;

        // Any result other than RESULT_OK with data, e.g. the user backing out, yields null and
        // reaches the null answer below.
        Uri selectedUri = data != null && resultCode == RESULT_OK ? data.getData() : null;

        if (selectedUri != null) {
            String path = UriUtils.getPath(this, selectedUri);

            if (!TextUtils.isEmpty(path)) {
                selectedUri = Uri.fromFile(new File(path));
                filePathCallback.onReceiveValue(new Uri[]{selectedUri});
                filePathCallback = null;
                return;
            }
        }

        filePathCallback.onReceiveValue(null);
        filePathCallback = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Filled before super.onCreate so the base class's onCreate sees them; a missing extra
        // makes the field null rather than the empty default.
        url = getIntent().getStringExtra("KEY_PRODUCT_URL");
        title = getIntent().getStringExtra("KEY_TITLE");
        super.onCreate(savedInstanceState);
    }
}
