package com.welveza.baseService.model.dict;

/**
 * An area of the area dictionary with its parent chain (province, city, district).
 */
public class AreaDetail {
    private String id;
    private String name;
    private int orderValue;
    private AreaDetail parent;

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

    public int getOrderValue() {
        return orderValue;
    }

    public void setOrderValue(int orderValue) {
        this.orderValue = orderValue;
    }

    public AreaDetail getParent() {
        return parent;
    }

    public void setParent(AreaDetail parent) {
        this.parent = parent;
    }

}
