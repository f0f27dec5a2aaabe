package com.drarorel.dossier.throughTrain.model;

import com.welveza.business.module.ProjectInfo;

/**
 * One start page of the direct-train config: its link, description, whether it is the chosen one,
 * and the project folder it opens (extra). sectionTitle is the title of its group, set on the
 * client.
 */
public class SectionsItems {
    private String url;
    private String description;
    private boolean selected;
    private String sectionTitle;
    private ProjectInfo extra;

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    public ProjectInfo getExtra() {
        return extra;
    }
}
