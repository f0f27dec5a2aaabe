package com.welveza.bff.module.project.config;

import java.util.List;

/**
 * How a doctor enters a project: no check, an SMS code or face verification, and the checks the
 * project lists.
 */
public class ProjectEntryConfig {
    public static final String CONFIG_STRATEGY_NONE = "NONE";
    public static final String CONFIG_STRATEGY_SMS = "SMS";
    public static final String CONFIG_STRATEGY_FACE = "FACE";

    private String strategy;
    private String projectName;
    private List<Config> config;

    public String getStrategy() {
        return strategy;
    }

    public String getProjectName() {
        return projectName;
    }

    public List<Config> getConfig() {
        return config;
    }

    public static class Config {
        private String type;
        private boolean checked;
        private String message;

        public String getType() {
            return type;
        }

        /**
         * What the check shows, e.g. the masked mobile an SMS code goes to.
         */
        public String getMessage() {
            return message;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
