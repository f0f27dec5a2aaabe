/*
 * Shows a web page for video preview in a full-screen activity, started through go with the
 * address in the "url" extra. Setup follows the same order as the course record activity: engine
 * first, then plugins, debug and cache settings, plugin enabling, and the load. It carries only
 * the course recorder, image and video plugins, so the page cannot ask this activity to navigate
 * or close.
 */
package io.pelvano.gopro.webview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.welveza.xslwebview.XSLWebViewEngine;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;
import com.welveza.xslwebview.plugins.XSLImagePlugin;
import com.welveza.xslwebview.plugins.XSLVideoPlugin;

import java.util.ArrayList;
import java.util.List;

public class VideoPreviewActivity extends FragmentActivity {
    private XSLWebViewInterface xslWebViewEngine;
    private String URL;

    public static void go(Context context, String url) {
        Intent intent = new Intent(context, VideoPreviewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        xslWebViewEngine = XSLWebViewEngine.create(this);
        setContentView(xslWebViewEngine.getXSLWebView());

        xslWebViewEngine.appendFeatureList("medclips|validate");

        String temp = getIntent().getStringExtra("url");
        // Only a non-empty extra sets URL; otherwise it stays null.
        if (temp != null && !"".equals(temp)) {
            URL = temp;
        }

        List<XSLWebViewPlugin> pluginList = new ArrayList<>();

        XSLImagePlugin image = new XSLImagePlugin(xslWebViewEngine);
        XSLVideoPlugin video = new XSLVideoPlugin(xslWebViewEngine);

        XSLCourseRecorderPlugin courseRecorderPlugin = new XSLCourseRecorderPlugin(xslWebViewEngine);
        pluginList.add(courseRecorderPlugin);
        pluginList.add(image);
        pluginList.add(video);
        //开启WebView调试模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            xslWebViewEngine.getWebView();
            WebView.setWebContentsDebuggingEnabled(true);
        }

        xslWebViewEngine.getWebView().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //使自定义扩展生效
        xslWebViewEngine.enablePlugins(pluginList);

        // While URL is still null the load is skipped. For example, the empty "url" extra sent by
        // the fragment's open request gives an activity that shows nothing.
        if (URL != null) {
            xslWebViewEngine.loadUrl(URL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls the page's onResume JavaScript method on every resume, the first one included.
        xslWebViewEngine.callJsMethod("onResume", "");
    }

    @Override
    protected void onDestroy() {
        xslWebViewEngine.destroy();
        super.onDestroy();
    }
}
