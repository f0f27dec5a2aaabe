package com.welveza.ralphlib;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.itgowo.httpclient.httpclient.HttpResponse;
import com.itgowo.httpclient.httpclient.onSimpleCallbackListener;
import com.obleren.base.utils.PropertyUtils;
import com.welveza.ralphlib.module.BaseRequest;
import com.welveza.ralphlib.module.BaseResult;
import com.welveza.ralphlib.module.RequestAppUpgrade;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Runs the tasks the app's back end (the ocean host) hands out, checks for upgrades and reports
 * event flows. The app registers an Action per task type and plugins that actions use; every
 * request is stamped by the app's onPrepareInfoListener.
 */
public class TaskMan {

    private static final String TAG = "TaskMan";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Set<String> IGNORES = new HashSet<>();
    private static final Map<Integer, ActionEntry> ACTIONS = new HashMap<>();
    private static final Map<String, Object> PLUGINS = new HashMap<>();
    private static final List<Activity> STARTED_ACTIVITIES = new ArrayList<>();
    private static final Map<String, String> HEADERS = new HashMap<>();

    private static Application app;
    private static String baseUrl;
    private static onPrepareInfoListener prepareInfoListener;
    private static boolean debugMode;
    private static TaskManService service;

    private static class ActionEntry {
        final Action action;
        final boolean background;

        ActionEntry(Action action, boolean background) {
            this.action = action;
            this.background = background;
        }
    }

    /** On the ocean host of the app's settings. */
    public static void init(Application application, onPrepareInfoListener listener) {
        init(application, PropertyUtils.getOceanUrl(), listener);
    }

    public static void init(Application application, String url, onPrepareInfoListener listener) {
        if (app != application) {
            application.registerActivityLifecycleCallbacks(new ActivityTracker());
        }
        app = application;
        baseUrl = url.endsWith("/") ? url : url + "/";
        prepareInfoListener = listener;
        service = null;
    }

    /** Logs request and answer bodies when on. */
    public static void setDebugMode(boolean debug) {
        debugMode = debug;
        service = null;
    }

    /** Activities of this class are never handed to tasks (getActivityForNotStop). */
    public static void addIgnore(String activityClassName) {
        IGNORES.add(activityClassName);
    }

    /**
     * @param type       the task type the back end names
     * @param background true: the action runs on a worker thread, else on the main thread
     */
    public static void putAction(int type, Action action, boolean background) {
        ACTIONS.put(type, new ActionEntry(action, background));
    }

    public static void putPlugin(String name, Object plugin) {
        PLUGINS.put(name, plugin);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getPlugin(String name) {
        return (T) PLUGINS.get(name);
    }

    public static Application getApp() {
        return app;
    }

    /** The main-thread handler. */
    public static Handler getHandler() {
        return HANDLER;
    }

    /** The most recently started activity that is not stopped and not ignored, or null. */
    public static Activity getActivityForNotStop() {
        synchronized (STARTED_ACTIVITIES) {
            return STARTED_ACTIVITIES.isEmpty() ? null : STARTED_ACTIVITIES.get(STARTED_ACTIVITIES.size() - 1);
        }
    }

    /** A request stamped by the app (project, versions, user); the app's headers are kept too. */
    public static BaseRequest getPrepareRequest() {
        BaseRequest request = new BaseRequest();
        Map<String, String> headers = new HashMap<>();
        requireListener().onNetPrepare(headers, request);
        synchronized (HEADERS) {
            HEADERS.clear();
            HEADERS.putAll(headers);
        }
        return request;
    }

    /**
     * Asks the back end for the tasks waiting for this app and user and runs each with its
     * registered action; a reboot event goes to the app's listener. onComplete ends the round,
     * also after an error.
     */
    public static void findTask(Activity activity, BaseRequest request) {
        onPrepareInfoListener listener = requireListener();
        getService().findTask(headers(), body(request))
                .map(TaskMan::readBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> {
                    BaseResult result = listener.onJsonString2Object(json, BaseResult.class);
                    if (result != null && result.getData() != null) {
                        for (BaseResult.Task task : result.getData()) {
                            runTask(activity, task);
                        }
                    }
                    if (result != null && result.getEvent() != null) {
                        listener.onReboot(result.getEvent());
                    }
                    listener.onComplete();
                }, throwable -> {
                    Log.e(TAG, "findTask", throwable);
                    listener.onComplete();
                });
    }

    /**
     * Asks the back end for a newer version; the listener gets the answer (an AppUpgradeResult
     * as JSON) or the error, on a worker thread.
     */
    public static void findUpgradeInfo(RequestAppUpgrade request, onSimpleCallbackListener listener) {
        getService().findUpgradeInfo(headers(), body(request))
                .map(TaskMan::readBody)
                .subscribeOn(Schedulers.io())
                .subscribe(json -> {
                    try {
                        listener.onSuccess(new HttpResponse(200, json));
                    } catch (Exception e) {
                        listener.onError(new HttpResponse(200, json), e);
                    }
                }, throwable -> {
                    int code = throwable instanceof HttpException ? ((HttpException) throwable).code() : -1;
                    listener.onError(new HttpResponse(code, null),
                            throwable instanceof Exception ? (Exception) throwable : new Exception(throwable));
                });
    }

    /**
     * Restarts the app from its launcher, telling the user why when the event says so.
     */
    public static void defaultReboot(Activity activity, BaseResult.Event event) {
        if (activity == null) {
            return;
        }
        if (event != null && !TextUtils.isEmpty(event.getMsg())) {
            Toast.makeText(activity, event.getMsg(), Toast.LENGTH_LONG).show();
        }
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /** JSON through the app's converter. */
    public static <T> T fromJson(String json, Class<T> tClass) {
        return requireListener().onJsonString2Object(json, tClass);
    }

    static void putEventFlow(String stage, Object flow) {
        Map<String, Object> body = new HashMap<>();
        body.put("stage", stage);
        body.put("flow", flow);
        getService().putEventFlow(headers(), body(body))
                .subscribeOn(Schedulers.io())
                .subscribe(responseBody -> responseBody.close(),
                        throwable -> Log.e(TAG, "putEventFlow " + stage, throwable));
    }

    private static void runTask(Activity activity, BaseResult.Task task) {
        ActionEntry entry = ACTIONS.get(task.getAction());
        if (entry == null) {
            Log.w(TAG, "no action for task type " + task.getAction());
            return;
        }
        Runnable run = () -> entry.action.execute(activity, task.getParams());
        if (entry.background) {
            new Thread(run, TAG).start();
        } else {
            HANDLER.post(run);
        }
    }

    private static onPrepareInfoListener requireListener() {
        if (prepareInfoListener == null) {
            throw new IllegalStateException("TaskMan.init has not been called");
        }
        return prepareInfoListener;
    }

    private static Map<String, String> headers() {
        synchronized (HEADERS) {
            return new HashMap<>(HEADERS);
        }
    }

    private static RequestBody body(Object object) {
        return RequestBody.create(JSON, requireListener().onObject2JsonString(object));
    }

    private static String readBody(ResponseBody responseBody) {
        try {
            return responseBody.string();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static synchronized TaskManService getService() {
        if (service == null) {
            if (baseUrl == null) {
                throw new IllegalStateException("TaskMan.init has not been called");
            }
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(debugMode ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.BASIC);
            OkHttpClient client = new OkHttpClient.Builder()
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .addInterceptor(logging)
                    .build();
            service = new Retrofit.Builder()
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .baseUrl(baseUrl)
                    .client(client)
                    .build()
                    .create(TaskManService.class);
        }
        return service;
    }

    private static class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            if (!IGNORES.contains(activity.getClass().getName())) {
                synchronized (STARTED_ACTIVITIES) {
                    STARTED_ACTIVITIES.remove(activity);
                    STARTED_ACTIVITIES.add(activity);
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            synchronized (STARTED_ACTIVITIES) {
                STARTED_ACTIVITIES.remove(activity);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            synchronized (STARTED_ACTIVITIES) {
                STARTED_ACTIVITIES.remove(activity);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
