/*
 * Shows one follow-up solution passed in by go(): its name, disease, source, introduction and
 * patient count in native views, and its template page in a WebView added at runtime. onCreate
 * binds the views, then init reads the intent's solution, starts loading the template URL and
 * fills the text views. When the page finishes loading, the solution is serialized to JSON and
 * handed to the page's autoFunction script. Tapping the patient count opens the imported-patients
 * list, and a removal result from that list updates the count kept here.
 */
package com.welveza.followup.followupsolution;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.welveza.followup.FollowupImportedPatientsActivity;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.model.FollowupSolution;
import com.welveza.followup.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class FollowupCustomizedSolutionActivity extends BaseActivity {

    /**
     * Intent extra key under which go() stores the solution and init() reads it back.
     */
    public static final String FOLLOWUP_SOLUTION = "FOLLOWUP_SOLUTION";
    public static final String KEY_XSL_TITLE     = "xsl_title";

    private LinearLayout             back;
    private TextView                 solutionTitle;
    private WebView                  solutionWebView;
    private TextView                 patientsCount;
    private RelativeLayout           patientsCountArea;
    private RelativeLayout           webViewContainer;
    private TextView                 diseaseName;
    private TextView                 source;
    private TextView                 introduction;
    /**
     * Holds an empty object until init replaces it with the intent's solution; the click handler,
     * the page-finished callback and onActivityResult all read this field when they run, so they
     * see the replaced object and any later count update.
     */
    private FollowupSolution mSolution = new FollowupSolution();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run before init, because init writes into the views and the WebView that
        // initView creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fu_followup_solution_customized);
        initView();
        init();
        initHandler();
    }

    public static void go(Context context, FollowupSolution solution) {
        Intent intent = new Intent(context, FollowupCustomizedSolutionActivity.class);
        intent.putExtra(FOLLOWUP_SOLUTION, solution);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a removal result is handled; the count from its SOLUTION extra is copied into
        // mSolution, so the next patient-list launch and the next JSON passed to the page use the
        // new value.
        if (resultCode == FollowupImportedPatientsActivity.REMOVE_PATIENT_RESULT_CODE) {
            FollowupSolution solution = data.getParcelableExtra("SOLUTION");
            mSolution.setPatientsCount(solution.getPatientsCount());
            patientsCount.setText(solution.getPatientsCount());
        }
    }

    private void initHandler() {
        back.setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        patientsCountArea.setOnClickListener(v -> {
            FollowupImportedPatientsActivity.go(this, mSolution);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

    }

    private void init() {
        mSolution = getIntent().getParcelableExtra(FOLLOWUP_SOLUTION);
        String url = mSolution.getTemplateURL();
        solutionWebView.loadUrl(url);
        // The same URL is also passed to the analytics SDK's JS bridge hook.
        JSHookAop.loadUrl(solutionWebView, url);
        setValues();
    }

    private void setValues() {
        patientsCount.setText(mSolution.getPatientsCount());
        solutionTitle.setText(mSolution.getName());
        diseaseName.setText(StringUtils.getSpannableString(this, R.string.followup_resource_disease, mSolution
                .getDiseaseName(), 0, 3));
        source.setText(StringUtils.getSpannableString(this, R.string.followup_resource_source, mSolution.getSource(), 0,
                3));
        introduction.setText(StringUtils.getSpannableString(this, R.string.followup_solution_description, mSolution
                .getIntroduction(), 0, 5));
    }

    private void initTitleBar() {
        back = (LinearLayout) findViewById(R.id.back_title_back);
        solutionTitle = (TextView) findViewById(R.id.back_title_title);
    }

    private void initView() {
        initTitleBar();
        patientsCount = (TextView) findViewById(R.id.followup_solution_customized_patients_count);
        patientsCountArea = (RelativeLayout) findViewById(R.id.followup_customized_solution_patient_count_area);

        webViewContainer = (RelativeLayout) findViewById(R.id.web_view_container);
        // The WebView is built in code with the application context rather than this activity, and
        // placed in the container at full width and content height; onDestroy removes it again.
        solutionWebView = new WebView(XSLApplicationLike.getInstance().getApplicationContext());
        webViewContainer.addView(solutionWebView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        diseaseName = (TextView) findViewById(R.id.followup_solution_disease_name);
        source = (TextView) findViewById(R.id.followup_solution_source);
        introduction = (TextView) findViewById(R.id.followup_solution_description);

        // JavaScript must be on for the javascript: call made in onPageFinished to run.
        solutionWebView.getSettings().setJavaScriptEnabled(true);
        solutionWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView load each navigated URL itself.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // After each page load, the current solution is serialized with fastjson and
                // passed as the argument of the page's autoFunction, as in autoFunction({...}),
                // through a javascript: URL.
                String obj = JSON.toJSONString(mSolution);
                solutionWebView.loadUrl("javascript:autoFunction(" + obj + ")");
                JSHookAop.loadUrl(solutionWebView, "javascript:autoFunction(" + obj + ")");
            }

            /**
             * 获取 url 中的 title
             *
             * @param url url
             * @return title
             */
            @SuppressWarnings("unused")
            private String extractTitle(String url) {
                try {
                    // Decodes the whole URL as UTF-8, keeps only the part after the first question
                    // mark and searches those parameters; the encoding error path returns an empty
                    // string.
                    url = URLDecoder.decode(url, "UTF-8");
                    url = StringUtils.substringAfter(url, "?");
                    return retrieveTitle(url);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return StringUtils.EMPTY_STRING;
                }
            }

            private String retrieveTitle(String url) {
                // Returns the value of the first pair whose key equals xsl_title in any case, e.g.
                // a=1&XSL_TITLE=Plan gives Plan; if no pair matches, an empty string is returned.
                String[] pairs = url.split("&");
                for (String pair : pairs) {
                    String key = StringUtils.substringBefore(pair, "=");
                    if (key.equalsIgnoreCase(KEY_XSL_TITLE)) {
                        return StringUtils.substringAfter(pair, "=");
                    }
                }
                return StringUtils.EMPTY_STRING;
            }
        });
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // JavaScript is switched off, the view is detached from its container and then destroyed.
        if (solutionWebView != null) {
            solutionWebView.getSettings().setJavaScriptEnabled(false);
            ViewGroup viewGroup = (ViewGroup) solutionWebView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(solutionWebView);
            }
            solutionWebView.removeAllViews();
            solutionWebView.destroy();
        }
    }
}
