/*
 * Tests microphone access by actually starting an AudioRecord session with the static stereo,
 * 16-bit, 44100 Hz settings, releasing the recorder before every return. A success is stored
 * through MySharedPreferences and returned early on later calls. Failures are not stored, so a
 * denied check probes again next time.
 */
package com.welveza.followup.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class CheckAudioPermission {

  //音源 这里用的是麦克风音源
  public static int audioSource = MediaRecorder.AudioSource.MIC;
  //采样频率
  public static int sampleRateInHz = 44100;
  //声道设置：android支持双声道立体声和单声道
  public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
  //音频格式
  public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
  //缓冲区字节大小
  public static int bufferSizeInBytes = 0;


  /**
   * 判断录音权限
   */
  public static boolean hasAudioPermission() {

    if (MySharedPreferences.getAudioPermission()) {
      //如果已经判断过有权限,直接返回即可
      return true;
    }

    bufferSizeInBytes = 0;
    bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
    //创建AudioRecord对象
    AudioRecord audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat,
        bufferSizeInBytes);
    try {
      audioRecord.startRecording();
    } catch (IllegalStateException e) {
      e.printStackTrace();
      audioRecord.release();
      return false;
    }

    // startRecording can return without throwing yet leave the recorder not recording, so the
    // state is checked before treating access as granted.
    if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
      audioRecord.release();
      return false;
    }

    audioRecord.stop();
    audioRecord.release();
    MySharedPreferences.setAudioPermission();
    return true;
  }


}
