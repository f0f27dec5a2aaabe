package com.welveza.followup.http.services;

/**
 * The share link of a follow-up QR code, as the patient service returns it.
 */
public class QRcodeshareBody {
}
