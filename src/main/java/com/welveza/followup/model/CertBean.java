package com.welveza.followup.model;

/**
 * A doctor's certification state, as the cert service returns it.
 */
public class CertBean {
}
