package com.drarorel.dossier.medicalrecord.activity.main;

import com.drarorel.dossier.model.CommonDialogCallback;

/**
 * A confirm-dialog callback for screens that only act on the right (OK) button.
 */
public abstract class CommonDialogListener implements CommonDialogCallback {

    public abstract void commonDialogRightButtonClicked();

    @Override
    public void onOKButtonClick() {
        commonDialogRightButtonClicked();
    }

    @Override
    public void onCancelButtonClick() {
    }
}
