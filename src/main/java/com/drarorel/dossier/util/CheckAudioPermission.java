/*
 * Checks microphone access by briefly recording with AudioRecord, using the static microphone,
 * 44100 Hz, stereo, 16-bit PCM settings declared here. A success is remembered in
 * MySharedPreferences so that later calls skip the probe.
 */
package com.drarorel.dossier.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.drarorel.dossier.db.MySharedPreferences;

public class CheckAudioPermission {

    //音源
    public static int audioSource = MediaRecorder.AudioSource.MIC;
    //采样率，现在能够保证在所有设备上使用的采样率是44100Hz, 但是其他的采样率（22050, 16000, 11025）在一些设备上也可以使用。
    public static int sampleRateInHz = 44100;
    //声道 立体声
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    //量化的精度
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    //缓存的大小
    public static int bufferSizeInBytes = 0;


    /**
     * 通过 AudioRecord 尝试录音来检查麦克风权限。
     * 如果无法开始录音，可能就是无法获得麦克风权限;
     * 如果录音正常开始，那就停止录音，再释放资源。
     *
     * @return 是否有麦克风权限
     */
    public static boolean hasAudioPermission() {

        // 已记录过授权成功，不再重复检测
        if (MySharedPreferences.getAudioPermission()) {
            return true;
        }

        // bufferSizeInBytes is shared static state, recomputed on each probe as the minimum buffer
        // size for the current settings.
        bufferSizeInBytes = 0;
        bufferSizeInBytes = AudioRecord.getMinBufferSize(
                sampleRateInHz, channelConfig, audioFormat);
        AudioRecord audioRecord = new AudioRecord(audioSource, sampleRateInHz,
                channelConfig, audioFormat, bufferSizeInBytes);
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            audioRecord.release();
            return false;
        }

        /**
         * RECORDSTATE_STOPPED = 1;//录音已停止或尚未开始
         * RECORDSTATE_RECORDING = 3;//录音已开始
         */
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.release();
            return false;
        }
        audioRecord.stop();
        audioRecord.release();
        // 授权成功后写入本地，之后不再检测
        MySharedPreferences.setAudioPermission();
        return true;
    }
}
