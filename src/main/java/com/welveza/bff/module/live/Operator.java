package com.welveza.bff.module.live;

/**
 * Who creates or changes a live room.
 */
public class Operator {
    private String operatorId;
    private String operatorName;

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }
}
