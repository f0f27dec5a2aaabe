package com.drarorel.dossier.followup.domain;

/**
 * The server's answer to binding the WeChat account for withdrawals: boundState "1" newly bound,
 * "2" already bound.
 */
public class WeixinBindResult implements java.io.Serializable {
    private String boundState;

    public String getBoundState() {
        return boundState;
    }
}
