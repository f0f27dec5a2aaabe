/*
 * Wraps the app's server calls as static methods. Most build a NameValuePair list, often seeded by
 * setBasicParameters with client type, app version and session token, pass it to
 * NetDataFromService with a URL from AppUrls, and return the raw response string. They catch
 * exceptions, so the caller gets null instead. Some payloads are JSON turned into a hex string
 * first, and sendGroupNotification posts a JSON body built by getPostBody. downloadFile uses its
 * own OkHttp client, sends identity headers and buffers the whole body in memory, while
 * postMyProjectClick starts its own thread.
 */
package com.drarorel.dossier.http;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.MedclipsPropertyUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UploadUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.welveza.followup.utils.NetDataFromService;
import com.drarorel.usercenter.utils.DeviceUtil;
import com.welveza.followup.domain.groupnotification.FollowupGroupNotificationMessage;
import com.welveza.patient.base.GlideUrls;
import com.obleren.base.utils.UserCenterUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.welveza.followup.model.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 提供一些基于URL的http服务
 */

public class HttpServese {
    /**
     * Log tag for the exceptions logged by the upload and database-switch methods.
     */
    private static final String TAG="HttpServese";

    /**
     * 封装一些基本的参数：clientType ，clientVer ，sessionKey
     * @return params
     */
    private static ArrayList<NameValuePair> setBasicParameters() {
        // The token is read on every call, so requests carry whatever session is current at that
        // moment.
        String sessionKey = UserSystemUtil.getUserToken();
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("clientType", "android"));
        params.add(new NameValuePair("clientVer", XSLApplicationLike.appVersionInfo().versionName));
        params.add(new NameValuePair("sessionKey", sessionKey));
        return params;
    }
    /**
     * 创建讨论
     * 
     * @param form
     * @return String
     */
    public static String createDiscussionsForSocial(String form) {
        // Stays null when the post throws, so callers must treat null as failure.
        String result = null;
        try {
            ArrayList<NameValuePair> params = setBasicParameters();
            params.add(new NameValuePair("json", form));
            params.add(new NameValuePair("serverVersion", "2.0"));
            result = NetDataFromService.getInstance().okHttpPost(AppUrls.DISCUSS, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return result;
    }

    /**
     * 获取随访表单，地址后附加sessionKey
     *
     * @param url 基地址
     */
    public static String getFollowupForm(String url) {
        // url must already carry a query string, since the token is joined with "&": "form?id=5"
        // becomes "form?id=5&sessionKey=" followed by the token as is.
        String sessionKey = UserSystemUtil.getUserToken();
        String result = null;
        try {
            result = NetDataFromService.getInstance().oKHttpGet(url + "&sessionKey=" + sessionKey, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @param followupGroupNotificationMessage
     * @param group_ids
     * @return
     * @Title: sendGroupNotification
     * @Description: 根据群ID
     */
    public static String sendGroupNotification(FollowupGroupNotificationMessage followupGroupNotificationMessage, List<Integer> group_ids) {
        // Unlike the other posts, no basic parameters are added here, and the list is turned into
        // one JSON body by getPostBody before posting.
        ArrayList<NameValuePair> params = new ArrayList<>();
        String result = null;
        try {
            params.add(new NameValuePair("selectAll", "0")); //是否发送给全部的病人
            // fastjson renders the ids as an array such as [3,7]; getPostBody later stores that
            // text as a string value.
            String patientGroupIds = JSON.toJSONString(group_ids);   //转化为json数组JSONArray
            params.add(new NameValuePair("patientGroupIds", patientGroupIds));
            //内容以十六进制字符串发送
            params.add(new NameValuePair("content", StringUtils.parseByte2HexStr(JSON.toJSONString(followupGroupNotificationMessage).getBytes("utf-8"))));
            String postBodyString = getPostBody(params);
            // The endpoint is the follow-up message base with "sendGroupMsg" appended, posted
            // through the string-body overload.
            result = NetDataFromService.getInstance().okHttpPost(AppUrls.FOLLOWUP_SEND_MESSAGE + "sendGroupMsg", postBodyString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 下载用户自定义模板字段
     * @return
     */
    public static String downloadUserTemplateField() {
        // Only the basic parameters identify the user; an exception yields null.
        ArrayList<NameValuePair> nameValuePairs = setBasicParameters();
        try {
            return NetDataFromService.getInstance().okHttpPost(AppUrls.DOWNLOAD_TEMPLATE_FIELD, nameValuePairs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 上传用户自定义模板字段数据
     * @param template
     * @return
     */
    public static String uploadUserTemplateField(String template) {
        ArrayList<NameValuePair> nameValuePairs = setBasicParameters();
        try {
            nameValuePairs.add(new NameValuePair("template", template));
            return NetDataFromService.getInstance().okHttpPost(AppUrls.UPLOAD_TEMPLATE_FIELD, nameValuePairs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
   
    /**
     * 上传病历分组
     *
     * @param sessionKey
     * @param medicalGroupJson
     */
    public static String UploadMedicalGroup(String sessionKey, String medicalGroupJson) {
        String result = null;
        ArrayList<NameValuePair> params = new ArrayList<>();
        try {
            // The JSON is hex-encoded from its UTF-8 bytes before sending. Unlike most methods,
            // the session key comes from the caller and the request goes through httpPost rather
            // than okHttpPost.
            String medicalGroupJsonStr = StringUtils.parseByte2HexStr(medicalGroupJson.getBytes("utf-8"));
            params.add(new NameValuePair("sessionKey", sessionKey));
            params.add(new NameValuePair("json", medicalGroupJsonStr));
            params.add(new NameValuePair("clientType","android"));
            params.add(new NameValuePair("clientVer", XSLApplicationLike.appVersionInfo().versionName));
            result = NetDataFromService.getInstance().httpPost(AppUrls.NEW_MEDICAL_RECORD + "/tag/uploadMedicalGroup", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    public static InputStream downloadFile(String url) throws IOException {
        // URLs that do not already contain the image redirect root are rewritten through
        // AppUrls.getRedirectUrl; url must be non-null.
        if(!url.contains(GlideUrls.DEFAULT_IMG_REDIRECT_ROOT)){
            url = AppUrls.getRedirectUrl(XSLApplicationLike.getInstance() , url);
        }
        Response response = null;
        try {
            OkHttpClient client = OkHttpClientFactory.getClientForDownload();
            // Identity travels as three X- headers from UserCenterUtil rather than as form
            // parameters.
            Request request = new Request.Builder()
                .header("X-Security-Id" ,  UserCenterUtil.getSecurityId(XSLApplicationLike.getInstance()))
                .header("X-User-Agent" , UserCenterUtil.getUserAgent(XSLApplicationLike.getInstance()))
                .header("X-User-Token" , UserCenterUtil.getUserToken(XSLApplicationLike.getInstance()))
                .url(url)
                .get()
                .build();
            response = client.newCall(request).execute();
            // The body is copied fully into memory so the stream outlives the response closed in
            // finally; any non-2xx status returns null instead of throwing.
            if (response.isSuccessful()) {
                return new ByteArrayInputStream(response.body().bytes());
            }
            return null;
        } catch (Throwable e) {
            e.printStackTrace();
            throw new IOException("download failed:" + url);
        } finally {
            // Runs after the bytes are copied, and releases the connection whether the call
            // succeeded, failed or threw.
            if (response != null && response.body() != null) {
                response.body().close();
            }
        }
    }

    /**
     * Synchronized on the class, so only one call runs this check-and-start at a time.
     */
    public static synchronized void uploadMedicalRecordAffixFile(String uidStr, File file, UploadUtils
        .UploadFinish loader) {
        try {
            // A missing file also reports a length of 0, so either case reaches uploadFailure and
            // UploadUtils is not called.
            if (file.length() == 0 || !file.exists()) {
                loader.uploadFailure("file size is zero or file is not exists");
            } else {
                // The result reaches loader through UploadUtils, which gets the file and a fixed
                // type string.
                UploadUtils.uploadFile(file, "medchart.casefolder.file", loader);
            }
        } catch (Exception e) {
            // An exception here is only logged, so loader receives no callback for it.
            Log.d(TAG, "uploadMedicalRecordAffixFile:" + Log.getStackTraceString(e));
        }
    }

    /**
     * 下载病历列表元数据
     *
     * @param sessionKey
     * @return
     */
    public static String downloadRecordListFromService(String sessionKey) {
        String result = null;
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        try {
            //有上次同步时间时带上 timestamp 参数
            params.add(new NameValuePair("clientType", "android"));
            params.add(new NameValuePair("clientVer", XSLApplicationLike.appVersionInfo().versionName));
            params.add(new NameValuePair("sessionKey", sessionKey));
            if (StringUtils.isNotBlank(MySharedPreferences.getLastSynchronizeTime())) {
                params.add(new NameValuePair("timestamp", MySharedPreferences.getLastSynchronizeTime()));
            }
            result = NetDataFromService.getInstance().okHttpPost(AppUrls.NEW_MEDICAL_RECORD + "/sync/getCompareMedicalRecords", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getMedicalRecord(String uid) {
        String result = null;
        try {
            // Identity goes in HTTP headers here, leaving uid as the only form parameter, and the
            // reply is fetched through okHttpPostWithOriginalResponse.
            Map<String,String> header = new HashMap<>();
            header.put("sessionKey", UserSystemUtil.getUserToken());
            header.put("clientType", "android");
            header.put("clientVer", XSLApplicationLike.appVersionInfo().versionName);

            List<NameValuePair> params = new ArrayList<>();
            params.add(new NameValuePair("uid", uid));
            result = NetDataFromService.getInstance().okHttpPostWithOriginalResponse(AppUrls.MEDICAL_RECORDS_SYNC_DOWNLOAD, params, Headers.of(header));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 设置社区分享推送开关状态
     * 
     * @param status
     */
    public static String setSocialSharePushStatus(int status) {
        String result = null;
        try {
            ArrayList<NameValuePair> nameValuePairs = setBasicParameters();
            nameValuePairs.add(new NameValuePair("status", String.valueOf(status)));
            // The basic parameters plus status go as a GET through the list overload of oKHttpGet.
            result = NetDataFromService.getInstance().oKHttpGet(AppUrls.NEW_SHARE + "/socialSetting/setReceiveStatus", nameValuePairs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 校验邀请码
     *
     * @param inviteCode
     */
    public static String verifyInviteCode(String inviteCode) {
        String result = null;
        try {
            ArrayList<NameValuePair> nameValuePairs = setBasicParameters();
            nameValuePairs.add(new NameValuePair("inviteCode", inviteCode));
            // deviceIdMix is the decimal String.hashCode of the device id; for an id of "abc" it
            // is 96354. A null device id throws, is caught, and the method returns null.
            nameValuePairs.add(new NameValuePair("deviceId", DeviceUtil.getDeviceUniqueInfo(XSLApplicationLike
                    .getInstance())));
            nameValuePairs.add(new NameValuePair("deviceIdMix", "" + DeviceUtil.getDeviceUniqueInfo(XSLApplicationLike
                    .getInstance()).hashCode()));
            nameValuePairs.add(new NameValuePair("appName", "medclipsAndroid"));
            result = NetDataFromService.getInstance().okHttpPost(AppUrls.VERIY_INVITE_CODE_URL, nameValuePairs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取医生的生成的邀请码
     */
    public static String getInviteCode() {
        String result = null;
        try {
            // Uses the single-argument GET with no parameters, so no session key is attached here.
            result = NetDataFromService.getInstance().oKHttpGet(AppUrls.GET_INVITE_CODE_URL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取医生收益信息
     */
    public static String getWalletDetails() {
        String result = null;
        try {
            ArrayList<NameValuePair> nameValuePairs = setBasicParameters();
            result = NetDataFromService.getInstance().okHttpPost(AppUrls.FOLLOWUP_NEW + "ExtractCashController/getWalletDetails.do",
                    nameValuePairs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public static String bindWeixinId(String code) {
        String result = null;
        try {
            ArrayList<NameValuePair> nameValuePairs = setBasicParameters();
            nameValuePairs.add(new NameValuePair("m", "weChartAuthorization"));
            nameValuePairs.add(new NameValuePair("code", code));
            // A fixed absolute URL is used here instead of an AppUrls constant.
            String url = "https://api.example/weixinServlet_ybf/wxpay";
            result = NetDataFromService.getInstance().okHttpPost(url, nameValuePairs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 获取帐户余额信息
     */
    public static String getAccountBalance() {
        String result = null;
        try {
            ArrayList<NameValuePair> nameValuePairs = setBasicParameters();
            result = NetDataFromService.getInstance().okHttpPost(AppUrls.FOLLOWUP_NEW + "ExtractCashController/getAccountBalance.do",
                    nameValuePairs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * money and verificationCode are sent as the caller's strings; the split literal below still
     * forms the path "ExtractCashController/confirmWithdraw.do".
     */
    public static String confirmWithdraw(String money, String verificationCode) {
        String result = null;
        try {
            ArrayList<NameValuePair> nameValuePairs = setBasicParameters();
            nameValuePairs.add(new NameValuePair("money", money));
            nameValuePairs.add(new NameValuePair("verificationCode", verificationCode));
            result = NetDataFromService.getInstance().okHttpPost(AppUrls.FOLLOWUP_NEW + "ExtractCashController/confirmWithdraw" +
                    ".do", nameValuePairs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getWithdrawOrderProcess(String orderId) {
        String result = null;
        try {
            ArrayList<NameValuePair> nameValuePairs = setBasicParameters();
            nameValuePairs.add(new NameValuePair("orderId", orderId));
            result = NetDataFromService.getInstance().okHttpPost(AppUrls.FOLLOWUP_NEW + "ExtractCashController/getWithdrawOrderProcess" +
                    ".do", nameValuePairs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 检查我们的项目服务是否存在
     */
    public static String getMyProjectExist() {
        String result = null;
        try {
            // The URL comes from MedclipsPropertyUtil rather than AppUrls, with no parameters
            // added.
            result = NetDataFromService.getInstance().oKHttpGet(MedclipsPropertyUtil.getInstance().getMyProjectExistBaseUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 点击我们的项目，服务统计
     */
    public static void postMyProjectClick() {
        // Runs on a fresh thread so the caller is not blocked; the response is discarded.
        new Thread(() -> NetDataFromService.getInstance().oKHttpGet(MedclipsPropertyUtil.getInstance().getMyProjectClickBaseUrl())).start();
    }




    public static String getShareUrlForInviteUrl() {
        String result = null;
        try {
            // Only sessionKey is sent, without the client type and version that the basic
            // parameters add.
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new NameValuePair("sessionKey", UserSystemUtil.getUserToken()));
            result = NetDataFromService.getInstance().okHttpPost(AppUrls.SHARE_URL_FOR_INVITE_CODE, nameValuePairs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    private static String getPostBody(List<NameValuePair> params) {
        // Later pairs with the same name overwrite earlier ones. E.g. (selectAll,"0") and
        // (patientGroupIds,"[3,7]") give {"selectAll":"0","patientGroupIds":"[3,7]"}, with the ids
        // kept as a string. A JSONException is logged and the object built so far is returned.
        JSONObject postBody = new JSONObject();
        try {
            for (NameValuePair param : params) {
                postBody.put(param.getName(), param.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postBody.toString();
    }

    public static String getFormEditInfo(String filePath) {
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // Only filePath is sent, with no session parameters.
        nameValuePairs.add(new NameValuePair("filePath", filePath));
        try {
            return NetDataFromService.getInstance().okHttpPost(AppUrls.DOCTOR_FORM_EDIT, nameValuePairs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 判断是否应该上传数据库
     *
     * @return
     */
    public static boolean ShouldUploadDb() {
        boolean shouldUpload = false;
        try {
            // The switch URL ends with the current user id. Any failure, including a null or
            // malformed reply or a missing uploadState, leaves the result false.
            String json = NetDataFromService.getInstance().oKHttpGet(AppUrls.UPLOAD_DATABASES_SWITCH + UserSystemUtil
                    .getCurrentUserId
                    ());
            JSONObject object = new JSONObject(json);
            // Any uploadState above 0 means upload: 1 gives true and 0 gives false.
            shouldUpload = object.getInt("uploadState") > 0;
            LogUtil.d("Db路径", "shouldUpload=" + shouldUpload);
        } catch (Exception e) {
            Log.d(TAG, Log.getStackTraceString(e));
        }
        return shouldUpload;
    }

    /**
     * 通知服务器关闭Db上传
     */
    public static void closeUploadDb() {
        try {
            // The path is the stop base, then the user id, then "/0"; the reply is only logged.
            String json = NetDataFromService.getInstance().oKHttpGet(AppUrls.STOP_UPLOAD_DATABASES + UserSystemUtil
                    .getCurrentUserId() + "/0");
            LogUtil.d("Db路径", "closeUploadDb=" + json);
        } catch (Exception e) {
            Log.d(TAG, Log.getStackTraceString(e));
        }
    }

}
