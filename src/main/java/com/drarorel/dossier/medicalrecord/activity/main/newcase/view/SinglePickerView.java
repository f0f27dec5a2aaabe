package com.drarorel.dossier.medicalrecord.activity.main.newcase.view;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.Arrays;

/**
 * Picks one case-code type (or one of the given items) from a list, with the current value
 * ticked, and reports the chosen one.
 */
public class SinglePickerView {
    private static final String[] CASE_CODE_TYPES = {"门诊号", "住院号", "床位号", "病案号", "其他编号"};

    private final Activity activity;
    private OnSelectNumberListener listener;

    public SinglePickerView(Activity activity) {
        this.activity = activity;
    }

    public void setOnSelectNumberListener(OnSelectNumberListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the list under the title. items null means the case-code types. index names which of
     * the record's codes is being set; it does not change the list.
     */
    public void showNumberType(String title, String[] items, String currentValue, String index) {
        String[] choices = items != null ? items : CASE_CODE_TYPES;
        int checked = Arrays.asList(choices).indexOf(currentValue);
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(choices, checked, (dialog, which) -> {
                    if (listener != null) {
                        listener.onSelect(choices[which]);
                    }
                    dialog.dismiss();
                })
                .show();
    }

    public interface OnSelectNumberListener {
        void onSelect(String select);
    }
}
