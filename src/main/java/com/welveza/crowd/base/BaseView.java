/*
 * Defines what presenters may ask of a screen: toasts, a loading dialog, a confirm alert, closing
 * itself, and checking whether it is finished.
 */
package com.welveza.crowd.base;

import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;

public interface BaseView {

    void showToast(String message);

    void showToast(int messageRes);

    void showProgress();

    void showProgress(int progresRes);

    void hideProgress();

    XAlert showDialog(String title, String msg, String yesMsg, String noMsg, XAlertCallback callback);

    void finishSelf();

    boolean isFinished();
}
