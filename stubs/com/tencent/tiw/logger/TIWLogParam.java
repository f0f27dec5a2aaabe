// Stand-in for one entry of Tencent's TIW logger (plain). level: 1 debug, 2 info, 3 warn, 4 error.
package com.tencent.tiw.logger;

public class TIWLogParam {
    public int level;
    public String module = "";
    public String actionName = "";
    public String actionParam = "";
    public String actionExt = "";
    public int errorCode;
    public String errorDesc = "";
    public String errorStack = "";
}
