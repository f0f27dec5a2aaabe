package com.welveza.patientMedPlus.patientRecipe.model;

import java.util.List;

/**
 * A page of search hits and the total count.
 */
public class SearchResult<T> {
    private List<T> result;
    private int total;

    public List<T> getResult() {
        return result;
    }

    public void setResult(List<T> result) {
        this.result = result;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

}
