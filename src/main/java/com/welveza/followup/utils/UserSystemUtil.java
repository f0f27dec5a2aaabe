/*
 * Gives the rest of the app static access to the user-center library. Most methods forward to
 * UserSystem with the XSLApplicationLike instance as context, so callers need no Context of their
 * own, while the navigation methods pass the caller's Activity through. Four methods build display
 * text from the user's role: each first reads the role type string and falls back to the integer
 * role code only when that string is empty. goRevenue checks login and user status, then starts a
 * React Native screen whose launch options are built from the stored user data.
 */
package com.welveza.followup.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.drarorel.usercenter.UserSystem;
import com.drarorel.usercenter.models.user.Company;
import com.drarorel.usercenter.models.user.Hospital;
import com.drarorel.usercenter.utils.NewUserInfoSharedPreference;
import com.drarorel.usercenter.utils.UserStatusUtil;
import com.drarorel.usercenter.views.UserCenterDialog;
import com.facebook.react.ReactPackage;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.minions.wrapper.XslReactNativeActivity;
import com.welveza.minions.wrapper.XslReactNativeInitializer;
import com.obleren.kit.XslReactPackage;
import com.drarorel.dossier.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class UserSystemUtil {

    public static boolean hasUserLogin() {
        return UserSystem.hasUserLogin(XSLApplicationLike.getInstance());
    }

    /**
     * Requests a session key for a user who is not logged in. If the library returns null, nothing
     * happens. The emitted string is discarded here, and a failure only produces a log line.
     * subscribeOn puts the subscription on the Android main thread.
     */
    public static void updateSessionKeyAsynchronously() {
        Observable observable = UserSystem.getSessionKeyForUnLoginUser(XSLApplicationLike.getInstance());
        if (observable == null) return;

        observable.subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LogUtil.e(UserSystemUtil.class.getSimpleName(), "updateSessionKey faile");
                    }
                });
    }

    public static String getUserToken() {
        return UserSystem.getUserToken(XSLApplicationLike.getInstance());
    }

    public static void goToRegisterActivity(Activity cur) {
        UserSystem.goToRegisterActivity(cur);
    }

    public static void goToRegisterSecondActivity(Activity cur) {
        UserSystem.goToRegisterSecondActivity(cur);
    }

    public static void goToLoginActivity(Activity cur) {
        UserSystem.goToLoginActivity(cur);
    }

    /**
     * Concatenating with an empty string turns whatever getUserId returns into its String form.
     * assembleParams converts the id the same way.
     */
    public static String getCurrentUserId() {
        return UserSystem.getUserId(XSLApplicationLike.getInstance()) + "";
    }

    public static String getFullName() {
        return UserSystem.getFullName(XSLApplicationLike.getInstance());
    }

    public static String getHospitalName() {
        return UserSystem.getHospitalName(XSLApplicationLike.getInstance());
    }

    /**
     * goRevenue does not use this method; it calls UserStatusUtil.checkUserStatus instead.
     */
    public static boolean checkUserStatus(Activity activity) {
        return UserSystem.checkUserStatus(activity);
    }

    public static int getDoctorDepartmentId() {
        return UserSystem.getDoctorDepartmentId(XSLApplicationLike.getInstance());
    }

    public static void goToIdentityAuthActivity(Activity cur) {
        UserSystem.goToIdentityAuthActivity(cur);
    }

    public static void goToUserInfoManagerActivity(Activity cur) {
        UserSystem.goToUserInfoManagerActivity(cur);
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

    /**
     * Observable form of the authentication status; the two methods below return status and
     * message as plain Strings.
     */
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
     * Builds two lines joined by "\n": a title line, then the organisation. For example, a doctor
     * titled "Chief" in "Cardiology" at hospital "H" yields "Chief / Cardiology\nH". With no
     * title, the "Chief / " part is dropped. A company or CRA user with no stored Company gets an
     * empty string.
     */
    public static String getUserProfile() {
        String userProfile = "";

        String roleType = UserSystem.getUserRoleType(XSLApplicationLike.getInstance());
        // A null or empty role type falls back to the integer role code. Any code other than the
        // student, company or CRA codes is rendered as a hospital user.
        if (TextUtils.isEmpty(roleType)) {
            //为空时根据角色去判断
            int userRole = UserSystem.getUserRole(XSLApplicationLike.getInstance());
            if (userRole == ROLE_OF_STUDENT) {
                String studentProfile = UserSystem.getStudentDegree(XSLApplicationLike.getInstance()) + " / " + UserSystem.getStudentSpeciality(XSLApplicationLike.getInstance());
                studentProfile += "\n" + getSchoolName();
                userProfile = studentProfile;
            } else if (userRole == ROLE_OF_COMPANY || userRole == ROLE_OF_CRA) {
                // Company data comes from the record held by NewUserInfoSharedPreference, not from
                // UserSystem.
                Company company = NewUserInfoSharedPreference.getCompany(XSLApplicationLike.getInstance());
                if (company == null) {
                    return userProfile;
                }
                String title = company.getTitle() == null || TextUtils.isEmpty(company.getTitle().getName()) ? "" : company.getTitle().getName();
                // Only the last entry of the departments list is shown, prefixed by " / ". With
                // title "Manager" and departments [Sales, Oncology], the line reads "Manager /
                // Oncology". A null or empty list, or a blank last name, leaves the department
                // part empty.
                String depart = company.getDepartments() == null || company.getDepartments().size() == 0 || TextUtils.isEmpty(company.getDepartments().get(company.getDepartments().size() - 1).getName()) ? "" : " / " + company.getDepartments().get(company.getDepartments().size() - 1).getName();
                String companyName = TextUtils.isEmpty(company.getCompanyName()) ? "" : company.getCompanyName();
                userProfile = title + depart + "\n" + companyName;
            } else {
                String departName = "";
                String doctorTitleName = UserSystem.getDoctorTitleName(XSLApplicationLike.getInstance());
                if (!TextUtils.isEmpty(doctorTitleName)) {
                    departName += doctorTitleName + " / ";
                }
                departName += getDoctorDepartmentName();
                departName += "\n" + getHospitalName();
                userProfile = departName;
            }
            return userProfile;
        }
        switch (roleType){
            // Hospital shares its branch with default, so any role type matching none of the three
            // constants is rendered as a hospital user. These case labels only compile because the
            // ROLE_TYPE values are compile-time constants.
            case ROLE_TYPE_HOSPITAL:
            default:
                String departName = "";
                String doctorTitleName = UserSystem.getDoctorTitleName(XSLApplicationLike.getInstance());
                if (!TextUtils.isEmpty(doctorTitleName)) {
                    departName += doctorTitleName + " / ";
                }
                departName += getDoctorDepartmentName();
                departName += "\n" + getHospitalName();
                userProfile = departName;
                break;
            // Same composition as the company branch of the role-code fallback above, including
            // the empty result when no Company is stored.
            case ROLE_TYPE_COMPANY:
                Company company = NewUserInfoSharedPreference.getCompany(XSLApplicationLike.getInstance());
                if (company == null) {
                    return userProfile;
                }
                String title = company.getTitle() == null || TextUtils.isEmpty(company.getTitle().getName()) ? "" : company.getTitle().getName();
                String depart = company.getDepartments() == null || company.getDepartments().size() == 0 || TextUtils.isEmpty(company.getDepartments().get(company.getDepartments().size() - 1).getName()) ? "" : " / " + company.getDepartments().get(company.getDepartments().size() - 1).getName();
                String companyName = TextUtils.isEmpty(company.getCompanyName()) ? "" : company.getCompanyName();
                userProfile = title + depart + "\n" + companyName;
                break;
            case ROLE_TYPE_SCHOOL:
                String studentProfile = UserSystem.getStudentDegree(XSLApplicationLike.getInstance()) + " / " + UserSystem.getStudentSpeciality(XSLApplicationLike.getInstance());
                studentProfile += "\n" + getSchoolName();
                userProfile = studentProfile;
                break;
        }
        return userProfile;
    }

    /**
     * Returns only the organisation name, resolving the role the same way as getUserProfile.
     * Unlike getUserSubTitle, the company branch reads UserSystem.getCompanyName rather than the
     * stored Company record, so the two results can differ.
     */
    public static String getDepartName() {
        String departName = "";
        String roleType = UserSystem.getUserRoleType(XSLApplicationLike.getInstance());
        if (TextUtils.isEmpty(roleType)) {
            //为空时根据角色去判断
            int userRole = UserSystem.getUserRole(XSLApplicationLike.getInstance());
            if (userRole == ROLE_OF_STUDENT) {
                departName = getSchoolName();
            } else if (userRole == ROLE_OF_COMPANY || userRole == ROLE_OF_CRA) {
                departName = getCompanyName();
            } else {
                departName = getHospitalName();
            }
        }else{
            switch (roleType){
                case ROLE_TYPE_HOSPITAL:
                default:
                    departName = getHospitalName();
                    break;
                case ROLE_TYPE_COMPANY:
                    departName = getCompanyName();
                    break;
                case ROLE_TYPE_SCHOOL:
                    departName = getSchoolName();
                    break;
            }
        }
        return departName;
    }

    /**
     * Returns the first line of what getUserProfile builds, without the newline and organisation.
     * Students get degree / speciality, company and CRA users get title / last department, and
     * everyone else gets the optional doctor title plus department. A company user with no stored
     * Company gets an empty string.
     */
    public static String getUserTitle() {
        String userTitle = "";
        String roleType = UserSystem.getUserRoleType(XSLApplicationLike.getInstance());
        if (TextUtils.isEmpty(roleType)) {
            //为空时根据角色去判断
            int userRole = UserSystem.getUserRole(XSLApplicationLike.getInstance());
            if (userRole == ROLE_OF_STUDENT) {
                String studentProfile = UserSystem.getStudentDegree(XSLApplicationLike.getInstance()) + " / " + UserSystem.getStudentSpeciality(XSLApplicationLike.getInstance());
                userTitle = studentProfile;
            } else if (userRole == ROLE_OF_COMPANY || userRole == ROLE_OF_CRA) {
                Company company = NewUserInfoSharedPreference.getCompany(XSLApplicationLike.getInstance());
                if (company == null) {
                    return userTitle;
                }
                String title = company.getTitle() == null || TextUtils.isEmpty(company.getTitle().getName()) ? "" : company.getTitle().getName();
                String depart = company.getDepartments() == null || company.getDepartments().size() == 0 || TextUtils.isEmpty(company.getDepartments().get(company.getDepartments().size() - 1).getName()) ? "" : " / " + company.getDepartments().get(company.getDepartments().size() - 1).getName();
                userTitle = title + depart;
            } else {
                String departName = "";
                String doctorTitleName = UserSystem.getDoctorTitleName(XSLApplicationLike.getInstance());
                if (!TextUtils.isEmpty(doctorTitleName)) {
                    departName += doctorTitleName + " / ";
                }
                departName += getDoctorDepartmentName();
                userTitle = departName;
            }
            return userTitle;
        }
        switch (roleType){
            case ROLE_TYPE_HOSPITAL:
            default:
                String departName = "";
                String doctorTitleName = UserSystem.getDoctorTitleName(XSLApplicationLike.getInstance());
                if (!TextUtils.isEmpty(doctorTitleName)) {
                    departName += doctorTitleName + " / ";
                }
                departName += getDoctorDepartmentName();
                userTitle = departName;
                break;
            case ROLE_TYPE_COMPANY:
                Company company = NewUserInfoSharedPreference.getCompany(XSLApplicationLike.getInstance());
                if (company == null) {
                    return userTitle;
                }
                String title = company.getTitle() == null || TextUtils.isEmpty(company.getTitle().getName()) ? "" : company.getTitle().getName();
                String depart = company.getDepartments() == null || company.getDepartments().size() == 0 || TextUtils.isEmpty(company.getDepartments().get(company.getDepartments().size() - 1).getName()) ? "" : " / " + company.getDepartments().get(company.getDepartments().size() - 1).getName();
                userTitle = title + depart;
                break;
            case ROLE_TYPE_SCHOOL:
                String studentProfile = UserSystem.getStudentDegree(XSLApplicationLike.getInstance()) + " / " + UserSystem.getStudentSpeciality(XSLApplicationLike.getInstance());
                userTitle = studentProfile;
                break;
        }
        return userTitle;
    }

    /**
     * Returns the organisation line of getUserProfile: school name, stored company name, or
     * hospital name. All four role-based methods repeat the same resolution, so a new role type
     * must be added to each of them.
     */
    public static String getUserSubTitle() {
        String userSubTitle = "";
        String roleType = UserSystem.getUserRoleType(XSLApplicationLike.getInstance());
        if (TextUtils.isEmpty(roleType)) {
            //为空时根据角色去判断
            int userRole = UserSystem.getUserRole(XSLApplicationLike.getInstance());
            if (userRole == ROLE_OF_STUDENT) {
                userSubTitle = getSchoolName();
            } else if (userRole == ROLE_OF_COMPANY || userRole == ROLE_OF_CRA) {
                Company company = NewUserInfoSharedPreference.getCompany(XSLApplicationLike.getInstance());
                if (company == null) {
                    return userSubTitle;
                }
                String companyName = TextUtils.isEmpty(company.getCompanyName()) ? "" : company.getCompanyName();
                userSubTitle = companyName;
            } else {
                userSubTitle = getHospitalName();
            }
            return userSubTitle;
        }
        switch (roleType){
            case ROLE_TYPE_HOSPITAL:
            default:
                userSubTitle = getHospitalName();
                break;
            case ROLE_TYPE_COMPANY:
                Company company = NewUserInfoSharedPreference.getCompany(XSLApplicationLike.getInstance());
                if (company == null) {
                    return userSubTitle;
                }
                String companyName = TextUtils.isEmpty(company.getCompanyName()) ? "" : company.getCompanyName();
                userSubTitle = companyName;
                break;
            case ROLE_TYPE_SCHOOL:
                userSubTitle = getSchoolName();
                break;
        }
        return userSubTitle;
    }

    public static void goToUpdatePasswordActivity(Activity activity) {
        UserSystem.goToUpdatePasswordActivity(activity);
    }

    /**
     * Reads the hospital object straight from NewUserInfoSharedPreference rather than through
     * UserSystem.
     */
    public static Hospital getHospital() {
        return NewUserInfoSharedPreference.getHospital(XSLApplicationLike.getInstance());
    }

    public static String getDocotorTitle() {
        return UserSystem.getDoctorTitleName(XSLApplicationLike.getInstance());
    }

    /**
     * Integer role codes compared with UserSystem.getUserRole, and only when the role type string
     * is empty. Company and CRA codes take the same branch everywhere.
     */
    public static final int ROLE_OF_STUDENT = 100;
    public static final int ROLE_OF_COMPANY = 10000;
    public static final int ROLE_OF_CRA = 300;

    public static final String AUTH_STATUS_VALID = "VALID";
    public static final String AUTH_STATUS_INVALID = "INVALID";
    public static final String AUTH_STATUS_PENDING = "PENDING";
    public static final String AUTH_STATUS_REDO = "REDO";

    /**
     * Role type values compared with UserSystem.getUserRoleType. They serve as switch case labels,
     * so they must remain static final String constants.
     */
    public static final String ROLE_TYPE_HOSPITAL = "_hospital";
    public static final String ROLE_TYPE_COMPANY = "_company";
    public static final String ROLE_TYPE_SCHOOL = "_school";

    public static String getDoctorDepartmentName() {
        return UserSystem.getDoctorDepartmentName(XSLApplicationLike.getInstance());
    }

    /**
     * Clears only the current user's stored password, through UserSystem.
     */
    public static void clearUserInfo() {
        UserSystem.clearCurrentUserPassword(XSLApplicationLike.getInstance());
    }

    /**
     * Logout from an Activity, with the result reported through the callback. The no-argument
     * overload below instead returns an Observable<Boolean> and uses the application instance.
     */
    public static void doLogout(Activity activity, UserSystem.AfterLogoutCallback afterLogoutCallback) {
        UserSystem.doLogout(activity, afterLogoutCallback);
    }

    public static void showLoginDialog(Activity observerActivity) {
        // A new dialog object is created on each call; this class keeps no dialog state.
        UserCenterDialog userCenterDialog = new UserCenterDialog();
        userCenterDialog.showLoginDialog(observerActivity);
    }

    public static void showLoginDialog(Activity observerActivity, String title) {
        UserCenterDialog userCenterDialog = new UserCenterDialog();
        userCenterDialog.showLoginDialog(observerActivity, title);
    }

    public static Observable<Boolean> doLogout() {
        return UserSystem.doLogout(XSLApplicationLike.getInstance());
    }

    /**
     * Opens the revenue screen only for a logged-in user; otherwise it shows the login dialog and
     * returns. A failed UserStatusUtil check also ends the call. The React Native initializer
     * receives its package list before the activity is started.
     */
    public static void goRevenue(Activity activity) {
        if (!UserSystemUtil.hasUserLogin()) {
            UserSystemUtil.showLoginDialog(activity);
            return;
        }
        if (!UserStatusUtil.checkUserStatus(activity)) return;

        List<ReactPackage> packages = new ArrayList<>();
        packages.add(new XslReactPackage());
        XslReactNativeInitializer.init(false,packages);
        Intent intent = assembleParams(activity);
        activity.startActivity(intent);
    }

    /**
     * Builds the Intent for XslReactNativeActivity. The extras name the component and the bundle
     * file to load, and REACT_NATIVE_LAUNCH_OPTIONS carries a Bundle holding a nested userInfo
     * Bundle plus the appEnv and appType strings.
     */
    private static Intent assembleParams(Context context) {
        Intent intent = new Intent(context, XslReactNativeActivity.class);
        Bundle userInfo = new Bundle();
        userInfo.putString("id", UserSystem.getUserId(context) + "");
        userInfo.putString("name", UserSystem.getFullName(context));
        userInfo.putString("tel", UserSystem.getUserMobile(context));

        Bundle reactCv = new Bundle();
        reactCv.putBundle("userInfo", userInfo);
        // appEnv is PRODUCTION when MedclipsPropertyUtil reports a production environment and
        // PUBLISH in every other case.
        reactCv.putString("appEnv", MedclipsPropertyUtil.getInstance().isProdEnvironment() ? "PRODUCTION" :
                                                                                             "PUBLISH");
        reactCv.putString("appType", "hospital_online");
        intent.putExtra("REACT_NATIVE_COMPONENT", "XSLUserRevenue");
        intent.putExtra("REACT_NATIVE_MODULE", "revenue.android.bundle");
        intent.putExtra("REACT_NATIVE_LAUNCH_OPTIONS", reactCv);
        return intent;
    }
}
