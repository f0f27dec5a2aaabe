/*
 * Defines fixed string keys; five equal their own constant names, and the enter-room key is a
 * lower-case string.
 */
package com.obleren.xsltrtclib.utils;

/**
 * 基本参数
 */
public class Constants {
    public static final String SDK_APP_ID = "SDK_APP_ID";
    public static final String USER_ID = "USER_ID";
    public static final String USER_SIG = "USER_SIG";
    public static final String USER_ROLE = "USER_ROLE";
    public static final String USER_ROOM = "USER_ROOM";
    public final static String KEY_ENTER_ROOM = "enter_room";

}
