package com.drarorel.usercenter.models.credits;

/**
 * Whether the credits mall entry is shown, and the scheme URI it opens.
 */
public class MallEntryInfo {
    private boolean enabled;
    private String actionUri;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getActionUri() {
        return actionUri;
    }
}
