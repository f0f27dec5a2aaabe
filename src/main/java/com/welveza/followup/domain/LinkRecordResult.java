package com.welveza.followup.domain;

/**
 * The server's answer to linking medical records.
 */
public class LinkRecordResult {
}
