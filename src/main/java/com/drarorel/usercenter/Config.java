package com.drarorel.usercenter;

/**
 * Kept false so React Native debug mode stays off in builds.
 */
public class Config {

    //是否开启 react native 调试模式
    public static final boolean REACT_NATIVE_DEGUG_ON = false;
}
