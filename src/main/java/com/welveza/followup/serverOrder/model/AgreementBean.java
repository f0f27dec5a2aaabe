package com.welveza.followup.serverOrder.model;

/**
 * The agreement of a service order: its title, status badge and the action that shows it.
 */
public class AgreementBean {
    private String title;
    private ShortcutsBean.StatusBean status;
    private ShortcutsBean.ActionBean action;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ShortcutsBean.StatusBean getStatus() {
        return status;
    }

    public void setStatus(ShortcutsBean.StatusBean status) {
        this.status = status;
    }

    public ShortcutsBean.ActionBean getAction() {
        return action;
    }

    public void setAction(ShortcutsBean.ActionBean action) {
        this.action = action;
    }

}
