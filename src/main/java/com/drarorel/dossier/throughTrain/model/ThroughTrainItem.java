/*
 * Base for entries in a grouped list. A Group carries a heading title, a Child carries one
 * SectionsItems plus the title of its group, and the int type field holds a kind code telling them
 * apart.
 */
package com.drarorel.dossier.throughTrain.model;

/**
 * 分组基类
 */
public abstract class ThroughTrainItem {
    public int type;
    public boolean isCheck;
    public boolean isSelect;

    /**
     * 组
     */
    public static class Group extends ThroughTrainItem {
        public String title;
    }

    /**
     * 子项
     */
    public static class Child extends ThroughTrainItem {
        public SectionsItems sectionsItems;
        // 所属组名称
        public String groupTitle ;
    }
}
