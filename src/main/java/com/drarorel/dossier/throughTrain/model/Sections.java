/*
 * Holds one titled group of SectionsItems. When several shortcuts are configured, Gson builds one
 * of these from each raw server JSON object, and the result is stored locally and scanned for a
 * selected item.
 */
package com.drarorel.dossier.throughTrain.model;

import java.util.List;

public class Sections {

    private String title;
    private List<SectionsItems> items;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<SectionsItems> getItems() {
        return items;
    }

    public void setItems(List<SectionsItems> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return "Sections{" +
                "title='" + title + '\'' +
                ", items=" + items +
                '}';
    }
}
