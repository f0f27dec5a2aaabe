/*
 * Holds a communication string, two integer counts and a list of SMS template beans, exposed
 * through plain getters and setters with no validation.
 */
package com.welveza.baseService.model.followup;

import java.util.List;

public class ShortMessageTemplateResult {

    private String communication;
    /**
     * Neither count is derived from the template list, so they can differ from its size, and both
     * default to 0 when never set.
     */
    private int counts;
    private int allCounts;
    private List<ShortMessageBean> smsTemplates;


    public String getCommunication() {
        return communication;
    }

    public void setCommunication(String communication) {
        this.communication = communication;
    }

    public int getCounts() {
        return counts;
    }

    public void setCounts(int counts) {
        this.counts = counts;
    }

    public int getAllCounts() {
        return allCounts;
    }

    public void setAllCounts(int allCounts) {
        this.allCounts = allCounts;
    }

    public List<ShortMessageBean> getSmsTemplates() {
        return smsTemplates;
    }

    /**
     * The list is stored by reference, so later changes to the caller's list show through the
     * getter.
     */
    public void setSmsTemplates(List<ShortMessageBean> smsTemplates) {
        this.smsTemplates = smsTemplates;
    }
}
