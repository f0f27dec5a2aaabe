/*
 * Lets JavaScript open the native audio player through the module name XSLRNAudioPlugin. play
 * first requests storage permission. It then reads the url, plus an optional title, recordUid,
 * patientId and duration, from the argument map, derives a local file path from the url, and
 * starts PlayAudioActivity with these as extras. The promise resolves once the activity is started
 * and rejects with E_PERMISSION_DENIED on denial.
 */
package com.seltetro.rn.modules;

import android.content.Intent;

import com.drarorel.dossier.util.IOUtils;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.seltetro.patient.recordlist.audio.PlayAudioActivity;
import com.obleren.xDesign.permission.XPermissionUtils;

/**
 * 播放录音
 */

public class XSLAudioPlayModule extends ReactContextBaseJavaModule {
    private static final String NAME = "XSLRNAudioPlugin";

    public XSLAudioPlayModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void play(final ReadableMap map, final Promise promise) {
        XPermissionUtils.checkAndRequestStoragePermission(getCurrentActivity(), new XPermissionUtils.XPermissionCallback() {
            @Override
            public void onGranted() {
                String remoteFilePath = map.getString("url");
                String localFileName = map.hasKey("title") ? map.getString("title") : "";
                // The file name is the text after the last "%2F", so ".../audio%2Fabc.spx" gives
                // "abc.spx". Without "%2F", lastIndexOf returns -1 and the name starts at index 2
                // of the url.
                String fileName = remoteFilePath.substring(remoteFilePath.lastIndexOf("%2F") + 3, remoteFilePath.length());
                String audioRecord = map.hasKey("recordUid") ? map.getString("recordUid") : "";
                // Missing optional keys fall back to an empty string or to 0.
                int patientId = map.hasKey("patientId") ? map.getInt("patientId") : 0;
                // duration arrives as a string and is parsed with Integer.valueOf, which throws
                // NumberFormatException on non-numeric text.
                int duration = map.hasKey("duration") ? Integer.valueOf(map.getString("duration")) : 0;
                Intent playAudioIntent = new Intent(getCurrentActivity(), PlayAudioActivity.class);
                playAudioIntent.putExtra("local_file_path", IOUtils.getLocalFilePath(fileName));
                playAudioIntent.putExtra("remote_file_url", remoteFilePath);
                playAudioIntent.putExtra("local_file_name", localFileName);
                playAudioIntent.putExtra("audio_record", audioRecord);
                playAudioIntent.putExtra("KEY_PATIENT_ID", patientId);
                playAudioIntent.putExtra("duration", duration);
                playAudioIntent.putExtra("isFromReactNative", true);
                getCurrentActivity().startActivity(playAudioIntent);
                // A null promise is tolerated on both paths.
                if (promise != null) promise.resolve(null);
            }

            @Override
            public void onDenied() {
                if (promise != null) promise.reject("E_PERMISSION_DENIED", "Storage permission denied");
            }
        });

    }

    @Override
    public String getName() {
        return NAME;
    }
}
