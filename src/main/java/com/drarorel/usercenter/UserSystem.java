package com.drarorel.usercenter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarorel.usercenter.activities.LoginActivity;
import com.drarorel.usercenter.activities.UserCenterWebActivity;
import com.drarorel.usercenter.models.user.Company;
import com.drarorel.usercenter.network.UserCenterHttpClient;
import com.drarorel.usercenter.utils.NewUserInfoSharedPreference;
import com.drarorel.usercenter.utils.UserInfoSharedPreference;
import com.drarorel.usercenter.utils.UserStatusUtil;
import com.drarorel.usercenter.utils.operators.UserCenterHttpRequestOperator;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit2.adapter.rxjava.HttpException;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The account facade: sign-in state, the session token, the stored profile and the account
 * screens. The session lives in UserInfoSharedPreference, the profile in
 * NewUserInfoSharedPreference.
 */
public class UserSystem {

    public static final int CODE_TOKEN_INVALID = 401;

    public interface AfterLogoutCallback {
        void afterLogout();
    }

    public interface UserInfoStatusCallback {
        void tokenvalid();

        void tokenInvalid(String message);
    }

    public static boolean hasUserLogin(Context context) {
        return UserInfoSharedPreference.getUserId(context) > 0
                && !TextUtils.isEmpty(UserInfoSharedPreference.getUserToken(context));
    }

    public static long getUserId(Context context) {
        return UserInfoSharedPreference.getUserId(context);
    }

    /**
     * The signed-in user's token, or the visitor session key when no one is signed in.
     */
    public static String getUserToken(Context context) {
        if (hasUserLogin(context)) {
            return UserInfoSharedPreference.getUserToken(context);
        }
        return UserInfoSharedPreference.getUnLoginSessionKey(context);
    }

    public static String getUserMobile(Context context) {
        String mobile = NewUserInfoSharedPreference.getString(context, "mobile");
        return TextUtils.isEmpty(mobile) ? UserInfoSharedPreference.getMobile(context) : mobile;
    }

    public static String getUserEmail(Context context) {
        return NewUserInfoSharedPreference.getString(context, "email");
    }

    public static String getFullName(Context context) {
        return NewUserInfoSharedPreference.getString(context, "name");
    }

    public static String getAvatar(Context context) {
        return NewUserInfoSharedPreference.getString(context, "avatar");
    }

    public static String getHospitalName(Context context) {
        return NewUserInfoSharedPreference.getName(context, "hospital");
    }

    public static String getCompanyName(Context context) {
        Company company = NewUserInfoSharedPreference.getCompany(context);
        return company == null || company.getCompanyName() == null ? "" : company.getCompanyName();
    }

    public static String getSchoolName(Context context) {
        return NewUserInfoSharedPreference.getName(context, "school");
    }

    public static String getStudentDegree(Context context) {
        return NewUserInfoSharedPreference.getString(context, "degree");
    }

    public static String getStudentSpeciality(Context context) {
        return NewUserInfoSharedPreference.getString(context, "speciality");
    }

    public static String getDoctorTitleName(Context context) {
        return NewUserInfoSharedPreference.getName(context, "doctorTitle");
    }

    public static int getDoctorDepartmentId(Context context) {
        JsonElement department = NewUserInfoSharedPreference.getUserInfo(context).get("department");
        if (department == null || !department.isJsonObject() || !department.getAsJsonObject().has("id")) {
            return 0;
        }
        return department.getAsJsonObject().get("id").getAsInt();
    }

    public static String getDoctorDepartmentName(Context context) {
        return NewUserInfoSharedPreference.getName(context, "department");
    }

    public static int getUserRole(Context context) {
        return NewUserInfoSharedPreference.getInt(context, "role");
    }

    public static String getUserRoleType(Context context) {
        return NewUserInfoSharedPreference.getString(context, "roleType");
    }

    /**
     * Complete when the profile has a name and an organisation (hospital, company or school).
     */
    public static boolean isUserInfoComplete(Context context) {
        return !TextUtils.isEmpty(getFullName(context))
                && (!TextUtils.isEmpty(getHospitalName(context))
                || !TextUtils.isEmpty(getCompanyName(context))
                || !TextUtils.isEmpty(getSchoolName(context)));
    }

    public static boolean checkUserStatus(Activity activity) {
        return UserStatusUtil.checkUserStatus(activity);
    }

    /**
     * The identity audit status last stored: VALID, PENDING, INVALID, REDO or NOT_NEED.
     */
    public static String getAuthStatusString(Context context) {
        return NewUserInfoSharedPreference.getString(context, "auditStatus");
    }

    public static String getAuthMessage(Context context) {
        return NewUserInfoSharedPreference.getString(context, "auditMessage");
    }

    /**
     * Reloads the profile from the user centre, stores it and emits the audit status. Null when
     * no one is signed in.
     */
    public static Observable<String> getAuthStatus(final Context context) {
        if (!hasUserLogin(context)) {
            return null;
        }
        final Context appContext = context.getApplicationContext();
        return UserCenterHttpClient.getUserAccountServiceInstance(appContext)
                .getUserInfo()
                .lift(new UserCenterHttpRequestOperator<JsonObject>())
                .map(profile -> {
                    NewUserInfoSharedPreference.saveUserInfo(appContext, profile);
                    return getAuthStatusString(appContext);
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Fetches and stores a session key for a visitor. Null when a user is signed in, who has a
     * token already.
     */
    public static Observable<String> getSessionKeyForUnLoginUser(final Context context) {
        if (hasUserLogin(context)) {
            return null;
        }
        final Context appContext = context.getApplicationContext();
        return UserCenterHttpClient.getUserAccountServiceInstance(appContext)
                .getSessionKeyForUnLoginUser()
                .lift(new UserCenterHttpRequestOperator<JsonObject>())
                .map(data -> {
                    String sessionKey = data.get("sessionKey").getAsString();
                    UserInfoSharedPreference.setUnLoginSessionKey(appContext, sessionKey);
                    return sessionKey;
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Signs in with mobile and password, keeps the session and profile, and emits the user id.
     */
    public static Observable<Long> login(final Context context, final String mobile, final String password) {
        final Context appContext = context.getApplicationContext();
        JsonObject body = new JsonObject();
        body.addProperty("mobile", mobile);
        body.addProperty("password", password);
        return UserCenterHttpClient.getUserAccountServiceInstance(appContext)
                .login(body)
                .lift(new UserCenterHttpRequestOperator<JsonObject>())
                .map(data -> {
                    long userId = data.get("userId").getAsLong();
                    UserInfoSharedPreference.saveSession(appContext, userId,
                            data.get("userToken").getAsString(), mobile, password);
                    if (data.has("user") && data.get("user").isJsonObject()) {
                        NewUserInfoSharedPreference.saveUserInfo(appContext, data.getAsJsonObject("user"));
                    }
                    return userId;
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Checks the stored token against the user centre. Only an answer that the token is invalid
     * (code 401) calls tokenInvalid; a network failure keeps the session.
     */
    public static void getUserInfoStatus(Activity activity, final UserInfoStatusCallback callback) {
        checkToken(activity.getApplicationContext(), callback);
    }

    /**
     * After an account page (password, mobile) closes: when the server no longer accepts the
     * token, the user centre announces the logout (Constants.LOGOUT_ACTION) to receivers that still
     * read the session, then clears it.
     */
    public static void checkSessionAfterAccountChange(final Context context) {
        final Context appContext = context.getApplicationContext();
        checkToken(appContext, new UserInfoStatusCallback() {
            @Override
            public void tokenvalid() {
            }

            @Override
            public void tokenInvalid(String message) {
                LocalBroadcastManager.getInstance(appContext).sendBroadcastSync(new Intent(Constants.LOGOUT_ACTION));
                UserInfoSharedPreference.clearUserInfo(appContext);
                NewUserInfoSharedPreference.removeUserInfo(appContext);
            }
        });
    }

    private static void checkToken(final Context appContext, final UserInfoStatusCallback callback) {
        UserCenterHttpClient.getUserAccountServiceInstance(appContext)
                .getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result != null && !result.isSuccess() && result.getCode() == CODE_TOKEN_INVALID) {
                        callback.tokenInvalid(result.getMessage());
                        return;
                    }
                    if (result != null && result.isSuccess() && result.getData() != null) {
                        NewUserInfoSharedPreference.saveUserInfo(appContext, result.getData());
                    }
                    callback.tokenvalid();
                }, throwable -> {
                    if (throwable instanceof HttpException && ((HttpException) throwable).code() == CODE_TOKEN_INVALID) {
                        callback.tokenInvalid(throwable.getMessage());
                    } else {
                        callback.tokenvalid();
                    }
                });
    }

    /**
     * Ends the session on the server and emits true once the server answered or could not be
     * reached. The local session stays until the caller clears it, so that clean-up can still read
     * the user id and token.
     */
    public static Observable<Boolean> doLogout(Application application) {
        return UserCenterHttpClient.getUserAccountServiceInstance(application)
                .logout()
                .map(result -> Boolean.TRUE)
                .onErrorReturn(throwable -> Boolean.TRUE)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Ends the session on the server, runs the callback while the session is still readable, then
     * clears the local session and profile.
     */
    public static void doLogout(Activity activity, final AfterLogoutCallback callback) {
        final Context appContext = activity.getApplicationContext();
        doLogout(activity.getApplication())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(done -> {
                    if (callback != null) {
                        callback.afterLogout();
                    }
                    UserInfoSharedPreference.clearUserInfo(appContext);
                    NewUserInfoSharedPreference.removeUserInfo(appContext);
                });
    }

    /**
     * Forgets the stored password and the session it opened.
     */
    public static void clearCurrentUserPassword(Application application) {
        UserInfoSharedPreference.clearPassword(application);
    }

    public static void goToLoginActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void goToRegisterActivity(Activity activity) {
        UserCenterWebActivity.go(activity, "/h5/register");
    }

    public static void goToRegisterSecondActivity(Activity activity) {
        UserCenterWebActivity.go(activity, "/h5/register/profile");
    }

    public static void goToUpdatePasswordActivity(Activity activity) {
        UserCenterWebActivity.go(activity, "/h5/password");
    }

    public static void goToUserInfoEditActivity(Activity activity) {
        UserCenterWebActivity.go(activity, "/h5/user/edit");
    }

    public static void goToUserInfoManagerActivity(Activity activity) {
        UserCenterWebActivity.go(activity, "/h5/user");
    }

    public static void goToUpdateOrBindPhoneNumber(Activity activity) {
        UserCenterWebActivity.go(activity, "/h5/mobile");
    }

    public static void goToIdentityAuthActivity(Activity activity) {
        NewUserSystem.goToIdentityAuthActivity(activity);
    }

    public static void goToIdentityAuthActivity(Activity activity, String projectId, String excludeProjectId) {
        NewUserSystem.goToIdentityAuthActivity(activity, projectId, excludeProjectId);
    }
}
