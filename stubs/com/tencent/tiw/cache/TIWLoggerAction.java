// Stand-in for the action names of Tencent's TIW cache SDK, used by TIWCacheManagerImpl's log entries (plain).
package com.tencent.tiw.cache;

public class TIWLoggerAction {
    public static final String Business = "tiw_cache";
    public static final String Module = "TIWCache";
    public static final String SetConfig = "SetConfig";
    public static final String CopyAsset = "CopyAsset";
    public static final String ProxyNet = "ProxyNet";
}
