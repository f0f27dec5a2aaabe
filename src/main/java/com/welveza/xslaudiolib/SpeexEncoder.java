package com.welveza.xslaudiolib;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Writes a voice note: run() on its own thread takes the PCM that putData queues, codes it in
 * frames of Speex.FRAME_SIZE samples and writes them after an 80-byte header (the layout that
 * SpeexDecoder reads: sample rate at 36, frame size at 56, bytes per frame at 64). It ends once
 * setRecording(false) has been called and the queue is drained.
 */
public class SpeexEncoder implements Runnable {

    private static final String TAG = "SpeexEncoder";
    private static final int SAMPLE_RATE = 8000;
    private static final int HEADER_SIZE = 80;

    private final String fileName;
    private final LinkedBlockingQueue<short[]> queue = new LinkedBlockingQueue<>();
    private volatile boolean isRecording;

    public SpeexEncoder(String fileName) {
        this.fileName = fileName;
    }

    /** Queues the first size samples of data (the array may be reused by the caller). */
    public void putData(short[] data, int size) {
        if (size > 0) {
            queue.offer(Arrays.copyOf(data, size));
        }
    }

    public void setRecording(boolean isRecording) {
        this.isRecording = isRecording;
    }

    public boolean isRecording() {
        return isRecording;
    }

    @Override
    public void run() {
        Speex speex = new Speex();
        speex.init();
        short[] frame = new short[Speex.FRAME_SIZE];
        byte[] encoded = new byte[Speex.ENCODED_FRAME_SIZE];
        int filled = 0;
        try (OutputStream out = new FileOutputStream(fileName)) {
            out.write(header());
            while (isRecording || !queue.isEmpty()) {
                short[] data = queue.poll(20, TimeUnit.MILLISECONDS);
                if (data == null) {
                    continue;
                }
                int offset = 0;
                while (offset < data.length) {
                    int n = Math.min(frame.length - filled, data.length - offset);
                    System.arraycopy(data, offset, frame, filled, n);
                    filled += n;
                    offset += n;
                    if (filled == frame.length) {
                        out.write(encoded, 0, speex.encode(frame, frame.length, encoded));
                        filled = 0;
                    }
                }
            }
            if (filled > 0) {
                Arrays.fill(frame, filled, frame.length, (short) 0);
                out.write(encoded, 0, speex.encode(frame, frame.length, encoded));
            }
        } catch (IOException | InterruptedException e) {
            Log.e(TAG, "encode " + fileName, e);
        } finally {
            speex.close();
        }
    }

    private static byte[] header() {
        byte[] header = new byte[HEADER_SIZE];
        byte[] magic = "Speex   ".getBytes();
        System.arraycopy(magic, 0, header, 0, magic.length);
        writeInt(header, 32, HEADER_SIZE);
        writeInt(header, 36, SAMPLE_RATE);
        writeInt(header, 48, 1);
        writeInt(header, 56, Speex.FRAME_SIZE);
        writeInt(header, 64, Speex.ENCODED_FRAME_SIZE);
        return header;
    }

    private static void writeInt(byte[] data, int offset, int value) {
        data[offset] = (byte) value;
        data[offset + 1] = (byte) (value >> 8);
        data[offset + 2] = (byte) (value >> 16);
        data[offset + 3] = (byte) (value >> 24);
    }
}
