/*
 * Shows the About screen: the app version, entries for rating the app, the privacy policy, the
 * user agreement and an about page, a network diagnosis screen, and an upgrade check. onCreate
 * looks up the views, then attaches listeners, then fills in the version text. onResume reads the
 * static download state in UpgradeUtils: while a download runs it shows that state, otherwise it
 * asks the server for upgrade info. The answer is kept in upgradeInfo, so tapping the update row
 * can show the upgrade dialog without another request. When nothing is cached, the tap requests
 * again and then shows either the dialog or an up-to-date toast.
 */
package com.drarorel.dossier.medicalrecord.usercenter.more;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.activity.main.PrivacyPolicyActivity;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.MedclipsPropertyUtil;
import com.welveza.followup.utils.PhoneInfoUtils;
import com.drarorel.dossier.views.TopBarView;
import com.drarorel.dossier.xinshulinutil.LoadSysSoft;
import com.drarorel.usercenter.utils.NetworkUtil;
import com.itgowo.httpclient.httpclient.HttpResponse;
import com.itgowo.httpclient.httpclient.onSimpleCallbackListener;
import com.itgowo.tool.rdc.androidlibrary.DebugDataTool;
import com.seltetro.views.webview.MedclipsWebViewActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.diagnosis_network.DiagnosisConnectionActivity;
import com.welveza.ralphlib.TaskMan;
import com.welveza.ralphlib.module.AppUpgrade;
import com.welveza.ralphlib.module.AppUpgradeResult;
import com.welveza.ralphlib.module.RequestAppUpgrade;
import com.welveza.utils.UpgradeUtils;
import com.obleren.base.utils.PackageUtil;
import com.obleren.base.utils.UserCenterUtil;
import com.obleren.xDesign.XToast;

/**
 * 关于我们页面
 *
 */
public class AboutUsActivity extends BaseActivity
{

    /**
     * Holds this activity; used for network checks, intents and string lookups.
     */
    private Context context;
    //评价控件
    private LinearLayout RateMe;
    private LinearLayout aboutXSL;
    private LinearLayout diagnosisNet;
    private LinearLayout userAgreement;
    private LinearLayout Privacy;
    private TopBarView topBar;
    private TextView versionName;//版本
    //版本更新
    private RelativeLayout updateLayout;
    /**
     * Shows one of three texts: a new version exists, a download is in progress, or the current
     * version number.
     */
    private TextView updateFlagTxt;
    //远程调试配置
    private LinearLayout remoteDebug;
    /**
     * Its visibility is always set together with remoteDebug in toggleRemoteDebug.
     */
    private LinearLayout usercenterRemoteDebugLine;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.context = this;
        setContentView(R.layout.activity_about_us);
        UpgradeUtils.destroyDialog();
        // initView must come first, because initListener and initData use the fields it assigns.
        initView();
        initListener();
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData()
    {
        //显示版本
        versionName.setText("版本：" + PhoneInfoUtils.getInstance(context).getAppVersionNum());
    }

    private void initView()
    {
        topBar = (TopBarView) findViewById(R.id.topbar);
        topBar.setTitle(getString(R.string.more_aboutUs));
        RateMe = (LinearLayout) findViewById(R.id.more_main_btn_valute);
        Privacy = (LinearLayout) findViewById(R.id.more_privacy);
        userAgreement = (LinearLayout) findViewById(R.id.more_user_agreement);
        aboutXSL = (LinearLayout) findViewById(R.id.more_main_btn_about);
        diagnosisNet = (LinearLayout) findViewById(R.id.diagnosis_net);
        versionName = (TextView) findViewById(R.id.app_edition);
        updateLayout = (RelativeLayout) findViewById(R.id.usercenter_main_layout_update);
        updateFlagTxt = (TextView) findViewById(R.id.usercenter_main_update_flag_view);

        remoteDebug = (LinearLayout) findViewById(R.id.usercenter_remote_debug);
        usercenterRemoteDebugLine = (LinearLayout) findViewById(R.id.usercenter_remote_debug_line);
    }


    /**
     * 绑定监听
     */
    private void initListener()
    {
        // The top-bar back button and the system back key both end in FinishActivity.
        topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener()
        {

            @Override
            public void rightClick()
            {
            }

            @Override
            public void leftClick()
            {
                FinishActivity();
            }
        });
        RateMe.setOnClickListener(v ->
        {
            // Rating, privacy, agreement and about each check the network first and warn when it
            // is down. The click is still tracked on that early-return path, so every tap is
            // recorded.
            if (!NetworkUtil.getInstance(context).checkInternet())
            {
                ToastWrapper.warn(R.string.common_check_network_failed);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Opens the market page for this app's own package name.
            LoadSysSoft load = new LoadSysSoft();
            load.OpenMarketApp(context, getPackageName());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });


        Privacy.setOnClickListener(v ->
        {
            if (!NetworkUtil.getInstance(context).checkInternet())
            {
                ToastWrapper.warn(R.string.common_check_network_failed);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // "aboutUs" is passed to PrivacyPolicyActivity as the entry source.
            PrivacyPolicyActivity.start(AboutUsActivity.this, AppUrls.PRIVACYPOLICY_URL, "aboutUs");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });


        userAgreement.setOnClickListener(v ->
        {
            if (!NetworkUtil.getInstance(context).checkInternet())
            {
                ToastWrapper.warn(R.string.common_check_network_failed);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            PrivacyPolicyActivity.start(AboutUsActivity.this, AppUrls.USERAGREEMENT_URL, "aboutUs");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        aboutXSL.setOnClickListener(v ->
        {
            if (!NetworkUtil.getInstance(context).checkInternet())
            {
                ToastWrapper.warn(R.string.common_check_network_failed);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            MedclipsWebViewActivity.start(AboutUsActivity.this, AppUrls.ABOUT_US);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // No network check here, unlike the entries above.
        diagnosisNet.setOnClickListener(v ->
        {
            Intent intent = new Intent(context, DiagnosisConnectionActivity.class);
            String[] keys = new String[]{"url.medchart", "url.token_storage"};
            // Each returned base URL is changed in place by appending "/test_connect", so a base
            // "X" becomes "X/test_connect". The whole array is then handed to the diagnosis
            // screen.
            String[] urls = MedclipsPropertyUtil.getInstance().getUrlByKeys(keys);
            for (int i = 0, l = urls.length; i < l; i++)
            {
                urls[i] = urls[i] + "/test_connect";
            }
            intent.putExtra(DiagnosisConnectionActivity.SERVER_URLS, urls);
            context.startActivity(intent);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        updateLayout.setOnClickListener(v ->
        {
            showUpgradeAlert();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * Used only by toggleRemoteDebug to count taps.
     */
    private long clickLastTime;
    private int clickNum = 0;

    /**
     * A tap within 5000 ms of clickLastTime only moves clickLastTime to now; any other tap raises
     * clickNum. clickLastTime starts at 0 and is updated only in the first branch, so from a fresh
     * start each tap is counted. The fifth counted tap resets the count to 0 and flips the debug
     * rows.
     */
    private void toggleRemoteDebug(View v)
    {
        if ((clickLastTime + 5000) > System.currentTimeMillis()) {
            clickLastTime = System.currentTimeMillis();
        } else {
            clickNum++;
            if (clickNum >= 5) {
                clickNum = 0;

                // Both rows take one value computed from remoteDebug: VISIBLE becomes GONE, and
                // anything else becomes VISIBLE.
                int visibility = remoteDebug.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
                remoteDebug.setVisibility(visibility);
                usercenterRemoteDebugLine.setVisibility(visibility);
            }
        }
    }

    /**
     * Opens DebugDataTool's configuration screen using the view's context.
     */
    private static void goConfigActivity(View view)
    {
        DebugDataTool.goConfigActivity(view.getContext());
    }

    private void FinishActivity()
    {
        // finish comes first; the left push transition is then applied to the closing activity.
        finish();
        TransitionUtility.LeftPushInTrans(AboutUsActivity.this);
    }

    @Override
    public void onBackPressed()
    {
        FinishActivity();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Set from UpgradeUtils.mUpgradeInfo while a download runs, or from a successful server check;
     * read by showUpgradeAlert.
     */
    private AppUpgrade upgradeInfo = null;

    /**
     * 检查是否有更新信息，正在下载时显示下载状态
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        try
        {
            // A download counts as running when progress is at least 0 and differs from count. For
            // example, progress 40 with count 100 shows the downloading state and sends no
            // request. A negative progress, or progress equal to count, triggers a fresh check
            // with isResume true.
            if (UpgradeUtils.progress >= 0 && UpgradeUtils.progress != UpgradeUtils.count)
            {
                upgradeInfo = UpgradeUtils.mUpgradeInfo;
                setUpgradeView();
                updateFlagTxt.setText("下载中，请稍后……");
            } else
            {
                getUpgradeInfo(true);
            }
        } catch (Resources.NotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * isResume true (from onResume) only updates the row text. false (from a tap) also shows the
     * upgrade dialog, or an up-to-date toast when there is no update.
     */
    private void getUpgradeInfo(final boolean isResume)
    {
        RequestAppUpgrade info = new RequestAppUpgrade();
        // The request sends the app name, the platform "android", a device id, and this build's
        // version code and name.
        info.setAppName(PackageUtil.getAppName(XSLApplicationLike.getInstance()));
        info.setPlatform("android");
        info.setDeviceId(UserCenterUtil.getSecurityId(context));
        info.setVersionCode(com.welveza.utils.PackageUtil.getVersionCode());
        info.setVersion(com.welveza.utils.PackageUtil.getVersionName());
        TaskMan.findUpgradeInfo(info, new onSimpleCallbackListener()
        {
            @Override
            public void onError(HttpResponse response, Exception e) {
                // On failure the row text and cached info are left unchanged.
                super.onError(response, e);
            }

            @Override
            public void onSuccess(HttpResponse response)
            {
                // Views are changed only inside runOnUiThread, so the updates run on the main
                // thread whatever thread the callback uses.
                AppUpgradeResult upgradeResult = JSON.parseObject(response.getBodyStr(), AppUpgradeResult.class);
                // Code 200 with null data means no newer version. Any other code is handled the
                // same way: the row shows the current version and a tap gets the toast.
                if (upgradeResult.getCode() == 200)
                {
                    runOnUiThread(() -> {

                        if (upgradeResult.getData() != null)
                        {
                            upgradeInfo = upgradeResult.getData();
                            if (isResume)
                            {
                                setUpgradeView();
                            } else
                            {
                                UpgradeUtils.showUpgradeAlert(AboutUsActivity.this, upgradeInfo);
                            }
                        } else
                        {
                            if (!isResume)
                            {
                                XToast.makeText(AboutUsActivity.this, "已是最新版本").show();
                            }
                            updateFlagTxt.setText(context.getString(R.string.usercenter_currentVersion) + PhoneInfoUtils.getInstance(context).getAppVersionNum());
                        }
                    });
                } else
                {
                    runOnUiThread(() -> {
                        updateFlagTxt.setText(context.getString(R.string.usercenter_currentVersion) + PhoneInfoUtils.getInstance(context).getAppVersionNum());
                        if (!isResume)
                        {
                            XToast.makeText(AboutUsActivity.this, "已是最新版本").show();
                        }
                    });
                }
            }
        });

    }

    private void setUpgradeView()
    {
        updateFlagTxt.setText(context.getString(R.string.usercenter_hasNewVersion));
        updateFlagTxt.setTextColor(getResources().getColor(R.color.version_flag));
    }

    private void showUpgradeAlert()
    {
        // The cached info is reused only while it exists and no download has finished (progress
        // differs from count). Otherwise a new check runs with isResume false, which shows the
        // dialog or the toast.
        if (upgradeInfo != null && UpgradeUtils.progress != UpgradeUtils.count)
        {
            UpgradeUtils.showUpgradeAlert(this, upgradeInfo);
        } else
        {
            getUpgradeInfo(false);
        }
    }
}
