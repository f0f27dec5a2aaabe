package com.seltetro.patient.project.captcha;

/**
 * The web captcha's reply: ret 0 when solved, with the ticket and random string to send on.
 */
public class CaptchaData {
    private int ret;
    private String ticket;
    private String randstr;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getRandstr() {
        return randstr;
    }

    public void setRandstr(String randstr) {
        this.randstr = randstr;
    }

}
