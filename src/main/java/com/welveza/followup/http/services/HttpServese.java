/*
 * Static helpers that assemble request parameters, call NetDataFromService and hand the raw
 * response text straight back as a String. Most calls start from setBasicParameters, which
 * supplies the client type, the app version and the current session key, and callers append their
 * own pairs to that list. Some requests pass the pair list itself to okHttpPost, while others
 * first flatten it with getPostBody into a JSON object string. Each public method catches any
 * Exception thrown around its request, logs it and returns null, so callers have to treat a null
 * result as a failed call.
 */
package com.welveza.followup.http.services;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.domain.groupnotification.FollowupGroupNotificationMessage;
import com.welveza.followup.model.NameValuePair;
import com.welveza.followup.utils.AppUrls;
import com.welveza.followup.utils.NetDataFromService;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.utils.UserSystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpServese {

    private static final String TAG = HttpServese.class.getSimpleName();

    public static String getFollowupForm(String url) {
        String result = null;
        String sessionKey = UserSystemUtil.getUserToken();
        try {
            // The session key is joined with "&", so url must already have a query string:
            // "form?id=5" becomes "form?id=5&sessionKey=<token>".
            url += "&sessionKey=" + sessionKey;
            result = NetDataFromService.getInstance().oKHttpGet(url, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取病人表单列表
     */
    public static String getFormList(String uid) {
        String result = null;
        // Built outside the try block, so an exception while gathering the base parameters reaches
        // the caller instead of producing null.
        ArrayList<NameValuePair> pairs = setBasicParameters();
        try {
            pairs.add(new NameValuePair("formSubmitterId", UserSystemUtil.getCurrentUserId()));
            String body = getPostBody(pairs);
            // The patient id travels in the URL query, and the body is the JSON string holding the
            // base parameters plus formSubmitterId.
            result = NetDataFromService.getInstance().okHttpPost(AppUrls.DOCTOR_FORM + "?patientId=" + uid, body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String sendGroupNotification(FollowupGroupNotificationMessage message, List<Integer> ids) {
        String result = null;
        // Starts from an empty list rather than setBasicParameters, so this body carries no client
        // or session parameters.
        ArrayList<NameValuePair> pairs = new ArrayList<>();
        try {
            pairs.add(new NameValuePair("selectAll", "0"));
            // fastjson renders the id list as a JSON array string, so ids [3, 7] become the single
            // value "[3,7]".
            String foID = JSON.toJSONString(ids);
            pairs.add(new NameValuePair("patientGroupIds", foID));
            String msgBody = JSON.toJSONString(message);
            byte[] body = msgBody.getBytes("utf-8");
            // The message is serialized to JSON, encoded as UTF-8 bytes, and those bytes are
            // turned back into text by parseByte2HexStr before being sent as content.
            String newBody = StringUtils.parseByte2HexStr(body);
            pairs.add(new NameValuePair("content", newBody));

            String post = getPostBody(pairs);
            // "sendGroupMsg" is appended directly, so any separator has to come from
            // FOLLOWUP_SEND_MESSAGE itself.
            result = NetDataFromService.getInstance().okHttpPost(AppUrls.FOLLOWUP_SEND_MESSAGE + "sendGroupMsg", post);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * JSONObject.put replaces an earlier value for the same name, so the last duplicate wins, and
     * a null value removes the key. A JSONException stops the loop, and the partly filled object
     * is still returned.
     */
    private static String getPostBody(List<NameValuePair> pairs) {
        JSONObject object = new JSONObject();
        try {
            for (NameValuePair pair : pairs) {
                object.put(pair.getName(), pair.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    public static String getFollowupUpTokenWithQiNiu(String space) {
        String result = null;
        try {
            ArrayList<NameValuePair> values = setBasicParameters();
            // Unlike getUpTokenWithQiNiu, this adds sessionKey again after setBasicParameters
            // already added it, so the list holds two sessionKey pairs.
            values.add(new NameValuePair("space", space));
            String sessionKey = UserSystemUtil.getUserToken();
            values.add(new NameValuePair("sessionKey", sessionKey));
            result = NetDataFromService.getInstance().okHttpPost(AppUrls.GET_QINIU_UPLOAD_TOKEN, values);

        } catch (Exception e) {
            // Failures here go to Log.d rather than printStackTrace.
            Log.d(TAG, Log.getStackTraceString(e));
        }
        return result;
    }

    /**
     * Reads the token anew on each call and returns a fresh mutable list, so appending to it never
     * affects another request.
     */
    private static ArrayList<NameValuePair> setBasicParameters() {
        String sessionKey = UserSystemUtil.getUserToken();
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("clientType", "android"));
        params.add(new NameValuePair("clientVer", XSLApplicationLike.appVersionInfo().versionName));
        params.add(new NameValuePair("sessionKey", sessionKey));
        return params;
    }

    public static String getDepartmentList(int userId) {

        String result = null;
        try {
            // userId is concatenated as decimal text, so 42 gives GET_DEPARTMENT + "42".
            result = NetDataFromService.getInstance().oKHttpGet(AppUrls.GET_DEPARTMENT + userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getPatientEducationList(int specialityId, int childId, int pager, int perPage) {
        String result = null;
        try {
            String url = AppUrls.FOLLOWUP_NEW2 + "resource/speciality/%s/child/%s/pager/%s/per_page/%s";
            // The four ints fill the %s slots in order, so (3, 0, 1, 20) yields
            // ".../resource/speciality/3/child/0/pager/1/per_page/20".
            String resourceUrl = String.format(url, specialityId, childId, pager, perPage);
            result = NetDataFromService.getInstance().oKHttpGet(resourceUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String parsePatientEducationUrl(String url) {
        String result = null;
        try {
            ArrayList<NameValuePair> values = setBasicParameters();
            values.add(new NameValuePair("m", "parsePatientEducationUrl"));
            values.add(new NameValuePair("originalUrl", url));
            // The pair list, not a JSON string, is posted here, with m and originalUrl added to
            // the base parameters.
            result = NetDataFromService.getInstance().okHttpPost(AppUrls.NEW_FOLLOWUP, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public static String setDefaultFollowupSolution(String solutionUid) {
        String result = null;
        try {
            ArrayList<NameValuePair> nameValuePairs = setBasicParameters();
            nameValuePairs.add(new NameValuePair("uid", solutionUid));
            // The controller path is appended to FOLLOWUP_NEW, and the solution uid goes as the
            // uid pair.
            result = NetDataFromService.getInstance().okHttpPost(AppUrls.FOLLOWUP_NEW + "SolutionDoctorController/updateDefaultSolution", nameValuePairs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String removePatient(String patientUid) {
        String result = null;
        try {
            // Posts an empty string body, and the patient uid is identified only by the path
            // segment.
            result = NetDataFromService.getInstance().okHttpPost(AppUrls.FOLLOWUP_PATIENT + "removePatient/" + patientUid, "");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getUpTokenWithQiNiu(String space) {
        String result = null;
        try {
            ArrayList<NameValuePair> values = setBasicParameters();
            values.add(new NameValuePair("space", space));
            // Sends the base parameters plus space, so sessionKey appears once, unlike
            // getFollowupUpTokenWithQiNiu.
            result = NetDataFromService.getInstance().okHttpPost(AppUrls.GET_QINIU_UPLOAD_TOKEN, values);

        } catch (Exception e) {
            Log.d(TAG, Log.getStackTraceString(e));
        }
        return result;
    }

    public static String getFormEditInfo(String filePath) {
        String result = null;
        // Sends filePath alone, with no client or session parameters.
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("filePath", filePath));
        try {
            result = NetDataFromService.getInstance().okHttpPost(AppUrls.DOCTOR_FORM_EDIT, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
