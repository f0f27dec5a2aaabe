// Stand-in for the settings of Tencent's TIW logger (plain).
package com.tencent.tiw.logger;

public class TIWLoggerConfig {
    public String business = "";
    public int enterId;
    public String fileDir = "";
    public String webSdkVersion = "";
    public String nativeSdkVersion = "";
    public int sdkAppId;
    public String userId = "";
}
