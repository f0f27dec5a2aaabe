package com.drarorel.usercenter.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.drarorel.usercenter.UserSystem;
import com.drarorel.usercenter.network.UserCenterHttpClient;
import com.drarorel.usercenter.utils.ActivityHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows one page of the user centre (url.user_center + path) with the session token.
 */
public class UserCenterWebActivity extends AppCompatActivity {
    public static final String EXTRA_PATH = "path";

    public static void go(Context context, String path) {
        Intent intent = new Intent(context, UserCenterWebActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    protected String getPath() {
        return getIntent().getStringExtra(EXTRA_PATH);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String base = UserCenterHttpClient.getUserCenterUrl(this);
        Map<String, String> headers = new HashMap<>();
        headers.put("X-User-Token", UserSystem.getUserToken(this));
        webView.loadUrl(base + getPath(), headers);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing() && UserSystem.hasUserLogin(this)) {
            UserSystem.checkSessionAfterAccountChange(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHelper.getInstance().onActivityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityHelper.getInstance().onActivityStopped(this);
    }
}
