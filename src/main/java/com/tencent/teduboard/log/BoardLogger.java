/*
 * Wraps one static logger that every method shares: init or configure creates it, and the logging
 * methods turn their arguments into a log parameter and pass it on. debug, info, warn and error
 * differ only in level, 1 to 4, while the ext and code variants log at level 2 with extra fields.
 * startAction and a later endAction with the same action name bracket a timed action. The logger
 * must exist before any logging call, since none of them check it for null.
 */
package com.tencent.teduboard.log;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.tencent.teduboard.TEduBoardController;
import com.tencent.tiw.logger.TIWLogParam;
import com.tencent.tiw.logger.TIWLogger;
import com.tencent.tiw.logger.TIWLoggerConfig;

public class BoardLogger
{
    private static TIWLogger logger = null ;

    public static void init( Context context )
    {
        logger = new TIWLogger( context );

        TIWLoggerConfig config = new TIWLoggerConfig();
        config.business = "tiw_board_sdk" ;
        config.enterId = 0 ;
        config.webSdkVersion = TEduBoardController.getWebVersion() ;
        // Log files are placed at the root of external storage rather than in app-private storage.
        config.fileDir = Environment.getExternalStorageDirectory().getAbsolutePath() ;

        logger.setConfig( config );
    }

    static private TIWLogParam buildParam( int level, String module, String actionName, String actionParam, String actionExt, int errorCode, String errorDesc, Throwable error )
    {
        TIWLogParam param = new TIWLogParam();
        param.level = level ;
        param.module = module ;
        param.actionName = actionName ;
        // A null or empty actionParam becomes "", while an empty ext or error description is left
        // unset so the param keeps its own default.
        param.actionParam = (TextUtils.isEmpty( actionParam ) ? "" : actionParam) ;

        if ( !TextUtils.isEmpty( actionExt ) ) {
            param.actionExt = actionExt ;
        }

        param.errorCode = errorCode ;

        if ( !TextUtils.isEmpty( errorDesc ) ) {
            param.errorDesc = errorDesc ;
        }

        if ( error != null ) {
            // Only the top frame of the throwable's stack is recorded, not the whole trace.
            param.errorStack = error.getStackTrace()[0].toString() ;
        }

        return param ;
    }

    public static void debug( String module, String actionName, String actionParam )
    {
        BoardLogger.log( 1, module, actionName, actionParam, null, 0, null, null );
    }

    public static void info( String module, String actionName, String actionParam )
    {
        BoardLogger.log( 2, module, actionName, actionParam, null, 0, null, null );
    }

    public static void warn( String module, String actionName, String actionParam )
    {
        BoardLogger.log( 3, module, actionName, actionParam, null, 0, null, null );
    }

    public static void infoWithExt( String module, String actionName, String actionParam, String actionExt )
    {
        BoardLogger.log( 2, module, actionName, actionParam, actionExt, 0, null, null );
    }

    public static void infoWithCode( String module, String actionName, String actionParam, int errorCode, String errorDesc )
    {
        // Although it carries an error code, this logs at info level 2, unlike error, which uses
        // level 4.
        BoardLogger.log( 2, module, actionName, actionParam, null, errorCode, errorDesc, null );
    }

    public static void error( String module, String actionName, String actionParam, int errorCode, String errorDesc )
    {
        BoardLogger.log( 4, module, actionName, actionParam, null, errorCode, errorDesc, null );
    }

    static private void log( int level, String module, String actionName, String actionParam, String actionExt, int errorCode, String errorDesc, Throwable error )
    {
        TIWLogParam param = buildParam( level, module, actionName, actionParam, actionExt, errorCode, errorDesc, error );
        logger.log( param );
    }

    public static void startAction( String actionName ) {
        logger.logStart( actionName );
    }

    /**
     * Builds its param here instead of through buildParam because the parameter is wrapped in
     * parentheses: "id=3" is logged as "(id=3)" and a null or empty one as "()". actionName must
     * match the earlier startAction call, while actionBaseName is what gets recorded.
     */
    public static void endAction( String actionName, int level, String module, String actionBaseName, String actionParam, String actionExt, int errorCode, String errorDesc, Throwable error ) {
        // 默认拼上
        TIWLogParam param = new TIWLogParam();
        param.level = level ;
        param.module = module ;
        param.actionName = actionBaseName ;
        param.actionParam = "(" + (!TextUtils.isEmpty(actionParam) ? actionParam : "") + ")" ;

        if ( !TextUtils.isEmpty( actionExt ) ) {
            param.actionExt = actionExt ;
        }

        param.errorCode = errorCode ;

        if ( !TextUtils.isEmpty( errorDesc ) ) {
            param.errorDesc = errorDesc ;
        }

        if ( error != null && error.getStackTrace()[0] != null ) {
            param.errorStack = error.getStackTrace()[0].toString();
        }

        logger.logEnded( actionName, param );
    }

    /**
     * Unlike init, this keeps an existing logger and only replaces its config, so a caller's
     * config can override the one init set.
     */
    public static void configure( Context context, TIWLoggerConfig config ) {
        // logger 可能尚未初始化
        if (logger == null) {
            logger = new TIWLogger(context) ;
        }

        logger.setConfig( config );
    }

    public static String getSessionId()
    {
        return logger.getSessionId();
    }

    public static String getGlobalRandom()
    {
        return logger.getGlobalRandom();
    }
}
