/*
 * Builds the header shown when no user is signed in, with a login button and a register button.
 * Each button opens the matching user-system screen and records the click.
 */
package com.drarorel.dossier.medicalrecord.usercenter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.usercenter.more.TransitionUtility;
import com.drarorel.dossier.util.UserSystemUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class UserCenterUnLoginView extends RelativeLayout {
    private Activity mActivity;

    public UserCenterUnLoginView(Context context) {
        super(context);
        // The cast requires the context to be an Activity, or construction throws
        // ClassCastException.
        mActivity = (Activity) context;
        inflate(context, R.layout.afdu_usercenter_unlogin_fragment_main, this);
        initView();
    }

    private void initView() {
        View btn_login = findViewById(R.id.usercenter_unlogin_main_btn_login);
        View btn_register = findViewById(R.id.usercenter_unlogin_main_btn_register);

        btn_login.setOnClickListener(v -> {
            UserSystemUtil.goToLoginActivity(mActivity);
            // Only login runs the right-push transition; register opens its screen without it.
            TransitionUtility.RightPushInTrans(mActivity);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        btn_register.setOnClickListener(v -> {
            UserSystemUtil.goToRegisterActivity(mActivity);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }
}
