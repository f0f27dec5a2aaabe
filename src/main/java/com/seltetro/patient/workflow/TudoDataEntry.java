/*
 * Wraps one to-do row: a type code, either default or correlation, and an untyped data object that
 * the row holder casts to its bean. The setters return this so calls can be chained.
 */
package com.seltetro.patient.workflow;

public class TudoDataEntry{
    public static final int TUDO_TYPE_DEFAULT = 0;
    public static final int TUDO_TYPE_CORRELATION = 1;

    private int type = TUDO_TYPE_DEFAULT;
    private Object data;

    public int getType() {
        return type;
    }

    public TudoDataEntry setType(int type) {
        this.type = type;
        return this;
    }

    public Object getData() {
        return data;
    }

    public TudoDataEntry setData(Object data) {
        this.data = data;
        return this;
    }
}
