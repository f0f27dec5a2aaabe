/*
 * Author-type strings that MessageParser.getFromUserType recognises; doctors are tagged "USER".
 */
package com.welveza.followup.receive;

public class AuthorType {
    public static final String DOCTOR = "USER";
    public static final String PATIENT = "PATIENT";
}
