/*
 * Hosts a web page for one patient inside a fragment, using an XSLWebView engine, and bridges that
 * page to native navigation, video playback and full-screen display. onCreate reads the URL from
 * the arguments and appends the patient, project and optional group ids as query parameters.
 * onCreateView builds the engine and its client. onViewCreated registers features and plugins and
 * then loads the URL. Lifecycle and hide/show callbacks report visibility to the engine, and
 * destroying the view releases it. The inner client reroutes in-app scheme links and switches the
 * window into and out of landscape full screen for custom views.
 */
package com.welveza.patient.fragment.patientWebview;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonParser;
import com.welveza.followup.webview.MedclipsNavigationPlugin;
import com.welveza.patient.fragment.PatientFragment;
import com.welveza.xslwebview.XSLWebViewEngine;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;
import com.welveza.xslwebview.clients.DefaultWebViewClient;
import com.welveza.xslwebview.plugins.XSLVideoPlugin;
import com.welveza.xslwebview.view.XSLWebView;
import com.obleren.base.utils.PackageUtil;
import com.drarorel.dossier.util.LogUtil;
import com.obleren.xDesign.scheme.XSLScheme;

import java.util.ArrayList;
import java.util.List;

public class PatientWebViewFragment extends PatientFragment {

    /**
     * Holds the raw argument URL until initUrl runs in onCreate, and from then on holds the URL
     * with the query suffix that onViewCreated loads.
     */
    private String URL;
    /**
     * Stays false until the first onPageFinished, so the queued runnables run at most once per
     * fragment instance.
     */
    private boolean isPageFinish = false;
    private FragmentActivity activity;
    private MyWebViewClient myWebViewClient;
    /**
     * Tasks to run once the first page has finished loading; the list is emptied after they run.
     */
    private List<Runnable> runnableList = new ArrayList<>();
    private static String TAG = "PatientWebViewFragment";
    private XSLWebViewInterface xslWebViewEngine;
    private long firstTime;
    private Handler handler = new Handler();

    public static PatientWebViewFragment newInstance(String url, int patientId, String projectId, int groupId) {
        PatientWebViewFragment fragment = new PatientWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("URL", url);
        bundle.putInt("patientId", patientId);
        bundle.putString("projectId", projectId);
        bundle.putInt("groupId", groupId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            URL = bundle.getString("URL");
            initUrl();
        }
    }

    /**
     * Adds the ids with '&' if the URL already has a query and '?' if not, and adds groupId only
     * when it is positive. For example, "page?a=1" with patientId 5, projectId "abc" and groupId 3
     * becomes "page?a=1&patientId=5&projectId=abc&groupId=3". With groupId 0 the "&groupId" part
     * is left off. An empty or null URL is left unchanged.
     */
    private void initUrl() {
        if (!TextUtils.isEmpty(URL)) {
            String append = URL.contains("?") ? "&" : "?";
            append = append + "patientId=" + patientId + "&projectId=" + projectId;
            if (groupId > 0) {
                append = append + "&groupId=" + groupId;
            }
            URL += append;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myWebViewClient = new MyWebViewClient();
        // The client has to exist before the engine is created, and it only gets its XSLWebView
        // after creation, so these two steps must stay in this order.
        xslWebViewEngine = XSLWebViewEngine.create(activity, myWebViewClient);
        myWebViewClient.setXslWebView(xslWebViewEngine.getXSLWebView());
        XSLWebView xslWebView = xslWebViewEngine.getXSLWebView();
        xslWebView.setTitleBarRightTheme(1);
        xslWebView.setTitleBarHidden(true);
        return xslWebViewEngine.getXSLWebView();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Features and plugins are registered before loadUrl, so they are already in place when
        // the page starts loading.
        xslWebViewEngine.appendFeatureList("medclips|user|validate");
        initPlugin();
        xslWebViewEngine.loadUrl(URL);
    }


    public void initPlugin() {
        MedclipsNavigationPlugin navigationPlugin = new MedclipsNavigationPlugin(xslWebViewEngine) {
            @Override
            public void openNewWebView(String pageId, String params) {
                try {
                    Intent intent = new Intent(PackageUtil.getAppName((PatientWebViewFragment.this).getContext()) + ".app.webview");
                    intent.putExtra("url", new JsonParser().parse(params).getAsJsonObject().get("url").getAsString());
                    (PatientWebViewFragment.this).getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void closeCurrentWebView() {
            }

            @Override
            public void setLeftButton(String title, String url) {

            }
        };
        List<XSLWebViewPlugin> plugins = new ArrayList<>();
        // If the video plugin constructor throws, the navigation plugin is never added either, and
        // enablePlugins still runs with whatever the list holds.
        try {
            plugins.add(new XSLVideoPlugin(xslWebViewEngine));
            plugins.add(navigationPlugin);
        } catch (Exception e) {
            LogUtil.i("patientWebView", e.getMessage());
        }
        xslWebViewEngine.enablePlugins(plugins);
    }


    @Override
    public void refresh() {

    }

    @Override
    public void setProjectPause() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Reports the page as visible when the fragment is shown and as hidden when it is hidden.
        if (xslWebViewEngine != null) {
            xslWebViewEngine.notifyVisibilityChanged(!hidden);
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unlike onHiddenChanged and onDestroyView, this does not check the engine for null.
        xslWebViewEngine.notifyVisibilityChanged(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back shows the page again unless the fragment is hidden.
        if (!isHidden()) {
            xslWebViewEngine.notifyVisibilityChanged(true);
        }
    }

    @Override
    public void onDestroyView() {
        // Setting the engine to null here stops onDestroy from destroying it a second time once
        // the view is gone.
        super.onDestroyView();
        if (xslWebViewEngine != null) {
            xslWebViewEngine.destroy();
            xslWebViewEngine = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (xslWebViewEngine != null) {
            xslWebViewEngine.destroy();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    class MyWebViewClient extends DefaultWebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Only the first finished load drains runnableList; later page loads and redirects
            // skip this block.
            if (!isPageFinish) {
                isPageFinish = true;
                for (Runnable runnable : runnableList) {
                    runnable.run();
                }
                runnableList.clear();
            }
        }

        @Override
        public boolean onOverrideUrlLoading(WebView view, String url) {
            // Links that contain the in-app scheme go to XSLScheme. Returning true stops the
            // WebView from loading them itself.
            if (url.contains("welveza-medclips-inner://")) {
                Uri uri = Uri.parse(url);
                XSLScheme.go(activity, url);
                return true;
            } else {
                return super.onOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // xslWebView is set on the client in onCreateView, so custom-view requests made before
            // that are ignored.
            if (xslWebView == null) {
                return;
            }
            // Puts the window into full screen with no layout limits and forces landscape before
            // the custom view, such as a video, is shown.
            WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getActivity().getWindow().setAttributes(params);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            super.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            if (xslWebView == null) {
                return;
            }
            // Clears the full-screen flags and forces portrait. This is always portrait, whatever
            // orientation was in use before full screen.
            WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().setAttributes(params);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            super.onHideCustomView();
        }

    }


}
