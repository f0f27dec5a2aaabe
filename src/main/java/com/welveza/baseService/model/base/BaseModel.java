package com.welveza.baseService.model.base;

import java.util.List;

/**
 * One page of a paged list: the items and the total count on the server.
 */
public class BaseModel<T> {
    private List<T> list;
    private int count;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
