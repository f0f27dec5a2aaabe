/*
 * Carries the shortcut configuration response. The server fills the active flag and the raw JSON
 * sections; DirectTrainRequest then fills sectionsItems when active is true (parsed from the first
 * section only) or sectionsList when active is false (one Sections per JSON object).
 */
package com.drarorel.dossier.throughTrain.model;

import com.google.gson.JsonObject;

import java.util.List;

public class ThroughTrainResult {

    /**
     * Chooses which parsed list gets filled: true means the single-shortcut path, false the
     * grouped path.
     */
    private boolean active;
    // 多个便捷车时解析出的分组列表
    private List<Sections> sectionsList;
    // 服务端返回的原始数据
    private List<JsonObject> sections;
    // 单个便捷车，items里面的数据
    private List<SectionsItems> sectionsItems;

    // TYPE_GROUP 组类型    TYPE_CHILD 子项类型
    public static final int TYPE_GROUP = 0;
    /**
     * Kind codes for the type field of ThroughTrainItem entries; the static getters return these
     * same values.
     */
    public static final int TYPE_CHILD = 1;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public List<JsonObject> getSections() {
        return sections;
    }

    public void setSections(List<JsonObject> sections) {
        this.sections = sections;
    }

    public List<SectionsItems> getSectionsItems() {
        return sectionsItems;
    }

    public void setSectionsItems(List<SectionsItems> sectionsItems) {
        this.sectionsItems = sectionsItems;
    }
    public List<Sections> getSectionsList() {
        return sectionsList;
    }

    public void setSectionsList(List<Sections> sectionsList) {
        this.sectionsList = sectionsList;
    }

    public static int getTypeGroup() {
        return TYPE_GROUP;
    }

    public static int getTypeChild() {
        return TYPE_CHILD;
    }
}
