/*
 * Shows a web page in an engine-provided web view and lets that page trigger native sharing. start
 * puts the target address in the "url" extra. onCreate then builds the engine, makes its view the
 * content, registers the share plugin and loads the address read back from that extra. The engine
 * is created in onCreate and released in onDestroy, so it lives exactly as long as the activity.
 */
package com.welveza.followup.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.welveza.followup.utils.share.ShareUtils;
import com.welveza.xslwebview.XSLWebViewEngine;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;
import com.welveza.xslwebview.plugins.share.SocialSharePlugin;
import com.welveza.xslwebview.view.XSLWebView;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class ApplyNameCardWebViewActivity extends FragmentActivity {

    private XSLWebViewInterface xslWebViewEngine;
    /**
     * onCreate overwrites this with the "url" extra before anything is loaded.
     */
    private String url = "https://qa-websdk.company.example";
    /**
     * The "url" key written here must match the one onCreate reads.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, ApplyNameCardWebViewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        xslWebViewEngine = XSLWebViewEngine.create(this);
        XSLWebView xslWebView = xslWebViewEngine.getXSLWebView();
        setContentView(xslWebView);
        xslWebView.setTitleBarRightTheme(1);
        // Runs after the engine exists, because the plugin is built around it, and before the page
        // is loaded.
        initPlugin();
        url = getIntent().getStringExtra("url");
        xslWebViewEngine.loadUrl(url);
    }

    private void initPlugin() {
        SocialSharePlugin socialSharePlugin = new SocialSharePlugin(xslWebViewEngine) {

            @Override
            public void doShare(String title, String content, String url, String picUrl, String shareFrom, String imageUrl, List<String> channels, ShareResult result) {
                Log.e("____share","分享参数： title:"+title+", content: "+content +", url: "+ url+", picUrl: "+picUrl);
                ShareUtils.doUmengShare(ApplyNameCardWebViewActivity.this, title, content, url , picUrl, shareFrom, imageUrl,channels, null);
                if (result != null) {
                    result.onSuccess();
                }
            }


        };

        List<XSLWebViewPlugin> list = new ArrayList<>();
        list.add(socialSharePlugin);
        xslWebViewEngine.enablePlugins(list);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the engine after the activity's own teardown.
        xslWebViewEngine.destroy();
    }
}
