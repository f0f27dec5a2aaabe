package com.welveza.xslwebview.plugins;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarorel.dossier.activity.BrowseImageActivity;
import com.welveza.cloud.domain.UploadCredentials;
import com.welveza.mediaX.MediaX;
import com.welveza.mediaX.config.MediaXMimeType;
import com.welveza.mediaX.entity.LocalMedia;
import com.welveza.mediaX.tools.MediaUtils;
import com.welveza.xslimagelib.util.FileUploadUtil;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Images for the page:
 * <ul>
 * <li>selectImage / takePicture {limit}: pick from the album or take with the camera; the images
 * are copied into the external cache directory and answered as {images:[{filename, thumbnail}]};</li>
 * <li>selectPatientPicture {limit, patientId}: a subclass opens the patient's pictures, answered as selectImage;</li>
 * <li>previewImage {urls[], index}: full-screen viewer;</li>
 * <li>uploadImageV2 {images[] (cache file names), scene}: upload, answered as
 * {result:true, imageUrls:[{imageUrl}]}.</li>
 * </ul>
 * Picks arrive later as the "com.media.selected" broadcast, so the latest callbackId is kept.
 */
public class XSLImagePlugin extends XSLWebViewPlugin {

    private static final String NAME = "XSLImagePlugin";
    private static final int THUMBNAIL_SIDE = 340;

    private String callbackId;
    /** Set while a pick of this plugin is open, so picks of other screens are not answered. */
    private boolean picking;
    private final BroadcastReceiver selectImageReceiver;

    public XSLImagePlugin(XSLWebViewInterface engine) {
        super(engine);
        selectImageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!picking || intent.getIntExtra("type", 0) != MediaXMimeType.ofImage()) {
                    return;
                }
                picking = false;
                @SuppressWarnings("unchecked")
                List<LocalMedia> medias = (List<LocalMedia>) intent.getSerializableExtra("path");
                answerImages(medias);
            }
        };
        LocalBroadcastManager.getInstance(activity.getApplicationContext())
                .registerReceiver(selectImageReceiver, new IntentFilter("com.media.selected"));
    }

    @Override
    public void exec(String callbackId, String function, String params) {
        JSONObject object;
        try {
            object = new JSONObject(params);
        } catch (JSONException e) {
            reportParamsError(callbackId);
            return;
        }
        switch (function) {
            case "selectImage":
            case "takePicture":
                this.callbackId = callbackId;
                picking = true;
                MediaX.create(activity)
                        .openGallery(MediaXMimeType.ofImage())
                        .maxSelectNum(Math.max(1, object.optInt("limit", 1)))
                        .minSelectNum(1)
                        .isCamera(true)
                        .selectionMode(2)
                        .forResult(188);
                break;
            case "selectPatientPicture":
                this.callbackId = callbackId;
                picking = true;
                break;
            case "previewImage":
                ArrayList<String> urls = new ArrayList<>();
                JSONArray array = object.optJSONArray("urls");
                for (int i = 0; array != null && i < array.length(); i++) {
                    urls.add(array.optString(i));
                }
                BrowseImageActivity.go(activity, urls, object.optInt("index", 0), false);
                engine.invokeJsCallback(callbackId, true, "{}");
                break;
            case "uploadImageV2":
                upload(callbackId, object);
                break;
            default:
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
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(selectImageReceiver);
        super.destroy();
    }

    private File cacheDir() {
        return activity.getApplicationContext().getExternalCacheDir();
    }

    private void answerImages(List<LocalMedia> medias) {
        JSONArray images = new JSONArray();
        try {
            for (int i = 0; medias != null && i < medias.size(); i++) {
                File source = new File(medias.get(i).getPath());
                File cached = new File(cacheDir(), source.getName());
                if (!source.getCanonicalPath().equals(cached.getCanonicalPath())) {
                    copy(source, cached);
                }
                JSONObject image = new JSONObject();
                image.put("filename", cached.getName());
                image.put("thumbnail", "data:image/jpeg;base64," + MediaUtils.bitmapToBase64(thumbnail(cached.getPath())));
                images.put(image);
            }
            JSONObject result = new JSONObject();
            result.put("images", images);
            engine.invokeJsCallback(callbackId, true, result.toString());
        } catch (IOException | JSONException e) {
            engine.invokeJsCallback(callbackId, false, "{\"error\":\"image not readable\"}");
        }
    }

    private static Bitmap thumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= THUMBNAIL_SIDE && options.outHeight / (sample * 2) >= THUMBNAIL_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    private void upload(String callbackId, JSONObject object) {
        List<String> paths = new ArrayList<>();
        JSONArray names = object.optJSONArray("images");
        try {
            String base = cacheDir().getCanonicalPath() + File.separator;
            for (int i = 0; names != null && i < names.length(); i++) {
                File file = new File(cacheDir(), names.optString(i));
                // only files inside the cache directory are sent
                if (file.getCanonicalPath().startsWith(base)) {
                    paths.add(file.getPath());
                }
            }
        } catch (IOException e) {
            reportParamsError(callbackId);
            return;
        }
        FileUploadUtil.uploadFiles(activity, paths, object.optString("scene", ""), new FileUploadUtil.UploadFinish() {
            @Override
            public void uploadStart() {
            }

            @Override
            public void uploadSuccess(List<UploadCredentials.FileInfo> fileInfos) {
                activity.runOnUiThread(() -> {
                    try {
                        JSONArray imageUrls = new JSONArray();
                        for (UploadCredentials.FileInfo info : fileInfos) {
                            imageUrls.put(new JSONObject().put("imageUrl", info.getFileUrl()));
                        }
                        engine.invokeJsCallback(callbackId, true,
                                new JSONObject().put("result", true).put("imageUrls", imageUrls).toString());
                    } catch (JSONException e) {
                        engine.invokeJsCallback(callbackId, false, null);
                    }
                });
            }

            @Override
            public void uploadFailure(String error) {
                activity.runOnUiThread(() -> engine.invokeJsCallback(callbackId, false, null));
            }
        });
    }
}
