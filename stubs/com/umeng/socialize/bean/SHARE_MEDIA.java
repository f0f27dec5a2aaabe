// Stand-in for Umeng share's platform names (com.umeng.socialize.bean.SHARE_MEDIA). Plain.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("微信好友"), WEIXIN_CIRCLE("朋友圈"), QQ("QQ"), SMS("短信"), LINE("LINE"), SINA("新浪微博");

    private final String label;

    SHARE_MEDIA(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
