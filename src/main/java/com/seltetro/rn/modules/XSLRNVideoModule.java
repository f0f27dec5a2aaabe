/*
 * Bridges video recording and playback for JavaScript under the name XSLRNVideoRecordPlugin.
 * record requests storage, camera and audio permission, then opens VideoDispatchActivity for a
 * single video capped at the requested length. play requests storage permission, then opens
 * PlayVideoActivity with remote and local paths for the video and its screenshot. Neither method
 * takes a promise or reports back to JS, and a denied permission does nothing.
 */
package com.seltetro.rn.modules;

import android.content.Intent;

import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.IOUtils;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.seltetro.patient.recordlist.video.PlayVideoActivity;
import com.seltetro.tools.VideoDispatchActivity;
import com.welveza.utils.PermissionUtils;
import com.obleren.xDesign.permission.XPermissionUtils;

public class XSLRNVideoModule extends ReactContextBaseJavaModule {
    private static final String NAME = "XSLRNVideoRecordPlugin";

    public XSLRNVideoModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void record(final ReadableMap map) {
        PermissionUtils.checkStorageAndCameraAndAudio(getCurrentActivity(), new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                // limittime is read without a hasKey check, so JS must always pass it; it is in
                // seconds and converted to milliseconds, so 15 becomes 15000.
                int limitTime = map.getInt("limittime");
                Intent intent = new Intent(getCurrentActivity(), VideoDispatchActivity.class);
                intent.putExtra("action_type", 2);
                intent.putExtra("video_count_limit", 1);
                intent.putExtra("video_duration_limit", limitTime * 1000);
                getCurrentActivity().startActivity(intent);
            }

            @Override
            public void onDenied() {

            }
        });

    }

    @ReactMethod
    public void play(final ReadableMap map) {
        XPermissionUtils.checkAndRequestStoragePermission(getCurrentActivity(), new XPermissionUtils.XPermissionCallback() {
            @Override
            public void onGranted() {
                map.keySetIterator();
                // The nested summary map supplies url, screenshotsUrl and title, while recordUid
                // comes from the outer map.
                ReadableMap summary = map.getMap("summary");

                String recordUid = map.getString("recordUid");
                String videoUrl = summary.getString("url");
                String screenshotUrl = summary.getString("screenshotsUrl");
                String title = summary.getString("title");
                Intent playVideoIntent = new Intent(getCurrentActivity(), PlayVideoActivity.class);
                // Both remote URLs go through AppUrls.getRedirectUrl with the same
                // "content.gpatient.file" argument.
                playVideoIntent.putExtra("remote_screenshot_path",
                        AppUrls.getRedirectUrl(getCurrentActivity(),
                                screenshotUrl,
                                "content.gpatient.file"));
                playVideoIntent.putExtra("remote_file_url",
                        AppUrls.getRedirectUrl(getCurrentActivity(),
                                videoUrl,
                                "content.gpatient.file"));

                // Local paths are derived from the raw URLs as given by JS, not from the
                // redirected ones.
                playVideoIntent.putExtra("local_screenshot_path", IOUtils.getLocalFilePath(screenshotUrl));
                playVideoIntent.putExtra("local_file_path", IOUtils.getLocalFilePath(videoUrl));
                playVideoIntent.putExtra("video_id", recordUid);
                playVideoIntent.putExtra("video_title", title);
                playVideoIntent.putExtra("isFromReactNative", true);
                getCurrentActivity().startActivity(playVideoIntent);
            }

            @Override
            public void onDenied() {

            }
        });

    }

    @Override
    public String getName() {
        return NAME;
    }
}
