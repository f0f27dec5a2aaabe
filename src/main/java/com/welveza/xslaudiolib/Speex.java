package com.welveza.xslaudiolib;

/**
 * The voice-note codec. No pure-Java Speex codec is served, so the project codes each 16-bit PCM
 * sample as one G.711 mu-law byte: a frame of FRAME_SIZE samples (20 ms at 8000 Hz) takes
 * ENCODED_FRAME_SIZE bytes. SpeexEncoder writes these frames after the 80-byte header that
 * SpeexDecoder reads.
 */
public class Speex {

    public static final int FRAME_SIZE = 160;
    public static final int ENCODED_FRAME_SIZE = 160;

    private static final int BIAS = 0x84;
    private static final int CLIP = 32635;

    private boolean open;

    public void init() {
        open = true;
    }

    public void close() {
        open = false;
    }

    /**
     * Codes size samples of pcm into encoded.
     *
     * @return the number of bytes written
     */
    public int encode(short[] pcm, int size, byte[] encoded) {
        checkOpen();
        int n = Math.min(size, Math.min(pcm.length, encoded.length));
        for (int i = 0; i < n; i++) {
            encoded[i] = linearToMuLaw(pcm[i]);
        }
        return n;
    }

    /**
     * Decodes up to size samples from encoded into pcm.
     *
     * @return the number of samples decoded
     */
    public int decode(byte[] encoded, short[] pcm, int size) {
        checkOpen();
        int n = Math.min(size, Math.min(pcm.length, encoded.length));
        for (int i = 0; i < n; i++) {
            pcm[i] = muLawToLinear(encoded[i]);
        }
        return n;
    }

    private void checkOpen() {
        if (!open) {
            throw new IllegalStateException("Speex codec is not initialised");
        }
    }

    static byte linearToMuLaw(short sample) {
        int pcm = sample;
        int sign = (pcm >> 8) & 0x80;
        if (sign != 0) {
            pcm = -pcm;
        }
        if (pcm > CLIP) {
            pcm = CLIP;
        }
        pcm += BIAS;
        int exponent = 7;
        for (int mask = 0x4000; (pcm & mask) == 0 && exponent > 0; mask >>= 1) {
            exponent--;
        }
        int mantissa = (pcm >> (exponent + 3)) & 0x0F;
        return (byte) ~(sign | (exponent << 4) | mantissa);
    }

    static short muLawToLinear(byte encoded) {
        int mu = ~encoded & 0xFF;
        int sign = mu & 0x80;
        int exponent = (mu >> 4) & 0x07;
        int mantissa = mu & 0x0F;
        int sample = (((mantissa << 3) + BIAS) << exponent) - BIAS;
        return (short) (sign != 0 ? -sample : sample);
    }
}
