package com.welveza.bff.module.project.config;

import java.util.List;

/**
 * One input of a project's patient form: what it shows, how it is checked, and the optional
 * inputs before and after it (addOnBefore / addOnAfter, such as a unit).
 */
public class PatientInputMeta {
    private String fieldName;
    private String title;
    private String type;
    private String format;
    private String keyboardType;
    private String placeholder;
    private String defaultValue;
    private String pattern;
    private boolean required;
    private boolean readonly;
    private int maxLength;
    private int minLength;
    private long maxInclusive;
    private long minInclusive;
    private List<String> keys;
    private List<String> values;
    private List<String> enums;
    private List<Option> options;
    private boolean enableAddOnBefore;
    private boolean enableAddOnAfter;
    private PatientInputMeta addOnBefore;
    private PatientInputMeta addOnAfter;

    public String getFieldName() {
        return fieldName;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getFormat() {
        return format;
    }

    public String getKeyboardType() {
        return keyboardType;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getPattern() {
        return pattern;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isReadonly() {
        return readonly;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public int getMinLength() {
        return minLength;
    }

    public long getMaxInclusive() {
        return maxInclusive;
    }

    public long getMinInclusive() {
        return minInclusive;
    }

    public List<String> getKeys() {
        return keys;
    }

    public List<String> getValues() {
        return values;
    }

    public List<String> getEnums() {
        return enums;
    }

    public List<Option> getOptions() {
        return options;
    }

    public boolean isEnableAddOnBefore() {
        return enableAddOnBefore;
    }

    public boolean isEnableAddOnAfter() {
        return enableAddOnAfter;
    }

    public PatientInputMeta getAddOnBefore() {
        return addOnBefore;
    }

    public PatientInputMeta getAddOnAfter() {
        return addOnAfter;
    }

    public static class Option {
        private String text;
        private String value;
        private boolean enabled;

        public String getText() {
            return text;
        }

        public String getValue() {
            return value;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}
