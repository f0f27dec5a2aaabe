/*
 * Plays one audio source at a time through a lazily created shared instance. play releases any
 * current player before building a new one, which prepares asynchronously and reports through the
 * caller's listeners. The other methods act on the current player, and they do nothing or return 0
 * once stop has cleared it.
 */
package com.welveza.followup.dialPhone.callRecord;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class PhoneCallPlayer {
    private static PhoneCallPlayer instance = null;
    private MediaPlayer mediaPlayer;

    private PhoneCallPlayer() {
    }

    public static PhoneCallPlayer getInstance() {
        if (instance == null) {
            instance = new PhoneCallPlayer();
        }
        return instance;
    }

    public void play(final String src, final MediaPlayer.OnCompletionListener completionListener,
                     final MediaPlayer.OnPreparedListener preparedListener,
                     final MediaPlayer.OnErrorListener errorListener) {
        // Releasing first keeps a single MediaPlayer alive, and the old player's listeners go with
        // it.
        stop();
        doPlay(src, completionListener, preparedListener, errorListener);
    }

    private void doPlay(final String src, MediaPlayer.OnCompletionListener completionListener,
                        MediaPlayer.OnPreparedListener preparedListener,
                        MediaPlayer.OnErrorListener errorListener) {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setDataSource(src);
            // Returns at once; start must wait for the prepared listener, because a MediaPlayer
            // cannot play before it is prepared.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            if (errorListener != null) {
                // A setDataSource failure is reported as error what 0, extra 0, with the
                // unprepared player.
                errorListener.onError(mediaPlayer, 0, 0);
            }
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void stop() {
        if (null == mediaPlayer) {
            return;
        }
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
    }

    public void start() {
        if (null == mediaPlayer) {
            return;
        }
        mediaPlayer.start();
    }

    public void pause() {
        if (null == mediaPlayer) {
            return;
        }
        mediaPlayer.pause();
    }

    /**
     * This value and getcurrentduring are MediaPlayer milliseconds, widened to long.
     */
    public long getduring() {
        if (null == mediaPlayer) {
            return 0;
        }
        return mediaPlayer.getDuration();
    }

    public long getcurrentduring() {
        if (null == mediaPlayer) {
            return 0;
        }
        return mediaPlayer.getCurrentPosition();
    }

    public int position(int inputvalue) {
        // Returns inputvalue unchanged when a player exists and 0 otherwise.
        return null == mediaPlayer ? 0 : inputvalue;
    }

    public void curento(int so) {
        if (null == mediaPlayer) {
            return;
        }
        // so is a position in milliseconds, as MediaPlayer.seekTo takes.
        mediaPlayer.seekTo(so);
    }
}
