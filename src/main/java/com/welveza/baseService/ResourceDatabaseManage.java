/*
 * Keeps a local read-only SQLite copy of a resource database that is downloaded over HTTP into the
 * app's private "storage" directory. getInstance must first be called with a non-null Context, or
 * openDB returns null. init asks the server whether the file has changed, using the stored
 * Last-Modified value. loadDatabase then downloads on a background thread, writes to a temp file
 * and renames it over the real path. The stored If-Modified-Since value in SharedPreferences is
 * what links these steps, and openDB opens the file lazily and caches the handle in mDB.
 */
package com.welveza.baseService;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.drarorel.usercenter.utils.NetworkUtil;
import com.obleren.base.utils.PackageUtil;
import com.obleren.base.utils.PropertyUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.schedulers.Schedulers;

public class ResourceDatabaseManage {

    /**
     * SharedPreferences file name that holds the "ifModifiedSince" entry.
     */
    private static final String FILE_NAME = "resource";

    private String dbPath;

    private Context context;

    private static ResourceDatabaseManage instance;

    private SQLiteDatabase mDB;

    /**
     * Returns null before the singleton exists. If the file is missing it also returns null, after
     * starting a download so a later call can succeed. A new read-only handle is opened only when
     * external storage reports mounted and the cached handle is null or closed. Otherwise the
     * cached handle is returned as is, which may be null. Any exception while opening gives null.
     */
    public static SQLiteDatabase openDB() {
        if (instance == null) {
            return null;
        } else {
            if (!FileUtils.fileExists(instance.dbPath)) {
                instance.loadDatabase();
                return null;
            }
            try {
                if (instance.isSDCard()
                        && (instance.mDB == null || !instance.mDB.isOpen())) {
                    instance.mDB = SQLiteDatabase.openDatabase(instance.dbPath, null,
                            SQLiteDatabase.OPEN_READONLY);
                }
                return instance.mDB;
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * The first call with a non-null context creates the instance, and later contexts are ignored.
     * A null context before creation returns null.
     */
    public static synchronized ResourceDatabaseManage getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new ResourceDatabaseManage();
            instance.dbPath = getDbPath(context);
            instance.context = context;
        }
        return instance;
    }

    private ResourceDatabaseManage() {

    }

    /**
     * Without network nothing happens. An empty stored value, from a first run or a failed
     * previous write, goes straight to a full download. Otherwise a conditional request is sent,
     * and only a 200 reply starts loadDatabase, so a 304 leaves the local file untouched.
     */
    public static void init(Context context) {
        ResourceDatabaseManage dao = getInstance(context);

        if (!NetworkUtil.isNetworkAvailable(context)) {
            return;
        }

        String lastModified = dao.getModifiedSince();
        if (TextUtils.isEmpty(lastModified)) {
            dao.loadDatabase();
        } else {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // The interceptor adds the stored date as an If-Modified-Since header to every request
            // made through this client.
            builder.addInterceptor((chain -> {
                Request request = chain.request();
                Request.Builder builder1 = request.newBuilder();
                builder1.addHeader("If-Modified-Since", lastModified);
                Request newRequest = builder1.build();
                return chain.proceed(newRequest);
            }));

            Observable.create(t -> {
                try {
                    Request request = new Request.Builder()
                            .url(getDownloadUrl(context)).build();
                    // This response is used only for its status code; a 200 starts a second,
                    // separate full download in loadDatabase.
                    t.onNext(builder.build().newCall(request).execute());
                } catch (IOException e) {
                    t.onError(e);
                } finally {
                    t.onCompleted();
                }
            }).subscribeOn(Schedulers.io()).subscribe(o -> {
                Response response = (Response) o;
                try {
                    if (response.code() == 200) {
                        dao.loadDatabase();
                    }
                } finally {
                    // Closing the body releases the connection, since the body is never read here.
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }, t -> {
            });
        }
    }

    /**
     * Set under the lock in loadDatabase and cleared by the worker thread, so at most one download
     * runs at a time. A call during a download is dropped, not queued.
     */
    private volatile boolean isLoading;

    /**
     * Returns at once when a download is already running or there is no network. Otherwise it
     * hands the work to AsyncTask's thread pool and returns without waiting.
     */
    private synchronized void loadDatabase() {
        if (isLoading) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            return;
        }
        isLoading = true;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            String downloadUrl = getDownloadUrl(context);
            Response response = null;
            try {
                Request request = new Request.Builder().url(downloadUrl).get()
                        .build();
                response = OkHttpClientFactory.getClientForDownload()
                        .newCall(request).execute();
                if (response.isSuccessful()) {
                    // The whole body is read into memory before anything is written to disk.
                    InputStream dbInputStream = new ByteArrayInputStream(response
                            .body().bytes());
                    // Clearing the stored value first means that if the write or the rename fails,
                    // the next init does a full download instead of a conditional request that
                    // could get a 304.
                    setModifiedSince("");
                    // Write to a temp file first, then move it over the real database
                    if (FileUtils.write(dbInputStream, getTempDbPath(context))) {
                        // Both paths are in the same directory. If renameTo returns false, the
                        // stored value stays empty.
                        if (new File(getTempDbPath(context)).renameTo(new File(
                                dbPath))) {
                            setModifiedSince(response.header("Last-Modified"));
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (response != null && response.body() != null) {
                    response.body().close();
                }
                // Reset in finally, so a failed download still allows later retries.
                isLoading = false;
            }
        });

    }

    private boolean isSDCard() {
        String state = Environment.getExternalStorageState();
        // Only the exact MEDIA_MOUNTED state counts; for example, mounted read-only returns false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * The current millisecond count is appended as the "v" parameter, so every call yields a
     * different URL.
     */
    public static String getDownloadUrl(Context context) {
        return PropertyUtils.getS1ImgUrl() + "/database/"
                + PackageUtil.getAppName(context) + "/standard_resource.db?v="
                + System.currentTimeMillis();
    }

    /**
     * Read by openDB and used as the rename target by loadDatabase.
     */
    public static String getDbPath(Context context) {
        return context.getDir("storage", 0).getAbsolutePath() + "/" + "standard_resource.db";
    }

    public static String getTempDbPath(Context context) {
        return context.getDir("storage", 0).getAbsolutePath() + "/" + "standard_resource_temp.db";
    }

    /**
     * Returns "" when nothing has been stored, which init treats as needing a full download.
     */
    public String getModifiedSince() {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return preferences.getString("ifModifiedSince", "");
    }

    public void setModifiedSince(String value) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString("ifModifiedSince", value);
        // apply saves asynchronously, so a read right after may still come from memory.
        ed.apply();
    }

}
