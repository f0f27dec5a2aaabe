/*
 * Holds the patient details shown on an order: name, an age already formatted as text, gender and
 * the order time as a long. Each setter returns this, so the values can be filled in one chained
 * expression.
 */
package com.welveza.followup.serverOrder.model;

public class OrderPatient {

    private String name;
    private String ageStr;
    private String gender;
    /**
     * Zero means no order time; OrderPatientView hides its date row in that case.
     */
    private long orderTime;

    public String getName() {
        return name;
    }

    public OrderPatient setName(String name) {
        this.name = name;
        return this;
    }

    public String getAgeStr() {
        return ageStr;
    }

    public OrderPatient setAgeStr(String age) {
        this.ageStr = age;
        return this;
    }

    public String getGender() {
        return gender;
    }

    public OrderPatient setGender(String gender) {
        this.gender = gender;
        return this;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public OrderPatient setOrderTime(long orderTime) {
        this.orderTime = orderTime;
        return this;
    }
}
