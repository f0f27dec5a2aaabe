/*
 * Builds the header that a signed-in user sees: a circular avatar, full name, profile line and an
 * authorization-status icon beside the name. Only the Activity constructor inflates the layout and
 * finds the views, so refresh, showAuthorStatusIcon and onDestroy depend on the fields it sets.
 * refresh reads the current user data each time it is called. showAuthorStatusIcon subscribes to a
 * status stream and keeps the Subscription, which onDestroy cancels. Tapping the info area opens
 * the profile editor only when there is a network connection. Tapping the avatar opens the avatar
 * update screen.
 */
package com.drarorel.dossier.medicalrecord.usercenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.medicalrecord.usercenter.more.TransitionUtility;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.usercenter.UserSystem;
import com.drarorel.usercenter.activities.UpdateAvatarActivity;
import com.drarorel.usercenter.utils.NetworkUtil;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.react.ReactPackage;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.minions.wrapper.XslReactNativeInitializer;
import com.welveza.utils.glideUtil.XSLGlideUrls;
import com.obleren.kit.XslReactPackage;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class UserCenterLoginView extends RelativeLayout {

    private ImageView avatarView;
    /**
     * Glide options shared by every avatar load in refresh; initView adds a CircleCrop so the
     * image is drawn as a circle.
     */
    private RequestOptions options;
    /**
     * Used both as a Context for loading and network checks and as the Activity that screen
     * transitions run against.
     */
    private Activity mActivity;
    private TextView userNameTxt;
    private TextView hospital;
    /**
     * Set by showAuthorStatusIcon and stays null until it is called, which is why onDestroy checks
     * it.
     */
    private Subscription subscribe;

    public UserCenterLoginView(Context context) {
        super(context);
    }

    public UserCenterLoginView(Activity context) {
        super(context);
        inflate(context, R.layout.afdu_usercenter_login_fragment_main, this);
        mActivity = context;
        initView();
    }

    private void initView() {
        avatarView = findViewById(R.id.usercenter_login_main_avatar);
        options = new RequestOptions();
        options.transform(new CircleCrop());
        userNameTxt = findViewById(R.id.usercenter_login_main_txt_username);
        View userLayout = findViewById(R.id.usercenter_login_main_userinfo_layout);
        hospital = findViewById(R.id.hospital_message);
        userLayout.setOnClickListener(v -> {
            // When offline, the click only shows a warning toast, and neither React Native
            // initialization nor navigation happens.
            if (NetworkUtil.getInstance(mActivity).checkInternet()) {
                // A new package list is built and init is called again on every online tap, before
                // the edit screen is opened.
                List<ReactPackage> list = new ArrayList<>();
                list.add(new XslReactPackage());
                XslReactNativeInitializer.init(true, list);
                UserSystem.goToUserInfoEditActivity(mActivity);
                TransitionUtility.RightPushInTrans(mActivity);
            } else {
                ToastWrapper.warn(R.string.common_check_network_failed);
            }
            // Click tracking runs after either branch, so offline taps are recorded as well.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        avatarView.setOnClickListener(v -> {
            UpdateAvatarActivity.go(getContext());
            TransitionUtility.RightPushInTrans(mActivity);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

    }

    public void refresh() {
        // The avatar comes from the application context's user store and is cropped to a circle by
        // the options from initView.
        XSLGlideUrls.loadImage(mActivity, UserSystem.getAvatar(mActivity.getApplicationContext()), options)
                .into(avatarView);
        userNameTxt.setText(UserSystemUtil.getFullName());
        String userProfile = UserSystemUtil.getUserProfile();
        // A null or empty profile becomes "", so the hospital line is cleared rather than left
        // showing old text.
        hospital.setText(TextUtils.isEmpty(userProfile) ? "" : userProfile);
    }

    public void showAuthorStatusIcon() {
        Observable<String> authStatus = UserSystemUtil.getAuthStatus();
        // With no status stream, the icon already on the name is left as it was.
        if (authStatus == null) {
            return;
        }
         // Results are observed on the Android main thread because the handler changes
         // userNameTxt. The Subscription is kept so onDestroy can stop late updates.
         subscribe = authStatus.observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
            int drawableId;
            // Maps the status string to an icon: "PENDING" gives the waiting icon, and any string
            // other than the three listed gives the default icon.
            switch (s) {
                case "VALID":
                    drawableId = R.drawable.xsl_user_auth_v;
                    break;
                case "PENDING":
                    drawableId = R.drawable.xsl_user_auth_wait;
                    break;
                case "INVALID":
                    drawableId = R.drawable.xsl_user_auth_failure;
                    break;
                default:
                    drawableId = R.drawable.xsl_user_auth_nor;
                    break;
            }
            Drawable drawableNor = getResources().getDrawable(drawableId);
            // setCompoundDrawables draws a drawable only with the bounds already set on it, so the
            // bounds are set to the drawable's minimum size first.
            drawableNor.setBounds(0, 0, drawableNor.getMinimumWidth(), drawableNor.getMinimumHeight());
            userNameTxt.setCompoundDrawables(null, null, drawableNor, null);
        }, e -> {
            LogUtil.e(UserCenterLoginView.class.getSimpleName(), "audit error");
            Drawable drawableNor = getResources().getDrawable(R.drawable.xsl_user_auth_nor);
            drawableNor.setBounds(0, 0, drawableNor.getMinimumWidth(), drawableNor.getMinimumHeight());
            userNameTxt.setCompoundDrawables(null, null, drawableNor, null);
        });
    }

    public void onDestroy(){
        if (subscribe != null)
            subscribe.unsubscribe();
    }
}
