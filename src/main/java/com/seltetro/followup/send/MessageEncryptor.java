/*
 * Turns message content into the text sent as message content: its UTF-8 bytes are formatted by
 * StringUtils.parseByte2HexStr.
 */
package com.seltetro.followup.send;

import com.drarorel.dossier.util.StringUtils;

import java.io.UnsupportedEncodingException;

/**
 * 消息相关加密
 */

public class MessageEncryptor {

    /**
     * 加密content
     */
    public static String encryptContent(String content) {
        try {
            return StringUtils.parseByte2HexStr(content.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // An empty string, not null, comes back if the encoding step fails.
        return "";
    }

}
