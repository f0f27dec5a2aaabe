package com.drarorel.dossier.medicalrecord.common;

/**
 * The app's one shared waiting indicator under the record screens' name: the design library's,
 * so showing or dismissing it from either name acts on the same indicator.
 */
public class ProgressDialogWrapper extends com.obleren.xDesign.customview.ProgressDialogWrapper {
}
