package com.obleren.xDesign.alert;

/**
 * The buttons of an input XAlert, both of which hand on the entered text.
 */
public interface XAlertCallback2 {

    void onLeftButtonClick(String... params);

    void onRightButtonClick(String... params);
}
