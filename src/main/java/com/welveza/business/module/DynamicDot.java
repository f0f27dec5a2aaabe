/*
 * Badge settings attached to ButtonInfo and ImgInfo. type is a free string: the two constants name
 * the values that are defined, but nothing here checks it against them.
 */
package com.welveza.business.module;

public class DynamicDot {
    //红点类型为数字
    public static final String DYNAMIC_DOT_TYPE_NUMBER = "number";
    //红点类型为dot
    public static final String DYNAMIC_DOT_TYPE_DOT = "dot";

    private String buttonKey;//动态红点标(二维码/审核提示模块)
    private String type;//动态红点类型

    public String getButtonKey() {
        return buttonKey;
    }

    public void setButtonKey(String buttonKey) {
        this.buttonKey = buttonKey;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "DynamicDot{" +
                "buttonKey='" + buttonKey + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
