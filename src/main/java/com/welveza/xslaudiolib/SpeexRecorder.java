package com.welveza.xslaudiolib;

/**
 * The voice-note recorder under this library's name: it is com.drarorel.dossier.audio.SpeexRecorder
 * (microphone capture on its own thread, handed to a SpeexEncoder), plus the listener type that
 * recorder reports to.
 */
public class SpeexRecorder extends com.drarorel.dossier.audio.SpeexRecorder {

    public SpeexRecorder(String fileName) {
        super(fileName);
    }

    public interface SpeexRecorderListener {
        void onRecorderStart();

        void onRecorderStopping();

        void onRecorderStopped();

        void handleException();
    }
}
