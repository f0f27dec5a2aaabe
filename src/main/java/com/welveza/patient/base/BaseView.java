/*
 * Contract for screens: toasts, a loading dialog, finishing themselves and a torn-down check.
 */
package com.welveza.patient.base;

public interface BaseView {

    void showToast(String msg);

    void showToast(int resId);

    void showProgress();

    void showProgress(int resId);

    void hideProgress();

    void finishSelf();

    boolean isFinished();
}
