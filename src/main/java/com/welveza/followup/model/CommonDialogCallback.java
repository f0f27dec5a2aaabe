/*
 * Receives the two button clicks of a confirm dialog, cancel or OK.
 */
package com.welveza.followup.model;

public interface CommonDialogCallback {
    void onCancelButtonClick();
    void onOKButtonClick();
}
