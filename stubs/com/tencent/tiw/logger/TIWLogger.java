// Stand-in for Tencent's TIW logger (log collection and reporting of the whiteboard SDKs). Plain:
// entries go to android.util.Log only; nothing is written to files or reported.
package com.tencent.tiw.logger;

import android.content.Context;
import android.util.Log;

import java.util.Random;
import java.util.UUID;

public class TIWLogger {

    private static final String GLOBAL_RANDOM = Integer.toString(new Random().nextInt(Integer.MAX_VALUE));

    private final String sessionId = UUID.randomUUID().toString();
    private TIWLoggerConfig config = new TIWLoggerConfig();
    private boolean console = true;

    public TIWLogger(Context context) {
    }

    public void setConfig(TIWLoggerConfig config) {
        this.config = config;
    }

    public void enableConsole(boolean enable) {
        console = enable;
    }

    public void logStart(String actionName) {
        if (console) {
            Log.d(tag(), actionName + " start");
        }
    }

    public void logEnded(String actionName, TIWLogParam param) {
        log(param);
    }

    public void log(TIWLogParam param) {
        if (!console || param == null) {
            return;
        }
        String text = param.module + " " + param.actionName + "(" + param.actionParam + ") "
                + param.errorCode + (param.errorDesc == null ? "" : " " + param.errorDesc);
        Log.println(param.level >= 4 ? Log.ERROR : param.level == 3 ? Log.WARN : param.level == 2 ? Log.INFO : Log.DEBUG,
                tag(), text);
    }

    private String tag() {
        return config.business == null || config.business.isEmpty() ? "TIWLogger" : config.business;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getGlobalRandom() {
        return GLOBAL_RANDOM;
    }
}
