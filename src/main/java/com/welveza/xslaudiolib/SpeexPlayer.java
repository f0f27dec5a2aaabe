package com.welveza.xslaudiolib;

import android.util.Log;

import java.io.File;

/**
 * Plays a voice note written by SpeexEncoder on its own thread through SpeexDecoder. The
 * listener, which may be set after startPlay, hears the decoder's start, stop and errors.
 */
public class SpeexPlayer {

    private static final String TAG = "SpeexPlayer";

    private final String fileName;
    private volatile SpeexDecoder.SpeexDecoderListener listener;
    private volatile SpeexDecoder decoder;
    private volatile boolean isPlaying;
    private volatile boolean stopRequested;

    public SpeexPlayer(String fileName) {
        this.fileName = fileName;
    }

    public void setSpeexDecoderListener(SpeexDecoder.SpeexDecoderListener listener) {
        this.listener = listener;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void startPlay() {
        isPlaying = true;
        new Thread(() -> {
            try {
                decoder = new SpeexDecoder(new File(fileName));
                decoder.setSpeexDecoderListener(new SpeexDecoder.SpeexDecoderListener() {
                    @Override
                    public void onDecoderStart() {
                        SpeexDecoder.SpeexDecoderListener l = listener;
                        if (l != null) {
                            l.onDecoderStart();
                        }
                    }

                    @Override
                    public void onDecoderStopping() {
                        SpeexDecoder.SpeexDecoderListener l = listener;
                        if (l != null) {
                            l.onDecoderStopping();
                        }
                    }

                    @Override
                    public void onDecoderStopped() {
                        isPlaying = false;
                        SpeexDecoder.SpeexDecoderListener l = listener;
                        if (l != null) {
                            l.onDecoderStopped();
                        }
                    }

                    @Override
                    public void onDecoderError() {
                        SpeexDecoder.SpeexDecoderListener l = listener;
                        if (l != null) {
                            l.onDecoderError();
                        }
                    }
                });
                if (stopRequested) {
                    decoder.setStop(true);
                }
                decoder.readData();
            } catch (Exception e) {
                Log.e(TAG, "play " + fileName, e);
                SpeexDecoder.SpeexDecoderListener l = listener;
                if (l != null) {
                    l.onDecoderError();
                }
            } finally {
                isPlaying = false;
            }
        }, TAG).start();
    }

    public void stopPlay() {
        stopRequested = true;
        SpeexDecoder d = decoder;
        if (d != null) {
            d.setStop(true);
        }
        isPlaying = false;
    }
}
