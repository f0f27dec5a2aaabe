/*
 * Shows a project certification screen and closes it once the server reports the project as
 * passed. start() queries the config status first and opens this activity for a result only when
 * the status has not passed. The activity then rebuilds the check on every onResume and hands the
 * outcome to ProjectCertView, so returning from a certification step refreshes the list. The
 * caller can tell the two exits apart: RESULT_CANCELED means the check passed, and RESULT_OK means
 * the user left through back.
 */
package com.seltetro.patient.recordlist.folderPatient.cert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.welveza.bff.BFFConfigTool;
import com.welveza.bff.module.project.config.ProjectConfigStatus;
import com.obleren.xDesign.XToast;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ProjectCertActivity extends BaseActivity {


    /**
     * Used as the request code in startActivityForResult, so the caller's onActivityResult matches
     * on this value.
     */
    public static final int RESULT_CLOSE_PROJECT = 1000;
    private String[] entryConfig;
    private String introduction;
    private String projectId;
    private ProjectCertView certView;
    private FrameLayout contentView;

    public ProjectCertActivity() {
    }

    /**
     * Checks the status before launching. When the project already passes, nothing is opened at
     * all.
     */
    public static void start(final Activity activity, final String projectId, final String[] entryConfig,
                             String introduction) {

        // The entryConfig array is flattened to one string by StringUtils.getString before it is
        // sent. The raw array is still forwarded in the intent.
        BFFConfigTool.getConfigStatus(activity, projectId, StringUtils.getString(entryConfig))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ProjectConfigStatus>() {
                    @Override
                    public void call(ProjectConfigStatus projectConfigStatus) {
                        if (!projectConfigStatus.isPass()) {
                            Intent intent = new Intent(activity, ProjectCertActivity.class);
                            intent.putExtra("KEY_PROJECT_ID", projectId);
                            intent.putExtra("KEY_PROJECT_INTRO", introduction);
                            // These three extra keys must match the ones read back in initData.
                            // The array travels under KEY_PROJECT_ISCERT.
                            intent.putExtra("KEY_PROJECT_ISCERT", entryConfig);
                            activity.startActivityForResult(intent, RESULT_CLOSE_PROJECT);
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // A failure with a null or empty message gives no feedback, and the
                        // activity is not started.
                        if (e != null && !TextUtils.isEmpty(e.getMessage())) {
                            XToast.makeText(activity, e.getMessage()).show();
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_cert);
        // contentView must be looked up before initData, which adds the certification view into
        // it.
        contentView = findViewById(R.id.cert_content_view);
        initData();

    }

    private void initData() {
        Intent intent = getIntent();
        projectId = intent.getStringExtra("KEY_PROJECT_ID");
        entryConfig = intent.getStringArrayExtra("KEY_PROJECT_ISCERT");
        introduction = intent.getStringExtra("KEY_PROJECT_INTRO");
        // The introduction string is passed to the view as the URL that opens when the intro text
        // is tapped.
        certView = new ProjectCertView(this, introduction);
        contentView.addView(certView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and again after each return from another screen, so completed
        // steps are picked up.
        checkCert();
    }

    public void checkCert() {
        // With no connection the request is skipped after the toast. The view keeps its loading
        // state because setInfo is not called.
        if (NetworkUtils.noNetworkConnection()) {
            ToastWrapper.showText(R.string.common_check_network_failed);
            return;
        }
        Subscription subscribe =
                BFFConfigTool.getConfigStatus(this, projectId, StringUtils.getString(entryConfig))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<ProjectConfigStatus>() {
                            @Override
                            public void call(ProjectConfigStatus status) {
                                // A passing status ends the screen with RESULT_CANCELED, which is
                                // distinct from the RESULT_OK that goBack sets.
                                if (status.isPass()) {
                                    setResult(RESULT_CANCELED);
                                    finish();
                                    return;
                                }
                                certView.setInfo(status);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // A null status makes the view show its error layout instead of
                                // the list.
                                certView.setInfo(null);
                            }
                        });
        // The subscription is registered with the base activity rather than held in a field.
        addSubscription(subscribe);
    }

    public void goBack() {
        // RESULT_OK marks a user-initiated exit while certification is still incomplete.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through goBack, so the system back key and the top-bar back give the same
        // RESULT_OK.
        goBack();
    }
}
