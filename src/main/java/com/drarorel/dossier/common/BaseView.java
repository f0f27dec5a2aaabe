/*
 * Declares the screen operations that both the activity and fragment bases implement: toast,
 * progress indicator, a confirm dialog that returns its XAlert, closing the screen, and a finished
 * check.
 */
package com.drarorel.dossier.common;

import com.drarorel.dossier.model.CommonDialogCallback;
import com.obleren.xDesign.alert.XAlert;

public interface BaseView {

    void showToast(String msg);

    void showProgress();

    void showProgress(int promptResId);

    void hideProgress();

    XAlert showDialog(String dlgTitle, String dlgMessage, String okBtnTitle, String cancelBtnTitle, CommonDialogCallback callback);

    void finishSelf();

    boolean isFinished();

}
