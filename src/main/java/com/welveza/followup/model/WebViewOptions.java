package com.welveza.followup.model;

/**
 * What WebViewActivity opens and how: the url and title, which bars and buttons it shows, and the
 * data, form type and record it hands to the page.
 */
public class WebViewOptions {
    private String URL;
    private String title;
    private boolean shouldShowSocialShare;
    private boolean shouldShowMenu;
    private boolean shouldShowNavigation;
    private boolean shouldShowUrlTitle = true;
    private String data;
    private String source;
    private int formType;
    private MedicalRecord medicalRecord;

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean getShouldShowSocialShare() {
        return shouldShowSocialShare;
    }

    public boolean getShouldShowMenu() {
        return shouldShowMenu;
    }

    public void setShouldShowMenu(boolean shouldShowMenu) {
        this.shouldShowMenu = shouldShowMenu;
    }

    public boolean getShouldShowNavigation() {
        return shouldShowNavigation;
    }

    public boolean isShouldShowUrlTitle() {
        return shouldShowUrlTitle;
    }

    public String getData() {
        return data;
    }

    public String getSource() {
        return source;
    }

    public int getFormType() {
        return formType;
    }

    public MedicalRecord getMedicalRecord() {
        return medicalRecord;
    }

    public static class Builder {
        private final WebViewOptions options = new WebViewOptions();

        public Builder setUrl(String url) {
            options.setURL(url);
            return this;
        }

        public Builder setTitle(String title) {
            options.setTitle(title);
            return this;
        }

        public WebViewOptions build() {
            return options;
        }
    }
}
