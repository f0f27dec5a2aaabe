/*
 * Request model for a date-range medical record search, with paging by offset and size. Each
 * setter returns this, so a query can be built in one chained expression and then turned into JSON
 * by toJson.
 */
package com.seltetro.patient.search.models;

import com.google.gson.Gson;

public class SearchByDateMedicalRecord {
    /**
     * Start and end of the range; nothing here checks that start is not after end.
     */
    private long startTime;
    private long endTime;

    /**
     * Paging window. Fields that are never set stay 0 and are still sent.
     */
    private int offset;
    private int size;

    public long getStartTime() {
        return startTime;
    }

    public SearchByDateMedicalRecord setStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    public long getEndTime() {
        return endTime;
    }

    public SearchByDateMedicalRecord setEndTime(long endTime) {
        this.endTime = endTime;
        return this;
    }

    public int getOffset() {
        return offset;
    }

    public SearchByDateMedicalRecord setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    public int getSize() {
        return size;
    }

    public SearchByDateMedicalRecord setSize(int size) {
        this.size = size;
        return this;
    }

    /**
     * Gson writes every field under its own name, e.g.
     * {"startTime":1,"endTime":2,"offset":0,"size":20}. A new Gson instance is built on each call.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
