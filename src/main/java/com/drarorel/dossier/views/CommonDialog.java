package com.drarorel.dossier.views;

import android.app.Dialog;

import com.drarorel.dossier.model.CommonDialogCallback;

/**
 * Names the two-button confirm dialog of the record screens. Its click listener is a
 * CommonDialogCallback, so it goes to DialogUtil.showCommonDialog: the right button is OK, the
 * left one cancel. The dialog is the one DialogUtil shows, so none is handed on (null).
 */
public class CommonDialog {

    public abstract static class OnDialogClickListener implements CommonDialogCallback {
        public abstract void onLeftClick(Dialog dialog);

        public abstract void onRightClick(Dialog dialog);

        @Override
        public void onOKButtonClick() {
            onRightClick(null);
        }

        @Override
        public void onCancelButtonClick() {
            onLeftClick(null);
        }
    }
}
