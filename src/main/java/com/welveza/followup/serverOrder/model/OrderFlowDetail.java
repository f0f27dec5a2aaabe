package com.welveza.followup.serverOrder.model;

/**
 * A started service order: its number and status badge.
 */
public class OrderFlowDetail {
    private String flowNo;
    private ShortcutsBean.StatusBean status;

    public String getFlowNo() {
        return flowNo;
    }

    public void setFlowNo(String flowNo) {
        this.flowNo = flowNo;
    }

    public ShortcutsBean.StatusBean getStatus() {
        return status;
    }

    public void setStatus(ShortcutsBean.StatusBean status) {
        this.status = status;
    }

}
