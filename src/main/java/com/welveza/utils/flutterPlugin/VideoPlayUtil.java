package com.welveza.utils.flutterPlugin;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.http.HttpServese;
import com.obleren.cloudplugin.XSLCloudAcadePluginInterface.PlayAudioCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Plays the audio of a Flutter page: the file is downloaded once into the cache, then played.
 * The callback hears "playing", "completed" or "error" on the main thread. One audio plays at a
 * time.
 */
public class VideoPlayUtil {

    private static final String TAG = "VideoPlayUtil";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private String currentUrl;

    public void downloadAndPlayAudio(String audioUrl, PlayAudioCallBack callBack) {
        stopAudio();
        currentUrl = audioUrl;
        new Thread(() -> {
            try {
                File file = download(audioUrl);
                mainHandler.post(() -> {
                    if (audioUrl.equals(currentUrl)) {
                        play(file, callBack);
                    }
                });
            } catch (IOException e) {
                Log.e(TAG, "download " + audioUrl, e);
                mainHandler.post(() -> callBack.callBack("error"));
            }
        }, TAG).start();
    }

    public void stopAudio() {
        currentUrl = null;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void play(File file, PlayAudioCallBack callBack) {
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnCompletionListener(mp -> {
            stopAudio();
            callBack.callBack("completed");
        });
        player.setOnErrorListener((mp, what, extra) -> {
            stopAudio();
            callBack.callBack("error");
            return true;
        });
        try {
            player.setDataSource(file.getAbsolutePath());
            player.prepare();
            player.start();
            callBack.callBack("playing");
        } catch (IOException | IllegalStateException e) {
            Log.e(TAG, "play " + file, e);
            stopAudio();
            callBack.callBack("error");
        }
    }

    private static File download(String audioUrl) throws IOException {
        File dir = new File(XSLApplicationLike.getInstance().getCacheDir(), "flutterAudio");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, Integer.toHexString(audioUrl.hashCode()) + suffix(audioUrl));
        if (file.length() > 0) {
            return file;
        }
        InputStream in = HttpServese.downloadFile(audioUrl);
        if (in == null) {
            throw new IOException("download failed: " + audioUrl);
        }
        File part = new File(dir, file.getName() + ".part");
        try (InputStream input = in; OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
        }
        if (!part.renameTo(file)) {
            throw new IOException("cannot write " + file);
        }
        return file;
    }

    private static String suffix(String url) {
        String path = url.split("[?#]")[0];
        int dot = path.lastIndexOf('.');
        return dot > path.lastIndexOf('/') ? path.substring(dot) : "";
    }
}
