package com.welveza.baseService.model.patient;

/**
 * A record type the record screen filters by: its name and the value sent.
 */
public class TemplateType {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
