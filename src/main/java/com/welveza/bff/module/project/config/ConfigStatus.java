package com.welveza.bff.module.project.config;

/**
 * Whether one config item of a project is switched on.
 */
public class ConfigStatus {
    private String title;
    private boolean enable;

    public String getTitle() {
        return title;
    }

    public boolean isEnable() {
        return enable;
    }
}
