package com.seltetro.patient.search.models;

/**
 * How many patients were created in one month ("yyyy-MM").
 */
public class SearchByDateGroupInfo extends SearchListItem {
    private String month;
    private Integer count;

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    @Override
    public int getType() {
        return TYPE_CATEGORY_INFO;
    }
}
