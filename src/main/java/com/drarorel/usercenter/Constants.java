/*
 * Action strings shared across the user center, marking login or registration completion and
 * logout.
 */
package com.drarorel.usercenter;

public class Constants {
    public static final String LOGIN_REGISTER_ACTION = "xsl.usercenter.login.DONE";
    public static final String LOGOUT_ACTION = "com.Aprocotforest.ACTION_LOGIN_OUT";
}
