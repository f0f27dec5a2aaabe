/*
 * Contract a presenter uses to drive its screen: toasts, loading dialogs, a confirm dialog,
 * closing the view and checking whether it is gone. BaseActivity implements it.
 */
package com.welveza.followup.common;

import com.welveza.followup.model.CommonDialogCallback;

public interface BaseView {
    /**
     * 展示toast
     */
    void showToast(String message);

    /**
     * 展示默认loading
     */
    void showProgress();

    void showProgress(int messageResId);

    /**
     * 结束loading
     */
    void hideProgress();

    /**
     * 通用dialog展示
     */
    void showDialog(String title, String message, String yes, String no,
                    CommonDialogCallback callback);

    /**
     * 结束view
     */
    void finishSelf();

    /**
     * view是否被销毁
     */
    boolean isFinished();
}
