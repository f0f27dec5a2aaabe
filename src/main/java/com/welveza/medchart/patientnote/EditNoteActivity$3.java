package com.welveza.medchart.patientnote;

import android.content.Intent;

import com.drarorel.dossier.activity.VoiceRecordActivity;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.CheckAudioPermission;
import com.welveza.utils.PermissionUtils;
import com.welveza.utils.ViewUtil;
import com.obleren.R;

/**
 * Audio permission callback that holds the activity explicitly. It behaves like the voice lambda
 * in initBottomResources.
 */
class EditNoteActivity$3 implements PermissionUtils.PermissionCallback {
    final EditNoteActivity activity;

    EditNoteActivity$3(EditNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted() {
        activity.presenter.trackAddAttachment("\u6dfb\u52a0\u5f55\u97f3");
        ViewUtil.closeKeyboard(activity.activityContext, activity.topBar);

        // If this second check fails after the grant, only a warning toast is shown and
        // VoiceRecordActivity is not started.
        if (!CheckAudioPermission.hasAudioPermission()) {
            ToastWrapper.warn(R.string.request_record_audio_authority);
        } else {
            Intent intent = new Intent(activity.activityContext, VoiceRecordActivity.class);
            activity.startActivityForResult(intent, 5);
        }
    }

    @Override
    public void onDenied() {
    }
}
