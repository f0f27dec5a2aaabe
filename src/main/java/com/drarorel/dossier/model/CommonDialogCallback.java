package com.drarorel.dossier.model;

/**
 * The confirm-dialog callback of the record screens; the same pair of clicks as the follow-up one.
 */
public interface CommonDialogCallback extends com.welveza.followup.model.CommonDialogCallback {
}
