/*
 * Shows the settings screen: three toggles tied to stored app-state flags, rows that open
 * sub-screens, a logout action and a protection status line. initView inflates the layout and
 * reads every view, and setListener then attaches one shared click listener. onResume refreshes
 * the HD-image label and the protection mark each time the screen returns to the front, so changes
 * made in sub-screens show up. Account rows are hidden when no user is logged in. Both exits
 * return RESULT_OK with the launching intent.
 */
package com.drarorel.dossier.medicalrecord.usercenter.more;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.AccessControlActivity;
import com.drarorel.dossier.activity.set.PushManageActivity;
import com.drarorel.dossier.activity.set.SdManageActivity;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.sync.XslExecutors;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.views.TopBarView;
import com.drarorel.usercenter.utils.NetworkUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.obleren.base.utils.ScreenUtil;

public class SettingActivity extends BaseActivity
{
    /**
     * Action of the local broadcast sent after a successful logout; it is public so that receivers
     * can filter on it.
     */
    public static final String LOGOUT_REGISTER_ACTION = "xsl.usercenter.logout.DONE";

    private RelativeLayout settingMainBtnSdManage, settingMainBtnSaveHDImg, settingAccountsSafety, settingAboutUs;

    private RelativeLayout settingManagePush;

    private TextView logoutView, saveHDImgTv;

    private Context mContext;

    private Intent homeIntent;

    /**
     * Written by SettingActivity_ViewBinding and read in onResume to show the protection state.
     */
    @BindView(R.id.protect_mark)
    TextView protectMark;

    /**
     * One listener instance shared by all six rows; onButtonClick tells them apart by view id.
     */
    private View.OnClickListener clickListener = this::onButtonClick;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;
        homeIntent = getIntent();
        initView();
        // Must follow initView, which assigns the fields this method attaches listeners to.
        setListener();
        MedChartDataAnalyzer.trackPageView("设置页");
    }

    private void setListener()
    {
        settingMainBtnSdManage.setOnClickListener(clickListener);
        settingManagePush.setOnClickListener(clickListener);
        settingMainBtnSaveHDImg.setOnClickListener(clickListener);
        logoutView.setOnClickListener(clickListener);
        settingAccountsSafety.setOnClickListener(clickListener);
        settingAboutUs.setOnClickListener(clickListener);
    }

    
    private void initView()
    {
        setContentView(R.layout.afdu_setting_main);
        TopBarView topBar = (TopBarView)findViewById(R.id.topbar);
        topBar.setTitle(getString(R.string.setting_title));
        ToggleButton savePhotoAlbumButton = (ToggleButton)findViewById(R.id.setting_main_save_photo_album);
        ToggleButton netSlipButton = (ToggleButton)findViewById(R.id.setting_main_net_slipbutton);
        ToggleButton offlineModeButton = (ToggleButton)findViewById(R.id.setting_main_offline_mode);
        saveHDImgTv = (TextView)findViewById(R.id.setting_main_saveHDImg_flag_view);
        settingMainBtnSdManage = (RelativeLayout)findViewById(R.id.setting_main_btn_sdmanage);
        settingMainBtnSaveHDImg = (RelativeLayout)findViewById(R.id.setting_main_btn_saveHDImg);
        settingManagePush = (RelativeLayout)findViewById(R.id.setting_manage_push);
        logoutView = (TextView)findViewById(R.id.setting_main_btn_logout);
        settingAccountsSafety = (RelativeLayout)findViewById(R.id.setting_accounts_safety);
        settingAboutUs = (RelativeLayout)findViewById(R.id.setting_main_about_us);
        // Each toggle takes its stored value before its listener is attached, so this sync does
        // not flip any flag.
        savePhotoAlbumButton.setChecked(AppUseStateShareService.getInstance().getSavePhotoAlbum());

        offlineModeButton.setChecked(AppUseStateShareService.getInstance().getOfflineModeState());
        netSlipButton.setChecked(!AppUseStateShareService.getInstance().isSaveDataModeOff());
        // These listeners invert the stored flag instead of writing isChecked. This keeps button
        // and flag in step because each button starts equal to its flag: with offline mode stored
        // as true, the button starts checked, and unchecking it makes the flag false. The network
        // toggle shows the inverse of the save-data-off flag, so checking it flips that flag from
        // true to false.
        offlineModeButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AppUseStateShareService.getInstance().setOfflineModeState(!AppUseStateShareService.getInstance().getOfflineModeState());
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        });
        savePhotoAlbumButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AppUseStateShareService.getInstance().setSavePhotoAlbum(!AppUseStateShareService.getInstance().getSavePhotoAlbum());
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        });
        netSlipButton.setOnCheckedChangeListener((compoundButton, b) -> {
            AppUseStateShareService.getInstance().setIsSaveDataModeOff(!AppUseStateShareService.getInstance().isSaveDataModeOff());
            SensorsDataAutoTrackHelper.trackViewOnClick(compoundButton);
        });
        // The SD-card row, the account safety row and the logout text are set to VISIBLE when a
        // user is logged in and to GONE otherwise; the login state is read again for each view
        // passed.
        setVisibilityByLoginState(settingMainBtnSdManage, settingAccountsSafety, settingMainBtnSdManage, logoutView);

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
    }
    

    /**
     * Uses GONE rather than INVISIBLE, so hidden rows take up no space in the layout.
     */
    private void setVisibilityByLoginState(View... viewArray) {
        for (int i =0;i<viewArray.length;i++)
            viewArray[i].setVisibility(UserSystemUtil.hasUserLogin() ? View.VISIBLE : View.GONE);
    }


    /**
     * Every path records exactly one click: the offline logout branch tracks before it returns
     * early, and all other cases reach the tracking call at the end.
     */
    public void onButtonClick(View view)
    {
        switch (view.getId())
        {
            case R.id.setting_main_btn_sdmanage:
                Intent intent = new Intent();
                intent.setClass(this, SdManageActivity.class);
                startActivity(intent);
                TransitionUtility.RightPushInTrans(SettingActivity.this);
                break;
            case R.id.setting_main_btn_saveHDImg:
                Intent saveHDIntent = new Intent();
                saveHDIntent.setClass(mContext, SetImgQualityActivity.class);
                startActivity(saveHDIntent);
                TransitionUtility.RightPushInTrans(SettingActivity.this);
                break;
            // Logout first requires a network connection and shows the network dialog otherwise;
            // with no logged-in user it does nothing further.
            case R.id.setting_main_btn_logout:
                NetworkUtil networkUtil = NetworkUtil.getInstance(XSLApplicationLike.getInstance());
                if (!networkUtil.checkInternet()) {
                    NetworkUtil.netDialog(mContext);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                if (UserSystemUtil.hasUserLogin()) {
                    // Once the user system reports the logout done, the callback closes this
                    // screen and runs the pre-logout cleanup. It then stops the single-thread
                    // executor, discarding tasks that had not started. Finally it opens the access
                    // control screen and broadcasts LOGOUT_REGISTER_ACTION within the app.
                    UserSystemUtil.doLogout(this, () -> {
                        finish();
                        UserSystemUtil.beforeLogout(mContext);
                        XslExecutors.singleThreadExecutor.shutdownNow();
                        AccessControlActivity.start(this, true, "");
                        Intent i = new Intent(LOGOUT_REGISTER_ACTION);
                        LocalBroadcastManager.getInstance(XSLApplicationLike.getInstance()).sendBroadcast(i);
                    });
                }
                break;
            case R.id.setting_main_about_us:
                Intent aboutUs = new Intent();
                aboutUs.setClass(mContext, AboutUsActivity.class);
                startActivity(aboutUs);
                break;
            case R.id.setting_accounts_safety:
                startActivity(new Intent(mContext, AccountsSafetyActivity.class));
                TransitionUtility.RightPushInTrans(SettingActivity.this);
                break;
            case R.id.setting_manage_push:
                Intent pushIntent = new Intent();
                pushIntent.setClass(SettingActivity.this, PushManageActivity.class);
                startActivity(pushIntent);
                TransitionUtility.RightPushInTrans(SettingActivity.this);
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Read again on every resume, because SetImgQualityActivity changes this flag while this
        // screen is paused.
        if (AppUseStateShareService.getInstance().getSaveHDImg())
        {
            saveHDImgTv.setText(getString(R.string.setting_saveHDImg_true));
        }
        else
        {
            saveHDImgTv.setText(getString(R.string.setting_saveHDImg_false));
        }
        boolean openMyPD = AppUseStateShareService.getInstance().isOpenMyPD();
        Drawable drawable = getResources().getDrawable(openMyPD ? R.drawable.app_protected_mark : R.drawable.app_unprotected_mark);
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set first
        // to a 22 dp square converted to pixels.
        drawable.setBounds(0,0,ScreenUtil.dip2px(this,22),ScreenUtil.dip2px(this,22));
        protectMark.setCompoundDrawables(drawable,null, null, null);
        protectMark.setText(openMyPD ? R.string.setting_protected : R.string.setting_unprotect);
    }

    private void FinishActivity()
    {
        setResult(RESULT_OK, homeIntent);
        finish();
        TransitionUtility.LeftPushInTrans(SettingActivity.this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first back key down finishes the screen, and returning false reports no key as
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            FinishActivity();
        }
        return false;
    }
}
