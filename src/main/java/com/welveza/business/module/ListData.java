package com.welveza.business.module;

import java.util.List;

/**
 * One page of a list and the total number of items.
 */
public class ListData<T> {
    private int total;
    private List<T> list;

    public int getTotal() {
        return total;
    }

    public List<T> getList() {
        return list;
    }
}
