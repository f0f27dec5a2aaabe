/*
 * Embeds the same web view engine in a fragment whose page address comes from the "URL" argument
 * that newInstance sets. The host Activity is captured in onAttach and the address is read in
 * onCreate. The engine and its view are created in onCreateView, and the plugins and first load
 * follow in onViewCreated, so the engine exists only from onCreateView onward. Hide, pause and
 * resume events become visibility notices for the page, and each of these hooks also reports to
 * the analytics tracker. Unlike the activities, this fragment adds no course recorder or url
 * override plugin.
 */
package io.pelvano.gopro.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.welveza.xslwebview.XSLWebViewEngine;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;
import com.welveza.xslwebview.plugins.XSLImagePlugin;
import com.welveza.xslwebview.plugins.XSLNavigationPlugin;
import com.welveza.xslwebview.plugins.XSLVideoPlugin;
import com.welveza.xslwebview.view.XSLWebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CourseRecordWebViewFragment extends Fragment {
    private XSLWebViewInterface xslWebViewEngine;
    /**
     * Starts as an empty string and is replaced in onCreate by the argument that newInstance sets.
     */
    private String URL = "";
    private Activity activity;

    public static CourseRecordWebViewFragment newInstance(String url) {
        CourseRecordWebViewFragment fragment = new CourseRecordWebViewFragment();
        Bundle args = new Bundle();
        args.putString("URL", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        URL = getArguments().getString("URL");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Uses the Activity stored in onAttach, which runs before onCreateView.
        xslWebViewEngine = XSLWebViewEngine.create(activity);
        XSLWebView xslWebView = xslWebViewEngine.getXSLWebView();
        xslWebView.setTitleBarRightTheme(1);
        // The title bar is hidden, so the page fills the fragment.
        xslWebView.setTitleBarHidden(true);
        return xslWebViewEngine.getXSLWebView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        List<XSLWebViewPlugin> pluginList = new ArrayList<>();

        XSLNavigationPlugin navigation = new XSLNavigationPlugin(xslWebViewEngine) {
            @Override
            public void closeCurrentWebView() {
                // Closing the page finishes the whole host activity, not just this fragment.
                getActivity().finish();
            }

            @Override
            public void openNewWebView(String url, String refer) {
                try {
                    JSONObject params = new JSONObject(refer);
                    // optString returns an empty string when "url" is missing, and
                    // VideoPreviewActivity then loads nothing. Unparsable refer text is caught,
                    // and nothing opens.
                    String urls = params.optString("url");

                    VideoPreviewActivity.go(getContext(), urls);
                } catch (Exception e) {
                }
            }
        };

        XSLImagePlugin image = new XSLImagePlugin(xslWebViewEngine);
        XSLVideoPlugin video = new XSLVideoPlugin(xslWebViewEngine);

        pluginList.add(image);
        pluginList.add(video);
        pluginList.add(navigation);

        xslWebViewEngine.enablePlugins(pluginList);

        // A null or empty address skips the load and leaves a blank view until reload is called.
        if (URL != null && !"".equals(URL)) {
            xslWebViewEngine.loadUrl(URL);
        }

        FragmentTrackHelper.onFragmentViewCreated(this,view,savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The page is told it is visible exactly when the fragment is not hidden.
        xslWebViewEngine.notifyVisibilityChanged(!hidden);
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this,hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing always reports the page as not visible; onResume reverses this.
        xslWebViewEngine.notifyVisibilityChanged(false);
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        xslWebViewEngine.destroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    /**
     * Replaces the stored address and loads it at once, without the empty check. It needs the
     * engine, so it must be called after onCreateView.
     */
    public void reload(String url) {
        URL = url;
        xslWebViewEngine.loadUrl(url);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back shows the page again unless the fragment is hidden.
        if (!isHidden()) {
            xslWebViewEngine.notifyVisibilityChanged(true);
        }
        FragmentTrackHelper.trackFragmentResume(this);
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this,isVisibleToUser);
    }
}
