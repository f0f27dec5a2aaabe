package com.seltetro.patient.search.models;

import java.util.List;

/**
 * One page of patient search hits.
 */
public class SearchPatientResult<T> {
    private List<T> data;

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

}
