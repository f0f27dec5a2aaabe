package com.welveza.followup.serverOrder.model;

import java.util.List;

/**
 * A started service order: its number, status badge, agreement, patient and phases.
 */
public class OrderFlowDetail {
    private String flowNo;
    private ShortcutsBean.StatusBean status;
    private AgreementBean agreement;
    private OrderPatient patient;
    private List<PhasesBean> phases;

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

    public AgreementBean getAgreement() {
        return agreement;
    }

    public void setAgreement(AgreementBean agreement) {
        this.agreement = agreement;
    }

    public OrderPatient getPatient() {
        return patient;
    }

    public void setPatient(OrderPatient patient) {
        this.patient = patient;
    }

    public List<PhasesBean> getPhases() {
        return phases;
    }

    public void setPhases(List<PhasesBean> phases) {
        this.phases = phases;
    }

}
