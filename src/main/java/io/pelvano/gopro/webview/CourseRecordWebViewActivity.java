/*
 * Hosts a web page in a full-screen activity built on the XSL web view engine, started through go
 * with the page address in the "url" extra. onCreate creates the engine first, because its view
 * becomes the content view and every plugin constructor takes it. It then builds the plugins,
 * applies the debug and cache settings, enables the plugin list and loads the page. The anonymous
 * plugins hand page requests back to Android: a login host opens the login screen, close finishes
 * this activity, and open starts another instance of it.
 */
package io.pelvano.gopro.webview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.drarorel.usercenter.UserSystem;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welveza.xslwebview.XSLWebViewEngine;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;
import com.welveza.xslwebview.plugins.UrlOverridePlugin;
import com.welveza.xslwebview.plugins.XSLImagePlugin;
import com.welveza.xslwebview.plugins.XSLNavigationPlugin;
import com.welveza.xslwebview.plugins.XSLVideoPlugin;

import java.util.ArrayList;
import java.util.List;

public class CourseRecordWebViewActivity extends FragmentActivity {
    private XSLWebViewInterface xslWebViewEngine;
    private String URL;

    /**
     * Starts a new instance from any context; a null or empty url leaves URL unset in onCreate.
     */
    public static void go(Context context, String url) {
        Intent intent = new Intent(context, CourseRecordWebViewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            xslWebViewEngine = XSLWebViewEngine.create(this);
            setContentView(xslWebViewEngine.getXSLWebView());

        xslWebViewEngine.appendFeatureList("medclips|validate|mobileVideo|mobileVideoRecorder");

        String temp = getIntent().getStringExtra("url");

        // An absent or empty extra keeps URL at its default of null, so only a non-empty address
        // replaces it.
        if (temp != null && !"".equals(temp)) {
            URL = temp;
        }
        List<XSLWebViewPlugin> pluginList = new ArrayList<>();
        UrlOverridePlugin urlOverrideExtend = new UrlOverridePlugin(xslWebViewEngine) {
            @Override
            public void overrideUrl(String url) {
                Uri uri = Uri.parse(url);
                if ("goLoginPage".equalsIgnoreCase(uri.getHost())) {
                    UserSystem.goToLoginActivity(CourseRecordWebViewActivity.this);
                }
            }
        };
        XSLNavigationPlugin navigation = new XSLNavigationPlugin(xslWebViewEngine) {
            @Override
            public void closeCurrentWebView() {
                // Finishing the activity also leads to onDestroy, which releases the engine.
                finish();
            }

            // The target comes from the "url" field of the refer JSON, and the url argument is
            // ignored. Malformed refer text or a missing "url" field opens nothing.
            @Override
            public void openNewWebView(String url, String refer) {
                String urls;
                try {
                    JsonParser parser = new JsonParser();
                    JsonObject o = parser.parse(refer).getAsJsonObject();
                    urls = o.get("url").getAsString();
                } catch (RuntimeException e) {
                    return;
                }
                go(CourseRecordWebViewActivity.this,
                        urls);
            }
        };
        XSLImagePlugin image = new XSLImagePlugin(xslWebViewEngine);
        XSLVideoPlugin video = new XSLVideoPlugin(xslWebViewEngine);

        // The course recorder plugin lets the page start recordings and ask for failed upload
        // counts; it is placed first in the list.
        XSLCourseRecorderPlugin courseRecorderPlugin = new XSLCourseRecorderPlugin(xslWebViewEngine);
        pluginList.add(courseRecorderPlugin);
        pluginList.add(navigation);
        pluginList.add(urlOverrideExtend);
        pluginList.add(image);
        pluginList.add(video);
        //开启WebView调试模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            xslWebViewEngine.getWebView();
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Caching is turned off, so each load fetches the page again.
        xslWebViewEngine.getWebView().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //使自定义扩展生效
        xslWebViewEngine.enablePlugins(pluginList);

        xslWebViewEngine.loadUrl(URL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls the page's onResume JavaScript method with an empty argument on every resume,
        // including the first one right after onCreate.
        xslWebViewEngine.callJsMethod("onResume", "");
    }

    @Override
    protected void onDestroy() {
        // The engine is destroyed before the superclass call, while the activity is still alive.
        xslWebViewEngine.destroy();
        super.onDestroy();
    }
}
