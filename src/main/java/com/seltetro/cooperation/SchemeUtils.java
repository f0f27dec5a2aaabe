/*
 * Sets up and forwards scheme links. init registers eleven handler objects with XSLScheme,
 * dispatch hands a uri to that same XSLScheme, and dispatchToMainTab instead sends the whole uri
 * to MainTabActivity as a push message. The class holds no state and cannot be instantiated.
 */
package com.seltetro.cooperation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.drarorel.dossier.activity.MainTabActivity;
import com.seltetro.cooperation.schemeAction.CloudAcadeSchemeAction;
import com.seltetro.cooperation.schemeAction.CooperationSchemeAction;
import com.seltetro.cooperation.schemeAction.PatientSchemeAction;
import com.seltetro.cooperation.schemeAction.PushSchemeAction;
import com.seltetro.cooperation.schemeAction.RevenueSchemeAction;
import com.seltetro.cooperation.schemeAction.ScheduleSchemeAction;
import com.seltetro.cooperation.schemeAction.UserSchemeAction;
import com.seltetro.cooperation.schemeAction.VideoRecorderSchemeAction;
import com.seltetro.cooperation.schemeAction.WebviewSchemeAction;
import com.welveza.followup.schemeAction.FollowupSchemeAction;
import com.obleren.xDesign.scheme.UISchemeAction;
import com.obleren.xDesign.scheme.XSLScheme;

public class SchemeUtils {

    /**
     * Registers one new instance of each scheme action with XSLScheme in this order; dispatch then
     * forwards links to the same XSLScheme.
     */
    public static void init(){
        XSLScheme.addScheme(new UISchemeAction());
        XSLScheme.addScheme(new PatientSchemeAction());
        XSLScheme.addScheme(new PushSchemeAction());
        XSLScheme.addScheme(new UserSchemeAction());
        XSLScheme.addScheme(new ScheduleSchemeAction());
        XSLScheme.addScheme(new VideoRecorderSchemeAction());
        XSLScheme.addScheme(new WebviewSchemeAction());
        XSLScheme.addScheme(new RevenueSchemeAction());
        XSLScheme.addScheme(new FollowupSchemeAction());
        XSLScheme.addScheme(new CloudAcadeSchemeAction());
        XSLScheme.addScheme(new CooperationSchemeAction());
    }

    private SchemeUtils(){}

    /**
     * The uri is passed as its string form under pushMsg with isJump false, so uri must not be
     * null. FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
     */
    public static void dispatchToMainTab(Context context , Uri uri){
        Intent intent = new Intent(context, MainTabActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isJump", false);
        intent.putExtra("pushMsg", uri.toString());
        context.startActivity(intent);
    }

    /**
     * Delegates to XSLScheme without checking context or uri.
     */
    public static void dispatch(Context context , Uri uri){
        XSLScheme.dispatch(context , uri);
    }

}
