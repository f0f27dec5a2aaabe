/*
 * Joins a list of media files into one MP4 on a background thread, then reports the result on the
 * main thread. The first file must hold both a video and an audio track, and their formats become
 * the output's two tracks. Every file is then copied in list order, alternating video and audio
 * samples by timestamp, with each file's timestamps shifted past the end of the previous one. Any
 * exception is caught, its message kept in failedReason, and onPostExecute passes either success
 * or that reason to the callback.
 */
package io.pelvano.gopro.videoUtil;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.AsyncTask;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * 音视频的合成类
 */
public class VideoComposeTask extends AsyncTask<String, Integer, Boolean> {

    private final String TAG = "VideoComposerTask";
    private MediaMuxer mMuxer;
    /**
     * The read buffer holds one sample at a time, so this 1 MiB capacity bounds the sample size
     * that can be copied.
     */
    private static final int WRITE_BUF_SIZE = 1024 * 1024;

    /**
     * Kept empty until something fails; the muxer-stop handler only fills it in when no earlier
     * reason was recorded.
     */
    private String failedReason = "";
    private int mOutVideoTrackIndex;
    private int mOutAudioTrackIndex;
    private List<String> mVideoList;
    private String mOutFilename;
    private ByteBuffer mReadBuf;

    private Callback callback;

    private MediaFormat mVideoFormat;
    private MediaFormat mAudioFormat;

    /**
     * list holds the input paths in join order and s is the output MP4 path.
     */
    public VideoComposeTask(List<String> list, String s, Callback callback) {
        this.callback = callback;
        this.mVideoList = list;
        this.mOutFilename = s;
        mReadBuf = ByteBuffer.allocate(WRITE_BUF_SIZE);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        MediaExtractor videoExtractor = null;
        MediaExtractor audioExtractor = null;
        try {
            boolean hasVideo = false;
            boolean hasAudio = false;
            boolean bRet = false;
            long ptsOffset = 0; // presentationTimeUs us to add for each sample
            // Only the first file determines the output track formats
            for (String fname : mVideoList) {
                MediaExtractor extractor = new MediaExtractor();
                extractor.setDataSource(fname);
                int idx = selectTrack(extractor, "video/");
                if (idx < 0) {
                    extractor.release();
                    throw new Exception("No video track found in " + fname);
                }
                extractor.selectTrack(idx);

                //视频MediaFormat
                mVideoFormat = extractor.getTrackFormat(idx);

                idx = selectTrack(extractor, "audio/");
                if (idx < 0) {
                    extractor.release();
                    throw new Exception("No audio track found in " + fname);
                }
                extractor.selectTrack(idx);
                //音频MediaFormat
                mAudioFormat = extractor.getTrackFormat(idx);
                extractor.release();
                hasVideo = true;
                hasAudio = true;
                break;
            }
            mMuxer = new MediaMuxer(mOutFilename,
                    MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            // Video is added before audio, and the muxer's returned indexes are kept to route
            // samples below.
            if (hasVideo && hasAudio) {
                mOutVideoTrackIndex = mMuxer.addTrack(mVideoFormat);
                mOutAudioTrackIndex = mMuxer.addTrack(mAudioFormat);
            }else {
                throw new Exception("no videoFormat or audioFaormat");
            }

          // MediaMuxer needs all tracks added before start and start before any writeSampleData.
          mMuxer.start();
            for (String fname : mVideoList) {
                // write one file to mMuxer
                videoExtractor = new MediaExtractor();
                videoExtractor.setDataSource(fname);
                int videoIndex = selectTrack(videoExtractor, "video/");
                if (videoIndex < 0) {
                    hasVideo = false;
                } else {
                    hasVideo = true;
                    videoExtractor.selectTrack(videoIndex);
                }
                audioExtractor = new MediaExtractor();
                audioExtractor.setDataSource(fname);
                int audioIndex = selectTrack(audioExtractor, "audio/");
                if (audioIndex < 0) {
                    hasAudio = false;
                } else {
                    hasAudio = true;
                    audioExtractor.selectTrack(audioIndex);
                }
                long videoPts = 0;
                long audioPts = 0;
                while (hasVideo || hasAudio) {
                    int index;
                    long pts = 0;
                    MediaExtractor m;
                    int track;
                    // Take video when audio is finished or runs more than 50 ms ahead, otherwise audio.
                    if (hasVideo && audioPts - videoPts > 50 * 1000 || !hasAudio) {
                        track = videoIndex;
                        m = videoExtractor;
                        index = mOutVideoTrackIndex;
                    } else {
                        track = audioIndex;
                        m = audioExtractor;
                        index = mOutAudioTrackIndex;
                    }
                    // Rewinding puts the position back at 0 so the sample is read into the start
                    // of the buffer.
                    mReadBuf.rewind();
                    int size = m.readSampleData(mReadBuf, 0);
                    // A negative size means this track has no more samples in the current file,
                    // which ends that side of the loop.
                    if (size < 0) {
                        if (track == videoIndex) {
                            hasVideo = false;
                        } else if (track == audioIndex) {
                            hasAudio = false;
                        }
                    } else {
                        if (m.getSampleTrackIndex() != track) {
                            Log.e(TAG, "WEIRD: got sample from track " +
                                    m.getSampleTrackIndex() + ", expected " + track);
                        }
                        pts = m.getSampleTime();
                        if (track == videoIndex) {
                            videoPts = pts;
                        } else {
                            audioPts = pts;
                        }
                        // A fresh BufferInfo starts with flags 0, so only sync samples are marked
                        // as key frames.
                        MediaCodec.BufferInfo bi = new MediaCodec.BufferInfo();
                        bi.offset = 0;
                        bi.size = size;
                        // Shifts the sample onto the joined timeline, e.g. pts 20000 in the second
                        // file with ptsOffset 5010000 is written at 5030000.
                        bi.presentationTimeUs = ptsOffset + pts;
                        if ((m.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0) {
                            bi.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
                        }
                        // Rewound again so the muxer reads the sample from position 0.
                        mReadBuf.rewind();
                        Log.i(TAG, String.format("write sample track %d, size %d, pts %d flag %d",
                                index, bi.size, bi.presentationTimeUs, bi.flags));
                        mMuxer.writeSampleData(index, mReadBuf, bi);
                        m.advance();
                    }
                }
                // The next file starts after the later of the last video and audio timestamps.
                // Example: ending at video 4980000 and audio 5000000 adds 5000000 + 10000 to
                // ptsOffset. That is the last sample's start time, not its end.
                if (audioPts > videoPts) {
                    videoPts = audioPts;
                }
                ptsOffset += videoPts;
                ptsOffset += 10000; // Add 10ms between files
                Log.i(TAG, "finish one file, ptsOffset " + ptsOffset);

                // Released and nulled here so the finally block does not release them a second
                // time.
                videoExtractor.release();
                videoExtractor = null;
                audioExtractor.release();
                audioExtractor = null;
            }

            bRet = true;
            // The finally block still runs before this value is returned.
            return bRet;
        } catch (Exception e) {
            failedReason = e.getMessage();
        } finally {
            if (videoExtractor != null) {
                videoExtractor.release();
            }
            if (audioExtractor != null) {
                audioExtractor.release();
            }
            // Also runs after a successful copy. If stop throws, this return false
            // replaces the earlier return true.
            if (mMuxer != null) {
                try {
                    mMuxer.stop();
                } catch (Exception e) {
                    if ("".equals(failedReason)) {
                        failedReason = "Muxer close error. No data was written";
                    }
                    return false;
                } finally {
                    mMuxer.release();
                }
                mMuxer = null;
            }
        }


        // Reached only after an exception was caught, with failedReason already set.
        return false;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (callback == null) {
            return;
        }
        callback.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean bool) {
        super.onPostExecute(bool);
        if (callback == null) {
            return;
        }
        if (bool) {
            callback.sucess();
        } else {
            callback.failure(failedReason);
        }
    }

    /**
     * Finds the first track whose MIME type starts with the given prefix.
     *
     * @return the track index, or -1 if no such track is found.
     */
    private int selectTrack(MediaExtractor extractor, String prefixString) {
        // getTrackFormat is called for each track in turn until the first MIME match.
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith(prefixString)) {
                return i;
            }
        }
        return -1;
    }


    public interface Callback {
        void onProgress(int percent);

        void sucess();

        void failure(String reason);
    }

}
