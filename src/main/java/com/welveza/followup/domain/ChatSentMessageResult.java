package com.welveza.followup.domain;

/**
 * The server's answer to a sent chat message.
 */
public class ChatSentMessageResult {
}
