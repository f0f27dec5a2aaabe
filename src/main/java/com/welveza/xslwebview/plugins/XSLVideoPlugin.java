/*
 * Connects web-page calls for picking, recording, uploading and previewing videos to native
 * screens and uploaders, and answers each call through the engine's JS callback. exec stores the
 * caller's callbackId in a field and dispatches on the function name. Picking and recording reply
 * later through two local broadcast receivers registered in the constructor, and both read that
 * stored callbackId, so a newer call takes over the reply of an older one. A gallery selection is
 * answered with filename, base64 thumbnail and rounded-up seconds, while a background task copies
 * the chosen files into the external cache dir. Upload calls take file names relative to that dir,
 * keep only those that resolve inside it, add a JPEG thumbnail per video and pass the list to an
 * uploader; destroy unregisters both receivers.
 */
package com.welveza.xslwebview.plugins;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.martin.ads.omoshiroilib.debug.removeit.VideoModuleConfig;
import com.martin.ads.omoshiroilib.ui.TakeVideoActivity;
import com.qiniu.android.utils.StringUtils;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.welveza.cloud.callback.UploadCallback;
import com.welveza.cloud.domain.UploadCredentials;
import com.welveza.mediaX.MediaX;
import com.welveza.mediaX.config.MediaXMimeType;
import com.welveza.mediaX.entity.LocalMedia;
import com.welveza.mediaX.tools.MediaUtils;
import com.welveza.xslimagelib.util.FileUploadUtil;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;
import com.welveza.xslwebview.previewvideo.VideoPlayingPlusActivity;
import com.welveza.xslwebview.util.FileUtils;
import com.welveza.xslwebview.util.MemoryUtil;
import com.obleren.base.utils.UserCenterUtil;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.permission.XPermissionUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class XSLVideoPlugin extends XSLWebViewPlugin {

    private static final int CONFIG_VIDEO_QUALIRY = 1;

    private static final String FUNCTION_SELECT_VIDEO = "selectVideo";
    private static final String FUNCTION_TAKE_VIDEO = "takeVideo";
    private static final String FUNCTION_UPLOAD_VIDEO = "uploadVideo";
    private static final String FUNCTION_PREVIEW_VIDEO = "previewVideo";
    private static final String FUNCTION_UPLOAD_VIDEO_V2 = "uploadVideoV2";

    private static final String NAME = "XSLVideoPlugin";
    /**
     * External cache dir, refreshed by every exec and by CacheFileTask; it is both where
     * selections are copied and the base that upload file names are resolved against.
     */
    private File cacheDir;
    /**
     * Latest gallery selection; each selection broadcast replaces it, and CacheFileTask captures
     * whatever list it holds when the task is created.
     */
    private List<LocalMedia> mediaList;
    /**
     * Callback of the most recent exec call that passed the storage check; both receivers reply
     * through it.
     */
    private String callbackId;
    /**
     * Output file chosen by startOpenCameraVideo; the new-video receiver reads it to build its
     * reply, so it must be set before that broadcast arrives.
     */
    private String cameraPath = "";

    /**
     * Registering here keeps both receivers listening for the whole life of the plugin, until
     * destroy removes them.
     */
    public XSLVideoPlugin(XSLWebViewInterface xslwvi) {
        super(xslwvi);
        initNewVideoReceiver();
        initSelectVideoReceiver();

    }

    BroadcastReceiver newVideoReceiver;

    private void initNewVideoReceiver() {

        // Broadcast for the end of a recording; a true "cancel" extra means no video was kept.
        IntentFilter mFilter = new IntentFilter("com.obleren.ps.new_video");
        newVideoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
                final JsonObject videoObject = new JsonObject();
                // A null intent counts as not cancelled and goes on to read cameraPath.
                boolean cancel = intent != null && intent.getBooleanExtra("cancel", false);
                if (cancel) {
                    // A cancel is still a success, with the same empty-list shape the gallery path
                    // uses.
                    engine.invokeJsCallback(callbackId, true, "{\"videos\":[]}");
                    return;
                }

                int duration = MediaXMimeType.getLocalVideoDuration(cameraPath);

                String name = cameraPath;
                // lastIndexOf gives -1 when there is no slash, so start + 1 is 0 and the whole
                // path becomes the filename.
                int start = name.lastIndexOf("/");
                try {
                    videoObject.addProperty("filename", name.substring(start + 1, name.length()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The duration is divided by 1000 and rounded up, e.g. 61001 gives 61.001 and then
                // 62 seconds.
                videoObject.addProperty("seconds", (int) Math.ceil(duration / 1000.0));
                // The frame is decoded at 340x340 and cached on disk.
                RequestOptions requestOptions = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL).override(340, 340);
                // The JS callback is sent once Glide delivers the thumbnail or fails to load it. The shape is
                // {"video":{filename,seconds,thumbnail}}, a single object rather than a list.
                Glide.with(context).asBitmap().load(cameraPath).apply(requestOptions).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // Each newline in the base64 text becomes the two characters backslash and
                        // n before the value is stored.
                        videoObject.addProperty("thumbnail", "data:video/png;base64," + MediaUtils.bitmapToBase64(resource).replace("\n", "\\n"));

                        JsonObject result = new JsonObject();
                        result.add("video", videoObject);
                        engine.invokeJsCallback(callbackId, true, result.toString());
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // When no frame loads, JS gets false with an empty payload and the
                        // filename and seconds are dropped.
                        engine.invokeJsCallback(callbackId, false, "");
                    }
                });
            }
        };
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(newVideoReceiver, mFilter);
    }


    BroadcastReceiver selectVideoReceiver;

    private void initSelectVideoReceiver() {

        // Broadcast for a media selection; only a "type" extra of 2 is handled, and any other type
        // returns without calling JS.
        IntentFilter mFilter = new IntentFilter("com.media.selected");
        selectVideoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
                // Reset first, so a null intent leaves an empty list and JS receives an empty
                // "videos" array.
                mediaList = new ArrayList<>();
                if (intent != null) {
                    int type = intent.getIntExtra("type", 0);
                    boolean isVideo = type == 2;
                    if (!isVideo) {
                        return;
                    }
                    // The "path" extra is cast without checking; when it is missing JS receives an
                    // empty list.
                    mediaList = (List<LocalMedia>) intent.getSerializableExtra("path");
                    if (mediaList == null) {
                        engine.invokeJsCallback(callbackId, true, "{\"videos\":[]}");
                        return;
                    }
                }

                // Copying runs on a background thread in parallel with the thumbnail work below;
                // the task keeps the list it saw at creation, so a later broadcast does not change
                // what it copies.
                CacheFileTask cacheFileTask = new CacheFileTask();
                cacheFileTask.execute("start");

                JsonArray videoArray = new JsonArray();
                JsonObject result = new JsonObject();
                // An entry that throws is skipped, so JS still receives the other videos.
                try {

                    for (LocalMedia media : mediaList) {
                        try {
                        JsonObject object = new JsonObject();
                        String name = media.getPath();
                        int start = name.lastIndexOf("/");
                        String sName = name.substring(start + 1, name.length());
                        object.addProperty("filename", sName);
                        // The thumbnail is taken straight from the video file on the receiver's
                        // thread, and newlines are escaped as in the recording path.
                        object.addProperty("thumbnail", ("data:video/png;base64," + MediaUtils.bitmapToBase64(FileUtils.getVideoThumbnail(context, media.getPath()))).replace("\n", ("\\n")));
                        // Seconds are rounded up from milliseconds, e.g. 4200 gives 5.
                        object.addProperty("seconds", (int) Math.ceil(media.getDuration() / 1000.0));
                        videoArray.add(object);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    result.add("videos", videoArray);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // If the outer block throws before "videos" is added, JS still gets success with
                // an object that has no "videos" key.
                engine.invokeJsCallback(callbackId, true, result.toString());
            }
        };
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(selectVideoReceiver, mFilter);
    }


    @Override
    public void exec(final String callbackId, final String functionName, final String params) {
        // Refreshed before any function runs, since getFilePaths and isInsideCacheDir rely on it.
        cacheDir = activity.getApplicationContext().getExternalCacheDir();
        // Every function, preview included, is refused when less than 500 MB of external storage
        // is free: a toast is shown and JS gets false.
        if (MemoryUtil.bytesToMByte(MemoryUtil.getAvailableExternalMemorySize()) < 500) {
            XToast.makeText(activity,"手机剩余存储不足，请先整理存储空间。").show();
            engine.invokeJsCallback(callbackId,false,"");
            return;
        }
        // Stored only after the space check, so a refused call leaves the pending callbackId
        // untouched.
        this.callbackId = callbackId;
        switch (functionName) {
            case FUNCTION_SELECT_VIDEO:
                // Selection and both uploads wait for storage permission; on denial nothing is
                // sent back to JS.
                XPermissionUtils.checkAndRequestStoragePermission(activity, new XPermissionUtils.XPermissionCallback() {
                    @Override
                    public void onGranted() {
                        selectCameraVideo(callbackId, params);
                    }

                    @Override
                    public void onDenied() {

                    }
                });
                break;

            case FUNCTION_TAKE_VIDEO:
                // Recording starts without the storage-permission step.
                startOpenCameraVideo(callbackId, params);
                break;

            case FUNCTION_UPLOAD_VIDEO:
                XPermissionUtils.checkAndRequestStoragePermission(activity, new XPermissionUtils.XPermissionCallback() {
                    @Override
                    public void onGranted() {
                        uploadVideoV1(callbackId, params);
                    }

                    @Override
                    public void onDenied() {

                    }
                });
                break;

            case FUNCTION_UPLOAD_VIDEO_V2:
                XPermissionUtils.checkAndRequestStoragePermission(activity, new XPermissionUtils.XPermissionCallback() {
                    @Override
                    public void onGranted() {
                        uploadVideoV2(callbackId, params);
                    }

                    @Override
                    public void onDenied() {

                    }
                });
                break;

            case FUNCTION_PREVIEW_VIDEO:
                JsonParser parser = new JsonParser();
                // params must be a JSON object with a string "url".
                JsonObject object = parser.parse(params).getAsJsonObject();
                if (null == object) {
                    engine.invokeJsCallback(callbackId, false, "请检查参数");
                }

                String previewUrl = object.get("url").getAsString();
                VideoPlayingPlusActivity.start(activity, previewUrl);

                break;

            default:
                // Unknown function names go to the base class's missing-function report.
                reportFunctionNotExists(callbackId);
                break;
        }
    }

    @Override
    public String getPluginName() {
        return NAME;
    }

    @Override
    public void destroy() {

        // Both receivers were registered with the application context, so they are removed through
        // the same manager.
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(newVideoReceiver);
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(selectVideoReceiver);

        super.destroy();
    }

    public void startOpenCameraVideo(final String callbackId, final String params) {

        // These are static flags on the recording module, set just before launching it, so they
        // apply to every later use of that module.
        VideoModuleConfig.isBackgroundFirst = true;
        VideoModuleConfig.isVideoOnly = true;

        JsonParser parser = new JsonParser();
        JsonObject object = parser.parse(params).getAsJsonObject();
        // "maxSeconds" is required; Gson returns null for a missing key, and getAsInt on it
        // throws.
        int maxSeconds = object.get("maxSeconds").getAsInt();
        Intent intent = new Intent(activity, TakeVideoActivity.class);
        // When no activity resolves the intent, nothing is launched and JS gets no reply.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {

            File dir = activity.getApplicationContext().getExternalCacheDir();
            // A timestamped name in the external cache dir, e.g. <cache>/123456.mp4; the new-video
            // receiver later reads this same path.
            cameraPath = dir + "/" + System.currentTimeMillis() + ".mp4";
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraPath);
            // The duration limit is passed in seconds, as the MediaStore extra expects.
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, maxSeconds);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

            activity.startActivityForResult(intent, 909);
        }
    }

    public void selectCameraVideo(final String callbackId, final String params) {

        JsonParser parser = new JsonParser();
        JsonObject object = parser.parse(params).getAsJsonObject();
        int maxSeconds = object.get("maxSeconds").getAsInt();
        int maxCount = object.get("limit").getAsInt();
        // Opens a videos-only gallery allowing 1 to "limit" items, 3 columns, no camera entry and
        // videos no longer than maxSeconds; this method sends nothing to JS itself.
        MediaX.create(activity)
                .openGallery(MediaXMimeType.ofVideo())
                .maxSelectNum(maxCount)
                .minSelectNum(1)
                .imageSpanCount(3)
                .isCamera(false)
                .videoMaxSecond(maxSeconds)
                .selectionMode(2)
                .glideOverride(340, 340)
                .forResult(188);
    }

    /**
     * "bizUid" is required, while "bucket" falls back to "social" when it is absent or empty.
     */
    private void uploadVideoV1(final String callbackId, final String params) {
        JsonParser parser = new JsonParser();
        JsonObject object = parser.parse(params).getAsJsonObject();
        List<String> paths = getFilePaths(object);

        JsonElement bucketJB = object.get("bucket");
        String bucket = "social";
        if (bucketJB != null) {
            bucket = object.get("bucket").getAsString();
        }

        if (StringUtils.isNullOrEmpty(bucket)) {
            bucket = "social";
        }

        // The remote folder is "<userId>/<bizUid>/", e.g. user 7 and bizUid "a1" give "7/a1/".
        String path = UserCenterUtil.getUserId(activity.getApplicationContext()) + "/" + object.get("bizUid").getAsString() + "/";

        uploadVideo(callbackId, path, paths, bucket);
    }


    private void uploadVideoV2(final String callbackId, final String params) {
        JsonParser parser = new JsonParser();
        JsonObject object = parser.parse(params).getAsJsonObject();
        // "scene" is optional and becomes an empty string when absent.
        uploadVideoV2(callbackId, getFilePaths(object), object.get("scene") != null ? object.get("scene").getAsString() : "");
    }


    /**
     * module is the remote folder prefix built by uploadVideoV1.
     */
    private void uploadVideo(final String callbackId, String module, List<String> paths, String bucket) {
        // size is read before the loop, so thumbnails appended inside it are not processed again,
        // e.g. [a.mp4, b.mp4] becomes [a.mp4, b.mp4, a.jpg, b.jpg].
        int size = paths.size();
        for (int i = 0; i < size; i++) {
            String url = paths.get(i);
            // Swaps the extension, e.g. <cache>/a.mp4 becomes <cache>/a.jpg; a path with no dot
            // makes substring throw.
            String outPath = url.substring(0, url.lastIndexOf(".")) + ".jpg";
            Bitmap bitmap = FileUtils.getVideoThumbnail(activity, url);
            if (outPath != null) {
                FileUtils.saveBitmap(bitmap, outPath);
                paths.add(outPath);
            }
        }
        // Both outcomes reply with a null payload and only if the engine is still attached.
        FileUploadUtil.startUpload(activity, bucket, module, paths, new UploadCallback() {
            @Override
            public void onSuccess() {
                if (null != engine) {
                    engine.invokeJsCallback(callbackId, true, null);
                }
            }

            @Override
            public void onFailure(String failureString) {
                if (null != engine) {
                    engine.invokeJsCallback(callbackId, false, null);
                }
            }
        });
    }

    private void uploadVideoV2(final String callbackId, final List<String> paths, String scene) {
        // Same thumbnail step as uploadVideo: size is fixed first, so only the original videos get
        // a JPEG, appended after them.
        int size = paths.size();
        for (int i = 0; i < size; i++) {
            String url = paths.get(i);
            String outPath = url.substring(0, url.lastIndexOf(".")) + ".jpg";
            Bitmap bitmap = FileUtils.getVideoThumbnail(activity, url);
            if (outPath != null) {
                FileUtils.saveBitmap(bitmap, outPath);
                paths.add(outPath);
            }
        }

        // The uploader takes the scene instead of a bucket and folder, and both results are posted
        // to the UI thread before calling into JS.
        FileUploadUtil.uploadFiles(activity, paths, scene, new FileUploadUtil.UploadFinish() {
            @Override
            public void uploadStart() {

            }

            @Override
            public void uploadSuccess(final List<UploadCredentials.FileInfo> fileInfo) {
                // With no activity there is nothing to post to, so the result is dropped.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The reply shape is {"result":true,"videoUrls":[{"videoUrl":...}]}, with
                        // one entry for each file info the uploader returns.
                        JSONObject object = new JSONObject();
                        JSONArray videoUrls = new JSONArray();
                        try {
                            for (int i = 0; i < fileInfo.size(); i++) {
                                JSONObject urlObject = new JSONObject();
                                urlObject.put("videoUrl", fileInfo.get(i).getFileUrl());
                                videoUrls.put(urlObject);
                            }
                            object.put("result", true);
                            object.put("videoUrls", videoUrls);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (null != engine) {
                            engine.invokeJsCallback(callbackId, true, object.toString());
                        }
                    }
                });
            }

            @Override
            public void uploadFailure(final String error) {
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != engine) {
                            // Failure replies false with a null payload; the error text is not
                            // forwarded.
                            engine.invokeJsCallback(callbackId, false, null);
                        }
                    }
                });

            }
        });


    }


    /**
     * "videos" must be an array of names relative to cacheDir; any name that resolves outside it
     * is dropped without notice, e.g. "a.mp4" is kept and "../x.mp4" is not.
     */
    private List<String> getFilePaths(JsonObject object) {
        List<String> paths = new ArrayList<>();
        JsonArray videos = object.get("videos").getAsJsonArray();
        for (int i = 0; i < videos.size(); i++) {
            String video = cacheDir + "/" + videos.get(i).getAsString();
            if (isInsideCacheDir(video)) {
                paths.add(video);
            }
        }
        return paths;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing, and the trailing separator
     * stops a sibling such as "cache2" from matching "cache"; the dir itself and any IOException
     * give false.
     */
    private boolean isInsideCacheDir(String path) {
        try {
            String base = new File(String.valueOf(cacheDir)).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Gives a FileProvider content URI under "<package>.provider" from API 23 (M) upward and a
     * plain file URI below that.
     */
    private Uri parUri(File file) {
        Uri imageUri;
        String authority = activity.getPackageName() + ".provider";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            imageUri = FileProvider.getUriForFile(activity, authority, file);
        } else {
            imageUri = Uri.fromFile(file);
        }
        return imageUri;
    }

    /**
     * 从相册选择视频 后 将视频文件转到 缓存文件夹 用于 前端上传时
     */
    public class CacheFileTask extends AsyncTask<String, Void, String> {

        private boolean copyFiled = false;
        /**
         * Captures the outer list at creation, so the copy uses that selection even after another
         * broadcast replaces mediaList.
         */
        private final List<LocalMedia> medias = mediaList;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Refreshed here as well, because the copy destination depends on it.
            cacheDir = activity.getApplicationContext().getExternalCacheDir();
            List<LocalMedia> mediaList = medias;
            for (int i = 0; i < mediaList.size(); i++) {
                String path = mediaList.get(i).getPath();
                int start = path.lastIndexOf("/") + 1;
                // The default name is a timestamp; it is replaced by the last path segment when
                // substring succeeds.
                String sName = "" + System.currentTimeMillis();
                try {
                    sName = path.substring(start, path.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (path == null) {
                    continue;
                }
                // Files that no longer exist are skipped.
                if (com.welveza.baseService.FileUtils.notExists(path)) {
                    continue;
                }
                File toFile = new File(path);
                // A file already directly in the cache dir is not copied onto itself.
                if (toFile.getParentFile().getAbsolutePath().equals(cacheDir.getAbsolutePath())) {
                    continue;
                }
                // The copy keeps the source file name, so upload calls can refer to it by that
                // name.
                String cachePath = cacheDir.toString() + "/" + sName;
                File cacheFile = new File(cachePath);
                // Content URIs are copied through the resolver using the engine's activity;
                // anything else is copied as a plain file.
                if (mediaList.get(i).getUri() != null && ContentResolver.SCHEME_CONTENT.equals(mediaList.get(i).getUri().getScheme())) {
                    com.welveza.baseService.FileUtils.copyFile(engine.getActivity(), mediaList.get(i).getUri(), Uri.fromFile(cacheFile));
                } else {
                    com.welveza.baseService.FileUtils.copyFile(toFile, cacheFile);
                }
            }
            // The result is only the input string echoed back, and nothing here reads it.
            return strings[0];
        }
    }

}
