package com.seltetro.patient.search.models;

/**
 * A group header of the name search list (an initial letter).
 */
public class SearchByNameGroupInfo extends SearchListItem {
    private String title;

    public String getTitle() {
        return title;
    }

    public SearchByNameGroupInfo(String title) {
        this.title = title;
    }

    @Override
    public int getType() {
        return TYPE_CATEGORY_INFO;
    }
}
