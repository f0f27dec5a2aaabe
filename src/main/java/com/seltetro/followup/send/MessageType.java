/*
 * String values stored as a Message type; MessageFactory sets the three native ones and does not
 * set SYSTEM.
 */
package com.seltetro.followup.send;

/**
 * Message类型
 */

public class MessageType {

    public static final String TEXT = "native-text";
    public static final String PICTURE = "native-picture";
    public static final String SYSTEM = "SYSTEM";
    public static final String AUDIO = "native-audio";

}
