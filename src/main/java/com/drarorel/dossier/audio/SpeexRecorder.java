/*
 * Captures microphone audio as 8000 Hz mono 16-bit PCM and feeds it in fixed frames to a
 * SpeexEncoder, which runs on its own thread and writes to the given file. run must execute on a
 * dedicated thread. It starts the encoder, blocks until setRecording(true), reads frames until
 * setRecording(false), then releases the recorder and stops the encoder. setPause only skips the
 * reads, so the loop keeps spinning while paused. The listener receives start, stopping and
 * stopped, or only handleException if anything threw.
 */
package com.drarorel.dossier.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.welveza.xslaudiolib.SpeexEncoder;
import com.welveza.xslaudiolib.SpeexRecorder.SpeexRecorderListener;

public class SpeexRecorder implements Runnable
{
    private static final String TAG = "SpeexRecorder";
    private final static int frequency = 8000;
    private static final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    private String fileName;
    private SpeexRecorderListener mSpeexRecorderListener;
    private boolean hasException;
    /**
     * Frame length in samples passed to the encoder on each read; 160 samples at 8000 Hz is 20 ms
     * of audio.
     */
    public static int packagesize = 160;

    public SpeexRecorder(String fileName){
        this.fileName = fileName;
    }

    private final Object mutex = new Object();
    private volatile boolean isRecording;
    private volatile boolean isPause;

    public void run(){

        SpeexEncoder encoder = new SpeexEncoder(fileName);
        Thread encoderThread = new Thread(encoder);
        AudioRecord recordInstance = null;
        try
        {
            encoder.setRecording(true);
            encoderThread.start();
            synchronized (mutex)
            {
                // Rechecks the flag in a loop so a spurious wakeup cannot start recording before
                // setRecording(true); calling setRecording(false) first leaves the thread waiting
                // here.
                while (!isRecording)
                {
                    mutex.wait();
                }
            }
            // The priority is raised only after the wait, once recording has actually been
            // requested.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            int bufferRead;
            int bufferSize = AudioRecord.getMinBufferSize(frequency,
                    AudioFormat.CHANNEL_IN_MONO, audioEncoding);
            short[] buffer = new short[packagesize];

            recordInstance = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    frequency, AudioFormat.CHANNEL_IN_MONO, audioEncoding,
                    bufferSize);
            recordInstance.startRecording();

            if (mSpeexRecorderListener != null){
                mSpeexRecorderListener.onRecorderStart();
            }
            while (isRecording){
                if (!isPause){
                    bufferRead = recordInstance.read(buffer, 0, packagesize);
                    encoder.putData(buffer, bufferRead);
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "record voice error: " + e.toString());
            hasException = true;
        } finally
        {
            // On failure the stopping and stopped callbacks are skipped and only handleException
            // fires; recordInstance is still null if the exception happened before it was created.
            if (hasException) {
                encoder.setRecording(false);
                if (null != recordInstance)
                {
                    recordInstance.release();
                }
                if (mSpeexRecorderListener != null){
                    mSpeexRecorderListener.handleException();
                }
            }else {
                stopRecord(encoder, recordInstance);
            }
        }

    }

    private void stopRecord(SpeexEncoder encoder, AudioRecord recordInstance) {
        if (mSpeexRecorderListener != null){
            mSpeexRecorderListener.onRecorderStopping();
        }
        encoder.setRecording(false);
        if (null != recordInstance)
        {
            recordInstance.release();
        }
        if (mSpeexRecorderListener != null){
            mSpeexRecorderListener.onRecorderStopped();
        }
    }

    public void setSpeexRecorderListener(SpeexRecorderListener speexRecorderListener){
        this.mSpeexRecorderListener = speexRecorderListener;
    }


    public void setRecording(boolean isRecording)
    {
        synchronized (mutex)
        {
            this.isRecording = isRecording;
            // Only true wakes the waiting run; stopping relies on the read loop rechecking the
            // volatile flag.
            if (this.isRecording)
            {
                mutex.notify();
            }
        }
    }

    public boolean isPause() {
        return isPause;
    }

    public void setPause(boolean isPause) {
        this.isPause = isPause;
    }
}
