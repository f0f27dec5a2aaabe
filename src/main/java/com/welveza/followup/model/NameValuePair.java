package com.welveza.followup.model;

/**
 * One form field of a posted request.
 */
public class NameValuePair {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
