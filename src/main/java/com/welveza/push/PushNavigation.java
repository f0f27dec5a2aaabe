/*
 * Routes a tapped push message to a screen based on its content string. Content from the xmc
 * source is dispatched as a scheme URI and marked read. URL intent types open in-app or in an
 * external viewer. Everything else is matched first by substring, then by the JSON intentType,
 * then by the numeric msgType, and many branches first delete the stored unread rows of that type
 * from PushMessageDao. Unrecognised or unparseable content ends on main tab 0.
 */
package com.welveza.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.drarorel.dossier.activity.GlobalNotificationDialogActivity;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.activity.messge.CustomPushMessageLink;
import com.drarorel.dossier.activity.set.SdManageActivity;
import com.drarorel.dossier.dao.PushMessageDao;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.XslActivityManager;
import com.seltetro.cooperation.SchemeUtils;
import com.seltetro.migration.MigrationRecordsActivity;
import com.welveza.push.model.PushMessage;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.yzy.notification.service.NotificationServiceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息跳转
 */
public class PushNavigation {
    /**
     * Context from which every instance method starts activities.
     */
    private Context context;

    /**
     * Numeric codes compared with the JSON msgType field; their decimal strings are also the keys
     * passed to PushMessageDao.deletePushMessage.
     */
    public static final int MSG_TYPE_SOCIAL = 2;
    public static final int MSG_TYPE_SYSTEM = 3;

    public static final int MSG_TYPE_MIGRATION_COMPLETE = 16;

    //申请资源结果
    public static final int MSG_TYPE_APPLY_FOR_RESOURCES = 7;
    public static final int MSG_TYPE_OCR = 8;
    public static final int MSG_TYPE_XSL_STORE = 9;
    public static final int MSG_IDENTITY_AUTH = 10;
    // 加入圈子的通知
    public static final int MSG_TYPE_SOCIAL_GROUP = 11;
    // 社交讨论通知
    public static final int MSG_TYPE_SOCIAL_DISCUSS = 12;
    // 打开应用
    public static final int MSG_TYPE_OPEN_APP = 13;
    public static final int MSG_TYPE_REVENUE = 14;

    public static final int MSG_TYPE_GROUP_NEW_MESSAGE = 17;
    public static final int MSG_TYPE_GROUP_APPLY_JOIN = 20;
    public static final int MSG_TYPE_GROUP_JOIN_SYSTEM = 21;
    public static final int MSG_TYPE_GROUP_RECIVE_TODO = 22;
    public static final int MSG_TYPE_GROUP_NEW_DYNAMIC = 23;
    public static final int MSG_TYPE_GROUP_TODO_COMPLETE = 24;

    /**
     * Substrings searched anywhere in the raw content before any JSON parsing, in this order.
     */
    public static final String FEEDBACK = "feedback";
    public static final String REMOVE_AFFIX = "RemoveAffix";

    /**
     * Exact, case-sensitive values of the JSON intentType field, checked before msgType.
     */
    public static final String INTENT_TYPE_SOCIAL_GROUP = "SOCIAL_GROUP";
    public static final String INTENT_TYPE_SOCIAL_DISCUSS = "SOCIAL_DISCUSS";
    public static final String INTENT_TYPE_SOCIAL_URL = "SOCIAL_URL";
    public static final String INTENT_TYPE_OPEN_APP = "OPEN_APP";
    public static final String INTENT_TYPE_MEDICAL_RECORD_COOPERATION_INVITATION = "MEDICAL_RECORD_COOPERATION_INVITATION";

    public static final int MSG_TYPE_REGISTRATION_AGREE = 100;
    public static final int MSG_TYPE_REGISTRATION_REFUSE = 101;

    public PushNavigation(Context context) {
        this.context = context;
    }

    public static void doNavigation(Context context, PushMessage pushMessage) {
        String content = pushMessage.getContent();
        // Blank content goes straight to tab 0 with an empty extras object.
        if (StringUtils.isBlank(content)) {
            MainTabActivity.navigateToMainTab(context, 0, new JSONObject());
            return;
        }
        CustomPushMessageLink customPushMessageLink = CustomPushMessageLink.parse(content);
        // Only the xmc path uses SchemeUtils; an empty URL there leads to no navigation at all.
        if (isFromXMC(customPushMessageLink)) {
            if (!TextUtils.isEmpty(customPushMessageLink.getUrl())) {
                Uri uri = Uri.parse(customPushMessageLink.getUrl());
                // If MainTabActivity is already alive the URI is dispatched directly, otherwise it
                // goes through dispatchToMainTab.
                if (XslActivityManager.getInstance().hasActivity(MainTabActivity.class.getName())) {
                    SchemeUtils.dispatch(context, uri);
                } else {
                    SchemeUtils.dispatchToMainTab(context, uri);
                }
                // Marks the notification read; the result and any error are ignored.
                NotificationServiceUtils.readNotification(context, customPushMessageLink.getMessageTagId(), customPushMessageLink.getMessageId())
                        .subscribe(o -> {
                        }, throwable -> {
                        });
            }
        } else {
            PushNavigation pushNavigation = new PushNavigation(context);
            // Non-xmc links whose intentType is URL or URL_INNER, in any letter case, are opened
            // as links; all other content goes to navigateByContent.
            if (pushNavigation.isLink(customPushMessageLink)) {
                pushNavigation.openLink(customPushMessageLink);
            } else {
                pushNavigation.navigateByContent(content);
            }
        }
    }

    public static boolean isFromXMC(CustomPushMessageLink customPushMessageLink) {
        // Case-insensitive; a null from value gives false.
        return "xmc".equalsIgnoreCase(customPushMessageLink.getFrom());
    }

    private void navigateByContent(String content) {
        // Substring tests come first because such content need not be JSON; any text containing
        // feedback goes to tab 4 with TARGET FeedbackLocal.
        if (content.contains(FEEDBACK)) {
            MedChartDataAnalyzer.trackClick("push", "杏服小秘书");
            navigateToFeedBack();
            return;
        } else if (content.contains(REMOVE_AFFIX)) {
            navigateToRemoveAffix();
            return;
        }

        // Starts empty and serves as the extras for the final tab 0 fallback when no branch below
        // returns.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject object = new JSONObject(content);
            // optString yields an empty string when intentType is absent, which matches no case
            // and falls through to the msgType checks.
            String intentType = object.optString("intentType");
            String uid = "";
            String url = "";
            switch (intentType) {
                case INTENT_TYPE_SOCIAL_URL:
                    url = getSocialURL(content);
                    jsonObject = new JSONObject();
                    jsonObject.put("TARGET", "SOCIAL");
                    jsonObject.put("SOCIAL_URL", url);
                    MainTabActivity.navigateToMainTab(context, 1, jsonObject);
                    return;
                case INTENT_TYPE_SOCIAL_GROUP:
                    //跳到社交，直接清除该类型的未读消息
                    PushMessageDao.getInstance().deletePushMessage(String.valueOf(MSG_TYPE_SOCIAL_GROUP));
                    // The param field holds the id appended to the group URL.
                    uid = getSocialGroupUID(content);
                    jsonObject = new JSONObject();
                    jsonObject.put("TARGET", "SOCIAL");
                    url = AppUrls.NEW_MEDICAL_CIRCLE_GROUP + uid;
                    jsonObject.put("SOCIAL_URL", url);
                    MainTabActivity.navigateToMainTab(context, 1, jsonObject);
                    return;
                case INTENT_TYPE_SOCIAL_DISCUSS:
                    //跳到社交，直接清除该类型的未读消息
                    PushMessageDao.getInstance().deletePushMessage(String.valueOf(MSG_TYPE_SOCIAL_DISCUSS));
                    // Discussion messages append param to NEW_MEDICAL_CIRCLE_DISCUSS instead of
                    // the group URL.
                    uid = getSocialDiscussUID(content);
                    jsonObject = new JSONObject();
                    jsonObject.put("TARGET", "SOCIAL");
                    url = AppUrls.NEW_MEDICAL_CIRCLE_DISCUSS + uid;
                    jsonObject.put("SOCIAL_URL", url);
                    MainTabActivity.navigateToMainTab(context, 1, jsonObject);
                    return;
                case INTENT_TYPE_OPEN_APP:
                    // The intentType and msgType routes for open-app behave the same: clear type
                    // 13 and open tab 0.
                    PushMessageDao.getInstance().deletePushMessage(String.valueOf(MSG_TYPE_OPEN_APP));
                    MainTabActivity.navigateToMainTab(context, 0, jsonObject);
                    return;
                case INTENT_TYPE_MEDICAL_RECORD_COOPERATION_INVITATION:
                    // Clears the unread rows stored under MSG_TYPE_REVENUE (14) before opening tab
                    // 0 with TARGET COOPERATION_INVITATION.
                    PushMessageDao.getInstance().deletePushMessage(String.valueOf(MSG_TYPE_REVENUE));
                    jsonObject.put("TARGET", "COOPERATION_INVITATION");
                    MainTabActivity.navigateToMainTab(context, 0, jsonObject);
                    return;
            }

            // getInt throws JSONException if msgType is missing or not numeric, which skips to the
            // tab 0 fallback.
            int msgType = object.getInt("msgType");
            if (msgType == MSG_TYPE_SOCIAL) {
                // 社交消息
                PushMessageDao.getInstance().deletePushMessage(String.valueOf(MSG_TYPE_SOCIAL));
                url = getUrl(content);
                // With a blank or missing url the unread rows are still cleared, but no screen is
                // opened.
                if (StringUtils.isNotBlank(url)) {
                    jsonObject = new JSONObject();
                    jsonObject.put("TARGET", "SOCIAL");
                    jsonObject.put("SOCIAL_URL", url);
                    MainTabActivity.navigateToMainTab(context, 1, jsonObject);
                }
                return;
            } else if (msgType == MSG_TYPE_SYSTEM) {
                // Type 3 opens tab 4 with empty extras and clears no stored rows on this path.
                MainTabActivity.navigateToMainTab(context, 4, jsonObject);
                return;
            }

            // Example: content {msgType: 11, param: "42"} has no intentType, so it reaches
            // MSG_TYPE_SOCIAL_GROUP, clears rows keyed "11" and opens tab 1 with SOCIAL_URL set to
            // NEW_MEDICAL_CIRCLE_GROUP + "42".
            switch (msgType) {
                case MSG_TYPE_SOCIAL_GROUP:
                    //跳到社交，直接清除该类型的未读消息
                    PushMessageDao.getInstance().deletePushMessage(String.valueOf(MSG_TYPE_SOCIAL_GROUP));
                    uid = getSocialGroupUID(content);
                    jsonObject = new JSONObject();
                    jsonObject.put("TARGET", "SOCIAL");
                    url = AppUrls.NEW_MEDICAL_CIRCLE_GROUP + uid;
                    jsonObject.put("SOCIAL_URL", url);
                    MainTabActivity.navigateToMainTab(context, 1, jsonObject);
                    return;
                case MSG_TYPE_SOCIAL_DISCUSS:
                    //跳到社交，直接清除该类型的未读消息
                    PushMessageDao.getInstance().deletePushMessage(String.valueOf(MSG_TYPE_SOCIAL_DISCUSS));
                    uid = getSocialDiscussUID(content);
                    jsonObject = new JSONObject();
                    jsonObject.put("TARGET", "SOCIAL");
                    url = AppUrls.NEW_MEDICAL_CIRCLE_DISCUSS + uid;
                    jsonObject.put("SOCIAL_URL", url);
                    MainTabActivity.navigateToMainTab(context, 1, jsonObject);
                    return;
                // reason, isSuc and pushType are all required, and a missing one throws and falls
                // to tab 0; isSuc counts as success only when it equals 1.
                case MSG_TYPE_APPLY_FOR_RESOURCES:
                    //申请资源结果
                    navigateToApplyResult(object.getString("reason"), object.getInt("isSuc") == 1, object.getInt("pushType"));
                    return;
                case MSG_TYPE_REVENUE:
                    // Revenue opens tab 4 with TARGET REVENUE.
                    MainTabActivity.navigateToMainTab(context, 4, new JSONObject().put("TARGET", "REVENUE"));
                    return;
                // OCR results are recognised but open nothing.
                case MSG_TYPE_OCR:
                    return;
                case MSG_TYPE_XSL_STORE:
                    // Store messages also open tab 4, with TARGET CREDIT.
                    jsonObject.put("TARGET", "CREDIT");
                    MainTabActivity.navigateToMainTab(context, 4, jsonObject);
                    return;
                case MSG_IDENTITY_AUTH://身份认证
                    UserSystemUtil.goToIdentityAuthActivity(context);
                    return;
                case MSG_TYPE_OPEN_APP: {
                    PushMessageDao.getInstance().deletePushMessage(String.valueOf(MSG_TYPE_OPEN_APP));
                    MainTabActivity.navigateToMainTab(context, 0, jsonObject);
                    return;
                }
                case MSG_TYPE_MIGRATION_COMPLETE: {
                    PushMessageDao.getInstance().deletePushMessage(String.valueOf(MSG_TYPE_MIGRATION_COMPLETE));
                    // Clears type 16 and opens MigrationRecordsActivity with the optional message
                    // text, which is empty if absent.
                    MigrationRecordsActivity.go(context, 1, object.optString("message"));
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached for codes with no case, such as 17, 20 to 24, 100 or 101, and after any
        // JSONException; the extras are still empty here.
        MainTabActivity.navigateToMainTab(context, 0, jsonObject);
    }

    private boolean isLink(CustomPushMessageLink customPushMessageLink) {
        // A null link is never treated as a link.
        if (customPushMessageLink == null) return false;
        String intentType = customPushMessageLink.getIntentType();
        return "URL_INNER".equalsIgnoreCase(intentType) ||
                "URL".equalsIgnoreCase(intentType);
    }

    public void openLink(CustomPushMessageLink customPushMessageLink) {
        // URL_INNER opens tab 0 with the address under PUSH_URL_STRING; any other intent type is
        // sent to the system as an ACTION_VIEW intent.
        if ("URL_INNER".equalsIgnoreCase(customPushMessageLink.getIntentType())) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("TARGET", "PUSH_URL");
                jsonObject.put("PUSH_URL_STRING", customPushMessageLink.getUrl());
                MainTabActivity.navigateToMainTab(context, 0, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        try {
            Uri uri = Uri.parse(customPushMessageLink.getUrl());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blank input gives an empty string and a missing extraReservationId also gives an empty
     * string, but text that is not JSON throws RuntimeException.
     */
    public static String getRegistrationId(String msg) {
        if (StringUtils.isBlank(msg)) {
            return StringUtils.EMPTY_STRING;
        }
        try {
            JSONObject jsonObject = new JSONObject(msg);
            return jsonObject.optString("extraReservationId", "");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private void navigateToApplyResult(String msg, boolean isSuccess, int resourceType) {
        Intent intent = new Intent();
        intent.setClass(context, GlobalNotificationDialogActivity.class);
        intent.putExtra("CONTENT", msg);
        intent.putExtra("IS_SUCCESS", isSuccess);
        intent.putExtra("RESOURCE_TYPE", resourceType);
        // NEW_TASK allows starting from a non-Activity context; SINGLE_TOP reuses the dialog if it
        // is already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Reads param; navigateByContent has already parsed the same content once, so the
     * RuntimeException path is not reached from there.
     */
    private String getSocialDiscussUID(String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            return jsonObject.optString("param", "");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Unlike the param readers, a missing url key is caught and yields an empty string.
     */
    private String getUrl(String msg) {
        if (StringUtils.isBlank(msg)) {
            return StringUtils.EMPTY_STRING;
        }
        try {
            JSONObject jsonObject = new JSONObject(msg);
            return jsonObject.getString("url");
        } catch (Exception e) {
            e.printStackTrace();
            return StringUtils.EMPTY_STRING;
        }
    }

    /**
     * Reads param as the whole social URL, not as an id to append.
     */
    private String getSocialURL(String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            return jsonObject.optString("param", "");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private String getSocialGroupUID(String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            return jsonObject.optString("param", "");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }


    private void navigateToRemoveAffix() {
        // PushMessageHelper stores RemoveAffix messages as type 3, the same value as
        // MSG_TYPE_SYSTEM.
        PushMessageDao.getInstance().deletePushMessage(String.valueOf(MSG_TYPE_SYSTEM));
        Intent intent = new Intent();
        intent.setClass(context, SdManageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private void navigateToFeedBack() {
        // 4 is the msgType PushMessageHelper assigns to feedback messages.
        PushMessageDao.getInstance().deletePushMessage(String.valueOf(4));
        try {
            MainTabActivity.navigateToMainTab(context, 4, new JSONObject().put("TARGET", "FeedbackLocal"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
