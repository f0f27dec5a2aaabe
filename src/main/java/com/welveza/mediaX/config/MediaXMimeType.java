package com.welveza.mediaX.config;

import android.media.MediaMetadataRetriever;
import android.util.Log;

/**
 * The kinds of media the picker offers.
 */
public class MediaXMimeType {

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    public static int ofImage() {
        return TYPE_IMAGE;
    }

    public static int ofVideo() {
        return TYPE_VIDEO;
    }

    /** The length of a local video file in ms, 0 when it cannot be read. */
    public static int getLocalVideoDuration(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (RuntimeException e) {
            Log.e("MediaXMimeType", "duration of " + videoPath, e);
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
