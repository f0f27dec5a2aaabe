/*
 * Shows one circle page on its own screen. go() starts it with a URL, and onCreate appends a back
 * parameter and adds the circle fragment only once. Key events go to the fragment once it exists,
 * and activity results are always forwarded to it.
 */
package com.drarorel.dossier.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentTransaction;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.util.StringUtils;

/**
 * 单独展示诊疗圈网页
 */
public class CircleActivity extends BaseActivity {

    /**
     * 键 要展示的url
     */
    public static final String KEY_TARGET_URL = "KEY_TARGET_URL";

    /**
     * 诊疗圈fragment
     */
    private DiscussionCircleWebViewFragment discussionCircleFragment;

    /**
     * 跳转到诊疗圈页面
     *
     * @param context 上下文
     * @param url     要展示的地址
     */
    public static void go(Context context, String url) {
        Intent intent = new Intent(context, CircleActivity.class);
        intent.putExtra(KEY_TARGET_URL, url);
        // If an instance of this activity is already in the task, the activities above it are
        // cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle);
        String targetUrl = getIntent().getStringExtra(KEY_TARGET_URL);
        String finalUrl = getFinalUrl(targetUrl);
        // After recreation the fragment manager restores the fragment under its class-name tag. It
        // is reused instead of added again, so it keeps its earlier URL.
        discussionCircleFragment = (DiscussionCircleWebViewFragment) getSupportFragmentManager()
                .findFragmentByTag(DiscussionCircleWebViewFragment.class.getName());
        if (discussionCircleFragment != null) {
            return;
        }
        discussionCircleFragment = DiscussionCircleWebViewFragment.newInstance(finalUrl);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragment_circle, discussionCircleFragment,
                discussionCircleFragment.getClass().getName());
        fragmentTransaction.commitAllowingStateLoss();
    }

    private String getFinalUrl(String targetUrl) {
        // A blank URL is returned unchanged, with no parameter added.
        if (StringUtils.isBlank(targetUrl)) {
            return targetUrl;
        }

        StringBuilder urlBuilder = new StringBuilder(targetUrl);
        // Picks the separator. For example, "page" becomes "page?back=goBack" and "page?x=1"
        // becomes "page?x=1&back=goBack".
        if (targetUrl.contains("?")) {
            urlBuilder.append("&");
        } else {
            urlBuilder.append("?");
        }

        return urlBuilder.append("back=goBack").toString();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (discussionCircleFragment == null) {
            return super.onKeyDown(keyCode, event);
        }
        // Once the fragment exists, every key event goes to it and its return value is used as-is.
        return discussionCircleFragment.onKeyDown(keyCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are also passed on to the fragment.
        discussionCircleFragment.onActivityResult(requestCode, resultCode, data);
    }

}
