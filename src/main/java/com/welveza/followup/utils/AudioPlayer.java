/*
 * Plays one audio clip at a time through a single MediaPlayer held by a lazily created singleton.
 * Callers set a Context and then call play, which releases any earlier player and starts
 * asynchronous preparation. The caller's prepared listener runs once the clip is ready, and start
 * begins playback. The Context supplies the redirected address and the X- request headers sent for
 * http sources.
 */
package com.welveza.followup.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.obleren.base.utils.UserCenterUtil;

import java.io.IOException;
import java.util.HashMap;

public class AudioPlayer {

    private static AudioPlayer instance;

    /**
     * Null before the first play, after stop, and after setup fails with IOException.
     */
    private MediaPlayer mediaPlayer;

    private Context context;

    private AudioPlayer() {
    }

    public static AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    public AudioPlayer setContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * Stopping first releases the previous player before a new one replaces the field.
     */
    public void play(String url, MediaPlayer.OnCompletionListener completionListener, MediaPlayer.OnPreparedListener preparedListener) {
        stop();
        doPlay(url, completionListener, preparedListener);
    }

    private void doPlay(String url, MediaPlayer.OnCompletionListener completionListener, MediaPlayer.OnPreparedListener preparedListener) {
        try {

            HashMap<String, String> map = new HashMap<>();
            String imgRedirectUrl = ImageUtil.getImgRedirectUrl(context, url);
            Uri uri = Uri.parse(imgRedirectUrl);
            // With no context the header map stays empty.
            if (null != context) {
                map.put("X-Security-Id", UserCenterUtil.getSecurityId(context));
                map.put("X-Trace-Id", UserCenterUtil.getTraceId());
                map.put("X-User-Agent", UserCenterUtil.getUserAgent(context));
                map.put("X-User-Token", UserCenterUtil.getUserToken(context));
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);// 设置播放类型
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnPreparedListener(preparedListener);
            // Addresses starting with "http", which includes https, are streamed with the header
            // map. Anything else goes to the single-string setDataSource.
            if (imgRedirectUrl.startsWith("http")) {
                mediaPlayer.setDataSource(context, uri, map);
            } else {
                mediaPlayer.setDataSource(imgRedirectUrl);
            }
            // Returns at once; sound starts only when start is called after preparation.
            mediaPlayer.prepareAsync();

        } catch (IOException e) {
            // Only IOException is handled here: the player is released and cleared, so isPlaying
            // then reports false.
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }


    /**
     * Any current player is released and cleared; one that is playing is stopped first.
     */
    public void stop() {
        if (mediaPlayer != null) {
            // Skips stop when nothing is playing, for example while the player is still preparing.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Needs a player; after stop or a failed setup the field is null and this throws
     * NullPointerException.
     */
    public void start() {
        mediaPlayer.start();
    }
}
