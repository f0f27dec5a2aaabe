package com.welveza.followup.prescriptionPlus.module;

/**
 * A page of results: the page's data and the total count.
 */
public class DataBaseBean<T> {
    private T result;
    private int total;

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

}
