/*
 * Plays a Speex stream through an Android AudioTrack. readData reads an 80-byte header whose
 * little-endian fields give the sample rate, which creates a 16-bit mono track, plus the bytes per
 * packet and the decode buffer length. It then loops, decoding each packet with Speex and writing
 * the PCM to the track. Pause and stop flags are set from other threads through synchronized
 * accessors and polled by that loop. Whatever way readData ends, its finally block stops and
 * releases the track, the codec and the stream.
 */
package com.welveza.xslaudiolib;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class SpeexDecoder {
    /**
     * Created and initialized at the start of readData, then closed and set to null in its finally
     * block.
     */
    protected Speex speexDecoder;
    private boolean paused = false;
    /**
     * Becomes true in readData's finally block or through setStop(true).
     */
    private boolean isStop = false;
    private InputStream mInputStream = null;
 /**
  * Created in initializeAndroidAudio only when the minimum buffer size is valid; while it is null,
  * readData skips decoding entirely.
  */
 private AudioTrack track;
   /**
    * Bytes read per packet, taken from header offset 64; 0 skips decoding silently, and values
    * outside 1 to 640 (the read buffer length) raise onDecoderError.
    */
   private  int nframes;
   /**
    * Length of the short buffer handed to decode, taken from header offset 56; it must be between
    * 1 and 640.
    */
   private  int frameSize;
    private SpeexDecoderListener mSpeexDecoderListener = null;


    public SpeexDecoderListener getSpeexDecoderListener() {
        return mSpeexDecoderListener;
    }

    public void setSpeexDecoderListener(SpeexDecoderListener mSpeexDecoderListener) {
        this.mSpeexDecoderListener = mSpeexDecoderListener;
    }

    public SpeexDecoder(File file) throws Exception {
        this(new FileInputStream(file));
    }

    public SpeexDecoder(InputStream inputStream) throws Exception {
        this.mInputStream = inputStream;
    }

    private  void initializeAndroidAudio(int sampleRate) throws Exception
    {
        // A negative result means the parameters are unsupported, so the listener gets
        // onDecoderError and track stays null.
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if(minBufferSize < 0){
            if(mSpeexDecoderListener!=null){
                mSpeexDecoderListener.onDecoderError();
            }
            return;
        }

        track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);
    }

    public synchronized  void setPaused(boolean paused)
    {
        this.paused = paused;
    }

    public synchronized boolean isPaused()
    {
        return  paused;
    }

    /**
     * Returns true while playback should continue, the inverse of the stored flag; the loop
     * conditions rely on that sense.
     */
    public synchronized boolean isStop() {
        return !isStop;
    }

    public synchronized void setStop(boolean stop) {
        isStop = stop;
    }

    /**
     * Blocks the calling thread until the stream ends, a stop is requested or an error occurs;
     * listener callbacks run on this same thread.
     */
    public  void readData() throws Exception
    {
        byte[] header = new byte[255];
        byte[] readData = new byte[640];
        short[] decodeData;
        int numDecoded = 0;
        speexDecoder = new Speex();
        speexDecoder.init();
        InputStream in = mInputStream;
        try {
            if (Thread.interrupted() ) {
                in.close();
                if (track != null) {
                    track.stop();
                }
                return;
            }
            // Waits in 100 ms steps while paused before the header is read; track is still null at
            // this point.
            while (isPaused()) {
                if (track != null) {
                    track.stop();
                }
                Thread.sleep(100);
            };
            //read head message
            if (in.read(header, 0, 80) == -1) {
                return;
            }
            // The header has to be parsed before play, since it creates the track at the stream's
            // own rate.
            readSpeexHeader(header, 0, 80);
            if(track!=null) {
                track.play();
                if(mSpeexDecoderListener!=null)
                {
                    mSpeexDecoderListener.onDecoderStart();
                }
                if (nframes != 0) {
                    if (nframes < 0 || nframes > readData.length
                            || frameSize <= 0 || frameSize > readData.length) {
                        if (mSpeexDecoderListener != null) {
                            mSpeexDecoderListener.onDecoderError();
                        }
                        return;
                    }
                    // Each iteration handles one packet of up to nframes bytes, and ends on end of
                    // stream or after setStop(true).
                    while ( isStop() && in.read(readData, 0, nframes) != -1) {
                        // A stop while paused ends the inner wait, play resumes once, the current
                        // packet is still decoded, and then the outer condition exits.
                        if (isPaused()) {
                            track.pause();
                            while (isPaused() && isStop()) {
                                Thread.sleep(100);
                            }
                            track.play();
                        }
                        decodeData = new short[frameSize];
                        numDecoded = speexDecoder.decode(readData, decodeData, decodeData.length);
                        // Only positive counts are written, capped at the buffer length, so a zero
                        // or negative decode result writes nothing.
                        if (numDecoded > 0) {
                            track.write(decodeData, 0, Math.min(numDecoded, decodeData.length));
                        }
                    }
                }
            }
        } catch(Exception e)
        {
            e.printStackTrace();
            if (mSpeexDecoderListener != null) {
                mSpeexDecoderListener.onDecoderError();
            }
        }
        finally {
            // Set on every exit path, so isStop() reports false once playback has ended.
            isStop = true;
            // The stopping and stopped callbacks fire only when a track was created.
            if(track!=null) {
                if (mSpeexDecoderListener != null) {
                    mSpeexDecoderListener.onDecoderStopping();
                }
                track.stop();
                track.release();
                track = null;
                if (mSpeexDecoderListener != null) {
                    mSpeexDecoderListener.onDecoderStopped();
                }
            }
            speexDecoder.close();
            speexDecoder = null;
            in.close();
        }
    }

    private boolean readSpeexHeader(byte[] packet, int offset, int bytes)
            throws Exception {
        if (bytes != 80) {
            return false;
        }
        byte all = packet[offset + 40];
        int rate = readInt(packet, offset + 36);
        int version = readInt(packet, offset + 48);
        nframes = readInt(packet, offset + 64);
        frameSize = readInt(packet, offset + 56);
        initializeAndroidAudio(rate);
        return true;
    }

    /**
     * Assembles a little-endian 32-bit int; for example, bytes 0x40, 0x1F, 0x00, 0x00 give 0x1F40,
     * which is 8000.
     */
    protected static int readInt(byte[] data, int offset) {
        return (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8)
                | ((data[offset + 2] & 0xFF) << 16)
                | ((data[offset + 3] & 0xFF) << 24);
    }


    public interface  SpeexDecoderListener{
        public  void onDecoderStart();
        public void onDecoderStopping();
        public void onDecoderStopped();
        public void onDecoderError();
    }
}
