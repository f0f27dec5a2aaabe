package com.welveza.bff.module;

import java.util.List;

/**
 * One page of a BFF list: the items and the total count.
 */
public class BFFListResult<T> {
    private int total;
    private List<T> result;

    public int getTotal() {
        return total;
    }

    public List<T> getResult() {
        return result;
    }
}
