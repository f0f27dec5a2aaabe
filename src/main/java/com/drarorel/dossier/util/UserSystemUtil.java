/*
 * Wraps the user-center library in static helpers that read the logged-in user's id, token, name,
 * role and organisation through the application singleton, so callers need no Context for those
 * lookups. Role-dependent text is chosen first by the stored role-type string and, only when that
 * string is empty, by the numeric role id. beforeLogout stops the sync and connection services and
 * resets preferences, reminders, push binding, cookies, web storage and badges. The two React
 * Native entry points register their packages with the initializer, then start the shared React
 * Native activity with a launch bundle holding userInfo, appEnv and appType.
 */
package com.drarorel.dossier.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebStorage;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.medicalrecord.activity.RemindManager;
import com.drarorel.dossier.model.UserProjectAuthResult;
import com.drarorel.dossier.persistentconnection.PersistentConnectionService;
import com.drarorel.dossier.sync.DownloadService;
import com.drarorel.dossier.sync.UploadService;
import com.drarorel.usercenter.NewUserSystem;
import com.drarorel.usercenter.UserSystem;
import com.drarorel.usercenter.models.user.Company;
import com.drarorel.usercenter.models.user.Hospital;
import com.drarorel.usercenter.reactnative.XSLUserInfoPackage;
import com.drarorel.usercenter.utils.NewUserInfoSharedPreference;
import com.drarorel.usercenter.utils.UserStatusUtil;
import com.drarorel.usercenter.views.UserCenterDialog;
import com.facebook.react.ReactPackage;
import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.welveza.minions.wrapper.XslReactNativeActivity;
import com.welveza.minions.wrapper.XslReactNativeInitializer;
import com.welveza.mqtt.MqttConnectionUtils;
import com.welveza.push.BadgeUtils;
import com.welveza.push.XSLPushManager;
import com.welveza.push.util.ManufacturerUtils;
import com.welveza.uniUtils.UniMpHelper;
import com.welveza.xslwebview.cookie.XSLCookieManager;
import com.obleren.base.utils.PackageUtil;
import com.obleren.base.utils.PropertyUtils;
import com.obleren.base.utils.UserCenterUtil;
import com.obleren.kit.XslReactPackage;
import com.obleren.kit.webview.RNCWebViewPackage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Description:用户中心的工具类
 */
public class UserSystemUtil {

    /**
     * Suffixes compared verbatim against the stored role-type string in getDepartName and
     * getUserProfile; a hospital value and any unmatched value both take the doctor branch.
     */
    public static final String ROLE_TYPE_COMPANY = "_company";
    public static final String ROLE_TYPE_SCHOOL = "_school";
    public static final String ROLE_TYPE_HOSPITAL = "_hospital";
    /**
     * Numeric role ids, consulted only when the role-type string is empty; ROLE_OF_COMPANY and
     * ROLE_OF_CRA are handled identically.
     */
    public static final int ROLE_OF_STUDENT = 100;
    public static final int ROLE_OF_COMPANY = 10000;
    public static final int ROLE_OF_CRA = 300;
    /**
     * Authentication status strings; none of them is referenced inside this class.
     */
    public static final String AUTH_STATUS_VALID = "VALID";
    public static final String AUTH_STATUS_PENDING = "PENDING";
    public static final String AUTH_STATUS_INVALID = "INVALID";
    public static final String AUTH_STATUS_REDO = "REDO";
    public static final String AUTH_STATUS_NOT_NEED = "NOT_NEED";


    /**
     * Certification result codes; not referenced inside this class.
     */
    public static final int CERT_OF_FAIL = 2;
    public static final int CERT_OF_SUCCESS = 1;
    public static final int CERT_OF_NOTHING = 0;

    /**
     * Every user lookup here passes the application singleton as context, so these helpers work
     * without an Activity.
     */
    public static boolean hasUserLogin() {
        return UserSystem.hasUserLogin(XSLApplicationLike.getInstance());
    }

    /**
     * 获取 UserSession - 非登录态 Api
     */
    public static void updateSessionKeyAsynchronously() {
        // The user center can hand back null instead of an observable, in which case no request is
        // made.
        Observable<String> observable = UserSystem.getSessionKeyForUnLoginUser(XSLApplicationLike.getInstance());
        if (observable == null) {
            return;
        }
        // Subscribed only for its side effect: the emitted key is ignored and a failure is only
        // logged, so the caller receives neither a result nor an error.
        observable
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        sessionKey -> {

                        },
                        throwable -> LogUtil.e(UserSystemUtil.class.getSimpleName(), "updateSessionKey faile")
                );
    }

    public static String getUserToken() {
        return UserSystem.getUserToken(XSLApplicationLike.getInstance());
    }

    public static void goToRegisterActivity(Activity fromActivity) {
        UserSystem.goToRegisterActivity(fromActivity);
    }

    public static void goToRegisterSecondActivity(Activity fromActivity) {
        UserSystem.goToRegisterSecondActivity(fromActivity);
    }

    public static void goToLoginActivity(Activity fromActivity) {
        UserSystem.goToLoginActivity(fromActivity);
    }

    public static String getCurrentUserId() {
        // The numeric id is turned into text with String.valueOf; beforeLogout uses this text as
        // the key for stopping reminders.
        return String.valueOf(UserSystem.getUserId(XSLApplicationLike.getInstance()));
    }

    public static String getFullName() {
        return UserSystem.getFullName(XSLApplicationLike.getInstance());
    }

    public static String getHospitalName() {
        return UserSystem.getHospitalName(XSLApplicationLike.getInstance());
    }

    public static boolean checkUserStatus(Activity fromActivity) {
        return UserSystem.checkUserStatus(fromActivity);
    }

    public static int getDoctorDepartmentId() {
        return UserSystem.getDoctorDepartmentId(XSLApplicationLike.getInstance());
    }

    public static void goToIdentityAuthActivity(Context activity) {
        NewUserSystem.goToIdentityAuthActivity(activity);
    }

    public static void goToUserInfoManagerActivity(Activity fromActivity) {
        UserSystem.goToUserInfoManagerActivity(fromActivity);
    }

    public static boolean isUserInfoComplete() {
        return UserSystem.isUserInfoComplete(XSLApplicationLike.getInstance());
    }

    public static String getMobile() {
        return UserSystem.getUserMobile(XSLApplicationLike.getInstance());
    }

    public static String getUserEmail() {
        return UserSystem.getUserEmail(XSLApplicationLike.getInstance());
    }

    public static String getSchoolName() {
        return UserSystem.getSchoolName(XSLApplicationLike.getInstance());
    }

    public static String getCompanyName() {
        return UserSystem.getCompanyName(XSLApplicationLike.getInstance());
    }

    public static Observable<String> getAuthStatus() {
        return UserSystem.getAuthStatus(XSLApplicationLike.getInstance());
    }

    public static String getAuthStatusString() {
        return UserSystem.getAuthStatusString(XSLApplicationLike.getInstance());
    }

    public static String getAuthMessage() {
        return UserSystem.getAuthMessage(XSLApplicationLike.getInstance());
    }

    /**
     * 根据projectId获取验证状态
     */
    public static Observable<UserProjectAuthResult> getAuthStatusByProjectId(String projectId) {
        // The request is subscribed on the io scheduler, and the list operator turns the response
        // stream into an Observable of UserProjectAuthResult; observers pick their own observeOn
        // thread.
        return HttpClient.getCertService()
                .getUserCert(projectId)
                .subscribeOn(Schedulers.io())
                .lift(new HttpResponseListOperator<UserProjectAuthResult>());
    }

    public static String getDepartName() {
        // A non-empty role-type string takes priority; the numeric role id is read only as a
        // fallback.
        String userRoleType = UserSystem.getUserRoleType(XSLApplicationLike.getInstance());

        String departName;
        if (!TextUtils.isEmpty(userRoleType)) {
            switch (userRoleType) {
                case ROLE_TYPE_COMPANY:
                    departName = getCompanyName();
                    break;

                case ROLE_TYPE_SCHOOL:
                    departName = getSchoolName();
                    break;

                // Hospital and any unknown role type share this branch, so an unrecognised value
                // still yields the hospital name.
                case ROLE_TYPE_HOSPITAL:
                default:
                    departName = getHospitalName();
                    break;
            }
        } else {
            // Example: with no role type, roleId 300 (ROLE_OF_CRA) gives the company name, 100
            // gives the school name, and any other id, such as 0, gives the hospital name.
            int roleId = UserSystem.getUserRole(XSLApplicationLike.getInstance());
            if (roleId == ROLE_OF_STUDENT) {
                departName = getSchoolName();
            } else if (roleId == ROLE_OF_COMPANY || roleId == ROLE_OF_CRA) {
                departName = getCompanyName();
            } else {//上面的都不是，可以一律认定为是医生
                departName = getHospitalName();
            }
        }

        return departName;
    }

    public static String getUserProfile() {
        // Builds two lines: title and department, a newline, then the organisation name; branch
        // selection mirrors getDepartName.
        String userRoleType = UserSystem.getUserRoleType(XSLApplicationLike.getInstance());
        String profile;

        if (!TextUtils.isEmpty(userRoleType)) {
            switch (userRoleType) {

                case ROLE_TYPE_COMPANY:
                    Company company = NewUserInfoSharedPreference.getCompany(XSLApplicationLike.getInstance());
                    // Without a cached company the whole profile is an empty string rather than a
                    // partial one.
                    if (company == null) {
                        return "";
                    }
                    // The title and the last department entry are each dropped when missing or
                    // blank, and " / " appears only with a department. Example: title Lead,
                    // departments [A, B], company Org gives "Lead / B\nOrg"; with no title or
                    // departments it gives "\nOrg".
                    profile = (company.getTitle() != null && !TextUtils.isEmpty(company.getTitle().getName()) ? company.getTitle().getName() : "") +
                            (((company.getDepartments() != null) && (company.getDepartments().size() != 0) &&
                                    !TextUtils.isEmpty(company.getDepartments().get(company.getDepartments().size() - 1).getName()) ?
                                    (" / " + company.getDepartments().get(company.getDepartments().size() - 1).getName()) : "")) +
                            "\n" + (!TextUtils.isEmpty(company.getCompanyName()) ? company.getCompanyName() : "");
                    break;

                case ROLE_TYPE_SCHOOL:
                    // Degree and speciality are joined with " / " without the blank checks used in
                    // the company and doctor branches.
                    profile = UserSystem.getStudentDegree(XSLApplicationLike.getInstance()) + " / " +
                            UserSystem.getStudentSpeciality(XSLApplicationLike.getInstance()) + "\n" +
                            getSchoolName();
                    break;
                case ROLE_TYPE_HOSPITAL:
                default:
                    // departName holds the value of getDoctorTitleName; when it is blank the " / "
                    // is left out. Example: title Chief, department Cardiology, hospital H gives
                    // "Chief / Cardiology\nH".
                    String departName = UserSystem.getDoctorTitleName(XSLApplicationLike.getInstance());
                    profile = (!TextUtils.isEmpty(departName) ? departName + " / " : "") +
                            getDoctorDepartmentName() + "\n" +
                            getHospitalName();
                    break;
            }
        } else {
            // Fallback when no role-type string is stored: the same three formats as above, chosen
            // by numeric role id.
            int roleType = UserSystem.getUserRole(XSLApplicationLike.getInstance());

            if (roleType == ROLE_OF_STUDENT) {
                profile = UserSystem.getStudentDegree(XSLApplicationLike.getInstance()) + " / " +
                        UserSystem.getStudentSpeciality(XSLApplicationLike.getInstance()) + "\n" +
                        getSchoolName();
            } else if (roleType == ROLE_OF_COMPANY || roleType == ROLE_OF_CRA) {
                // As in the role-type branch, a missing company yields an empty profile.
                Company company = NewUserInfoSharedPreference.getCompany(XSLApplicationLike.getInstance());
                if (company == null) {
                    return "";
                }
                profile = (company.getTitle() != null && !TextUtils.isEmpty(company.getTitle().getName()) ? company.getTitle().getName() : "") +
                        (((company.getDepartments() != null) && (company.getDepartments().size() != 0) &&
                                !TextUtils.isEmpty(company.getDepartments().get(company.getDepartments().size() - 1).getName()) ?
                                (" / " + company.getDepartments().get(company.getDepartments().size() - 1).getName()) : "")) +
                        "\n" + (!TextUtils.isEmpty(company.getCompanyName()) ? company.getCompanyName() : "");
            } else {
                String departName = UserSystem.getDoctorTitleName(XSLApplicationLike.getInstance());
                profile = (!TextUtils.isEmpty(departName) ? departName + " / " : "") +
                        getDoctorDepartmentName() + "\n" +
                        getHospitalName();
            }

        }

        return profile;
    }

    public static void goToUpdatePasswordActivity(Activity activity) {
        UserSystem.goToUpdatePasswordActivity(activity);
    }

    public static Hospital getHospital() {
        return NewUserInfoSharedPreference.getHospital(XSLApplicationLike.getInstance());
    }

    public static String getDocotorTitle() {
        return UserSystem.getDoctorTitleName(XSLApplicationLike.getInstance());
    }

    public static String getDoctorDepartmentName() {
        return UserSystem.getDoctorDepartmentName(XSLApplicationLike.getInstance());
    }

    public static void clearUserInfo() {
        // Delegates to clearCurrentUserPassword, so what is actually removed is decided by the
        // user center.
        UserSystem.clearCurrentUserPassword(XSLApplicationLike.getInstance());
    }

    public static void doLogout(Activity activity, UserSystem.AfterLogoutCallback callback) {
        // Callback form started from an Activity; the Observable overload below uses the
        // application context and leaves the subscription to the caller.
        UserSystem.doLogout(activity, callback);
    }

    /**
     * 显示登录或注册界面
     *
     * @param activity
     */
    public static void showLoginDialog(Activity activity) {
        UserCenterDialog dialog = new UserCenterDialog();
        dialog.showLoginDialog(activity);
    }

    public static Observable<Boolean> doLogout() {
        return UserSystem.doLogout(XSLApplicationLike.getInstance());
    }

    /**
     * Reads the current user id and token for the reminder stop and the push rebinding, so it has
     * to run while that session data is still present.
     */
    public static void beforeLogout(Context context) {

        // 停止下载、长连接和上传服务
        DownloadService.stop();
        PersistentConnectionService.stop();
        UploadService.stop();
        // Sort order and tag filter are reset to their default resource strings, so the next
        // session starts from the defaults.
        MySharedPreferences.setSort(context
                , context.getString(R.string.common_consultation_time));
        MySharedPreferences.setTagnames(context
                , context.getString(R.string.common_all_medical_records));
        RemindManager rt = new RemindManager();
        rt.stopRemind(getCurrentUserId());
        // Push is re-initialised with the current id and token and bound again before the MQTT
        // connection is dropped.
        XSLPushManager.getInstance().init(XSLApplicationLike.getInstance(), getCurrentUserId(), getUserToken()).bindToWelveza();
        MqttConnectionUtils.disConnect();
        // Clears cookies and all WebView web storage, so web pages lose their session state.
        XSLCookieManager.clearCookie(context);
        WebStorage.getInstance().deleteAllData();

        // Closing the mini-program is wrapped so that a failure there cannot skip the badge reset
        // below.
        try {
            UniMpHelper.closeUniMp();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The badge count is zeroed only on EMUI devices, through setHWBadgeNum.
        if (ManufacturerUtils.isEMUI()) {
            // EMUI 上清空角标
            BadgeUtils.setHWBadgeNum(XSLApplicationLike.getInstance(), 0);
        }
    }

    /**
     * Launches the revenue screen only for a logged-in user; otherwise it shows the login dialog,
     * and a false status check returns without launching anything.
     */
    public static void goRevenue(final Activity fromActivity) {
        // 是否登录
        if (!hasUserLogin()) {
            UserSystemUtil.showLoginDialog(fromActivity);
            return;
        }
        // 是否完善身份
        if (!UserStatusUtil.checkUserStatus(fromActivity)) {
            return;
        }

        List<ReactPackage> packages = new ArrayList<>();

        // 模块提供
        packages.add(new XslReactPackage());
        packages.add(new RNCWebViewPackage());

        // The initializer receives this screen's packages before startActivity, so the React
        // Native activity launches with them.
        XslReactNativeInitializer.init(false, packages);
        Intent intent = assembleParams(fromActivity);
        fromActivity.startActivity(intent);
    }

    /**
     * Builds the extras read by XslReactNativeActivity: the component name, the bundle file, and
     * launch options carrying userInfo, appEnv and appType.
     */
    private static Intent assembleParams(Context context) {
        Intent reactNativeIntent = new Intent(context, XslReactNativeActivity.class);

        // 第一个字段，userInfo
        Bundle userInfo = new Bundle();
        userInfo.putString("id", String.valueOf(UserSystem.getUserId(context)));
        userInfo.putString("name", UserSystem.getFullName(context));
        userInfo.putString("tel", UserSystem.getUserMobile(context));

        // 第二个字段，appEnv
        String envKey;
        // appEnv is PRODUCTION or PUBLISH, taken from the build property; goToIdCardViewActivity
        // uses the user-center environment string instead.
        if (MedclipsPropertyUtil.getInstance().isProdEnvironment()){
            envKey = "PRODUCTION";
        } else {
            envKey = "PUBLISH";
        }

        // 第三个字段，appType
        String appName = "medchart";

        Bundle launchBundle = new Bundle();
        launchBundle.putBundle("userInfo",userInfo);
        launchBundle.putString("appEnv",envKey);
        launchBundle.putString("appType",appName);

        reactNativeIntent.putExtra("REACT_NATIVE_COMPONENT", "XSLUserRevenue");
        reactNativeIntent.putExtra("REACT_NATIVE_MODULE", "revenue.android.bundle");
        reactNativeIntent.putExtra("REACT_NATIVE_LAUNCH_OPTIONS", launchBundle);
        return reactNativeIntent;
    }

    /**
     * Opens the same bundle and component as goRevenue, but with the user-info package and
     * initialRouterName set to UploadIdCardView, and without the login or status checks.
     */
    public static void goToIdCardViewActivity(final Activity fromActivity){
        List<ReactPackage> packages = new ArrayList<>();

        // 模块提供
        packages.add(new XSLUserInfoPackage());

        XslReactNativeInitializer.init(false, packages);

        // The user lookups use the application context, while the Activity builds and starts the
        // intent.
        Context context = fromActivity.getApplicationContext();
        Intent reactNativeIntent = new Intent(fromActivity, XslReactNativeActivity.class);

        // 第一个字段，userInfo
        Bundle userInfo = new Bundle();
        userInfo.putString("id", String.valueOf(UserSystem.getUserId(context)));
        userInfo.putString("name", UserSystem.getFullName(context));
        userInfo.putString("tel", UserSystem.getUserMobile(context));

        // 第二个字段，appEnv
        String envKey = PropertyUtils.getEnvironmentUserCenter();

        // 第三个字段，appType
        String appName = PackageUtil.getAppName(context);

        // 第四个字段，默认页
        String defaultModuleName = "UploadIdCardView";

        Bundle launchBundle = new Bundle();
        launchBundle.putBundle("userInfo",userInfo);
        launchBundle.putString("appEnv",envKey);
        launchBundle.putString("appType",appName);
        launchBundle.putString("initialRouterName",defaultModuleName);

        reactNativeIntent.putExtra("REACT_NATIVE_COMPONENT", "XSLUserRevenue");
        reactNativeIntent.putExtra("REACT_NATIVE_MODULE", "revenue.android.bundle");
        reactNativeIntent.putExtra("REACT_NATIVE_LAUNCH_OPTIONS", launchBundle);
        fromActivity.startActivity(reactNativeIntent);
    }

    /**
     * 获取http请求header必要参数
     * @param isMedchart 为false时额外添加env和appName
     */
    public static Map<String, String> getUserHeader(boolean isMedchart) {
        // Header values come from UserCenterUtil rather than UserSystem; the user id is converted
        // to text by string concatenation.
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("userAgent", UserCenterUtil.getUserAgent(XSLApplicationLike.getInstance()));
        headerMap.put("userId", UserCenterUtil.getUserId(XSLApplicationLike.getInstance()) + "");
        headerMap.put("userToken", UserCenterUtil.getUserToken(XSLApplicationLike.getInstance()));
        headerMap.put("securityId", UserCenterUtil.getSecurityId(XSLApplicationLike.getInstance()));

        // Here env is PRODUCT or PUBLISH, whereas assembleParams sends PRODUCTION for the
        // production case.
        if (!isMedchart) {
            headerMap.put("env", MedclipsPropertyUtil.getInstance().isProdEnvironment() ? "PRODUCT" : "PUBLISH");
            headerMap.put("appName", PackageUtil.getAppName(XSLApplicationLike.getInstance()));
        }

        return headerMap;
    }
}
