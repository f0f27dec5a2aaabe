/*
 * Receives the clicks of a dialog with a text field; OK passes the entered text.
 */
package com.welveza.followup.model;

public interface CommonInputDialogCallback {
    void onCancelButtonClick();
    void onOKButtonClick(String input);
}
