package com.seltetro.patient.search.models;

/**
 * A frequent search keyword (tag) and how many patients carry it; check marks it as chosen.
 */
public class SearchTopKeyword {
    private String keyword;
    private int count;
    private boolean check;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

}
