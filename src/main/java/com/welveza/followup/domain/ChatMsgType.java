/*
 * String tags that identify the kind of a chat message, one each for picture, text, audio, video
 * and doctor-created record messages.
 */
package com.welveza.followup.domain;

public class ChatMsgType {
    public final static String MSGTYPE_PICTURE = "native-picture";// 图片消息
    public final static String MSGTYPE_TEXT = "native-text";// 文本消息
    public final static String MSGTYPE_AUDIO = "native-audio";// 音频消息
    public final static String MSGTYPE_VIDEO = "native-video";// 视频消息
    public final static String MSGTYPE_MEDICAL_RECORD = "native-medical-record";// 医生建档消息

}
