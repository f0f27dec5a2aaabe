package com.drarorel.dossier.throughTrain.model;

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
    private Extra extra;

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

    public Extra getExtra() {
        return extra;
    }

    /** The project folder that the page belongs to. */
    public static class Extra {
        private String projectId;
        private String projectName;
        private String folderName;
        private String folderUrl;

        public String getProjectId() {
            return projectId;
        }

        public String getProjectName() {
            return projectName;
        }

        public String getFolderName() {
            return folderName;
        }

        public String getFolderUrl() {
            return folderUrl;
        }
    }
}
