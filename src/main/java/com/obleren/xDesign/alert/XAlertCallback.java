package com.obleren.xDesign.alert;

/**
 * The buttons of an XAlert. The right button hands on the entered text of an input alert.
 */
public interface XAlertCallback {

    void onLeftButtonClick();

    void onRightButtonClick(String... params);
}
