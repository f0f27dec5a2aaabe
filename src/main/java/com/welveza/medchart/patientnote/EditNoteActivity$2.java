package com.welveza.medchart.patientnote;

import android.content.Intent;

import com.drarorel.dossier.activity.ContinuousCaptureActivity;
import com.welveza.utils.PermissionUtils;
import com.welveza.utils.ViewUtil;

/**
 * Camera permission callback that holds the activity explicitly. It behaves like the camera lambda
 * in initBottomResources.
 */
class EditNoteActivity$2 implements PermissionUtils.PermissionCallback {
    final EditNoteActivity activity;

    EditNoteActivity$2(EditNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted() {
        activity.presenter.trackAddAttachment("\u62cd\u7167");
        ViewUtil.closeKeyboard(activity.activityContext, activity.topBar);
        Intent intent = new Intent(activity.activityContext, ContinuousCaptureActivity.class);
        intent.putExtra("source", "附件");
        intent.putExtra(EditNoteActivity.EXTRA_KEY_MEDICAL_RECORD_ID, activity.presenter.getMedicalRecordId());
        intent.putExtra(EditNoteActivity.EXTRA_KEY_NOTE_ID, activity.presenter.getNoteId());
        // Sends "1" only when the activity was started with the int flag 1; otherwise it sends
        // "0".
        intent.putExtra("flag", activity.getIntent().getIntExtra("flag", 0) == 1 ? "1" : "0");

        activity.startActivityForResult(intent, 2);
    }

    @Override
    public void onDenied() {
    }
}
