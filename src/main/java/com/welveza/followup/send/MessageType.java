/*
 * Message-type strings shared by the send builders and by the switch in
 * MessageParser.getContentString. SYSTEM matches the message type that both parser methods test
 * for.
 */
package com.welveza.followup.send;

public class MessageType {
    public static final String TEXT = "native-text";
    public static final String PICTURE = "native-picture";
    public static final String AUDIO = "native-audio";
    public static final String MSGTYPE_PATIENT_EDUCATION = "native-patient-education";
    public static final String MSGTYPE_FORM = "native-form";
    public static final String MSGTYPE_SCALE = "native-scale";
    public static final String SYSTEM = "SYSTEM";
}
