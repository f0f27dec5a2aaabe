/*
 * Hosts the certification UI inside either ProjectCertActivity or FolderPatientActivity. It has
 * three states: loading, a scrollable list of config items, and an error layout with a retry
 * button. It starts in loading with the animation playing, and setInfo moves it to the list or the
 * error state. The top-bar back action is routed to the host activity's goBack, and tapping the
 * intro text opens the introduction URL in a web view.
 */
package com.seltetro.patient.recordlist.folderPatient.cert;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.drarorel.dossier.R;
import com.drarorel.dossier.views.TopBarView;
import com.seltetro.patient.recordlist.folderPatient.FolderPatientActivity;
import com.seltetro.views.webview.MedclipsWebViewActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.bff.module.project.config.ProjectConfigStatus;
import com.welveza.utils.ViewUtil;

import rx.Subscription;

public class ProjectCertView extends RelativeLayout {

    private LinearLayout loadLayout;
    private LottieAnimationView loadingView;
    private Subscription subscribe;

    private String mStatus = "INVALID";

    private RecyclerView rlProjectCert;
    private ProjectCertAdapter mAdapter;
    private Button btnRetry;
    private ReloadListener listener;
    private TextView tvIntro;
    private String mIntroductionUrl;
    private Activity mActivity;
    private NestedScrollView nsCerView;
    private LinearLayout cerView;
    private LinearLayout errorLayout;
    private TopBarView titleBar;

    public interface ReloadListener {

        void reload();
    }

    /**
     * Inflates the layout into this view before initView, because every findViewById there depends
     * on the inflated children.
     */
    public ProjectCertView(Activity activity, String introUrl) {
        super(activity);
        inflate(activity, R.layout.project_cert_view, this);
        mActivity = activity;
        mIntroductionUrl = introUrl;
        initView();
    }

    /**
     * Builds a bare view: no layout is inflated and initView does not run, so all child fields
     * stay null.
     */
    public ProjectCertView(Context context) {
        super(context);
    }

    private void initView() {
        // Top padding equal to the status bar height keeps the title bar below the status bar.
        setPadding(0, ViewUtil.getStatusBar(mActivity), 0, 0);
        titleBar = findViewById(com.obleren.R.id.title_bar);
        titleBar.setTitleLineVisible(false);
        titleBar.getLeftLayout().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the two known host types react to the back tap. Any other host activity
                // gets no navigation, only the tracking call.
                if (mActivity instanceof FolderPatientActivity) {
                    ((FolderPatientActivity) mActivity).goBack();
                } else if (mActivity instanceof ProjectCertActivity) {
                    ((ProjectCertActivity) mActivity).goBack();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        titleBar.setTitle("提示");
        loadLayout = (LinearLayout) findViewById(R.id.loading_layout);
        loadingView = (LottieAnimationView) findViewById(com.welveza.followup.R.id.loading_view);
        nsCerView = (NestedScrollView) findViewById(R.id.ns_cer_view);
        errorLayout = findViewById(com.obleren.R.id.error_layout);
        // The loading animation starts immediately and runs until setInfo cancels it.
        loadingView.playAnimation();
        cerView = (LinearLayout) findViewById(R.id.ll_cer_view);
        rlProjectCert = (RecyclerView) findViewById(R.id.rl_project_cert);
        btnRetry = findViewById(com.obleren.R.id.btn_netExcept_retry);
        tvIntro = findViewById(R.id.tv_intro);
        tvIntro.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MedclipsWebViewActivity.start(mActivity, mIntroductionUrl);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mAdapter = new ProjectCertAdapter();
        rlProjectCert.setAdapter(mAdapter);
        rlProjectCert.setLayoutManager(new LinearLayoutManager(getContext()));
        btnRetry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry does nothing unless a ReloadListener has been set through setListener.
                if (listener != null) {
                    listener.reload();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Leaves the loading state in either case. For example, passing null hides the scroll content
     * and shows the error layout, while a non-null status shows the scroll content, hides the
     * error layout and loads its list into the adapter.
     */
    public void setInfo(@Nullable ProjectConfigStatus projectConfigStatus) {
        setVisibility(VISIBLE);
        loadingView.cancelAnimation();
        loadLayout.setVisibility(GONE);
        if (projectConfigStatus == null) {
            nsCerView.setVisibility(GONE);
        } else {
            nsCerView.setVisibility(VISIBLE);
        }
        if (projectConfigStatus == null) {
            errorLayout.setVisibility(VISIBLE);
        } else {
            errorLayout.setVisibility(GONE);
        }
        if (projectConfigStatus != null) {
            // A null list from the status is dropped by the adapter's setData, so the previous
            // rows stay visible.
            mAdapter.setData(projectConfigStatus.getList());
        }
    }

    public void setListener(ReloadListener listener) {
        this.listener = listener;
    }

    /**
     * Cancels the held subscription if one exists. A null subscription is skipped.
     */
    public void onDestroy() {
        if (subscribe != null) {
            subscribe.unsubscribe();
        }
    }
}
