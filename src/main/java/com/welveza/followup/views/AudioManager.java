package com.welveza.followup.views;

import android.media.MediaRecorder;

import com.welveza.followup.application.XSLApplicationLike;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * Records one voice message at a time into the app's cache ("voice/<uuid>.amr"). release() keeps
 * the file for sending; cancel() discards it.
 */
public class AudioManager {
    private static AudioManager instance;

    private MediaRecorder recorder;
    private String currentFilePath;

    private AudioManager() {
    }

    public static synchronized AudioManager getInstance() {
        if (instance == null) {
            instance = new AudioManager();
        }
        return instance;
    }

    /** Starts a new recording; throws when the file or the microphone cannot be opened. */
    public void prepareAudio() throws IOException {
        File dir = new File(XSLApplicationLike.getInstance().getCacheDir(), "voice");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        File file = new File(dir, UUID.randomUUID().toString() + ".amr");
        currentFilePath = file.getAbsolutePath();
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(currentFilePath);
        recorder.prepare();
        recorder.start();
    }

    /** The loudness now, from 1 to maxLevel; 1 when not recording. */
    public int getVoiceLevel(int maxLevel) {
        if (recorder == null) {
            return 1;
        }
        try {
            return maxLevel * recorder.getMaxAmplitude() / 32768 + 1;
        } catch (Exception e) {
            return 1;
        }
    }

    /** Stops recording and keeps the file. */
    public void release() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
    }

    /** Stops recording and deletes the file. */
    public void cancel() {
        release();
        if (currentFilePath != null) {
            new File(currentFilePath).delete();
            currentFilePath = null;
        }
    }

    public String getCurrentFilePath() {
        return currentFilePath;
    }
}
