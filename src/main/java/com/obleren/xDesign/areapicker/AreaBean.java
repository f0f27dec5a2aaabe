package com.obleren.xDesign.areapicker;

/**
 * One area of the area picker: a province, city or district, with the id of the area it lies in.
 */
public class AreaBean {

    private String id;
    private String name;
    private String parentId;
    private int orderValue;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setOrderValue(int orderValue) {
        this.orderValue = orderValue;
    }
}
