/*
 * Turns message text into the content string to send by handing its UTF-8 bytes to
 * StringUtils.parseByte2HexStr. An encoding failure gives an empty string.
 */
package com.welveza.followup.send;

import com.welveza.followup.utils.StringUtils;

import java.io.UnsupportedEncodingException;

public class MessageEncryptor {

    public static String encryptContent(String content) {
        try {
            return StringUtils.parseByte2HexStr(content.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }
}
