/*
 * Hosts the "more" screen by wiring its top bar and seven rows to handlers that mostly open other
 * screens. Five rows are bound through ButterKnife and share onClick, where the view id picks the
 * tracking call, an optional login or network check and the navigation call. The invite and about
 * rows get lambdas in initListener. Both the top-bar back arrow and the hardware back key run
 * FinishActivity, which returns RESULT_OK with the launching intent. initView must run after
 * setContentView and before initListener, because the listeners are attached to the views it looks
 * up.
 */
package com.drarorel.dossier.medicalrecord.usercenter.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.medicalrecord.usercenter.UserInfoActivity;
import com.drarorel.dossier.medicalrecord.usercenter.UserInfoItemListener;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.views.TopBarView;
import com.drarorel.usercenter.UserSystem;
import com.drarorel.usercenter.utils.NetworkUtil;
import com.facebook.react.ReactPackage;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.FollowupQrCodeActivity;
import com.welveza.followup.WebViewActivity;
import com.welveza.followup.model.WebViewOptions;
import com.welveza.minions.wrapper.XslReactNativeInitializer;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.obleren.kit.XslReactPackage;
import com.obleren.userinfoconfig.util.AnalyzerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多功能MoreActivity
 */
public class MoreActivity extends BaseActivity
{
    /**
     * Same object as this; kept so lambdas and anonymous classes can pass the activity as a
     * Context.
     */
    private Context context;

    private TopBarView topBar;

    /**
     * The intent that launched this screen, handed back unchanged as the result data when the
     * screen finishes.
     */
    private Intent homeIntent;

    private Unbinder unbinder;

    /**
     * Filled in by MoreActivity_ViewBinding, which also routes clicks on all five bound rows to
     * onClick.
     */
    @BindView(R.id.more_userauth)
    View more_userauth;
    @BindView(R.id.more_qr_code)
    View more_qr_code;

    @BindView(R.id.more_publish)
    View more_publish;
    @BindView(R.id.more_collect)
    View more_collect;
    @BindView(R.id.more_history)
    View more_history;

    /**
     * One listener instance, shared by the three UserInfoActivity calls in onClick.
     */
    private UserInfoItemListener infoItemListener;

    private LinearLayout inviteCode, aboutUs;

    /**
     * Launches this screen from any Context without putting extras on the intent.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MoreActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;
        homeIntent = getIntent();
        setContentView(R.layout.afdu_more_main);
        initView();
        // Binding has to follow setContentView, because the binding class looks up required views
        // in the window's decor view and throws if a view is not there yet.
        unbinder = ButterKnife.bind(this);

        // 初始化点击监听
        infoItemListener = new UserInfoItemListener();
        initListener();
    }

    private void initView()
    {
        topBar = (TopBarView)findViewById(R.id.topbar);
        topBar.setTitle(getString(R.string.more_title));
        topBar.setTitleLineVisible(false);
        inviteCode = (LinearLayout)findViewById(R.id.usercenter_main_btn_invite);
        aboutUs = (LinearLayout)findViewById(R.id.usercenter_about_us);
    }

    private void initListener()
    {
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

        // Without a login, only the login dialog appears. Otherwise an in-app web page opens with
        // a menu and the current user id appended as a query parameter: for id 42 the invitation
        // URL gets ?userId=42. The click is tracked on both paths.
        inviteCode.setOnClickListener(view -> {
            if (!UserSystemUtil.hasUserLogin()) {
                UserSystemUtil.showLoginDialog(this);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }

            WebViewOptions options = new WebViewOptions();
            options.setTitle("填写推广码");
            options.setShouldShowMenu(true);
            options.setURL(AppUrls.INVITATION_URL + "?userId=" + UserSystemUtil.getCurrentUserId());//k获取用户ID
            WebViewActivity.openInternal(context, options);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        aboutUs.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setClass(context, AboutUsActivity.class);
            startActivity(intent);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    /**
     * Shared handler for the five bound rows, dispatched on view id. Identity auth needs a network
     * connection and starts React Native before handing off to the user system. The QR code row
     * needs a login and returns early otherwise. The publish, collect and history rows pass 0, 1
     * and 2 respectively, each with the shared listener.
     */
    @OnClick({R.id.more_userauth, R.id.more_qr_code, R.id.more_publish, R.id.more_collect, R.id.more_history})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.more_userauth:
                AnalyzerUtils.trackClickPage("更多", "点击杏树林平台执业认证");
                if (NetworkUtil.getInstance(MoreActivity.this).checkInternet()) {
                    // A fresh list is built on each click, and XslReactPackage is the only package
                    // handed to the initializer.
                    List<ReactPackage> reactPackages = new ArrayList<>();
                    reactPackages.add(new XslReactPackage());
                    // 初始化RN服务
                    XslReactNativeInitializer.init(true, reactPackages);
                    UserSystem.goToIdentityAuthActivity(this, "0", "");
                    TransitionUtility.RightPushInTrans(MoreActivity.this);
                } else {
                    ToastWrapper.warn(R.string.common_check_network_failed);
                }
                break;
            case R.id.more_qr_code:
                if (!UserSystemUtil.hasUserLogin()) {
                    UserSystemUtil.showLoginDialog(this);
                    return;
                }
                FollowupQrCodeActivity.go(this);
                MedChartDataAnalyzer.trackPageView("二维码添加页", "更多");
                break;
            case R.id.more_publish:
                AnalyzerUtils.trackClickPage("更多", "点击我的发布按钮");
                UserInfoActivity.getStartIntent(this, 0,infoItemListener);
                break;
            case R.id.more_collect:
                AnalyzerUtils.trackClickPage("更多", "点击我的收藏按钮");
                UserInfoActivity.getStartIntent(this, 1,infoItemListener);
                break;
            case R.id.more_history:
                AnalyzerUtils.trackClickPage("更多", "点击浏览历史按钮");
                UserInfoActivity.getStartIntent(this, 2,infoItemListener);
                break;
        }
    }

    /**
     * Both the top-bar back arrow and the back key call this, so both exits set the same result
     * and play the same left push animation. The animation call comes after finish so that it
     * applies to this closing transition.
     */
    private void FinishActivity()
    {
        setResult(RESULT_OK, homeIntent);
        finish();
        TransitionUtility.LeftPushInTrans(MoreActivity.this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first down event of a back press finishes the screen, and auto-repeat events
        // from a held key are ignored. The method returns false for every key, so it never reports
        // a key as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            FinishActivity();
        }
        return false;
    }
}
