/*
 * Shows a migration description page in a WebView and a button that starts a migration through
 * MigrationPresenter, which reports back through the MigrationContract.View methods below. The
 * presenter is created in onCreate, started in onResume and stopped in onPause, so its requests
 * and its push listener live only while the screen is in the foreground. A tap on the migrate
 * button asks the presenter whether migration is available. The answer comes back as a dialog, and
 * confirming that dialog calls migrate(). The button's look is switched by enableMigrateButton and
 * disableMigrateButton as the server state and push messages change.
 */
package com.seltetro.migration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.seltetro.views.TitleBar;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

public class MigrationActivity extends BaseActivity implements MigrationContract.View {
    /**
     * These four fields are filled by MigrationActivity_ViewBinding and set back to null by its
     * unbind().
     */
    @BindView(R.id.migration_title_bar)
    TitleBar titleBar;
    @BindView(R.id.migration_webview_description)
    WebView webView;
    @BindView(R.id.migration_button_migrate)
    RelativeLayout migrationButton;
    @BindView(com.obleren.R.id.no_net_layout)
    LinearLayout noNetView;

    /**
     * Created in onCreate; onResume, onPause and the button listener all rely on it being non-null
     * by then.
     */
    private MigrationPresenter migrationPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_migration);
        titleBar.setTitle(R.string.migration_title);
        titleBar.setRightText(getString(R.string.migration_history));
        titleBar.setLeftIcon(com.obleren.R.drawable.common_back_icon);
        // The history screen opens only when a network is available; otherwise a warning toast is
        // shown and the tap is ignored.
        titleBar.setButtonClickListener(new TitleBar.ButtonClickListener() {
            @Override
            public void onLeftClick() {
                MigrationActivity.this.finish();
            }

            @Override
            public void onRightClick() {
                if (!NetworkUtils.isNetworkConnected()) {
                    ToastWrapper.warn(R.string.common_check_network_failed);
                    return;
                } else {
                    Intent intent = new Intent(MigrationActivity.this, MigrationRecordsActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Reads migrationButton and noNetView, so it must run after the views are in place; when
        // offline it also hides the migrate button.
        initWebView();

        // The presenter must exist before the click listener can fire, since the lambda calls it;
        // the analytics call records the tap after the request is started.
        migrationPresenter = new MigrationPresenter(this);
        migrationButton.setOnClickListener(v -> {
            migrationPresenter.getMigrationAvailable();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // start() builds a fresh subscription set and requests the current state, so each return
        // to the foreground refreshes the button.
        migrationPresenter.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unsubscribes the pending requests and the push listener, so no view callback arrives
        // while the screen is paused.
        migrationPresenter.stop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Enables JavaScript and keeps link navigation inside this WebView. The network check happens
     * only here, once per onCreate. When offline, the migrate button is hidden, the no-network
     * layout is shown and no page is loaded.
     */
    public void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(true);
        webView.setLongClickable(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setDrawingCacheEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            // Returning true tells the WebView the navigation was handled here; the URL is loaded
            // into the same view and the analytics hook is given the same load.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                JSHookAop.loadUrl(view,url);
                return true;
            }
        });

        if (!NetworkUtils.isNetworkConnected()) {
            migrationButton.setVisibility(View.GONE);
            noNetView.setVisibility(View.VISIBLE);
        } else {
            // The description page is loaded from a fixed address, and the analytics hook receives
            // the same URL.
            WebView view = webView;
            String url = "https://medadmin.example/CloudFollowUpAdminService/admin?m=buildResourceJsp&resourceID=572C70D456E94215520D37FCF15C98F9";
            view.loadUrl(url);
            JSHookAop.loadUrl(view,url);
        }
    }


    /**
     * The presenter passes in the server's message and flag. The dialog is shown either way, but
     * OK starts a migration only when allowMigrate is true. Cancel does nothing.
     */
    @Override
    public void showMigrationStateDialog(final String migrateMessage, final boolean allowMigrate) {
        DialogUtil.showCommonDialog(this,
                getString(R.string.more_notice_title),
                migrateMessage,
                new CommonDialogCallback() {
                    @Override
                    public void onOKButtonClick() {
                        if (allowMigrate) {
                            migrationPresenter.migrate();
                        }
                    }

                    @Override
                    public void onCancelButtonClick() {
                    }
                });
    }

    /**
     * Restores the idle look: the progress image is hidden and the label is set back to the
     * migrate text.
     */
    @Override
    public void enableMigrateButton() {
        migrationButton.setEnabled(true);
        findViewById(R.id.migration_button_migrate_image).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.migration_button_migrate_text)).setText(R.string.migration_migration);
    }

    /**
     * Used while a migration runs: the image is shown and the label switches to the in-progress
     * text. The disabled button ignores taps until enableMigrateButton runs.
     */
    @Override
    public void disableMigrateButton() {
        migrationButton.setEnabled(false);
        findViewById(R.id.migration_button_migrate_image).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.migration_button_migrate_text)).setText(R.string.migration_migrating);
    }

    /**
     * Called when a completion push arrives; it re-enables the button before showing the pushed
     * text.
     */
    @Override
    public void showPushCompleteToast(String result) {
        enableMigrateButton();
        ToastWrapper.showText(result);
    }
}
