package com.evrovex.puzzle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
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
import app.media.AppUtils;
import app.media.UriUtils;

public class FeedbackActivity extends BaseActivity{

    public FrameLayout backLayout;
    public TextView titleView;
    public WebView webView;

    /**
     * The page's pending file-chooser callback; at most one is held, and it is reset to null after
     * each answer.
     */
    public ValueCallback filePathCallback;
    public String url = "";
    public String title = "";
    public String userId = "";

    private void onBackClick(View v) {
        onBackPressed();
    }
    public static void start(Context context, String productUrl, String title, String userId) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra("KEY_PRODUCT_URL", productUrl);
        intent.putExtra("KEY_TITLE", title);
        intent.putExtra("KEY_USER_ID", userId);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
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
        // Runs after webView is assigned above, since loadFeedbackPage configures and loads into
        // it.
        loadFeedbackPage();
    }

    public final String getDeviceInfo() {
        String deviceInfo = Build.BRAND + " " + Build.MODEL;
        if (TextUtils.isEmpty(deviceInfo)) {
            deviceInfo = "Unknown";
        }
        return deviceInfo;
    }

    public final void loadFeedbackPage() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        WebViewClient client = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);

                // A null URL returns false so the WebView handles the load itself.
                if (url == null) return false;

                try {
                    // Only this branch can throw, for example when no installed app handles the
                    // scheme; any other URL is loaded in this WebView and reported as handled by
                    // returning true.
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
        String deviceInfo = getDeviceInfo();
        String os = "Android";
        String osVersion = Build.VERSION.RELEASE;
        String clientInfo = deviceInfo + " " + osVersion;
        String clientVersion = AppUtils.INSTANCE.getVersionName(this);
        // The nickname is a fixed prefix plus the first five characters of userId, e.g. userId
        // a1b2c3d4 yields the prefix followed by a1b2c, while openid carries the full id; both are
        // URL-encoded.
        String postData = "nickname=" + Uri.encode("游客_" + userId.substring(0, 5)) +
                "&avatar=" + "https://txc.qq.com/static/desktop/img/products/def-product-logo.png" +
                "&openid=" + Uri.encode(userId);
        // Values are URL-encoded as a form body, e.g. clientInfo "Google Pixel 7 14" is sent as
        // Google%20Pixel%207%2014.
        postData = postData + "&" +
                "clientInfo" + "=" + Uri.encode(clientInfo) + "&" +
                "os" + "=" + os + "&" +
                "osVersion" + "=" + Uri.encode(osVersion) + "&" +
                "clientVersion" + "=" + Uri.encode(clientVersion);

        // postUrl sends postData as a POST body to url; os is the constant Android, so it is sent
        // without encoding.
        webView.postUrl(url, postData.getBytes());
    }

    @SuppressLint("NewApi")
    public class FileChooserClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

            // A chooser still pending is answered with null first, so the page is never left
            // waiting on a callback that is about to be replaced.
            if (FeedbackActivity.this.filePathCallback != null) {
                FeedbackActivity.this.filePathCallback.onReceiveValue(null);
            }
            FeedbackActivity.this.filePathCallback = filePathCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            intent.setType(fileChooserParams != null && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0 && !TextUtils.isEmpty(fileChooserParams.getAcceptTypes()[0]) ? fileChooserParams.getAcceptTypes()[0] : "*/*");

            Intent chooserIntent = Intent.createChooser(intent, "File Chooser");

            // Request code 1 is the one onActivityResult checks before answering the callback.
            startActivityForResult(chooserIntent, 1);

            // Returning true tells the WebView that the activity will answer filePathCallback
            // itself.
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode != 1) {
            return;
        }

        // No callback means no page is waiting, e.g. the previous result has already cleared it.
        if (filePathCallback == null) return;

        // A cancelled picker or missing data leaves selectedUri null and falls through to the null
        // answer below.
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
        // Read before super.onCreate so the fields hold the extras before anything the base
        // onCreate triggers; getStringExtra returns null for a missing extra, replacing the
        // empty-string defaults.
        url = getIntent().getStringExtra("KEY_PRODUCT_URL");
        title = getIntent().getStringExtra("KEY_TITLE");
        userId = getIntent().getStringExtra("KEY_USER_ID");
        super.onCreate(savedInstanceState);
    }
}
